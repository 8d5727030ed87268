/*
 * Tests the screen that lists orders waiting for automatic allocation. open(cPassword) writes the
 * login preferences directly, picks entry 3 of the dialog shown by the main list's first row, and
 * waits for the progress dialog to close. row() finds a row by its order number, touch() sends
 * single-pointer motion events, and answer() and allow() handle the confirmation dialog. After an
 * allocation, refresh() checks that the row was hidden and then reloads the list, so a test can
 * assert that the order is gone.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;

@RunWith(RobolectricTestRunner.class)
public class PreOrderTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** Logs in as Login would, then MIS作業 → 系統化配車 from the main menu, and waits for the list. */
	static PreOrder open(String cPassword) throws Exception {
		// Unlike MisUi.login, this sets cDeptFuncIdn and takes the password as a parameter, so a
		// wrong one can be tried.
		RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0).edit().putString("cLoginStatus", "OK")
				.putString("cEmpIdn", "12345").putString("cEmpName", "王小明").putString("cPassword", cPassword)
				.putString("cCorpIdn", "B").putString("cDeptIdn", "B100").putString("cDeptFuncIdn", "SALES").commit();
		News news = Robolectric.buildActivity(News.class).setup().get();
		// The shadow taps the first row; entry 3 of the dialog it opens leads to this screen.
		shadowOf(news.getListView()).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		PreOrder screen = Ui.next(news, PreOrder.class);
		settle();
		return screen;
	}

	/** Waits for the screen's call to the service to end (its progress dialog closes). */
	static void settle() throws Exception {
		// Passes when no dialog has been shown at all, or when the latest one is closed.
		Ui.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static String list(PreOrder screen) {
		return Ui.texts(screen.findViewById(R.id.ContentLinearLayout));
	}

	static View row(PreOrder screen, String cOrderSNo) {
		// Rows are matched on the exact text of their order number; an unknown number fails the
		// test instead of returning null.
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.ContentLinearLayout);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.OrderSNoTextView)).getText().toString().equals(cOrderSNo))
				return list.getChildAt(i);
		throw new AssertionError("no row " + cOrderSNo);
	}

	/** Answers the confirmation dialog with its button (允許 is the negative one). */
	static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is compared exactly, so any change to its text breaks every caller.
		assertEquals("是否執行自動配車？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
	}

	/** Allows: the allocation starts. */
	static void allow() throws Exception {
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The toast is compared here without trim, unlike the other toast checks.
		Ui.until(() -> "系統配車進行中,稍後將通知配對結果！！".equals(Ui.latestToast()));
	}

	/** Waits for the allocation and the row's flip-out, then refreshes the list. */
	static void refresh(PreOrder screen, View row) throws Exception {
		settle();
		Ui.idleFor(2);
		// The allocated row must already be GONE before the refresh reloads the list.
		assertEquals(View.GONE, row.getVisibility());
		shadowOf(screen).clickMenuItem(R.id.action_refresh);
		settle();
	}

	static void touch(View v, int action, float x) {
		// Down time and event time are both now, and y is the view's vertical middle; recycle
		// returns the event to the pool after it is dispatched.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Whether the row's swipe shows the view (the row's own flip-out aside). */
	static boolean shown(View row, View v) {
		// Walks from v up to row and fails at any view that is not VISIBLE; row itself is never
		// checked. v must lie inside row, or the walk passes the root.
		for (; v != row; v = (View) v.getParent())
			if (v.getVisibility() != View.VISIBLE)
				return false;
		return true;
	}

	static void longPress(View row) {
		// Down and up at the same x with Ui.idleFor(1) between them, so the screen treats the
		// press as long rather than as a tap.
		touch(row, MotionEvent.ACTION_DOWN, 10);
		Ui.idleFor(1);
		touch(row, MotionEvent.ACTION_UP, 10);
	}

	@Test
	public void listsTheWaitingOrdersAndALongPressThenAllowAllocatesOne() throws Exception {
		PreOrder screen = open("pass123");
		String list = list(screen);
		// Two waiting orders of this employee are listed along with a customer name.
		assertTrue(list, list.contains("B1130501001") && list.contains("B1130512003") && list.contains("客戶：張雅婷"));
		// 已配車的訂單與別人的訂單不列出
		assertFalse(list, list.contains("B1130415002") || list.contains("G1130508004"));
		View row = row(screen, "B1130512003");
		longPress(row);
		allow();
		refresh(screen, row);
		list = list(screen);
		assertFalse(list, list.contains("B1130512003"));
		assertTrue(list, list.contains("B1130501001"));
	}

	@Test
	public void theSwipeShowsAcceptWhichAllocatesTheOrderAndClosesTheSwipe() throws Exception {
		PreOrder screen = open("pass123");
		// Accept starts hidden until the row is swiped.
		View row = row(screen, "B1130520007"), accept = row.findViewById(R.id.Accept);
		assertFalse(shown(row, accept));
		int w = row.getWidth();
		// A drag from 10 px short of the right edge through the middle to x = 10 opens the swipe
		// and shows Accept.
		touch(row, MotionEvent.ACTION_DOWN, w - 10);
		touch(row, MotionEvent.ACTION_MOVE, w / 2f);
		touch(row, MotionEvent.ACTION_MOVE, 10);
		touch(row, MotionEvent.ACTION_UP, 10);
		assertTrue(shown(row, accept));
		accept.performClick();
		allow();
		// Accepting also closes the swipe, so Accept is hidden again before the list is refreshed.
		assertFalse(shown(row, accept));
		refresh(screen, row);
		assertFalse(list(screen).contains("B1130520007"));
	}

	@Test
	public void aRefusedAllocationIsShownAndAReturnDuringItLeavesNoDialogOpen() throws Exception {
		PreOrder screen = open("pass123");
		// A second screen built without an intent loads the same list; settle then waits for its
		// load.
		ActivityController<PreOrder> other = Robolectric.buildActivity(PreOrder.class).setup(); // 另一個畫面也列著這筆
		settle();
		try {
			longPress(row(screen, "B1130501001"));
			allow();
			settle();
			// The first screen has already allocated this order, so allocating it from the second
			// screen is refused with the toast awaited below.
			longPress(row(other.get(), "B1130501001"));
			answer(DialogInterface.BUTTON_NEGATIVE);
			other.pause().resume(); // 配車中回到畫面，重新讀取清單
			Ui.until(() -> "訂單 B1130501001 不在待配車清單中".equals(Ui.latestToast().trim()));
			settle();
			// No progress dialog may stay open after the return in the middle of the refused
			// request.
			for (Dialog d : ShadowDialog.getShownDialogs())
				assertFalse(d instanceof ProgressDialog && d.isShowing());
		} finally {
			// This test allocates B1130501001, which other tests of the class expect to find still
			// waiting; StandIn is restarted whatever the outcome.
			StandIn.restart();
		}
	}

	@Test
	public void cancelLeavesTheOrderWaiting() throws Exception {
		PreOrder screen = open("pass123");
		longPress(row(screen, "B1130501001"));
		// The positive button cancels, and the test waits for the dialog to close before
		// refreshing.
		answer(DialogInterface.BUTTON_POSITIVE);
		Ui.until(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(screen).clickMenuItem(R.id.action_refresh);
		settle();
		assertTrue(list(screen).contains("B1130501001"));
	}

	@Test
	public void nothingIsListedOfflineOrWhenTheServiceRefusesTheLogin() throws Exception {
		// When the login is refused, nothing is listed.
		assertEquals("", list(open("wrong")));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the list stays empty, and the latest dialog is not a progress
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		PreOrder screen = open("pass123");
		assertEquals("", list(screen));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
