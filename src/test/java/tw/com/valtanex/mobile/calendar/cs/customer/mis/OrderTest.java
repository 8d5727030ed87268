/*
 * Tests the order form opened from a prospect's card. open(mis) long-presses today's cell, picks
 * entry 4 of the first card's menu spinner, keeps the fired intent in started, builds Order from
 * it and waits for the colour spinner to get its adapter. A save goes through a chain of dialogs,
 * each found by its text with dialog(says): the order-number check, then the confirmation, then
 * the done message. error() presses add and reads the error text on one field, which is how the
 * required-field checks are tested.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.customer.order.Order;

/** 潛在客受訂: a prospect's card (潛在客作業) → 訂單. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Each open() sets this, so a test can hand the same intent back to the calendar with
	 * receiveResult. Because the field is static, it holds the intent from the latest open().
	 */
	static Intent started;

	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** The first card of today (林大同, P000001) → 訂單, and waits for the form to fill. */
	static Order open(MisCalendar mis) throws InterruptedException {
		MisUi.cell(mis, MisUi.TODAY).performLongClick();
		Ui.idleFor(1);
		// findViewById on the scroll content finds the first card's spinner, so the first card of
		// today is always used.
		MisUi.pick((Spinner) mis.findViewById(R.id.myScrollViewContentLinearLayout).findViewById(R.id.MenuItemTextView), 4);
		started = MisUi.started(mis);
		Order order = Robolectric.buildActivity(Order.class, started).setup().get();
		Spinner colour = order.findViewById(R.id.ColorIdnSpinner);
		// The test waits for the colour spinner's adapter and then idles once more, so the form
		// has filled before any field is read.
		Ui.until(() -> colour.getAdapter() != null);
		Ui.idleFor(1);
		return order;
	}

	static String text(Activity a, int field) {
		return ((TextView) a.findViewById(field)).getText().toString();
	}

	static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	static void pick(Activity a, int spinner, String text) {
		MisUi.pick((Spinner) a.findViewById(spinner), text);
	}

	static String error(Activity a, int field) {
		// Pressing add runs the checks; the error set on the field is returned, and an empty
		// string means that field passed.
		shadowOf(a).clickMenuItem(R.id.action_add);
		CharSequence e = ((EditText) a.findViewById(field)).getError();
		return e == null ? "" : e.toString();
	}

	/** The dialog now showing, once it says what is expected. */
	static AlertDialog dialog(String says) throws InterruptedException {
		// MisUi.dialog() idles the main looper before each look, so dialogs posted by earlier
		// clicks have been shown by the time they are checked.
		Ui.until(() -> MisUi.dialog() != null && MisUi.dialog().isShowing() && MisUi.texts(MisUi.dialog()).contains(says));
		return MisUi.dialog();
	}

	/** 買受人與領牌人 (林大同本人) 的編號、生日與電子郵件 */
	static void buyerAndOwner(Order order) {
		// Buyer and licence owner get the same id, birthday and email, so both blocks of required
		// fields pass.
		type(order, R.id.ContactIdnEitText, "A123456789");
		type(order, R.id.ContactDOBEditText, "1980/05/01");
		type(order, R.id.ContactEmailEditText, "lin@example.com");
		type(order, R.id.OwnerIdnEitText, "A123456789");
		type(order, R.id.OwnerDOBEditText, "1980/05/01");
		type(order, R.id.OwnerEmailEditText, "lin@example.com");
	}

	@Test
	public void theFormFillsFromTheProspectAndAConfirmedOrderIsKeptAndTheCalendarReturns() throws Exception {
		MisCalendar mis = MisUi.open();
		Order order = open(mis);
		// The form fills from the prospect's record: number, name, address and zip code, plus the
		// first offered order number, the model group and its price.
		assertEquals("P000001", text(order, R.id.PotentialSNoEitText));
		assertEquals("林大同", text(order, R.id.ContactNameEitText));
		assertEquals("台北市中正區忠孝西路一段1號", text(order, R.id.OwnerAddrEditText));
		assertEquals("100", text(order, R.id.OwnerZipCodeEditText));
		assertEquals("B1130601001", ((Spinner) order.findViewById(R.id.OrderSNoSpinner)).getSelectedItem());
		assertEquals("I10", ((Spinner) order.findViewById(R.id.ModelSaleMgtIdnSpinner)).getSelectedItem());
		assertEquals("499000", text(order, R.id.DemandPayAmtEditText));
		pick(order, R.id.ModelSaleIdnSpinner, "I10B i10 1.2 豪華型");
		// Changing the model updates the amount due from 499000 to 549000.
		assertEquals("549000", text(order, R.id.DemandPayAmtEditText));
		pick(order, R.id.ColorIdnSpinner, "SLV 極光銀");
		pick(order, R.id.ShippingWhIdnSpinner, "TPE02台北內湖交車中心");
		pick(order, R.id.PurchaseTypeCtgSpinner, "2.福利車");
		buyerAndOwner(order);
		shadowOf(order).clickMenuItem(R.id.action_add);
		// The first dialog checks the order number; its negative button goes on to the
		// confirmation.
		dialog("系統訂單編號 B1130601001 相符").getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 繼續
		AlertDialog check = dialog("確定受訂");
		// The confirmation names the model and colour and shows the amount with separators, so
		// 549000 appears as 549,000.
		assertTrue(MisUi.texts(check), MisUi.texts(check).contains("i10 1.2 豪華型（極光銀）") && MisUi.texts(check).contains("549,000"));
		check.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		dialog("林大同 受訂完成，訂單號碼：B1130601001").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(order::isFinishing);
		// The form finishes with RESULT_OK; handing that result to the calendar makes it start a
		// new MisCalendar, which Ui.next returns.
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		shadowOf(mis).receiveResult(started, Activity.RESULT_OK, null);
		MisCalendar again = Ui.next(mis, MisCalendar.class);
		MisUi.settle();

		// 已受訂：訂單號碼用掉了，同一客源不能再受訂；新訂單等待系統化配車
		order = open(again);
		// The second open offers the next order number, because the first one has been used.
		assertEquals("B1130601002", ((Spinner) order.findViewById(R.id.OrderSNoSpinner)).getSelectedItem());
		pick(order, R.id.ShippingWhIdnSpinner, "TPE01台北汐止交車中心");
		buyerAndOwner(order);
		shadowOf(order).clickMenuItem(R.id.action_add);
		dialog("B1130601002").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The same prospect cannot be ordered twice: the save is refused with a toast naming the
		// earlier order, and the form stays open.
		Ui.until(() -> "客源 P000001 已受訂（訂單 B1130601001），不可重複受訂".equals(Ui.latestToast().trim()));
		assertFalse(order.isFinishing());
		// The first order appears in the pre-order list with the purchase type picked above.
		assertTrue(Ui.texts(PreOrderTest.row(PreOrderTest.open("pass123"), "B1130601001")).contains("購買類別：福利車"));
	}

	@Test
	public void aFailedInsertIsShownAndTheFormStays() throws Exception {
		Order order = open(MisUi.open());
		buyerAndOwner(order);
		shadowOf(order).clickMenuItem(R.id.action_add);
		dialog("相符").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AlertDialog check = dialog("確定受訂");
		// StandIn is stopped only once the confirmation is showing, so the failure hits the insert
		// itself; a toast is shown and the form is not finished.
		StandIn.stop();
		try {
			ShadowToast.reset();
			check.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Ui.until(() -> ShadowToast.shownToastCount() > 0);
			assertFalse(order.isFinishing());
		} finally {
			StandIn.restart();
		}
	}

	@Test
	public void theFormRefusesAnEmptyRequiredFieldWithItsMessage() throws Exception {
		Order order = open(MisUi.open());
		// The checks run in field order, so each fix moves the error on to the next empty or
		// malformed field.
		assertEquals("買受人編號 不得空白", error(order, R.id.ContactIdnEitText));
		type(order, R.id.ContactIdnEitText, "A123456789");
		assertEquals("男性", ((Spinner) order.findViewById(R.id.ContactSexSpinner)).getSelectedItem());
		type(order, R.id.ContactDOBEditText, "1979/13/40");
		// Month 13 and day 40 fail the check even though the text has the YYYY/MM/DD shape.
		assertEquals("買受人生日 格式錯誤 (正確格式YYYY/MM/DD)", error(order, R.id.ContactDOBEditText));
		type(order, R.id.ContactDOBEditText, "1979/12/30");
		assertEquals("買受人電子郵件 不得空白", error(order, R.id.ContactEmailEditText));
		type(order, R.id.ContactEmailEditText, "lin@example.com");
		assertEquals("領牌人編號 不得空白", error(order, R.id.OwnerIdnEitText));
		type(order, R.id.OwnerIdnEitText, "A123456789");
		type(order, R.id.OwnerDOBEditText, "1980/13/01");
		assertEquals("領牌人生日 格式錯誤 (正確格式YYYY/MM/DD)", error(order, R.id.OwnerDOBEditText));
		// MisUi.dialog() gives null when no alert has been shown in this test, and the assertion
		// accepts that case.
		AlertDialog d = MisUi.dialog(); // 未通過檢核，不問訂單號碼
		assertTrue(d == null || !MisUi.texts(d).contains("相符"));
	}
}
