/*
 * Drives the booking-slot screen reached from the main menu through row 1 and then item 1 of the
 * dialog it opens. The screen loads its service centres in the background, filtered by the
 * car-category and region spinners. The query menu item, given a date, fills ContentTable with
 * booked and free counts and L1Table with slot times. Tests cover the filtering, the drawn counts,
 * date checks on the screen and in the service, behaviour while the service is stopped, and
 * reloading of the centres on pause and resume for the current spinner choices.
 */
package tw.com.valtanex.mobile.calendar.cs.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;

@RunWith(RobolectricTestRunner.class)
public class BookingQuotaTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** Logs in as 12345 and opens NCM作業 → 預約時段; waits for the centres. */
	static BookingQuota open() throws Exception {
		News news = Ui.login("12345", "pass123");
		shadowOf(news.getListView()).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		BookingQuota screen = Ui.next(news, BookingQuota.class);
		// open returns only once the first centre of the default choice has arrived.
		Ui.until(() -> "內湖服務廠".equals(sfNames(screen)[0]));
		return screen;
	}

	static String[] sfNames(BookingQuota screen) {
		Spinner s = screen.findViewById(R.id.SpinnerSfName);
		String[] names = new String[s.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = s.getItemAtPosition(i).toString();
		return names;
	}

	static void pick(BookingQuota screen, int carCtg, int corpCtg) {
		((Spinner) screen.findViewById(R.id.SpinnerCarCtg)).setSelection(carCtg);
		((Spinner) screen.findViewById(R.id.SpinnerCorpCtg)).setSelection(corpCtg);
		// Idling one second lets the spinners' selection handlers run and the centre list reload.
		Ui.idleFor(1);
	}

	/** Waits for the screen's call to end and returns its toast. */
	static String done() throws InterruptedException {
		// Stops waiting once the latest dialog is no longer a showing ProgressDialog; if no
		// progress dialog ever appears, it returns at once with whatever toast is latest.
		Ui.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		return Ui.latestToast();
	}

	static void query(BookingQuota screen, String date) {
		((EditText) screen.findViewById(R.id.dBookingDateEditText)).setText(date);
		// Query is a menu item, so clickMenuItem runs the screen's options-item handler.
		shadowOf(screen).clickMenuItem(R.id.action_query);
	}

	@Test
	public void theCentresFollowCategoryAndRegionAndACentreShowsItsSlotsOnADate() throws Exception {
		BookingQuota screen = open();
		// Car category 1 with region 1 leaves a single centre; 0 and 0 give two.
		pick(screen, 1, 1);
		assertEquals("[新莊商用車服務廠]", java.util.Arrays.toString(sfNames(screen)));
		pick(screen, 0, 0);
		assertEquals("[內湖服務廠, 士林服務廠]", java.util.Arrays.toString(sfNames(screen)));

		query(screen, "2030/5/6");
		TableLayout table = screen.findViewById(R.id.ContentTable);
		// The row count marks that the slot table has been drawn; row 0 is the header with the
		// booked and free labels.
		Ui.until(() -> table.getChildCount() == 15);
		assertEquals("2030/05/06 內湖服務廠 預約狀況", Ui.latestToast().trim());
		assertEquals("已預約\n可預約\n", Ui.texts(table.getChildAt(0)));
		// 09:00 is full, 10:00 has one of three taken
		assertEquals("09:00\n", Ui.texts(((TableLayout) screen.findViewById(R.id.L1Table)).getChildAt(2)));
		// Each row reads booked then free: row 2 (09:00) has 3 and 0, row 4 has 1 and 2, and row 1
		// has 0 and 3.
		assertEquals("3\n0\n", Ui.texts(table.getChildAt(2)));
		assertEquals("1\n2\n", Ui.texts(table.getChildAt(4)));
		assertEquals("0\n3\n", Ui.texts(table.getChildAt(1)));

		// 新北 / 商用車 選著時畫面暫停再回來，仍是新北的服務廠
		pick(screen, 1, 1);
		Spinner sf = screen.findViewById(R.id.SpinnerSfName);
		SpinnerAdapter before = sf.getAdapter();
		// Pause and resume re-fetch the centres; the test waits for a new adapter because the
		// names stay the same.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		Ui.until(() -> sf.getAdapter() != before);
		assertEquals("[新莊商用車服務廠]", java.util.Arrays.toString(sfNames(screen)));
		query(screen, "2030/5/6");
		Ui.until(() -> "2030/05/06 新莊商用車服務廠 預約狀況".equals(Ui.latestToast().trim()));
	}

	@Test
	public void anEmptyDateIsRefusedOnTheScreenAndANonDateByTheService() throws Exception {
		BookingQuota screen = open();
		query(screen, " ");
		// A blank date is refused in a dialog before any call, and the table stays hidden.
		assertEquals("預約日期\n格式錯誤 YYYY/MM/DD", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.ContentTable).getVisibility());

		// 2030/2/30 passes the screen's check, but the service refuses it; the table then shows
		// with a message row in L1Table.
		query(screen, "2030/2/30");
		Ui.until(() -> screen.findViewById(R.id.ContentTable).getVisibility() == View.VISIBLE);
		assertEquals("預約日期格式錯誤 YYYY/MM/DD", Ui.latestToast().trim());
		assertTrue(Ui.texts(screen.findViewById(R.id.L1Table)).startsWith("訊息提示"));
	}

	@Test
	public void withoutTheServiceTheScreenSaysSoKeepsItsCentresAndDrawsNoOtherRows() throws Exception {
		News news = Ui.login("12345", "pass123");
		// Stopping the service after login makes the screen open without centres, and a query then
		// reports that none were found.
		StandIn.stop();
		try {
			// 服務中斷時開啟：服務廠清單讀不到，說明而不當掉，也不查詢
			ShadowToast.reset();
			shadowOf(news.getListView()).performItemClick(1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			BookingQuota screen = Ui.next(news, BookingQuota.class);
			assertTrue(done() != null);
			query(screen, "2030/5/6");
			assertEquals("查無服務廠資料!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

			StandIn.restart();
			// After the restart, pause and resume reload the centres for the default choice.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
			Ui.until(() -> "內湖服務廠".equals(sfNames(screen)[0]));

			// 服務中斷時查詢：不把服務廠清單的資料畫成時段表；回到畫面仍保留服務廠
			StandIn.stop();
			ShadowToast.reset();
			query(screen, "2030/5/6");
			assertTrue(done() != null);
			// A failed query keeps the table hidden, and resuming with the service down shows a
			// toast but keeps the centres already loaded.
			assertEquals(View.GONE, screen.findViewById(R.id.ContentTable).getVisibility());
			ShadowToast.reset();
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
			assertTrue(done() != null);
			assertEquals("[內湖服務廠, 士林服務廠]", java.util.Arrays.toString(sfNames(screen)));
		} finally {
			StandIn.restart();
		}
	}
}
