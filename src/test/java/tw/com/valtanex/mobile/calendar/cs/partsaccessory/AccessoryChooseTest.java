/*
 * Robolectric tests for AccessoryChoose, built directly with Robolectric.buildActivity. load opens
 * the order-number dialog from the options menu and submits an order; text reads the screen's
 * formatted totals; box ticks rows. A save is the Confirm menu item followed by the positive
 * button of the alert it opens. uploadWithoutTheService clicks whatever alert is latest, so it
 * must come right after that Confirm click, here and in AccessoryChoosev2Test.
 */
package tw.com.valtanex.mobile.calendar.cs.partsaccessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;

/** The first accessory screen, which no menu entry opens: allowance and purchase budget. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryChooseTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/**
	 * The alert read next must be the one the menu click just opened. Its view is a LinearLayout
	 * whose first child is the order-number EditText. The wait ends once the latest dialog is no
	 * longer a showing ProgressDialog.
	 */
	static void load(AccessoryChoose screen, String cOrderSNo) throws Exception {
		shadowOf(screen).clickMenuItem(R.id.getOrderSNo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(cOrderSNo);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	static String text(AccessoryChoose screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	/**
	 * Rows are the children of myContentLinearLayout in display order, so row is zero-based, and
	 * each row holds its own checkBox.
	 */
	static CheckBox box(AccessoryChoose screen, int row) {
		return ((LinearLayout) screen.findViewById(R.id.myContentLinearLayout)).getChildAt(row).findViewById(R.id.checkBox);
	}

	@Test
	public void tickedAccessoriesCountAgainstAllowanceAndBudgetAndAreSaved() throws Exception {
		Ui.login("12345", "pass123");
		AccessoryChoose screen = Robolectric.buildActivity(AccessoryChoose.class).setup().get();
		load(screen, "A10002");
		assertEquals("8,000", text(screen, R.id.PartsAmtEditText));
		assertEquals("5,200", text(screen, R.id.AccessoryAmtSelectEditText));
		assertEquals("3,000", text(screen, R.id.PurchaseAccAmtEditText));

		// Only row 1 is ticked here, yet the reload below expects rows 0 and 2 checked as well, so
		// those come checked from the loaded order. The figures fit a selection of 5,000 against a
		// purchase budget of 3,000, which leaves 2,000.
		box(screen, 1).setChecked(true);
		assertEquals("5,000", text(screen, R.id.PurchaseAccAmtSelectEditText));
		assertEquals("2,000", text(screen, R.id.BalancePurchaseAccAmtEditText));
		assertEquals("0", text(screen, R.id.BalanceAmtEditText));

		((EditText) screen.findViewById(R.id.PlanShippingDateEditText)).setText("2030/08/01");
		shadowOf(screen).clickMenuItem(R.id.Confirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast is null-checked before trim because none may have been shown yet.
		Ui.until(() -> "預選配件上傳完成！！".equals(Ui.latestToast() == null ? null : Ui.latestToast().trim()));

		// Reloading the same order shows the ticks and the balance came back from the upload.
		load(screen, "A10002");
		assertTrue(box(screen, 0).isChecked() && box(screen, 1).isChecked() && box(screen, 2).isChecked());
		assertEquals("2,000", text(screen, R.id.BalancePurchaseAccAmtEditText));
	}

	@Test
	public void aFailedUploadIsReportedAsSuch() throws Exception {
		Ui.login("12345", "pass123");
		AccessoryChoose screen = Robolectric.buildActivity(AccessoryChoose.class).setup().get();
		load(screen, "A10002");
		((EditText) screen.findViewById(R.id.PlanShippingDateEditText)).setText("2030/08/01");
		shadowOf(screen).clickMenuItem(R.id.Confirm);
		uploadWithoutTheService();
	}

	/** The confirm dialog's upload while the service is down: no 上傳完成 toast, a dialog says why. */
	static void uploadWithoutTheService() throws Exception {
		StandIn.stop();
		try {
			// Cleared so that a toast from an earlier step cannot make the null check below fail.
			ShadowToast.reset();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Ui.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
			// No toast at all is expected, and the alert still showing is then an error dialog,
			// not a success message.
			assertEquals(null, Ui.latestToast());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			// Restarted even when an assertion fails, so later tests never run with StandIn
			// stopped.
			StandIn.restart();
		}
	}
}
