/*
 * Robolectric tests for the daily NCM reminder. at0830 shifts the default time zone so the local
 * clock reads 08:30 now, and ncm writes one list row through MyDB.syncNCMData. boot delivers
 * BOOT_COMPLETED, runs the CheckInforService it starts and returns the alarm scheduled. alarmFires
 * fires that alarm and runs the CheckNCMStatusService it starts. Each test then reads the posted
 * notification through PushTest, and the zone is restored after each test.
 */
package tw.com.valtanex.mobile.calendar.cs.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.calendar.cs.gcm.PushTest;
import tw.com.valtanex.mobile.util.Datetime;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * Taken when the class loads, before any test has shifted the zone.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	@After
	public void zone() {
		TimeZone.setDefault(ZONE);
	}

	/** 讓裝置的時鐘走到今天 08:30（只換時區，不動時間）。 */
	public static void at0830() {
		// day is 86,400,000 ms. offset is the target time of day, 08:30:02 (30,602,000 ms), minus
		// how far the current UTC time is into its day. At 10:00 UTC that is 30,602,000 −
		// 36,000,000 = −5,398,000, about −1.5 h.
		long day = 24 * 3600 * 1000L, offset = (8 * 3600 + 30 * 60 + 2) * 1000L - Instant.now().toEpochMilli() % day;
		// Adding 1.5 days keeps the sum positive, and the modulo and the half-day subtraction then
		// bring the offset into −12 h to +12 h. At 21:00 UTC, −44,998,000 becomes +41,402,000,
		// i.e. +11.5 h.
		TimeZone.setDefault(new SimpleTimeZone((int) ((offset + day * 3 / 2) % day - day / 2), "NCM0830"));
	}

	/** 已下載到手機的 NCM 名單一筆（MyDB.syncNCMData 的欄位） */
	public static void ncm(String cEngNo, String dNcmPlanDate, String cNcmEmpIdn, String cNcmItemCtg, String dContactDate, String cContactResultCtg) {
		// All 50 columns start empty and only the ones named are set.
		String[] row = new String[50];
		Arrays.fill(row, "");
		// Plan date with the slashes removed, cut to its first six characters, i.e. year and
		// month.
		row[0] = dNcmPlanDate.replace("/", "").substring(0, 6);
		row[1] = cEngNo;
		row[3] = dNcmPlanDate;
		row[5] = cNcmEmpIdn;
		row[6] = cNcmItemCtg;
		row[11] = "車主" + cEngNo;
		row[25] = cContactResultCtg;
		row[36] = dContactDate;
		new MyDB(RuntimeEnvironment.getApplication()).syncNCMData(row);
	}

	/** 每日 08:30 的排程觸發 CheckNCMStatusService。 */
	public static void alarmFires(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric records services a broadcast starts but does not run them, so each service
		// is built and started by hand.
		shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CheckNCMStatusService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(CheckNCMStatusService.class, started).create().startCommand(0, 1);
	}

	/** 開機後 StartupIntentReceiver 啟動 CheckInforService，由它排定每日 08:30 的提醒。 */
	public static ShadowAlarmManager.ScheduledAlarm boot() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receivers.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CheckInforService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(CheckInforService.class, started).create().startCommand(0, 1);
		return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	@Test
	public void afterBootTheDailyAlarmPostsTodaysNcmCounts() throws Exception {
		at0830();
		PushTest.loggedIn("12345", "pass123");
		String today = Datetime.getToday("YYYY/mm/dd");
		ncm("G4FC001", today, "12345", "生日", "", "");
		ncm("G4FC002", today, "12345", "生日", "", "");
		ncm("G4FC003", today, "12345", "定保", "", "");
		// Of 12345's rows due today, the two 生日 rows, the 定保 row and the 新車 row with result N are
		// counted, making 4. The 新車 row with Y, the other employee's row and tomorrow's row are
		// left out.
		ncm("G4FC004", today, "12345", "新車", today + " 08:10:00", "N");
		ncm("G4FC005", today, "12345", "新車", today + " 08:15:00", "Y");
		ncm("G4FC006", today, "23456", "定聯", "", "");
		ncm("G4FC007", Datetime.dateAdd(Datetime.getToday("YYYYmmdd"), "d", 1), "12345", "定聯", "", "");

		ShadowAlarmManager.ScheduledAlarm alarm = boot();
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 8);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// Local time is 08:30:02, so the trigger is today's 08:30, two seconds earlier, repeating
		// daily.
		assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		alarmFires(alarm);
		Notification n = PushTest.notification(0);
		assertEquals(today + " 4 筆NCM 等待回訪", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("生日: 2 筆;  新車: 1 筆;  定保: 1 筆;", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(News.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void withNothingDueTodayTheReminderSaysSo() throws Exception {
		at0830();
		PushTest.loggedIn("23456", "pass234");
		// The only row belongs to another employee, so the logged-in 23456 has nothing due.
		ncm("G4FC001", Datetime.getToday("YYYY/mm/dd"), "12345", "生日", "", "");
		alarmFires(boot());
		Notification n = PushTest.notification(0);
		assertEquals(Datetime.getToday("YYYY/mm/dd") + " 無資料", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今日無資料可供進行NCM回訪", n.extras.getString(Notification.EXTRA_TEXT));
	}
}
