/*
 * Exercises the prospect form MisAdd the way the calendar opens it: to add a prospect from menu
 * item 3, or to update or cancel one from a card's menu. MisUi opens the calendar, catches the
 * intent it starts and settles background work; form builds MisAdd from that intent and waits for
 * its spinner lists. Tests fill fields, click a menu action, confirm the dialog, then reopen the
 * calendar and read today's cards to see the change. Other tests cover the form's refusals and
 * what happens while the service is stopped.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.util.Convert;

@RunWith(RobolectricTestRunner.class)
public class MisAddTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** Opens the form the calendar started and waits for its lists (and record). */
	static MisAdd form(Intent intent) throws InterruptedException {
		// The buyer-status spinner gets an adapter only after the lists load, so waiting on it
		// marks the form as ready; the extra second lets a record fill-in finish.
		MisAdd add = Robolectric.buildActivity(MisAdd.class, intent).setup().get();
		Spinner status = add.findViewById(R.id.SpinnerBuyerStatusCtg);
		Ui.until(() -> status.getAdapter() != null);
		MisUi.settle();
		Ui.idleFor(1);
		return add;
	}

	static void pick(Activity a, int spinner, String text) {
		MisUi.pick((Spinner) a.findViewById(spinner), text);
	}

	static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	/**
	 * Clicks Add on a form expected to fail its checks and returns the texts of the dialog that
	 * shows.
	 */
	static String refusal(MisAdd add) {
		shadowOf(add).clickMenuItem(R.id.action_Add);
		return MisUi.texts(MisUi.dialog());
	}

	@Test
	public void theFormAddsAProspectThatTheCalendarThenShows() throws Exception {
		MisCalendar mis = MisUi.open();
		shadowOf(mis).clickMenuItem(3); // 新增潛在客
		Intent intent = MisUi.started(mis);
		MisAdd add = form(intent);
		pick(add, R.id.SpinnerBuyerStatusCtg, "持A");
		pick(add, R.id.SpinnerCustomerSourceCtgC, "來店");
		pick(add, R.id.SpinnerApproachType, "初次來店");
		pick(add, R.id.SpinnerContactZipCode, "台北市大安區");
		pick(add, R.id.SpinnerModelSaleMgt, "Sonata 2.0");
		pick(add, R.id.SpinnerCompareBrandCtg, "本田");
		pick(add, R.id.SpinnerCompareCarModel, "CR-V");
		type(add, R.id.cContactNameEditText, "張三豐");
		type(add, R.id.cContactAddrEditText, "台北市大安區仁愛路四段1號");
		type(add, R.id.cContactTelNo1EditText, "0911-222333");
		// The follow-up date is today in slash form, so the new prospect lands on today's cell.
		type(add, R.id.dFollowUpDateEditText, Convert.FormatedDate(MisUi.TODAY, "/"));
		shadowOf(add).clickMenuItem(R.id.action_Add);
		// The save runs in the background; the result dialog is ready once its message view
		// exists.
		Ui.until(() -> MisUi.dialog().findViewById(R.id.MessageTextView) != null);
		AlertDialog done = MisUi.dialog();
		// P000011 is the number the service handed out for this prospect.
		assertEquals("張三豐 建檔完成，客源編號：P000011", ((TextView) done.findViewById(R.id.MessageTextView)).getText().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// Handing RESULT_OK back to the calendar makes it start a fresh MisCalendar, which Ui.next
		// picks up.
		shadowOf(mis).receiveResult(intent, Activity.RESULT_OK, null);
		MisCalendar again = Ui.next(mis, MisCalendar.class);
		MisUi.settle();
		MisUi.cell(again, MisUi.TODAY).performLongClick();
		String cards = Ui.texts(again.findViewById(R.id.myScrollViewContentLinearLayout));
		assertTrue(cards, cards.contains("張三豐") && cards.contains("0911-222333") && cards.contains("台北市大安區仁愛路四段1號"));
	}

	@Test
	public void theFormRefusesAMissingSourceApproachOrFollowUpDate() throws Exception {
		MisCalendar mis = MisUi.open();
		shadowOf(mis).clickMenuItem(3);
		MisAdd add = form(MisUi.started(mis));
		// The checks come one at a time, source, then approach, then follow-up date; each pick
		// removes one refusal so the next message shows.
		assertTrue(refusal(add).contains("來源區分不得空白！"));
		pick(add, R.id.SpinnerCustomerSourceCtgC, "來店");
		assertTrue(refusal(add).contains("接觸方式不得空白"));
		pick(add, R.id.SpinnerApproachType, "電話聯繫");
		pick(add, R.id.SpinnerBuyerStatusCtg, "持D"); // 持D 清除下次追蹤日
		assertEquals("", ((EditText) add.findViewById(R.id.dFollowUpDateEditText)).getText().toString());
		assertTrue(refusal(add).contains("下次追蹤日不得空白"));
		add.findViewById(R.id.dFollowUpDateBtn).performClick(); // 空白日期：日曆開在今天
		// The picker opens on today's year, the first four digits of MisUi.TODAY.
		assertEquals(Integer.parseInt(MisUi.TODAY.substring(0, 4)), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
		assertFalse(add.isFinishing());
	}

	@Test
	public void aFailedSaveOrListLoadIsShownAndTheFormStays() throws Exception {
		MisCalendar mis = MisUi.open();
		// The record form is loaded and the add intent caught while the service still answers,
		// before it is stopped.
		MisAdd record = update(mis);
		shadowOf(mis).clickMenuItem(3);
		Intent intent = MisUi.started(mis);
		StandIn.stop();
		try {
			ShadowToast.reset();
			// Saving with the service stopped shows a toast and leaves the form open with its text
			// kept.
			shadowOf(record).clickMenuItem(R.id.action_Modify);
			MisUi.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Ui.until(() -> ShadowToast.shownToastCount() > 0);
			assertFalse(record.isFinishing());
			assertEquals("林大同", ((EditText) record.findViewById(R.id.cContactNameEditText)).getText().toString());

			ShadowToast.reset();
			// Without the service the status spinner gets no adapter, and Add still refuses the
			// empty source instead of failing.
			MisAdd add = Robolectric.buildActivity(MisAdd.class, intent).setup().get();
			Ui.until(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(null, ((Spinner) add.findViewById(R.id.SpinnerBuyerStatusCtg)).getAdapter());
			assertTrue(refusal(add).contains("來源區分不得空白！"));
		} finally {
			StandIn.restart();
		}
	}

	/** The card's 潛客資料修改 opens the form on that prospect. */
	static MisAdd update(MisCalendar mis) throws InterruptedException {
		return update(mis, 0);
	}

	/**
	 * card is the index among today's cards; item 2 of that card's menu spinner opens the form in
	 * update mode.
	 */
	static MisAdd update(MisCalendar mis, int card) throws InterruptedException {
		MisUi.cell(mis, MisUi.TODAY).performLongClick();
		Ui.idleFor(1);
		ViewGroup cards = mis.findViewById(R.id.myScrollViewContentLinearLayout);
		MisUi.pick((Spinner) cards.getChildAt(card).findViewById(R.id.MenuItemTextView), 2);
		MisAdd add = form(MisUi.started(mis));
		// The record counts as loaded once both its number and its contact name are filled.
		Ui.until(() -> ((EditText) add.findViewById(R.id.cSNoEditText)).getText().length() > 0
				&& ((EditText) add.findViewById(R.id.cContactNameEditText)).getText().length() > 0);
		return add;
	}

	/**
	 * Runs an action that asks for confirmation, accepts it and waits for the form to close
	 * itself.
	 */
	static void confirm(MisAdd add, int item) throws InterruptedException {
		shadowOf(add).clickMenuItem(item);
		MisUi.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(add::isFinishing);
	}

	@Test
	public void aMobileNumberTooShortGetsNoSms() throws Exception {
		MisAdd add = update(MisUi.open());
		// 0912-1112 has too few digits for a mobile number, so after the save the card's SMS
		// button starts nothing and shows the invalidCellPhone toast.
		type(add, R.id.cContactTelNo1EditText, "0912-1112");
		confirm(add, R.id.action_Modify);

		MisCalendar mis = MisUi.open();
		// The trailing newline makes the match a whole line in Ui.texts, not part of a longer
		// number.
		MisUi.card(mis, "0912-1112\n").findViewById(R.id.SMSImage01).performClick();
		assertNull(shadowOf(mis).getNextStartedActivity());
		assertEquals(mis.getString(R.string.invalidCellPhone), Ui.latestToast().trim());
	}

	@Test
	public void theFormUpdatesAProspectAndCancelsOne() throws Exception {
		MisAdd add = update(MisUi.open());
		assertEquals("P000001", ((EditText) add.findViewById(R.id.cSNoEditText)).getText().toString());
		assertEquals("林大同", ((EditText) add.findViewById(R.id.cContactNameEditText)).getText().toString());
		assertEquals("初次來店", ((Spinner) add.findViewById(R.id.SpinnerApproachType)).getSelectedItem());
		type(add, R.id.cContactTelNo2EditText, "02-2700-9999");
		confirm(add, R.id.action_Modify);
		assertEquals("林大同 資料已更新", Ui.latestToast().trim());

		MisCalendar mis = MisUi.open();
		MisUi.cell(mis, MisUi.TODAY).performLongClick();
		assertTrue(Ui.texts(mis.findViewById(R.id.myScrollViewContentLinearLayout)).contains("02-2700-9999"));

		// Delete cancels the record, and cancelled prospects are left off the default calendar.
		confirm(update(MisUi.open()), R.id.action_Delete);
		assertEquals("林大同 資料已取消", Ui.latestToast().trim());
		assertFalse(Ui.texts(MisUi.cell(MisUi.open(), MisUi.TODAY)).contains("林大同"));
	}

	@Test
	public void theFormShowsTheCompareBrandOfTheRecord() throws Exception {
		// Card 1 is today's second prospect, whose record carries a compare brand.
		MisAdd add = update(MisUi.open(), 1);
		assertEquals("陳美玲", ((EditText) add.findViewById(R.id.cContactNameEditText)).getText().toString());
		assertEquals("本田", ((Spinner) add.findViewById(R.id.SpinnerCompareBrandCtg)).getSelectedItem());
	}
}
