/*
 * Schedules the daily check. When the stored keep-login flag is "Y", onStart registers a repeating
 * wall-clock alarm that starts CheckNCMStatusService at 08:30 today and every 24 hours after that.
 * The flag is read once in onCreate, so a changed value is seen only after the service is created
 * again.
 */
package tw.com.valtanex.mobile.calendar.cs.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class CheckInforService extends Service {
	private static final String TAG = "CheckInforService";

	private String PREF = "RESTORE";
	private String cKeepLoginFlag = "N";

	AlarmManager am;

	@Override
	public void onCreate() {
		Log.d(TAG, "CheckInforService.onCreate()..............................BEGIN");
		super.onCreate();
		SharedPreferences settings;
		settings = getSharedPreferences(PREF, Activity.MODE_PRIVATE);
		// A missing preference counts as "Y", so the alarm is set unless the flag was stored as
		// some other value.
		cKeepLoginFlag = settings.getString("cKeepLoginFlag", "Y");
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Log.d(TAG, "CheckInforService.onCreate()..............................END");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d(TAG, "CheckInforService.onStart()..............................BEGIN");

		if (cKeepLoginFlag.trim().equals("Y")) {
			// 當使用者進入系統負責檢查作業..............BEGIN
			// 取得今日 08:30 的排程時間
			Calendar calendar = Calendar.getInstance();
			// This keeps the date as it is. Only the time of day is moved, to 08:30:00.000.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 30);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// If 08:30 has already passed today, AlarmManager fires the first alarm at once.
			// CheckNCMStatusService then reads a time other than 08:30 and only refreshes its
			// settings.
			long startTime = calendar.getTimeInMillis();

			Intent myIntent = new Intent(this, CheckNCMStatusService.class);
			// Request code 0 and this same Intent are used on every start. The interval below is
			// 1000*60*60*24 = 86,400,000 ms, one day.
			PendingIntent sender = PendingIntent.getService(this, 0, myIntent, 0);

			// 排程的第一時間 UTC時間, 相隔時間(毫秒), PendingIntent
			am.setRepeating(AlarmManager.RTC, startTime, 1000 * 60 * 60 * 24, sender);
			// 檢查是否有資料需要進行回訪..............END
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
}
