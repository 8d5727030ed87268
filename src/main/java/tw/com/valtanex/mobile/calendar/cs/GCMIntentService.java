/*
 * Receives push messages from a GCM client library, stores and shows them as notifications, and
 * reports device registration to a server. onCreate loads the signed-in user's identity and
 * notification preferences into fields that every later callback reads. onMessage routes on the
 * "Ctg" extra: message categories are saved to MyDB and passed to generateNotification, while
 * "SYNC_NCM" starts a background NCMJob that downloads rows from a web service into MyDB. Message
 * bodies are "::"-separated fields that the small get* helpers pick out by position. addNYCalendar
 * and getCalendarEventID add, change or remove device calendar events, each tagged with a record
 * id inside a custom URI.
 */
package tw.com.valtanex.mobile.calendar.cs;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private SharedPreferences settings;
	private SharedPreferences SharedPreferencesSettings;
	private String ServiceReceiveFlag="Y";
	private boolean CSOrderReceiveFlag=true;
	private boolean ServiceSoundFlag=false;
	private boolean ServiceVibrateFlag=false;
	/**
	 * Name of the private preferences file that onCreate reads the user's identity fields from.
	 */
	private String PREF="RESTORE";
	/**
	 * These identity fields stay empty until onCreate runs, and stay empty if the preferences file
	 * has no saved user; registration and NCMJob send cEmpIdn as it is, even when empty.
	 */
	private String cEmpIdn="";
	private String cEmpName="";
	private String cCorpIdn="";
	private String cCorpName="";
	private String cDeptIdn="";
	private String cDeptName="";
	private String cJobIdn="";
	private String cEmpCellPhone="";
	private String cPassword="";
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		Log.i(TAG,"GCMIntentService() SENDER_ID:.......................YOUR_GCM_SENDER_ID");
	}

	@Override
	public void onCreate(){	
		// The initial values of the flag fields are replaced here; sound, vibrate and CS-order
		// reception default to true when no preference has been saved, and service reception
		// defaults to "Y".
		Log.i(TAG,"GCMIntentService.onCreate() .......................BEGIN");
		super.onCreate();
		//讀取用戶資訊------Begin
		SharedPreferences settings   = getSharedPreferences(PREF, 0);
		cEmpIdn   =settings.getString("cEmpIdn"   ,"");
		cEmpName  =settings.getString("cEmpName"  ,"");
		cCorpIdn  =settings.getString("cCorpIdn"  ,"");
		cCorpName =settings.getString("cCorpName" ,"");
		cDeptIdn  =settings.getString("cDeptIdn"  ,"");
		cDeptName =settings.getString("cDeptName" ,"");
		cJobIdn   =settings.getString("cJobIdn"   ,"");
		cEmpCellPhone   =settings.getString("cEmpCellPhone"   ,"");
		cPassword      =settings.getString("cPassword"   	, "");	
		//讀取是否接收服務訊息------Begin
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this) ;
		ServiceReceiveFlag = SharedPreferencesSettings.getString("ServiceReceiveFlag", "Y");	
		ServiceSoundFlag = SharedPreferencesSettings.getBoolean("ServiceSoundFlag", true);	
		ServiceVibrateFlag = SharedPreferencesSettings.getBoolean("ServiceVibrateFlag", true);	
		CSOrderReceiveFlag = SharedPreferencesSettings.getBoolean("CSOrderReceiveFlag", true);	
		
	}
	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Sends the new registration id together with the current user's id to the server, then
		// records locally that the server knows this device, which onUnregistered checks later.
		Log.i(TAG, "Device registered: regId = " + registrationId);
		ServerUtilities myServerUtilities = new ServerUtilities();
		myServerUtilities.register(context, registrationId,cEmpIdn);
		//設定註冊狀態
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered..................");
		// The server is told to drop the device only if this device was marked as registered, so a
		// second unregister callback does nothing but log.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities myServerUtilities = new ServerUtilities();
			myServerUtilities.unregister(context, registrationId,cEmpIdn);          		
			GCMRegistrar.setRegisteredOnServer(context, false);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "onMessage()....................................");
        String msg = getString(R.string.gcm_message);
		// Messages without a "Ctg" extra are ignored. For the categories below, "Message" is
		// parsed as id::title::text::senderId::senderName::bigText::pictureURL.
		if(intent.getExtras().containsKey("Ctg")){
        	String Ctg     = intent.getExtras().getString("Ctg");
        	String Message = intent.getExtras().getString("Message");
        	// All three message categories are saved as received messages before any notification
        	// is shown, so they are recorded even when the user turned notifications off.
        	if(Ctg.equals("SF")||Ctg.equals("CS")||Ctg.equals("MGT")){
        		//寫入接收訊息
        		MyDB myDB = new MyDB(this);
        		myDB.InsertMsg(getSenderEmpIdn(Message),getSenderName(Message),cEmpIdn,getMessage(Message));
        	}
        	
	        // SF notifications follow the user's receive, sound and vibrate settings; CS
	        // notifications follow only the receive flag and always sound and vibrate; MGT
	        // notifications are always shown with sound and vibration.
	        if(Ctg.equals("SF")){
		       if(ServiceReceiveFlag.equals("Y"))	
		       generateNotification(context, getNotificationID(Message),getTitle(Message),getMessage(Message),
    			getBigText(Message),getBigPictureURL(Message),ServiceSoundFlag,ServiceVibrateFlag,"tw.com.valtanex.mobile.calendar.cs.News");
	        }
	        if(Ctg.equals("CS")){
		       if(CSOrderReceiveFlag)	
		       generateNotification(context, getNotificationID(Message),getTitle(Message),getMessage(Message),
    			getBigText(Message),getBigPictureURL(Message),true,true,"tw.com.valtanex.mobile.calendar.cs.News");
	        }
	        if(Ctg.equals("MGT")){
			generateNotification(context, getNotificationID(Message),getTitle(Message),getMessage(Message),
    			getBigText(Message),getBigPictureURL(Message),true,true,"tw.com.valtanex.mobile.calendar.cs.News");
	        }
	        // For a sync request the third "::" field holds comma-separated values, and the first
	        // value is passed to NCMJob. For example, the text "201503,E001" gives nYM "201503".
	        // With fewer than two values the default nYM is kept.
	        if(Ctg.equals("SYNC_NCM")){
	        	String nYM="201499";
	        	String cEmpIdnFrom="";
	        	String[] Bodys = getMessage(Message).split(",");
	        	if(Bodys.length>=2){
	        		nYM=Bodys[0].trim();
	        		cEmpIdnFrom=Bodys[1].trim();
	        	}
	        	new NCMJob().execute(nYM);
	        }
        }
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification........................");
		// The resource string is formatted with the count and then parsed with the same "::"
		// layout, so it needs at least three fields to give a title and text; otherwise both are
		// empty and the id is 0.
		String GCMInfor = getString(R.string.gcm_deleted, total);
		generateNotification(context, getNotificationID(GCMInfor),getTitle(GCMInfor),getMessage(GCMInfor),"","",
			ServiceSoundFlag,ServiceVibrateFlag,"tw.com.valtanex.mobile.calendar.cs.News");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}


	/**
	 * Takes the first "::" field as the notification id. For "7::Hi::Body" the id is 7; a body
	 * with fewer than three fields, or a non-numeric first field, gives 0.
	 */
	private int getNotificationID(String Body){
		int id=0;
		String[] Bodys = Body.split("::");
		if(Bodys.length>=3){
			try{
				id = Integer.parseInt(Bodys[0].trim());
			}catch(NumberFormatException e){
				//nothing to do as we cannot parse message string to int
			}
		}
		return id;
	}
	/**
	 * Each helper splits the whole body again and returns one trimmed field, or "" when the body
	 * has too few fields. For "7::Hi::Body" this returns "Hi", getMessage returns "Body", and the
	 * sender, big-text and picture helpers all return "".
	 */
	private String getTitle(String Body){
		String message="";
		String[] Bodys = Body.split("::");
		if(Bodys.length>=3){
			message=Bodys[1].trim();
		}
		return message;
	}
	private String getMessage(String Body){
		String message="";
		String[] Bodys = Body.split("::");
		if(Bodys.length>=3){
			message=Bodys[2].trim();
		}
		return message;
	}
	private String getSenderEmpIdn(String Body){
		String message="";
		String[] Bodys = Body.split("::");
		if(Bodys.length>=4){
			message=Bodys[3].trim();
		}
		return message;
	}
	private String getSenderName(String Body){
		String message="";
		String[] Bodys = Body.split("::");
		if(Bodys.length>=5){
			message=Bodys[4].trim();
		}
		return message;
	}
	private String getBigText(String Body){
		String message="";
		String[] Bodys = Body.split("::");
		if(Bodys.length>=6){
			message=Bodys[5].trim();
		}
		return message;
	}
	private String getBigPictureURL(String Body){
		String message="";
		String[] Bodys = Body.split("::");
		if(Bodys.length>=7){
			message=Bodys[6].trim();
		}
		return message;
	}
	
	//新增專用行事曆
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void addNYCalendar(String calendarContents,String mAttendees){
		// Expects 15 "::" fields: operation (ADD, MODIFY or DEL), record id, begin year, month,
		// day, hour, minute, end year, month, day, hour, minute, title, description and location.
		// With fewer fields the operation stays empty and nothing is changed; a non-numeric date
		// field throws NumberFormatException out of this method.
		String cWorkCtg="";
		int nBeginYear=0;
    	int nBeginMonth=0;
    	int nBeginDay=0;
    	int nBeginHour=0;
    	int nBeginMin=0;
    	int nEndYear=0;
    	int nEndMonth=0;
    	int nEndDay=0;
    	int nEndHour=0;
    	int nEndMin=0;
    	String nRecIdn="";
    	String cTitle = "";
        String cDescription = "";
        String cLocation = "";
        
		String[] Bodys = calendarContents.split("::");
		if(Bodys.length>=15){
			cWorkCtg=Bodys[0];
			nRecIdn=Bodys[1];
			nBeginYear=Integer.parseInt(Bodys[2]);
			nBeginMonth=Integer.parseInt(Bodys[3]);
			nBeginDay=Integer.parseInt(Bodys[4]);
			nBeginHour=Integer.parseInt(Bodys[5]);
			nBeginMin=Integer.parseInt(Bodys[6]);
			nEndYear=Integer.parseInt(Bodys[7]);
			nEndMonth=Integer.parseInt(Bodys[8]);
			nEndDay=Integer.parseInt(Bodys[9]);
			nEndHour=Integer.parseInt(Bodys[10]);
			nEndMin=Integer.parseInt(Bodys[11]);
			cTitle=Bodys[12];
	        cDescription=Bodys[13];
	        cLocation=Bodys[14];			
		}

        
    	long startMillis = 0, endMillis = 0, eventId=0;
        Calendar beginTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
		if (cWorkCtg.trim().equals("ADD")) {
            // Set Event Begin Time
        	beginTime.set(nBeginYear, nBeginMonth, nBeginDay, nBeginHour, nBeginMin);
        	startMillis = beginTime.getTimeInMillis();
            // Set Event End Time
            endTime.set(nEndYear, nEndMonth, nEndDay, nEndHour, nEndMin);
            endMillis = endTime.getTimeInMillis();
            //New calendar
            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(Events.DTSTART, startMillis);
            values.put(Events.DTEND, endMillis);
            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(Events.TITLE, cTitle);
            values.put(Events.DESCRIPTION, cDescription);
            values.put(Events.EVENT_LOCATION, cLocation);
            // The event is written to calendar id 1, and the custom URI ends with the record id so
            // that getCalendarEventID can find this event again for MODIFY and DEL.
            values.put(Events.CALENDAR_ID, 1);
            values.put(Events.CUSTOM_APP_URI,"http://company.example/calendar/event/"+nRecIdn);
            Uri uri = cr.insert(Events.CONTENT_URI, values);
            // The URI returned by the insert ends with the new event's row id, which the reminders
            // below need.
            eventId = new Long(uri.getLastPathSegment());

            // Reset values for a new insert operation
            values.clear();
            // Each event gets two reminders: an alert 60 minutes before and an SMS reminder 30
            // minutes before.
            values.put(Reminders.EVENT_ID, eventId);
            values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            values.put(Reminders.MINUTES, 60);
            getContentResolver().insert(Reminders.CONTENT_URI, values);

            values.clear();
            values.put(Reminders.EVENT_ID, eventId);
            values.put(Reminders.METHOD, Reminders.METHOD_SMS);
            values.put(Reminders.MINUTES, 30);
            getContentResolver().insert(Reminders.CONTENT_URI, values);       
            Log.i(TAG,"Create ny calendar event id:"+eventId);
		}
		else if(cWorkCtg.trim().equals("MODIFY")){
            if(!nRecIdn.trim().equals("")){
            	String mEventID=getCalendarEventID(nRecIdn);
                // Set Event Begin Time
            	beginTime.set(nBeginYear, nBeginMonth, nBeginDay, nBeginHour, nBeginMin);
            	startMillis = beginTime.getTimeInMillis();
                // Set Event End Time
                endTime.set(nEndYear, nEndMonth, nEndDay, nEndHour, nEndMin);
                endMillis = endTime.getTimeInMillis();
                //Modify calendar
                ContentValues values = new ContentValues();
            	values.put(Events.DTSTART, startMillis);
                values.put(Events.DTEND, endMillis);
                values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                values.put(Events.TITLE, cTitle);
                values.put(Events.DESCRIPTION, cDescription);
                values.put(Events.EVENT_LOCATION, cLocation);
                values.put(Events.CALENDAR_ID, 1);
                // Use mEventID to update event
                String selection = Events._ID + " =? ";
                String[] selectionArgs = new String[] {mEventID};
                getContentResolver().update(Events.CONTENT_URI, values, selection, selectionArgs);
                //Delete Attendee and reminder
                getContentResolver().delete(Attendees.CONTENT_URI, Attendees.EVENT_ID+"=?", selectionArgs);                    	
                getContentResolver().delete(Reminders.CONTENT_URI, Reminders.EVENT_ID+"=?", selectionArgs);                  	
                // Reset values for a new insert operation
                values.clear();
                values.put(Reminders.EVENT_ID, mEventID);
                values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                values.put(Reminders.MINUTES, 60);
                getContentResolver().insert(Reminders.CONTENT_URI, values);

                values.clear();
                values.put(Reminders.EVENT_ID, mEventID);
                values.put(Reminders.METHOD, Reminders.METHOD_SMS);
                values.put(Reminders.MINUTES, 30);
                getContentResolver().insert(Reminders.CONTENT_URI, values);                   	
                
                Log.i(TAG,"Modify ny calendar event id:"+mEventID);
            }
		}
		else if(cWorkCtg.trim().equals("DEL")){
            if(!nRecIdn.trim().equals("")){
            	String mEventID=getCalendarEventID(nRecIdn);
            	//delete calendar        
                getContentResolver().delete(Events.CONTENT_URI, Events._ID +" =? ", new String[]{mEventID});
                getContentResolver().delete(Reminders.CONTENT_URI, Reminders.EVENT_ID+"=?", new String[]{mEventID});                  	
                Log.i(TAG,"Delete ny calendar event id:"+mEventID);
            }			
		}
	}
	
	//取得行事曆內部事件ID
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private String getCalendarEventID(String nRecIdn){
		// Returns the _ID of the last event whose custom URI matches the record id, or "-1" when
		// none matches.
		String mEventID="-1";
    	String[] projection = { 
                Events._ID,
                Events.CUSTOM_APP_URI,};
        Cursor getEventID = getContentResolver().query(Events.CONTENT_URI, projection,
                        Events.CUSTOM_APP_URI+"=?",new String[]{"http://company.example/calendar/event/"+nRecIdn},
                        null);
        while(getEventID.moveToNext()){
            mEventID=getEventID.getString(0); 
        }
        getEventID.close();
        return mEventID;
	}
	
	private static void generateNotification(Context context, int NotificatonID,
			String title, String message,String bigText,String picURL,boolean sound,boolean vibrate,String cActivityCtg) {
		Log.i(TAG,"generateNotification BEGIN..........................");
		String channel = "NYCSApp";
		int icon = R.drawable.show_santafe;
		long when = System.currentTimeMillis();
		
		// create notification channel
		NotificationChannel mNotificationChannel = new NotificationChannel(channel, "COMPANY", NotificationManager.IMPORTANCE_DEFAULT);
		mNotificationChannel.setDescription("營業行動秘書");
		mNotificationChannel.enableLights(true);
		mNotificationChannel.enableVibration(true);
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(mNotificationChannel);
		
		Notification.BigPictureStyle bigpicStyle=null;
		if(picURL.trim().length()!=0){
			//Notification Big picture
			Future<Bitmap> bmm = Ion.with(context)
				.load(picURL)
				.asBitmap();
			bigpicStyle = new Notification.BigPictureStyle();
			try {
				bigpicStyle.bigPicture(bmm.get());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
        //Notification Big Text
		Notification.BigTextStyle textStyle=null;
		if(bigText.trim().length()!=0){
	        textStyle = new Notification.BigTextStyle();
	        textStyle.bigText(bigText);       
		}
		
		//Construct Notification
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(title)
			   .setContentText(message)
			   .setSmallIcon(icon)
			   .setChannelId(channel);
		if(picURL.trim().length()!=0){
			builder.setStyle(bigpicStyle);
		}
		// When both a picture and long text are given, the picture style is kept and the text
		// becomes its summary; with text only, the big-text style is used. For example, picURL ""
		// and bigText "Details" gives the text style.
		if(bigText.trim().length()!=0){
			// 有圖片時，長文字放在圖片的摘要
			builder.setStyle(bigpicStyle==null ? textStyle : bigpicStyle.setSummaryText(bigText));
		}
		Notification notification = builder.build();

		// set intent so it does not start a new activity
		Intent notificationIntent = null;
		PendingIntent pendingIntent=null;
		// "EVENT" opens the calendar app's launch activity; any other value is treated as an
		// activity class name. If that class cannot be loaded, the notification has no tap action.
		if(cActivityCtg.equals("EVENT")){
			notificationIntent = new Intent(Intent.ACTION_VIEW);
			notificationIntent.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");			
		}
		else{
			Class <?> mClass;
			try {
				mClass = Class.forName(cActivityCtg);
				notificationIntent = new Intent(context, mClass);
			} catch (ClassNotFoundException e) {
				Log.d(TAG,e.toString());
			}			
		}
        if(notificationIntent!=null){
        	// CLEAR_TOP with SINGLE_TOP brings an existing copy of the activity to the front
        	// instead of starting a new one above it.
        	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        }
        if(pendingIntent!=null){
        	builder.setContentIntent(pendingIntent);
        }
		// The notification is built again so it includes the content intent. The vibrate, sound
		// and auto-cancel settings are then set directly on the built object.
		notification = builder.build();		
		if(vibrate){
			// The pattern starts at once, then vibrates 500 ms and pauses 1000 ms, four times,
			// ending with a final pause.
			long[] tVibrate={ 0L, 500L, 1000L, 500L, 1000L,500L, 1000L, 500L, 1000L };
			notification.vibrate=tVibrate;
		}
		if(sound){
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// Auto cancel will remove the notification once user touches it
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// A notification with the same id replaces the one already shown, so every message whose
		// id could not be parsed (id 0) replaces the previous one.
		notificationManager.notify(NotificatonID, notification);
	}
	  	
    /**
     * Runs the web-service download on a background thread; the result fields are set there and
     * nothing reads them once the work is done.
     */
    private class NCMJob extends AsyncTask<String, Integer, Void> {
		String[][] RESULT;
		boolean isOK = true;
		String cStatusDesc ="";
		MyDB myDB = new MyDB(GCMIntentService.this);	
		@Override
		protected Void doInBackground(String... params) {
			try { 
				// The web-service call is made with the stored user id and password, and the
				// request carries the user's id, the department id and the period value from
				// onMessage.
				WSConnect myWSConnect =new WSConnect("wan.company.example",ConfigManager.WebServicePort,cEmpIdn,cPassword);	
				myWSConnect.setFunction("IT.dat:WSNCMJob:Query");
				myWSConnect.setValue("cEmpIdn",cEmpIdn);
				myWSConnect.setValue("cDeptIdn",cDeptIdn);
				myWSConnect.setValue("nYM",params[0]);
				String ResultString =myWSConnect.action("NCMDownload");
				//Get Result
				JSONObject jSONObject = new JSONObject(ResultString);
				// A reply with an "OK" key counts as success and each result row is synced into
				// MyDB; otherwise the "ERROR" text is kept. JSON errors and other exceptions are
				// logged and their text is stored in cStatusDesc.
				isOK = jSONObject.has("OK");
				if(isOK){
					cStatusDesc = jSONObject.getString("OK");
					//Sync data
					RESULT =myWSConnect.getResultSet(ResultString);  
					for(int i=0; i < RESULT.length; i++){
						myDB.syncNCMData(RESULT[i]);					
					}
					//Close DB
					myDB.close();	
				}else{
					cStatusDesc=jSONObject.getString("ERROR");	
				}

			} catch (JSONException myJSONException) {
				cStatusDesc=getString(R.string.SystemError);
				Log.d(TAG,"myJSONException:"+myJSONException.toString());
			} catch (Exception e) {
				Log.d(TAG,"Exception:"+e.toString());
				e.printStackTrace();
				cStatusDesc=e.toString();
			}	
			return null;
		}
    }
    
	

}
