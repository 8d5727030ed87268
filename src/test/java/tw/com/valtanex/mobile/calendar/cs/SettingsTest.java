/*
 * Checks that choices made on the personal settings screen reach the code that reads them later.
 * settings logs in through PushTest.loggedIn, opens News and clicks its menu row at position 9 to
 * reach SettingPreferenceActivity. tap clicks a preference row and, for list preferences, an
 * option in the dialog that opens. The tests then deliver pushes or fire the reminder alarm and
 * assert which notifications were posted. The default time zone is captured when the class loads
 * and restored after each test, so a zone set during one test does not carry into the next.
 */
package tw.com.valtanex.mobile.calendar.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import java.util.TimeZone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.calendar.cs.gcm.PushTest;
import tw.com.valtanex.mobile.calendar.cs.service.ReminderTest;
import tw.com.valtanex.mobile.util.Datetime;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final TimeZone ZONE = TimeZone.getDefault();

	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	@After
	public void zone() {
		TimeZone.setDefault(ZONE);
	}

	/** 主選單 → 個人設定 */
	static SettingPreferenceActivity settings() throws Exception {
		PushTest.loggedIn("12345", "pass123");
		News news = Robolectric.buildActivity(News.class).setup().get();
		// With a null view, position and id 9 click the tenth row of the main menu list.
		news.getListView().performItemClick(null, 9, 9);
		return Ui.next(news, SettingPreferenceActivity.class);
	}

	/** 點選一個設定項目；清單項目再選第 which 個選項。 */
	static void tap(SettingPreferenceActivity settings, String key, int which) {
		Preference p = settings.findPreference(key);
		// The root adapter lists the screen's preferences in display order, so the index where the
		// item is p is the row to click; if no row holds p, nothing is clicked.
		ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == p)
				settings.getListView().performItemClick(null, i, i);
		// Idling lets the click open its dialog before an option is chosen.
		shadowOf(Looper.getMainLooper()).idle();
		// A negative which taps the row only, for preferences that open no list dialog.
		if (which >= 0)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFontSizeAndTheMessageFlagsAreWhatThePushReads() throws Exception {
		SettingPreferenceActivity settings = settings();
		tap(settings, "FontSize", 2);
		tap(settings, "ServiceReceiveFlag", 1);
		tap(settings, "CSOrderReceiveFlag", -1);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// Option 2 of FontSize stored "16", and option 1 of ServiceReceiveFlag stored "N".
		assertEquals("16", prefs.getString("FontSize", ""));
		assertEquals("N", prefs.getString("ServiceReceiveFlag", ""));

		PushTest.deliver("SF", "3::保養提醒::林先生明日回廠保養::23456::李美華");
		PushTest.deliver("CS", "5::客服派工::請回電張先生::34567::陳志強");
		PushTest.deliver("MGT", "7::主管交辦::請於今日回報訂單進度::34567::陳志強");
		// Pushes 3 (SF) and 5 (CS) post no notification once their flags are off, while push 7
		// (MGT) is shown; employee 12345 still has two stored messages after the three deliveries.
		assertNull(PushTest.notification(3));
		assertNull(PushTest.notification(5));
		assertNotNull(PushTest.notification(7));
		assertEquals(2, new MyDB(settings).getAllMsg("12345").length);
	}

	@Test
	public void turningTheDailyNcmReminderOffKeepsItQuiet() throws Exception {
		// Option 1 of NCMAlarmFlag turns the daily reminder off; the test then sets the clock to
		// 08:30, adds a record dated today and fires the alarm, expecting no notification with id
		// 0.
		tap(settings(), "NCMAlarmFlag", 1);
		ReminderTest.at0830();
		ReminderTest.ncm("G4FC001", Datetime.getToday("YYYY/mm/dd"), "12345", "生日", "", "");
		ReminderTest.alarmFires(ReminderTest.boot());
		assertNull(PushTest.notification(0));
	}
}
