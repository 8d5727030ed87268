/*
 * Robolectric tests for the partner follow-up calendar. open() saves a login, opens the calendar
 * from the News menu and waits for its first load. Helpers locate and read day cells, swipe
 * between months, and drive the filter, search and mode controls in the action bar. The tests
 * check which partners appear on which days, the long-press card view, type filtering and its
 * persistence, keyword search and list mode. Days are addressed relative to the current month, so
 * the expectations do not depend on the run date.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.YearMonth;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class PartnerCalendarTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** 以 12345 王小明登入後由主選單點「經營顧問」，等月曆讀完資料 */
	static PartnerCalendar open() throws Exception {
		// commit() writes the saved login synchronously, so it is in RESTORE before News is
		// created.
		RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0).edit().putString("cEmpIdn", "12345")
				.putString("cEmpName", "王小明").putString("cPassword", "pass123").putString("cCorpIdn", "B").putString("cDeptIdn", "B100")
				.putString("cDeptName", "台北營業所").commit();
		News news = Robolectric.buildActivity(News.class).setup().get();
		// The menu position is looked up by label in ConfigManager.mMemu rather than fixed;
		// indexOf gives −1 if the label is absent.
		int position = Arrays.asList(ConfigManager.mMemu).indexOf("經營顧問");
		news.getListView().performItemClick(null, position, position);
		// Clearing toasts makes loaded() wait for the calendar's own result toast, not one left
		// from earlier.
		ShadowToast.reset();
		PartnerCalendar calendar = Ui.next(news, PartnerCalendar.class);
		loaded();
		return calendar;
	}

	/** 按下對話框的按鈕 (點選由主執行緒處理) */
	static void press(AlertDialog dialog, int which) {
		// Clearing toasts lets callers wait for a toast caused by this click only; idling the main
		// looper runs the work the click posted before returning.
		ShadowToast.reset();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等查詢完成 (讀取中的對話框關閉、顯示結果訊息) */
	static void loaded() throws InterruptedException {
		// A toast alone is not enough: the latest dialog must also have closed.
		Ui.until(() -> Ui.latestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** 月曆上某日 (本月起算 months 個月、dd 日) 的格子 */
	static View cell(PartnerCalendar calendar, int months, int dd) {
		YearMonth m = YearMonth.now().plusMonths(months);
		// Cell ids are year × 10000 + month × 100 + day, so day 5 of month 3 in year Y is Y ×
		// 10000 + 305; a negative months value addresses earlier months.
		return calendar.findViewById(m.getYear() * 10000 + m.getMonthValue() * 100 + dd);
	}

	static String day(PartnerCalendar calendar, int months, int dd) {
		View cell = cell(calendar, months, dd);
		// Null when no view has that id.
		return cell == null ? null : Ui.texts(cell);
	}

	/** 卡片區顯示的文字 */
	static String cards(PartnerCalendar calendar) {
		return Ui.texts(calendar.findViewById(R.id.myCardsLinearLayout));
	}

	public static void swipe(View cell, float dx) {
		// The gesture runs from x = 200 to 200 + dx over 40 ms at a fixed y. With dx = −300 the
		// points are 200, 50 and −100, a leftward swipe, which the test expects to show the next
		// month.
		long t = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 50, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 50, 0));
		Ui.idleFor(1);
	}

	static String title(PartnerCalendar calendar, int id) {
		// The month title and the today label live in the action view of actionBarItem, not in the
		// activity layout.
		return ((TextView) shadowOf(calendar).getOptionsMenu().findItem(R.id.actionBarItem).getActionView().findViewById(id)).getText().toString();
	}

	@Test
	public void thePartnersShowOnTheirFollowUpDaysAndASwipeChangesTheMonth() throws Exception {
		PartnerCalendar calendar = open();
		assertEquals("共 5 位經營顧問", Ui.latestToast().trim());
		assertEquals("5\n林大同\n張美玲\n", day(calendar, 0, 5));
		assertEquals("18\n黃建國\n", day(calendar, 0, 18));
		YearMonth now = YearMonth.now(), next = now.plusMonths(1);
		// The title pads the month to two digits, so month 3 reads 03.
		assertEquals(String.format("%d年%02d月", now.getYear(), now.getMonthValue()), title(calendar, R.id.ThisYYMMActionTextView));

		swipe(cell(calendar, 0, 18), -300);
		assertEquals(String.format("%d年%02d月", next.getYear(), next.getMonthValue()), title(calendar, R.id.ThisYYMMActionTextView));
		assertEquals("10\n吳淑芬\n", day(calendar, 1, 10));
		// A right swipe from the next month returns to this month. The second right swipe moves to
		// the previous month, whose day 5 has no partner.
		swipe(cell(calendar, 1, 10), 300);
		swipe(cell(calendar, 0, 10), 300);
		assertEquals("20\n周志明\n", day(calendar, -1, 20));
		assertEquals("5\n", day(calendar, -1, 5));

		// Tapping the today label jumps back to the current month.
		shadowOf(calendar).getOptionsMenu().findItem(R.id.actionBarItem).getActionView().findViewById(R.id.TodayInforActionTextView).performClick();
		assertEquals("5\n林大同\n張美玲\n", day(calendar, 0, 5));
	}

	@Test
	public void aLongPressShowsTheDaysCardsAndBackReturnsToTheGrid() throws Exception {
		PartnerCalendar calendar = open();
		View table = calendar.findViewById(R.id.MainTable);
		// A long press on a day with no partners leaves the grid shown.
		cell(calendar, 0, 6).performLongClick();
		assertTrue(table.isShown());

		cell(calendar, 0, 5).performLongClick();
		assertFalse(table.isShown());
		String shown = cards(calendar);
		// The card area begins with the pressed date, with slashes in place of hyphens.
		assertTrue(shown, shown.startsWith(YearMonth.now().atDay(5).toString().replace("-", "/") + "\n"));
		assertTrue(shown, shown.contains("顧問\n林大同\n0911222333\n02-2345-6789\n台北市中正區重慶南路一段100號\n"));
		assertTrue(shown, shown.contains("換購\n張美玲\n0922111000\n"));
		assertFalse(shown, shown.contains("黃建國"));
		// 顧問紅、換購藍，與月曆格子的標示同色
		assertEquals(calendar.getColor(R.color.holo_red_dark), flagColour(calendar, "林大同"));
		assertEquals(calendar.getColor(R.color.holo_blue_light), flagColour(calendar, "張美玲"));

		// Back hides the cards, empties their text and shows the grid again.
		calendar.onBackPressed();
		assertTrue(table.isShown());
		assertEquals("", cards(calendar));
	}

	static int flagColour(PartnerCalendar calendar, String name) {
		return ((TextView) PartnerCardTest.card(calendar, name).findViewById(R.id.cPartnerFlagTextView)).getCurrentTextColor();
	}

	/** 選單「重新整理」：勾選顧問類型後確認 */
	static AlertDialog typeFilter(PartnerCalendar calendar) {
		shadowOf(calendar).clickMenuItem(1); // MENU_ReflashScreen
		Ui.idleFor(1);
		// The dialog is returned still open; callers tick items and press OK themselves.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theTypeFilterNarrowsThePartnersAndIsRemembered() throws Exception {
		PartnerCalendar calendar = open();
		AlertDialog dialog = typeFilter(calendar);
		shadowOf(dialog).clickOnItem(1); // 取消「換購它牌客」
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		loaded();
		assertEquals("共 3 位經營顧問", Ui.latestToast().trim());
		assertEquals("5\n林大同\n", day(calendar, 0, 5));

		// 看過跟進紀錄回到月曆，篩選仍在
		PartnerCardTest.pick(PartnerCardTest.card(calendar, 5, "林大同"), 3);
		Ui.next(calendar, PartnerFollowDisplay.class);
		calendar.onBackPressed();
		// The pause and resume pair triggers another load, which loaded() waits for; the same
		// count afterwards shows the filter was kept.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(calendar);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(calendar);
		loaded();
		assertEquals("共 3 位經營顧問", Ui.latestToast().trim());
		assertEquals("5\n林大同\n", day(calendar, 0, 5));

		dialog = typeFilter(calendar);
		// The dialog reopens with the saved ticks: item 0 on, item 1 off.
		assertTrue(dialog.getListView().isItemChecked(0));
		assertFalse(dialog.getListView().isItemChecked(1));
		// Unticking the last remaining type is refused with a message, and the grid keeps its
		// filtered content.
		shadowOf(dialog).clickOnItem(0);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("請至少點選一種[經營顧問]類型！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("5\n林大同\n", day(calendar, 0, 5));
	}

	/** 選單「關鍵字查詢」：輸入條件後確認 */
	static void search(PartnerCalendar calendar, String key) {
		shadowOf(calendar).clickMenuItem(2); // MENU_Key_Query
		// The dialog's custom view is the EditText for the key, which is filled before OK is
		// pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(key);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void theKeySearchNarrowsThePartnersAndAnEmptyKeyIsRefused() throws Exception {
		PartnerCalendar calendar = open();
		// An empty key is refused before any query runs.
		search(calendar, "");
		assertEquals("請輸入查詢條件[至少一碼]！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		search(calendar, "板橋");
		loaded();
		assertEquals("共 1 位經營顧問", Ui.latestToast().trim());
		assertEquals("18\n黃建國\n", day(calendar, 0, 18));
		// The partners on day 5 do not match the key, so only the day number is left.
		assertEquals("5\n", day(calendar, 0, 5));
	}

	@Test
	public void theListModeShowsEveryPartnerNewestDayFirst() throws Exception {
		PartnerCalendar calendar = open();
		// Position 1 of the action-bar spinner is list mode, and position 0 is the month grid.
		Spinner mode = (Spinner) shadowOf(calendar).getOptionsMenu().findItem(R.id.actionBarItem).getActionView().findViewById(R.id.ActionSpinner);
		mode.setSelection(1);
		Ui.idleFor(1);
		assertFalse(calendar.findViewById(R.id.MainTable).isShown());
		String shown = cards(calendar);
		assertTrue(shown, shown.startsWith("列表模式\n"));
		String[] names = { "吳淑芬", "黃建國", "林大同", "張美玲", "周志明" };
		// Each name must come before the next in the card text, which checks the whole expected
		// order pair by pair.
		for (int i = 1; i < names.length; i++)
			assertTrue(shown, shown.indexOf(names[i - 1]) < shown.indexOf(names[i]));

		mode.setSelection(0);
		Ui.idleFor(1);
		assertTrue(calendar.findViewById(R.id.MainTable).isShown());
	}
}
