/*
 * Builds the daily 08:30 reminders for pending follow-up visits. Each start, normally from the
 * repeating alarm, reads the clock. Only in the 08:30 minute does it query the local NCMCustomer
 * table for this employee's unfinished visits due today, count them per category and post a
 * summary notification. When a network is up, it also starts MISFollowUpAlarmTask, whose server
 * reply becomes a second notification. Employee identity and password come from the "RESTORE"
 * preferences in onCreate, and the alarm switches come from the default preferences on every
 * start.
 */
package tw.com.valtanex.mobile.calendar.cs.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.app.Notification.BigPictureStyle;
import android.app.Notification.BigTextStyle;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.util.Datetime;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class CheckNCMStatusService extends Service {
	static String TAG = "CheckNCMStatusService";

	private SharedPreferences settings;
	private String PREF = "RESTORE";
	private String cWorkCtg = "";
	/**
	 * cEmpIdn filters the local query and is sent to the server together with cPassword. Both stay
	 * empty until onCreate loads them.
	 */
	private String cEmpIdn = "";
	private String cEmpName = "";
	private String cCorpIdn = "";
	private String cCorpName = "";
	private String cDeptIdn = "";
	private String cDeptName = "";
	private String cJobIdn = "";
	private String cEmpCellPhone = "";
	private String cPassword = "";

	private SharedPreferences SharedPreferencesSettings;
	/**
	 * These defaults match the preference defaults: reminders on, sound and vibration off.
	 */
	private String NCMAlarmFlag = "Y";
	private boolean NCMAlarmSoundFlag = false;
	private boolean NCMAlarmVibrateFlag = false;


	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences settings = getSharedPreferences(PREF, Activity.MODE_PRIVATE);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cCorpName = settings.getString("cCorpName", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cDeptName = settings.getString("cDeptName", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		cPassword = settings.getString("cPassword", "");
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
		NCMAlarmFlag = SharedPreferencesSettings.getString("NCMAlarmFlag", "Y");
		NCMAlarmSoundFlag = SharedPreferencesSettings.getBoolean("NCMAlarmSoundFlag", false);
		NCMAlarmVibrateFlag = SharedPreferencesSettings.getBoolean("NCMAlarmVibrateFlag", false);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Re-read here because onCreate runs once per service instance while the alarm restarts
		// the service daily, so settings changed in between take effect.
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);

		int nHours;
		int nMinute;
		Calendar rightNow;
		rightNow = Calendar.getInstance();
		nHours = rightNow.get(Calendar.HOUR_OF_DAY);
		nMinute = rightNow.get(Calendar.MINUTE);

		// The minute must match exactly, so a start at 08:29 or 08:31 skips both reminders. The
		// server fetch does not depend on NCMAlarmFlag.
		if (nHours == 8 && nMinute == 30 && hasInternet()) {
			// onPostExecute runs on the main thread only after this onStart returns, so it uses
			// the sound and vibrate flags refreshed just below.
			new MISFollowUpAlarmTask().execute();
		}

		NCMAlarmFlag = SharedPreferencesSettings.getString("NCMAlarmFlag", "Y");
		NCMAlarmSoundFlag = SharedPreferencesSettings.getBoolean("NCMAlarmSoundFlag", false);
		NCMAlarmVibrateFlag = SharedPreferencesSettings.getBoolean("NCMAlarmVibrateFlag", false);

		if (NCMAlarmFlag.equals("Y")) {// 開啟每日08:30提醒功能
			if (nHours == 8 && nMinute == 30) {// 指定每天的08:30時發啟通知作業
				// 本次為實際執行排程, 提示用戶當日所需要進行NCMActivity 之內容

				// 檢查當日原訂計畫是否已回訪完畢
				MyDB myDB = new MyDB(this);
				String today = Datetime.getToday("YYYY/mm/dd");
				// 取今日預計要回訪的（不含當日已回訪成功)
				String[][] myResult01 = myDB.getData("NCMCustomer",
						new String[] { "cNcmItemCtg", "cContactName" },
						" (dNcmPlanDate = '" + today + "' OR dInsuFollowDate = '" + today + "') AND cNcmEmpIdn = '" + cEmpIdn + "' AND (dContactDate = '' OR cContactResultCtg='N')",
						null, null, null, null, null);
				// Each row of myResult01 is one pending visit: planned or insurance follow-up
				// today, for this employee, with no contact date or a result of 'N'. Column 0 is
				// the category and column 1 the contact name.
				int nCtg01 = 0;
				int nCtg02 = 0;
				int nCtg03 = 0;
				int nCtg04 = 0;
				int nCtg05 = 0;
				int nCtg06 = 0;
				// The six labels differ, so a row adds to at most one counter. A row with any
				// other category adds to none but still counts in myResult01.length. Example: two
				// rows of the first label and one unlisted row give nCtg01 = 2 and a total of 3.
				for (int i = 0; i < myResult01.length; i++) {
					if (myResult01[i][0].equals("生日")) {
						nCtg01++;
					}
					if (myResult01[i][0].equals("新車")) {
						nCtg02++;
					}
					if (myResult01[i][0].equals("定聯")) {
						nCtg03++;
					}
					if (myResult01[i][0].equals("續保")) {
						nCtg04++;
					}
					if (myResult01[i][0].equals("續保追蹤")) {
						nCtg05++;
					}
					if (myResult01[i][0].equals("定保")) {
						nCtg06++;
					}
				}

				// Only non-zero counts are listed, each followed by "; ". The result becomes the
				// notification's big text.
				StringBuffer sb = new StringBuffer();
				if (nCtg01 != 0) {
					sb.append("生日: " + String.valueOf(nCtg01) + " 筆;  ");
				}
				if (nCtg02 != 0) {
					sb.append("新車: " + String.valueOf(nCtg02) + " 筆;  ");
				}
				if (nCtg03 != 0) {
					sb.append("定聯: " + String.valueOf(nCtg03) + " 筆;  ");
				}
				if (nCtg04 != 0) {
					sb.append("續保: " + String.valueOf(nCtg04) + " 筆;  ");
				}
				if (nCtg05 != 0) {
					sb.append("續保追蹤: " + String.valueOf(nCtg05) + " 筆;  ");
				}
				if (nCtg06 != 0) {
					sb.append("定保: " + String.valueOf(nCtg06) + " 筆;  ");
				}

				// Body has four "::" parts. The parsers yield id 0, a title made of today and the
				// row count, a message, and the category list as big text. getBigPictureURL finds
				// no fifth part and returns an empty string, so no picture is loaded.
				if (myResult01.length != 0) {
					String Body = "0::" + today + " " + String.valueOf(myResult01.length) + " 筆NCM 等待回訪::" + sb.toString();
					generateNotification(this, getNotificationID(Body), getTitle(Body), getMessage(Body), getBigText(Body), getBigPictureURL(Body), NCMAlarmSoundFlag, NCMAlarmVibrateFlag, "tw.com.valtanex.mobile.calendar.cs.News");
					Log.w(TAG, Body);
				} else {
					// This Body has only three parts, so getBigText returns an empty string and no
					// expanded text style is set. Both branches use id 0, so each day's summary
					// replaces the previous one if it is still shown.
					String Body = "0::" + today + " 無資料::今日無資料可供進行NCM回訪";
					generateNotification(this, getNotificationID(Body), getTitle(Body), getMessage(Body), getBigText(Body), getBigPictureURL(Body), NCMAlarmSoundFlag, NCMAlarmVibrateFlag, "tw.com.valtanex.mobile.calendar.cs.News");
					Log.w(TAG, Body);
				}

			}

		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the first part as an int when Body has at least three "::" parts. Fewer parts, or a
	 * non-numeric first part, give 0. Example: "7::T::M" gives 7, and "x::T::M" gives 0.
	 */
	private int getNotificationID(String Body) {
		int id = 0;
		String[] Bodys = Body.split("::");
		if (Bodys.length >= 3) {
			try {
				id = Integer.parseInt(Bodys[0].trim());
			} catch (NumberFormatException e) {
				id = 0;
			}
		} else {
			id = 0;
		}
		return id;
	}

	/**
	 * Like getMessage, this needs at least three parts although it reads only the second. Shorter
	 * input gives an empty string.
	 */
	private String getTitle(String Body) {
		String title = "";
		String[] Bodys = Body.split("::");
		if (Bodys.length >= 3) {
			title = Bodys[1].trim();
		} else {
			title = "";
		}
		return title;
	}

	private String getMessage(String Body) {
		String message = "";
		String[] Bodys = Body.split("::");
		if (Bodys.length >= 3) {
			message = Bodys[2].trim();
		} else {
			message = "";
		}
		return message;
	}

	/**
	 * Reads the sixth part (index 5). Fewer than six parts give an empty string.
	 */
	private String getSenderEmpIdn(String Body) {
		String message = "";
		String[] Bodys = Body.split("::");
		if (Bodys.length >= 6) {
			message = Bodys[5].trim();
		} else {
			message = "";
		}
		return message;
	}

	/**
	 * Reads the seventh part (index 6). Fewer than seven parts give an empty string.
	 */
	private String getSenderName(String Body) {
		String message = "";
		String[] Bodys = Body.split("::");
		if (Bodys.length >= 7) {
			message = Bodys[6].trim();
		} else {
			message = "";
		}
		return message;
	}

	/**
	 * Reads the fourth part (index 3). An empty result makes generateNotification skip the text
	 * style.
	 */
	private String getBigText(String Body) {
		String message = "";
		String[] Bodys = Body.split("::");
		if (Bodys.length >= 4) {
			message = Bodys[3].trim();
		} else {
			message = "";
		}
		return message;
	}

	/**
	 * Reads the fifth part (index 4). An empty result makes generateNotification skip the picture
	 * download.
	 */
	private String getBigPictureURL(String Body) {
		String message = "";
		String[] Bodys = Body.split("::");
		if (Bodys.length >= 5) {
			message = Bodys[4].trim();
		} else {
			message = "";
		}
		return message;
	}

	/**
	 * Builds and posts one notification under the id the caller chooses; reusing an id replaces
	 * the notification shown under it. cActivityCtg picks the tap target: "EVENT" opens the
	 * calendar app, and any other value is treated as a full class name.
	 */
	private static void generateNotification(Context context, int NotificatonID, String title, String message, String bigText,
											String picURL, boolean sound, boolean vibrate, String cActivityCtg) {

		// 識別每一則作業中的Notification
		int icon = R.drawable.show_santafe;
		long when = System.currentTimeMillis();
		// notification
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
		BigPictureStyle bigpicStyle = null;
		if (picURL.trim().length() != 0) {
			// Future.get blocks the calling thread until Ion finishes the download. On
			// interruption or failure, the stack trace is printed and the style keeps no bitmap.
			Future<Bitmap> bmm = Ion.with(context).load(picURL).asBitmap();
			bigpicStyle = new BigPictureStyle();
			try {
				Bitmap bm = bmm.get();
				bigpicStyle.bigPicture(bm);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			}
		}
		BigTextStyle textStyle = null;
		if (bigText.trim().length() != 0) {
			textStyle = new BigTextStyle();
			textStyle.bigText(bigText);
		}

		Notification.Builder builder = new Notification.Builder(context);

		builder.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(icon);
		if (picURL.trim().length() != 0) {
			builder.setStyle(bigpicStyle);
		}
		// setStyle keeps only the last style set, so when both a picture URL and big text are
		// given, the text style is the one used.
		if (bigText.trim().length() != 0) {
			builder.setStyle(textStyle);
		}

		Intent notificationIntent = null;
		PendingIntent pendingIntent = null;
		if (cActivityCtg.equals("EVENT")) {
			// 直接開啟日曆畫面
			notificationIntent = new Intent(Intent.ACTION_VIEW);
			notificationIntent.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
		} else {
			Class<?> mClass = null;
			try {
				// An unknown class name is only logged and leaves mClass null, so no tap action is
				// attached.
				mClass = Class.forName(cActivityCtg);
			} catch (ClassNotFoundException e1) {
				Log.d(TAG, e1.toString());
			}
			if (mClass != null) {
				notificationIntent = new Intent(context, mClass);
			}
		}
		if (notificationIntent != null) {
			// CLEAR_TOP with SINGLE_TOP brings a running instance of the target to the top and
			// delivers the intent to it instead of stacking a new copy.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		}

		// Without a resolved target, the notification is posted with no tap action.
		if (pendingIntent != null) {
			builder.setContentIntent(pendingIntent);
		}

		Notification notification = builder.build();

		if (vibrate) {
			// The pattern alternates delay and on/off times in ms. Index 0 stays 0, so vibration
			// starts at once with four 500 ms pulses separated by 1000 ms pauses, 6000 ms in all.
			long[] tVibrate = new long[9];
			tVibrate[1] = 500;
			tVibrate[2] = 1000;
			tVibrate[3] = 500;
			tVibrate[4] = 1000;
			tVibrate[5] = 500;
			tVibrate[6] = 1000;
			tVibrate[7] = 500;
			tVibrate[8] = 1000;
			notification.vibrate = tVibrate;
		}
		if (sound) {
			// Adds the default sound to the existing defaults instead of replacing them.
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NotificatonID, notification);
	}

	/**
	 * Scans all running services, with a limit of Integer.MAX_VALUE, and returns true at the first
	 * whose class name matches this service.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (CheckNCMStatusService.class.getName().equals(service.service.getClassName())) {
				Log.i(TAG, "ClassName():" + service.service.getClassName());
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns true only when an active network exists, is connected and is available. A null
	 * NetworkInfo, as when no network is active, gives false.
	 */
	private boolean hasInternet() {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			result = false;
		} else {
			if (!info.isAvailable()) {
				result = false;
			} else
				result = true;
		}
		return result;
	}



	/**
	 * Fetches the day's reminder text from the server off the main thread. A failed call clears
	 * isOK, so no reminder is posted with the error text.
	 */
	private class MISFollowUpAlarmTask extends AsyncTask<String, Void, Void> {
		// 從MIS取得當天的提醒訊息
		boolean isOK = true;
		/**
		 * Written by doInBackground and read by onPostExecute on the main thread; AsyncTask makes
		 * the background writes visible there.
		 */
		String cStatusDesc = "";

		@Override
		protected Void doInBackground(String... params) {
			try {
				WSConnect myWSConnect = new WSConnect("service-host.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
				myWSConnect.setFunction("IT.dat:WSMISJob:Query");
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				// A reply with an "OK" key supplies the reminder text; otherwise the "ERROR" value
				// is kept. A reply with neither key makes getString throw JSONException, which is
				// handled below as a failure.
				String ResultString = myWSConnect.action("MIS_FollowUp_Alarm");
				JSONObject jSONObject = new JSONObject(ResultString);
				isOK = jSONObject.has("OK");
				if (isOK) {
					cStatusDesc = jSONObject.getString("OK");
				} else {
					cStatusDesc = jSONObject.getString("ERROR");
				}
			} catch (JSONException myJSONException) {
				isOK = false;
				cStatusDesc = getString(R.string.SystemError) + ":" + myJSONException;
			} catch (Exception e) {
				e.printStackTrace();
				isOK = false;
				cStatusDesc = e.toString();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isOK) {// 執行成功
				// A random id from 0 to 9999 keeps this notification apart from the daily summary
				// posted under id 0, unless the draw is 0.
				generateNotification(CheckNCMStatusService.this, (int) (Math.random() * 10000), "今日潛在客追蹤提醒", cStatusDesc, "", "",
						NCMAlarmSoundFlag, NCMAlarmVibrateFlag, "tw.com.valtanex.mobile.calendar.cs.News");
			}
		}
	}
}
