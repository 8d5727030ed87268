/*
 * Shows a pulsing splash image, then decides after a short delay whether a saved login can be
 * renewed without asking the user. The login fields are read from the "RESTORE" preferences in
 * onCreate. The delayed runnable either opens Login or starts LoginTask. LoginTask sets isOK,
 * cStatusDesc and jSONObject in the background, and its onPostExecute reads them on the UI thread.
 * If the server demands a newer version, DownloaderTask fetches an APK, reports progress through
 * one notification, checks the file's signature and hands it to the package installer. Otherwise
 * the refreshed login data is saved and News opens.
 */
package tw.com.valtanex.mobile.calendar.cs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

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
import tw.com.valtanex.mobile.util.Datetime;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class Splash extends Activity {
	private static String TAG = "Splash";
	private ImageView SpalshPic;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private Calendar now = Calendar.getInstance();
	private boolean isOK = true;
	private String cStatusDesc = "";
	/**
	 * The same preferences file name is used for the reads in onCreate and the writes after a
	 * successful login, so both must use this field.
	 */
	private String PREF = "RESTORE";
	private String cEmpIdn = "";
	private String cEmpName = "";
	private String cCorpIdn = "";
	private String cCorpName = "";
	private String cDeptIdn = "";
	private String cDeptName = "";
	private String cJobIdn = "";
	private String cJobName = "";
	private String cJobLevel = "";
	private String cPassword = "";
	private String dLoginDate = "20491231";
	private String dExpireDate = "";
	private String cLoginStatus = "OK";
	private String cGmailAccount = "";
	private String cEmpCellPhone="";
	private String cDeptFuncSysIdn="";
	private String nVersion="110";
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;
	private AlarmManager alarmManager;
	/**
	 * Every notify call in DownloaderTask uses this ID, so each progress update replaces a single
	 * notification instead of adding new ones.
	 */
	int id=633;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		 //下載更新
		 mNotifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		 alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		SpalshPic = (ImageView) this.findViewById(R.id.SpalshPic);
		// The alpha fades from 0.1 to 1.0 over 3000 ms and reverses forever, so the image pulses
		// until the activity finishes.
		AlphaAnimation myAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		myAlphaAnimation.setDuration(3000);
		myAlphaAnimation.setRepeatCount(Animation.INFINITE);
		myAlphaAnimation.setRepeatMode(Animation.REVERSE);
		SpalshPic.setAnimation(myAlphaAnimation);
		myAlphaAnimation.start();

		// Mode 0 is MODE_PRIVATE.
		SharedPreferences settings = this.getSharedPreferences(this.PREF, 0);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cPassword = settings.getString("cPassword", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cCorpName = settings.getString("cCorpName", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cDeptName = settings.getString("cDeptName", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cJobName = settings.getString("cJobName", "");
		cJobLevel = settings.getString("cJobLevel", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		// The value is read from the key "cDeptFuncIdn", the same key the login writes the
		// server's cDeptFuncSysIdn field under.
		cDeptFuncSysIdn = settings.getString("cDeptFuncIdn", "");
		nVersion= settings.getString("nVersion", "0");
		// With no saved data the status defaults to "NG", so a first run always goes to Login.
		cLoginStatus = settings.getString("cLoginStatus", "NG");
		// If no expiry is stored, it defaults to today's date.
		dExpireDate = settings.getString("dExpireDate", Datetime
				.getToday("YYYYmmdd"));
		// The delay is time*1500 ms: 3000 ms normally, and 0 ms when the stored cEmpIdn trims to
		// "17916".
		int time=2;
		if(cEmpIdn.trim().equals("17916"))
		 time=0;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Only a saved "OK" status whose expiry check is not negative, and which has a
				// network, leads to the automatic server login. Every other path opens Login and
				// finishes.
				if (cLoginStatus.equals("OK")) {
					if (Datetime.subDays1(dExpireDate, Datetime.getToday("YYYYmmdd"))<0) {
						startActivity(new Intent(Splash.this, Login.class));
						Splash.this.finish();
					} else {
						if(hasInternet())
							new LoginTask().execute();		
						else {
							startActivity(new Intent(Splash.this, Login.class));
							Splash.this.finish();
						}
					}
				} else {
					startActivity(new Intent(Splash.this, Login.class));
					Splash.this.finish();
				}
			}
		}, time*1500);

	}

	// 判斷是否有網路
	private boolean hasInternet() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result;
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active. Both that and a
		// disconnected network count as offline.
		if (info == null || !info.isConnected()) {
			result = false;
		} else
		if (!info.isAvailable()) {
			result = false;
		} else
		{
			result = true;
		}

		return result;
	}

	// 確認下載的安裝檔與本程式使用相同的簽章
	private boolean hasOwnSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			// getPackageArchiveInfo returns null when the file cannot be parsed, so a missing or
			// partial download fails this check.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element and in order, so the
			// archive must carry the same signers in the same order.
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, Void> {
		JSONObject jSONObject ;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The background step sends the stored employee ID and password to the WSLogin
				// query. A response containing an "OK" key counts as success, and the status text
				// comes from either the "OK" or the "ERROR" entry.
				WSConnect myWSConnect = new WSConnect("ws-server.example", ConfigManager.WebServicePort,
						"YOUR_USER", "YOUR_PASSWORD");
				myWSConnect.setFunction("IT.dat:WSLogin:Query");
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				myWSConnect.setValue("cPassword", cPassword);
				myWSConnect.setValue("cProjectIdn","myCalendar");
				myWSConnect.setValue("cGmailAddress",cGmailAccount);
				String Result = myWSConnect.action("Login");
				jSONObject = new JSONObject(Result);
				isOK = jSONObject.has("OK");
				if (isOK) {
					cStatusDesc = jSONObject.getString("OK");
				} else {
					cStatusDesc = jSONObject.getString("ERROR");
				}
			} catch (JSONException je) {
				isOK = false;
				cStatusDesc = getString(R.string.SystemError);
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
			if (isOK) {// 登入成功
				try {
					// getString throws JSONException when the key is missing, which leads to the
					// timeout toast and Login below. An empty value is treated as "0".
					String nMustDevice = jSONObject.getString("nVersion");
					if (nMustDevice != null) {
						if (nMustDevice.trim().length() == 0) {
							nMustDevice = "0";
						}
					} else {
						nMustDevice = "0";
					}
					Log.i(TAG, "nMustDevice:"+nMustDevice);
					Log.i(TAG, "nDeviceVersion:110");
					// Both sides are compared as integers. For example, with VERSION "110" and a
					// server value of "112", 110 < 112 starts the update, while a blank server
					// value becomes 0 and never does.
					if (Integer.parseInt(ConfigManager.VERSION) < Integer.parseInt(nMustDevice)) {
						Toast.makeText(Splash.this, "此版本過舊\n系統將自動更新\n請稍候......!!!!\n",
								Toast.LENGTH_LONG).show();
						 mBuilder =new NotificationCompat.Builder(Splash.this);
				        mBuilder.setContentTitle("下載更新檔案...")
				                .setContentText("營業行動秘書更新中...請稍候")
				                .setSmallIcon(R.drawable.ic_drive_eta_grey600_24dp);						
						new DownloaderTask().execute();
						// The activity finishes right away; DownloaderTask keeps running and later
						// starts the installer itself.
						Splash.this.finish();
					} else {
						// 登入資料儲存
						SharedPreferences settings = Splash.this.getSharedPreferences(PREF, 0);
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
						settings.edit().putString("cPassword", jSONObject.getString("cPassword")).commit();
						// The saved status is this instance's cLoginStatus, which is always "OK"
						// here because LoginTask only runs on that branch.
						settings.edit().putString("cLoginStatus", cLoginStatus).commit();
						// Each successful automatic login moves the stored expiry to the date
						// Datetime.dateAdd gives for today plus 7 "d" units.
						settings.edit().putString("dExpireDate", Datetime.dateAdd(Datetime.getToday("YYYYmmdd"), "d", 7)).commit();
						startActivity(new Intent(Splash.this, News.class));
						Splash.this.finish();
					}
				} catch (JSONException je) {
					Log.d(TAG, je.toString());
					Toast.makeText(Splash.this, "網路連線逾時!!!", Toast.LENGTH_LONG).show();
					startActivity(new Intent(Splash.this, Login.class));
					Splash.this.finish();
				}
			} else {
				Toast.makeText(Splash.this, cStatusDesc, Toast.LENGTH_LONG).show();
				startActivity(new Intent(Splash.this, Login.class));
				Splash.this.finish();
			}
		}
	}

	
	private class DownloaderTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * The APK is written to a "download" folder on external storage. onPostExecute rebuilds
		 * the same path to find the file.
		 */
		String PATH = Environment.getExternalStorageDirectory() + "/download/";
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
	        // The notification starts as a determinate bar at 0 out of 100.
	        mBuilder.setProgress(100, 0, false);
	        mNotifyManager.notify(id, mBuilder.build());
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			 super.onPostExecute(result);
	        mBuilder.setContentText("下載完成...");
	        mBuilder.setProgress(0,0,false);
	        mNotifyManager.notify(id, mBuilder.build());
	        // This code also runs after a failed download, because doInBackground returns
	        // normally. A missing or broken file then fails the signature check, so it is deleted
	        // and the failure toast is shown.
	        File apkFile = new File(PATH + "NYCSApp.apk");
	        if (!hasOwnSignature(apkFile)) {
	        	apkFile.delete();
	        	Toast.makeText(getApplicationContext(), "下載失敗....",
	        			Toast.LENGTH_LONG).show();
	        	return;
	        }
			//	 create a new Intent and have Android Open it.
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
	        // FLAG_ACTIVITY_NEW_TASK lets the installer start in its own task even though the
	        // splash activity has already finished.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		        // Sets the progress indicator to a max value, the
		        // current completion percentage, and "determinate"
		        // state
			mBuilder.setProgress(100, values[0], false);
			// Progress values come from publishProgress in doInBackground, and this method runs on
			// the UI thread.
			mNotifyManager.notify(id, mBuilder.build());
			super.onProgressUpdate(values);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			InputStream inputStream;
			FileOutputStream fileOutputStream;
			try {
				URL url = new URL(
						"http://app-server.example:8085/NYAppResource/SyncApp/NYCSApp.apk");
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.connect();

				File file = new File(PATH);
				file.mkdirs();
				File outputFile = new File(file, "NYCSApp.apk");
				fileOutputStream = new FileOutputStream(outputFile);

				inputStream = c.getInputStream();

				// The percentage is total divided by the Content-Length. For example, after 40960
				// of 81920 bytes, (40960/81920)*100 gives 50.
				int size = c.getContentLength();
				int total = 0;
				byte[] buffer = new byte[1024 * 8]; // 8K 緩存
				int bufferLength = 0; // 每次讀到緩存的大小
				while ((bufferLength = inputStream.read(buffer)) != -1) { // 如果不等於-1，具體的數量不一定是 1024 * 8
					total += bufferLength; // 總量
					int pre = (int) (((float) total / size) * 100);
					// 更新進度條的進度
					this.publishProgress(pre);
					fileOutputStream.write(buffer, 0, bufferLength);
				}
				fileOutputStream.close();
				inputStream.close();
			} catch (IOException e) {
				// Toasts must be shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "下載失敗....",
								Toast.LENGTH_LONG).show();
					}
				});
			}

			// The result is null on both success and failure, so onPostExecute relies on the
			// signature check rather than this value.
			return null;
		}
	}

}
