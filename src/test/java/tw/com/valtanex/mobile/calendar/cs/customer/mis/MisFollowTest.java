/*
 * Robolectric tests of the prospect follow-up screens. records(name) opens the month calendar
 * through MisUi, picks the follow-up entry in the menu of the named card in today's cell, and
 * builds MisFollowDisplay from the intent that card fired. Each test then drives that list and,
 * through its add menu item, a MisFollowAdd built from the intent the list fired. The tests wait
 * with Ui.until on adapters, toasts and finishing rather than on fixed delays. The two tests that
 * stop StandIn restart it in finally, so tests that run later still find it running.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;

@RunWith(RobolectricTestRunner.class)
public class MisFollowTest {
	/**
	 * Runs once before all tests of the class, not before each one.
	 */
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** Today's card of a prospect → 潛客跟進作業. */
	static ActivityController<MisFollowDisplay> records(String name) throws InterruptedException {
		// MisUi.open waits for the calendar's progress dialog to close, so today's cell exists
		// before card() long-presses it.
		MisCalendar mis = MisUi.open();
		// card() keeps the last matching card, or null when no card in today's cell has the name,
		// and a null card fails here with a NullPointerException; position 3 of the card's menu
		// spinner is the entry that fires the intent the next line starts.
		MisUi.pick((Spinner) MisUi.card(mis, name).findViewById(R.id.MenuItemTextView), 3);
		// setup() runs create, start and resume with the fired intent, so the list loads as it
		// does on a real launch.
		ActivityController<MisFollowDisplay> c = Robolectric.buildActivity(MisFollowDisplay.class, MisUi.started(mis)).setup();
		// Waiting for a non-null adapter keeps callers from reading rows before the list has any.
		Ui.until(() -> c.get().getListView().getAdapter() != null);
		// Returns the controller rather than the activity so that a test can pause, resume or
		// destroy the screen later.
		return c;
	}

	static String row(MisFollowDisplay d, int i, String column) {
		// Each adapter item is a map keyed by column name; a missing column gives null, and a
		// value that is not a String fails the cast.
		return (String) ((Map<?, ?>) d.getListView().getAdapter().getItem(i)).get(column);
	}

	static String refusal(MisFollowAdd add) {
		// With a field still invalid, pressing add shows an alert instead of saving; the alert's
		// window texts are returned so a test can look for the refusal message.
		shadowOf(add).clickMenuItem(R.id.action_Add);
		return MisUi.texts(MisUi.dialog());
	}

	@Test
	public void theRecordsListAProspectsFollowUpsAndAddOneWithItsChecks() throws Exception {
		ActivityController<MisFollowDisplay> c = records("林大同");
		MisFollowDisplay records = c.get();
		// This prospect starts with two records, so row 1 is the second of them.
		assertEquals(2, records.getListView().getAdapter().getCount());
		assertEquals("電話邀約試乘", row(records, 1, "cRemark"));

		// Clicking add only fires an intent, since Robolectric does not launch the activity; the
		// next line builds MisFollowAdd from that intent.
		shadowOf(records).clickMenuItem(R.id.action_Add);
		MisFollowAdd add = Robolectric.buildActivity(MisFollowAdd.class, MisUi.started(records)).setup().get();
		Spinner status = add.findViewById(R.id.SpinnerBuyerStatusCtg);
		// The defaults are read only after the status spinner has an adapter and the looper has
		// idled once more.
		Ui.until(() -> status.getAdapter() != null);
		Ui.idleFor(1);
		assertEquals("P000001", ((EditText) add.findViewById(R.id.cSNoEditText)).getText().toString());
		assertEquals("持A", status.getSelectedItem());
		// With no approach type chosen, the refusal names that field first.
		assertTrue(refusal(add).contains("接觸方式不得空白"));
		MisUi.pick((Spinner) add.findViewById(R.id.SpinnerApproachType), "再次來店");
		// Choosing the placeholder entry by its text makes the status check the next one to fail.
		MisUi.pick(status, "_未點選");
		assertTrue(refusal(add).contains("購買意願不得空白"));
		MisUi.pick(status, "持B"); // 下次追蹤日改為 29 天後
		((EditText) add.findViewById(R.id.cMemoEditText)).setText("再來店看白色車");
		// A valid save finishes the form and shows a toast; trim() drops the spacing around the
		// toast text.
		shadowOf(add).clickMenuItem(R.id.action_Add);
		Ui.until(add::isFinishing);
		assertEquals("跟進紀錄新增完成", Ui.latestToast().trim());

		// The form was built apart from the list, so no result reaches the list; pausing and
		// resuming it is what makes it load the records again.
		c.pause().resume();
		Ui.until(() -> records.getListView().getAdapter().getCount() == 3);
		// The new record is the third row (index 2) and carries the chosen status, the memo as its
		// remark and the follow-up date the form showed.
		assertEquals("持B", row(records, 2, "cBuyerStatus"));
		assertEquals("再來店看白色車", row(records, 2, "cRemark"));
		assertEquals(((EditText) add.findViewById(R.id.dFollowUpDateEditText)).getText().toString(), row(records, 2, "dFollowUpDate"));
		// A freshly opened calendar no longer shows this prospect in today's cell once its next
		// follow-up date is set to a later day.
		assertFalse("moved off today", Ui.texts(MisUi.cell(MisUi.open(), MisUi.TODAY)).contains("林大同"));
	}

	@Test
	public void aTappedRecordIsVoidedAfterItsConfirmation() throws Exception {
		MisFollowDisplay records = records("陳美玲").get();
		assertEquals(1, records.getListView().getAdapter().getCount());
		// A null view with position 0 taps the first row through the list's item click listener.
		records.getListView().performItemClick(null, 0, 0);
		AlertDialog confirm = MisUi.dialog();
		assertTrue(MisUi.texts(confirm).contains("是否要作廢此筆跟進資料"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> records.getListView().getAdapter().getCount() == 0);
		// The toast counts rows from 1, while the clicked position was 0.
		assertEquals("第 1 筆跟進資料已作廢", Ui.latestToast().trim());
	}

	@Test
	public void aFailedSaveKeepsTheFormAndAFailedListLoadIsShown() throws Exception {
		MisFollowDisplay records = records("陳美玲").get();
		shadowOf(records).clickMenuItem(R.id.action_Add);
		// The intent is kept so that a second form can be built from the same extras while StandIn
		// is stopped.
		Intent intent = MisUi.started(records);
		MisFollowAdd add = Robolectric.buildActivity(MisFollowAdd.class, intent).setup().get();
		Spinner status = add.findViewById(R.id.SpinnerBuyerStatusCtg);
		Ui.until(() -> status.getAdapter() != null);
		Ui.idleFor(1);
		MisUi.pick((Spinner) add.findViewById(R.id.SpinnerApproachType), "再次來店");
		MisUi.pick(status, "持D"); // 清除下次追蹤日：日曆開在今天
		add.findViewById(R.id.dFollowUpDateBtn).performClick();
		// The first four characters of TODAY are read as the year the picker must open on.
		assertEquals(Integer.parseInt(MisUi.TODAY.substring(0, 4)), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
		// StandIn is stopped only for the failing calls and restarted in finally, whatever the
		// outcome.
		StandIn.stop();
		try {
			// Resetting the toast count before each action makes shownToastCount reflect only that
			// action.
			ShadowToast.reset();
			shadowOf(add).clickMenuItem(R.id.action_Add);
			Ui.until(() -> ShadowToast.shownToastCount() > 0);
			// A failed save leaves the form open, so the values already entered are kept.
			assertFalse(add.isFinishing());

			ShadowToast.reset();
			MisFollowAdd again = Robolectric.buildActivity(MisFollowAdd.class, intent).setup().get();
			Ui.until(() -> ShadowToast.shownToastCount() > 0);
			// A form built while StandIn is stopped shows a toast and never gets a status adapter.
			assertEquals(null, ((Spinner) again.findViewById(R.id.SpinnerBuyerStatusCtg)).getAdapter());
		} finally {
			StandIn.restart();
		}
	}

	@Test
	public void closingTheRecordsDuringARequestClosesItsDialog() throws Exception {
		ActivityController<MisFollowDisplay> c = records("陳美玲");
		// The pause and resume start a second load, whose progress dialog becomes the latest
		// dialog.
		c.pause().resume();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		c.pause().stop().destroy();
		assertFalse(progress.isShowing());
		Thread.sleep(500); // 回覆到了也不再處理已關閉的畫面
		// Idling after the sleep runs any reply posted to the main looper, which must not fail on
		// the destroyed screen.
		Ui.idleFor(1);
	}

	@Test
	public void theDatePickersOpenOnTheDateInTheirField() throws Exception {
		MisFollowDisplay records = records("陳美玲").get();
		shadowOf(records).clickMenuItem(R.id.action_Add);
		MisFollowAdd add = Robolectric.buildActivity(MisFollowAdd.class, MisUi.started(records)).setup().get();
		Ui.until(() -> ((Spinner) add.findViewById(R.id.SpinnerBuyerStatusCtg)).getAdapter() != null);
		String date = ((EditText) add.findViewById(R.id.dFollowUpDateEditText)).getText().toString();
		add.findViewById(R.id.dFollowUpDateBtn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Characters 5 to 7 of the field are its month and 8 to 10 its day; DatePicker months
		// count from 0, so a month of 06 in the field must be picker month 5.
		assertEquals(Integer.parseInt(date.substring(5, 7)) - 1, picker.getDatePicker().getMonth());
		assertEquals(Integer.parseInt(date.substring(8, 10)), picker.getDatePicker().getDayOfMonth());
	}
}
