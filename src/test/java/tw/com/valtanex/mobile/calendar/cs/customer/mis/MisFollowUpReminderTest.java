/*
 * Tests of the daily reminder that CheckNCMStatusService posts for the prospects due today. Each
 * test logs in through MisUi, sets the default time zone so that the local clock reads 08:30,
 * starts the service once, and then looks through the shadow NotificationManager for the
 * notification that carries the reminder's title. The default zone is saved first and put back in
 * finally, so later tests see the real one.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.service.CheckNCMStatusService;
import tw.com.valtanex.mobile.calendar.cs.service.ReminderTest;

@RunWith(RobolectricTestRunner.class)
public class MisFollowUpReminderTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/**
	 * Returns the text of the first notification with the reminder's title, or null when none has
	 * been posted.
	 */
	static String reminder(NotificationManager nm) {
		for (Notification n : shadowOf(nm).getAllNotifications())
			if ("今日潛在客追蹤提醒".equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		return null;
	}

	@Test
	public void theDailyAlarmPostsTodaysProspectsToFollowUp() throws Exception {
		MisUi.login();
		TimeZone zone = TimeZone.getDefault();
		// the service runs only at 08:30: a zone where it is 08:30 now
		long day = 24 * 3600 * 1000L, offset = Math.floorMod((8 * 3600 + 30 * 60 + 5) * 1000L - System.currentTimeMillis(), day);
		// An offset over half a day is moved down by a day, keeping the zone within ±12 h. At
		// 20:00 UTC the offset of 12 h 30 min 5 s becomes −11 h 29 min 55 s, which still gives
		// 08:30:05 local time. The largest value, 12 h, fits in an int.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "08:30"));
		try {
			// Start flags 0 and start id 1 run the service as one ordinary start.
			Robolectric.buildService(CheckNCMStatusService.class, new Intent()).create().startCommand(0, 1);
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			Ui.until(() -> reminder(nm) != null);
			String text = reminder(nm);
			// Three prospects are due today; the text must name two of them with their status in
			// brackets, and must leave out the two other names.
			assertTrue(text, text.contains("今日需追蹤 3 位潛在客") && text.contains("林大同(持A)") && text.contains("黃志明(持C)")
					&& !text.contains("許文雄") && !text.contains("周建宏"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aServerThatCannotBeReachedPostsNoReminder() throws Exception {
		MisUi.login();
		TimeZone zone = TimeZone.getDefault();
		// The zone is saved before at0830() so that finally can put it back.
		ReminderTest.at0830();
		StandIn.stop();
		try {
			Robolectric.buildService(CheckNCMStatusService.class, new Intent()).create().startCommand(0, 1);
			// There is no notification to wait for, so the test sleeps and idles the looper once;
			// a late post would then be seen before the test asserts there is none.
			Thread.sleep(2000);
			Ui.idleFor(1);
			assertNull(reminder((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)));
		} finally {
			TimeZone.setDefault(zone);
			StandIn.restart();
		}
	}
}
