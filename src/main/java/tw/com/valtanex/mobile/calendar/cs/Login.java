/*
 * Runs the login screen, from form to hand-off. findView binds the widgets, restores the saved
 * profile from the RESTORE preferences and picks one random title, body, gravity and background
 * from ConfigManager. A click checks the input and the network, then starts LoginTask. LoginTask
 * calls the login web service in the background and leaves jSONObject, isOK and cStatusDesc for
 * onPostExecute to read. When the server's nVersion is higher than ConfigManager.VERSION,
 * DownloaderTask fetches an APK and shows progress in a notification. Otherwise the profile is
 * saved, a daily alarm and GCM registration are set up, and News is started.
 */
package tw.com.valtanex.mobile.calendar.cs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.service.CheckNCMStatusService;
import tw.com.valtanex.mobile.util.Datetime;
import tw.com.valtanex.mobile.webservice.WSConnect;

/* Login form */
public class Login extends Activity
{
	/**
	 * Passed to GCMRegistrar.register when the device has no GCM registration id yet; onCreate
	 * checks it for null before any GCM call.
	 */
	private static final String SENDER_ID ="YOUR_GCM_SENDER_ID";
	private static String TAG = "Login" ;

	/**
	 * Set in onCreate and used by every DownloaderTask callback, so it must exist before a
	 * download starts.
	 */
	private NotificationManager mNotifyManager;
	/**
	 * Created only in LoginTask.onPostExecute, just before DownloaderTask.execute; DownloaderTask
	 * reads it in onPreExecute, so that order must be kept.
	 */
	private NotificationCompat.Builder mBuilder;
	private EditText cEditTextEmpIdn,cEditTextPassword,cID,cEmpIdnText,cGmailAccountText;
	private TextView LogintTextView,Memo01,Memo02 ;
	private LinearLayout bgLinearLayout;
	private ProgressDialog myProgressDialog ;
	/**
	 * Parsed login response, written by LoginTask.doInBackground on the worker thread and read by
	 * onPostExecute on the UI thread; it stays null or keeps the previous response if the call
	 * throws before parsing.
	 */
	private JSONObject jSONObject ;
	/**
	 * Name of the preferences file that findView reads from and LoginTask.onPostExecute writes to;
	 * both sides must use the same keys.
	 */
	private String PREF = "RESTORE";
	/**
	 * True only when the login response contains an OK key; onPostExecute branches on it. The
	 * exception handlers in doInBackground leave it unchanged.
	 */
	private boolean isOK = false ;		
	/**
	 * Holds the value of the response's OK or ERROR key, or an error text; shown as a toast after
	 * a successful login.
	 */
	private String cStatusDesc = "";
	/**
	 * This and the profile fields below are filled from preferences in findView; only cEmpIdn is
	 * put back on screen, as the prefilled id.
	 */
	private String cEmpIdn = "";
	private String cEmpName = "";
	private String cCorpIdn= "";
	private String cCorpName= "";
	private String cDeptIdn= "";
	private String cDeptName= "";
	private String cJobIdn = "";
	private String cJobName = "";
	private String cJobLevel= "";
	private String cPassword = "";
	private String dLoginDate = "20491231";
	private String dExpireDate = "";
	private String cLoginStatus = "OK";
	/**
	 * Set from the first Google account on the device when the login button is pressed, and sent
	 * to the web service as cGmailAddress.
	 */
	private String cGmailAccount = "";
	private String cEmpCellPhone = "";
	private String cDeptFuncSysIdn = "";
	private String nVersion = "0";
    /**
     * Request code passed with each runtime permission request in requestPermission.
     */
    public static final int REQUEST_CODE_PERMISSION = 1;
    public static final int REQUEST_CODE_PERMISSION_SETTING = 2;
	private String[][] Result = new String[0][0];
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    private Calendar now = Calendar.getInstance();

	private ApplicationTools myApplicationTools = new ApplicationTools(this);
	/**
	 * Background task that registers an already GCM-registered device with the app server;
	 * onDestroy cancels it and it clears this field itself when done.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * One notification id is used for every download update, so each progress step replaces the
     * same notification.
     */
    int id = 633;

	/**
	 * setContentView must run before findView, because findView looks up widgets in that layout.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        // READ_PHONE_STATE is asked for because ServerUtilities.register reads the phone's line
        // number; both requests use the same request code.
        requestPermission(android.Manifest.permission.READ_PHONE_STATE);
        requestPermission(android.Manifest.permission.READ_PHONE_NUMBERS);
        // Make sure the device has the proper dependencies.
        checkNotNull(SENDER_ID, "SENDER_ID");
		// The GCM library checks the device and the manifest here, before any registration call
		// later in the login flow.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

        // Widget
		findView();
        // Must be set before LoginTask can start DownloaderTask, which posts progress through this
        // manager.
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Event
		LogintTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// The employee id must be exactly 5 characters after trimming: " 12345 " passes,
				// while "1234" or "123456" gets an error on the field and nothing is sent.
				if (cEditTextEmpIdn.getText().toString().trim().length()!=5)
				{
					cEditTextEmpIdn.setError(getResources().getString(R.string.cEmpIdnError));
				}
				else
					if (cEditTextPassword.getText().toString().trim().length()==0)
					{
						cEditTextPassword.setError(getResources().getString(R.string.cPasswordLengthError));
					}
					else
					{
				        // Uses the first Google account's name as the Gmail address; with no such
				        // account, cGmailAccount keeps its earlier value, which starts as an empty
				        // string.
				        Account[] account = AccountManager.get(Login.this).getAccountsByType("com.google");
				        if (account.length != 0){
					        cGmailAccount = account[0].name;
				        }
				        // Without an active connected network only a dialog is shown and no login
				        // request is made.
				        if (!hasInternet())
				        {
				        	openOptionsDialog(getResources().getString(R.string.InternetError));
				        }else
				        {
							new LoginTask().execute();
				        }
					}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void findView()
	{
        cEditTextEmpIdn = (EditText) findViewById(R.id.cEmpIdn);
        cEditTextPassword = (EditText) findViewById(R.id.cPassword);
        cEditTextEmpIdn.clearFocus();
        cEditTextPassword.clearFocus();
        cEditTextEmpIdn.clearFocus();
        cEditTextPassword.clearFocus();
        Memo01 = (TextView) findViewById(R.id.Memo01);
        Memo02 = (TextView) findViewById(R.id.Memo02);
        bgLinearLayout = (LinearLayout) findViewById(R.id.bgLinearLayout);
		LogintTextView = (TextView) findViewById(R.id.Login);
		
		// Mode 0 is MODE_PRIVATE. Each key falls back to a default when no login has been saved
		// yet.
		SharedPreferences settings = getSharedPreferences(PREF, 0);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cCorpName = settings.getString("cCorpName", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cDeptName = settings.getString("cDeptName", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cJobName = settings.getString("cJobName", "");
		cJobLevel = settings.getString("cJobLevel", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		// Stored under the key cDeptFuncIdn, not cDeptFuncSysIdn; onPostExecute writes the same
		// key, so both places must change together.
		cDeptFuncSysIdn = settings.getString("cDeptFuncIdn", "");
		nVersion = settings.getString("nVersion", "0");
		// Defaults to NG when no successful login has been saved.
		cLoginStatus = settings.getString("cLoginStatus", "NG");
		// Defaults to today's date when no expiry has been stored.
		dExpireDate = settings.getString("dExpireDate", Datetime.getToday("YYYYmmdd"));

		cEditTextEmpIdn.setText(cEmpIdn.trim());

        // Math.random()*100 gives 0 to 99 after the int cast, and the modulo turns it into an
        // index: 0.57 gives 57, which with 4 titles is 57 % 4 = 1. The same index is used for
        // LoginBody, TextViewGravity and LoginBG, so those arrays must be at least as long as
        // LoginTitle.
        int nRandom = (int) (Math.random()*100) % ConfigManager.LoginTitle.length;

        Memo01.setText(ConfigManager.LoginTitle[nRandom]);
        Memo01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        Memo02.setText(ConfigManager.LoginBody[nRandom]);
        Memo02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // BOTTOM is combined with the horizontal gravity taken from the array for the chosen
        // entry.
        Memo02.setGravity(Gravity.BOTTOM | ConfigManager.TextViewGravity[nRandom]);

        // Below API 16 setBackground does not exist, so the older setBackgroundDrawable is used
        // instead.
        if (Build.VERSION.SDK_INT < 16)
        {
            bgLinearLayout.setBackgroundDrawable(getResources().getDrawable(ConfigManager.LoginBG[nRandom]));
        } else {
            bgLinearLayout.setBackground(getResources().getDrawable(ConfigManager.LoginBG[nRandom]));
        }

        // Both fades start together; the body takes 4 seconds against the title's 2, so it
        // finishes appearing later.
        YoYo.with(Techniques.FadeIn)
                .duration(2000)
                .playOn(Memo01);
        YoYo.with(Techniques.FadeIn)
                .duration(4000)
                .playOn(Memo02);
	}

    /**
     * Asks only when the permission is not yet granted; the user's answer comes back with
     * REQUEST_CODE_PERMISSION.
     */
    private void requestPermission(String permission) {
        int hasPermission = ActivityCompat.checkSelfPermission(this, permission);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // 沒有權限，向使用者請求
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * Checks that the reference is not null, and if it is, throws a
     * {@link NullPointerException} with the given message.
     */
    private void checkNotNull(Object reference, String name) {
        // The message comes from the error_config string resource, formatted with the name passed
        // in.
        if (reference == null) {
            throw new NullPointerException(getString(R.string.error_config, name));
        }
    }

	/** Local Internet Checking */
	private boolean hasInternet() {
		// Returns true only when an active network exists and reports itself both connected and
		// available; a missing network info also counts as no internet.
		boolean iOK = false ;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.isAvailable()) {
				iOK = true ;
			} else {
				iOK = false ;
			}
		} else {
			iOK = false ;
		}
		return iOK ;
	}

	/**
	 * Shows a dialog with the given message and one OK button, which only closes it.
	 */
	public void openOptionsDialog(String pMemo) 
	{
		new AlertDialog.Builder(Login.this)
			.setTitle(R.string.Slogan)
			.setMessage(pMemo)
			.setIcon(R.drawable.icon)
			.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
				}
		}).show();
	}

	/**
	 * Schedules CheckNCMStatusService once a day from 08:30 today in device time. An RTC alarm
	 * whose start time has already passed fires right away, and it does not wake a sleeping
	 * device. Using request code 0 with FLAG_UPDATE_CURRENT makes every login produce an equal
	 * PendingIntent, so setRepeating replaces the earlier alarm instead of adding another one.
	 */
	private void startNCmNotification() {
		Intent mIntent ;
		PendingIntent mPendingIntent ;

		// create an instance of a Calendar object and
		// retrieve the current time
		Calendar calendar = Calendar.getInstance();
		// set the alarm to 08:30 today
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
		// The date, seconds and milliseconds are pinned as well, so the start is exactly
		// 08:30:00.000 on the current day.
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// request Alarm time in milliseconds
		long startTime = calendar.getTimeInMillis();

		// get a reference to the Alarm Manager
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// the service to start when the alarm triggers
		mIntent = new Intent(Login.this, CheckNCMStatusService.class);

		// create the object
		mPendingIntent = PendingIntent.getService(Login.this,0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		//set the repeating alarm
		alarmManager.setRepeating(AlarmManager.RTC,
				startTime,AlarmManager.INTERVAL_DAY,mPendingIntent);
	}

    /**
     * Accepts the APK only when its signature array equals the installed package's, in the same
     * count and order. It returns false when the archive cannot be read, carries no signatures, or
     * this package's info cannot be found.
     */
    private boolean hasMatchingSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Cancels any server registration still running, then lets the GCM library release its own
     * resources for this context.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
	    if (mRegisterTask != null) {
	        mRegisterTask.cancel(true);
	    }
        GCMRegistrar.onDestroy(this);
    }

    /**
     * Downloads the update APK into the external download folder, showing percent progress in
     * notification id. When it finishes, it checks the file's signature and opens the package
     * installer. mBuilder and mNotifyManager must be set before it runs.
     */
    private class DownloaderTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Ends in a slash so onPostExecute can append the file name; it must match the folder
         * doInBackground writes to.
         */
        String PATH = Environment.getExternalStorageDirectory() + "/download/";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts a determinate bar at 0 of 100.
            mBuilder.setProgress(100, 0, false);
            mNotifyManager.notify(id, mBuilder.build());
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // When the loop is finished, updates the notification
            mBuilder.setContentText("下載完成...")
                    // Removes the progress bar
                    .setProgress(0, 0, false);
            mNotifyManager.notify(id, mBuilder.build());

                // This runs even when the download failed; a missing or partial file yields no
                // signature, so hasMatchingSignature returns false, the file is deleted and a
                // failure toast is shown.
                File apkFile = new File(PATH + "NYCSApp.apk");
                if (!hasMatchingSignature(apkFile)) {
                    apkFile.delete();
                    Toast.makeText(getApplicationContext(), "下載失敗...." , Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                // The installer is started in its own task; Login has already called finish by
                // this time.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Sets the progress indicator completion percentage
            mBuilder.setProgress(100, values[0], false);
            // Issues the notification
            mNotifyManager.notify(id, mBuilder.build());
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // 連線
                URL url = new URL("http://ws.example:8085/NYAppResource/SyncApp/NYCSApp.apk");
                // Plain GET request; the response body is streamed straight to the APK file below.
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                // 判斷有目錄沒有目錄
                File file = new File(PATH);
                // Creates the download folder if it is missing; the result is not checked.
                file.mkdirs();
                File outputFile = new File(file, "NYCSApp.apk");
                FileOutputStream fos = new FileOutputStream(outputFile);
                // 開始下載
                InputStream is = c.getInputStream();
                // 獲取安裝檔大小
                int fileSize = c.getContentLength();

                int len = 0;
                int total = 0;

                byte[] buf = new byte[1024 * 8];
                while ((len = is.read(buf)) != -1) {
                    total += len;  // 累加已下載長度
                    // 已下載長度除以檔案長度得到比例
                    float ratio = 0.0f;
                    // With 40960 bytes read of a 102400-byte file, the ratio is 0.4 and the
                    // percent is 40.
                    ratio = (float)total / fileSize;
                    int percent = (int) (ratio * 100.0f); // 乘以100%
                    // 更新進度
                    publishProgress(percent);
                    // Each chunk is written after its progress has been published; only the first
                    // len bytes of the buffer are valid.
                    fos.write(buf, 0, len);    // 寫入，一邊抓一邊寫(安裝檔)
                }
                // 結束就要關起來
                fos.close();
                is.close();
            } catch (IOException e) {
                // 出錯
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "下載失敗...." , Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The return value is not used by onPostExecute.
            return null;
        }
    }

	/**
	 * Runs the login request on a worker thread while a progress dialog blocks the screen. It
	 * passes its outcome to onPostExecute through the activity fields jSONObject, isOK and
	 * cStatusDesc.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Void>
	{
		@Override
	    protected Void doInBackground(Void... params) {
	    	//Return values configuration 
	        //doInBackground (input parameters)
	        //onProgressUpdate (if you never use publishProgress(Progress...values) it ignores the type)
	        //onPostExecute (output parameter)
	         try{
	     		// The id and password are trimmed the same way as in the click check, so spaces
	     		// around them are not sent.
	     		String cEmpIdn = cEditTextEmpIdn.getText().toString().trim();
	     		String cPassword = cEditTextPassword.getText().toString().trim();
	     		WSConnect myWSConnect = new WSConnect("ws.example",ConfigManager.WebServicePort,"YOUR_WS_USER","YOUR_WS_PASSWORD");
	     		myWSConnect.setFunction("IT.dat:WSLogin:Query");
	     		myWSConnect.setValue("cEmpIdn",cEmpIdn);
	     		myWSConnect.setValue("cPassword",cPassword);
	     		myWSConnect.setValue("cProjectIdn","myCalendar");
                myWSConnect.setValue("cGmailAddress",cGmailAccount);
					// action returns the response as JSON text, which is parsed next.
					String Result = myWSConnect.action("Login");
	                jSONObject = new JSONObject(Result);
	                // Success depends only on whether an OK key is present; a failed response must
	                // carry an ERROR key, or getString throws and the SystemError text is used.
	                isOK = jSONObject.has("OK") ;
					if(isOK)
					{
						cStatusDesc =  jSONObject.getString("OK");
					} else  {
						cStatusDesc = jSONObject.getString("ERROR");
					}
	         }catch (JSONException e) {
	            cStatusDesc = getString(R.string.SystemError);
	         }catch(Exception e2)
	         {
		         // Only errors whose text contains AuthenticationFailure set a message; any other
		         // exception leaves cStatusDesc and isOK as they were.
		         if (e2.toString().contains("AuthenticationFailure"))
		         {
		        		         cStatusDesc = "帳號密碼錯誤";
		        		         Log.i(TAG,"帳號密碼錯誤");

		         }
	        	 e2.printStackTrace();
	         }
	         return null;
		}
		/* Preparation */
	    @Override
	    protected void onPreExecute()
	    {
	        // Cannot be cancelled, so the user waits until onPostExecute dismisses it.
	        myProgressDialog = new ProgressDialog(Login.this);
	        myProgressDialog.setTitle(R.string.Slogan);
	        myProgressDialog.setIcon(R.drawable.icon);
	        myProgressDialog.setMessage("帳號密碼驗證中...");
	        myProgressDialog.setCancelable(false);
	        myProgressDialog.show();
	    }
	    
	    protected void onPostExecute(Void result) 
	    {
	         myProgressDialog.dismiss();
		     if (isOK) 
		     {
		    	 try 
		    	 {
					// getString throws JSONException when nVersion is missing, which skips to the
					// catch below; an empty value is treated as version 0.
					String nMustDevice = jSONObject.getString("nVersion");
					if (nMustDevice!=null)
					{
						if (nMustDevice.trim().length()==0)
						{
							nMustDevice = "0";
						}
					} else {
						nMustDevice = "0";
					}
			        Log.i(TAG,"nMustDevice:" + nMustDevice);
			        Log.i(TAG,"nDeviceVersion:110");
					// Both versions are compared as integers: with ConfigManager.VERSION 110 and a
					// server value of 112, the update path runs; a server value of 0 or 110
					// continues the login.
					if (Integer.parseInt(ConfigManager.VERSION) < Integer.parseInt(nMustDevice))
					{
						Toast.makeText(Login.this,"此版本過舊\n系統將自動更新\n請稍候......!!!!\n", Toast.LENGTH_LONG).show();
						// Built here because DownloaderTask dereferences mBuilder as soon as it
						// starts.
						mBuilder = new NotificationCompat.Builder(Login.this);
						mBuilder.setContentTitle("下載更新檔案...")
								.setContentText("營業行動秘書更新中...請稍候")
								.setSmallIcon(R.drawable.ic_drive_eta_grey600_24dp);
						new DownloaderTask().execute();
						// Login finishes at once; the download and its notification continue in
						// DownloaderTask.
						Login.this.finish();
					} else 
					{

		    	 	// Each field is read with getString, so one missing key throws JSONException
		    	 	// and nothing after it runs, including startActivity.
		    	 	Intent MyIntent01 = new Intent();
					MyIntent01.setClass(Login.this,News.class);
					MyIntent01.putExtra("cEmpIdn", jSONObject.getString("cEmpIdn"));
					MyIntent01.putExtra("cEmpName", jSONObject.getString("cEmpName"));
					MyIntent01.putExtra("cCorpIdn", jSONObject.getString("cCorpIdn"));
					MyIntent01.putExtra("cPerfCorpIdn", jSONObject.getString("cPerfCorpIdn"));
					MyIntent01.putExtra("cCorpName", jSONObject.getString("cCorpName"));
					MyIntent01.putExtra("cDeptIdn", jSONObject.getString("cDeptIdn"));
					MyIntent01.putExtra("cDeptName", jSONObject.getString("cDeptName"));
					MyIntent01.putExtra("cJobIdn", jSONObject.getString("cJobIdn"));
					MyIntent01.putExtra("cJobName", jSONObject.getString("cJobName"));
					MyIntent01.putExtra("cJobLevel", jSONObject.getString("cJobLevel"));
					MyIntent01.putExtra("cEmpCellPhone", jSONObject.getString("cEmpCellPhone"));
					MyIntent01.putExtra("cDeptFuncSysIdn", jSONObject.getString("cDeptFuncSysIdn"));
					MyIntent01.putExtra("nVersion", jSONObject.getString("nVersion"));

					// Each value is committed on its own, under the same keys findView reads back
					// on the next start.
					SharedPreferences settings = getSharedPreferences(PREF, 0);
					settings.edit().putString("cEmpIdn", jSONObject.getString("cEmpIdn")).commit();
					settings.edit().putString("cEmpName", jSONObject.getString("cEmpName")).commit();
					settings.edit().putString("cCorpIdn", jSONObject.getString("cCorpIdn")).commit();
					settings.edit().putString("cCorpName", jSONObject.getString("cCorpName")).commit();
					settings.edit().putString("cDeptIdn", jSONObject.getString("cDeptIdn")).commit();
					settings.edit().putString("cDeptName", jSONObject.getString("cDeptName")).commit();
					settings.edit().putString("cJobIdn", jSONObject.getString("cJobIdn")).commit();
					settings.edit().putString("cJobName", jSONObject.getString("cJobName")).commit();
					settings.edit().putString("cJobLevel", jSONObject.getString("cJobLevel")).commit();
					settings.edit().putString("cEmpCellPhone", jSONObject.getString("cEmpCellPhone")).commit();
					settings.edit().putString("cDeptFuncIdn", jSONObject.getString("cDeptFuncSysIdn")).commit();
					settings.edit().putString("cPerfCorpIdn", jSONObject.getString("cPerfCorpIdn")).commit();
					settings.edit().putString("nVersion", jSONObject.getString("nVersion")).commit();
					// The password saved is the trimmed text from the field.
					settings.edit().putString("cPassword", cEditTextPassword.getText().toString().trim()).commit();
					settings.edit().putString("cLoginStatus", "OK").commit();
					// The stored expiry is seven days after today.
					settings.edit().putString("dExpireDate", Datetime.dateAdd(Datetime.getToday("YYYYmmdd"),"d",7)).commit();

					/* Start Notification Service */
					startNCmNotification();

					/* GCM Client Register */
					final String regId = GCMRegistrar.getRegistrationId(Login.this);
					// An empty registration id means the device is not yet registered with GCM.
					Log.i(TAG,"-------------------------------- regId:" + regId);
					if (regId.equals("")) {
						// Automatically registers application on startup.
						Log.i(TAG,"Automatically registers application on startup.");
						// Registration goes through the GCM library and does not use the app
						// server call below.
						GCMRegistrar.register(Login.this, SENDER_ID);
					} else {
						// Device is already registered on GCM, register it with the server again.
                        Log.i(TAG,"-------------------------------- GCMRegistrar.isRegisteredOnServer(Login.this):" + GCMRegistrar.isRegisteredOnServer(Login.this));

							// Final copies of the context and regId let the anonymous task below
							// use them.
							final Context context = Login.this;
							mRegisterTask = new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
                                    Log.i(TAG,"-------------------------------- ServerUtilities:");
                                    ServerUtilities myServerUtilities = new ServerUtilities() ;
                                    // The employee id sent to the server is read from the field
                                    // again, untrimmed.
                                    boolean registered = myServerUtilities.register(context, regId,cEditTextEmpIdn.getText().toString());
									// Registration with the app server failed,
									// so unregister the device from GCM.
									if (!registered) {
                                        Log.i(TAG,"-------GCMRegistrar.unregister(context)---------");
										// Only a failed server registration undoes the GCM
										// registration.
										GCMRegistrar.unregister(context);
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									// Clearing the field means onDestroy has no finished task to
									// cancel.
									mRegisterTask = null;
								}

							};
							mRegisterTask.execute(null, null, null);
					}

					/* close this activity */
					startActivity(MyIntent01);        	 
		    	 	Login.this.finish();
					// Shows the message the server sent with the OK key.
					new ApplicationTools(Login.this).showToast(cStatusDesc);

					}
		    	 } catch (JSONException e) {
					 // A missing field is only logged; the user stays on this screen with no
					 // message.
					 Log.d(TAG,e.toString());
		    	 }     	 
          } else {
        	  // A failed login shows the fixed password error string, not the server's ERROR text.
        	  myApplicationTools.showToast(getString(R.string.cPasswordError));
          }     	 
	  }
	}
}
