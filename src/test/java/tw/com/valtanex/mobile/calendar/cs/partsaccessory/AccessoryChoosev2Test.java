/*
 * Robolectric tests for AccessoryChoosev2, reached from the News menu. menu logs in and picks a
 * sub-entry; load submits an order number; row returns one accessory row; confirm presses Confirm
 * and returns the message of the resulting alert. That message is either a validation error or,
 * for valid input, a summary that starts with "1 : ". save accepts that summary and waits for the
 * upload toast. The tests cover the per-row payer radio buttons, the customer price field, each
 * validation message, an unknown order, a failed upload and a sub-entry that opens a browser.
 */
package tw.com.valtanex.mobile.calendar.cs.partsaccessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;

@RunWith(RobolectricTestRunner.class)
public class AccessoryChoosev2Test {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** Logs in as 12345 and picks 新車配件 → the sub-entry; returns the main menu. */
	static News menu(int item) throws Exception {
		News news = Ui.login("12345", "pass123");
		// Position 7 of the main list; the dialog it opens lists the sub-entries, where item 0
		// leads to AccessoryChoosev2 and item 1 starts a browser intent.
		shadowOf(news.getListView()).performItemClick(7);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return news;
	}

	/** 讀取訂單: types the order number in the dialog and waits for the reply. */
	static void load(AccessoryChoosev2 screen, String cOrderSNo) throws Exception {
		// Without this reset, the second save in the first test would see the first save's
		// completion toast and return before its own upload finished.
		ShadowToast.reset();
		shadowOf(screen).clickMenuItem(R.id.getOrderSNo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(cOrderSNo);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	static View row(AccessoryChoosev2 screen, int i) {
		// Returns null when i is past the last row, since ViewGroup.getChildAt does so.
		return ((LinearLayout) screen.findViewById(R.id.myContentLinearLayout)).getChildAt(i);
	}

	static String text(AccessoryChoosev2 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	static String confirm(AccessoryChoosev2 screen) {
		shadowOf(screen).clickMenuItem(R.id.Confirm);
		// If the click opens no new alert, this returns the message of whichever alert was shown
		// last.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** 確認後上傳，等上傳完成 */
	static void save(AccessoryChoosev2 screen) throws InterruptedException {
		// The returned message is ignored, so callers must have valid input; otherwise the
		// positive button pressed next belongs to an error alert.
		confirm(screen);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> "預選配件上傳完成！！".equals(Ui.latestToast() == null ? null : Ui.latestToast().trim()));
	}

	@Test
	public void anOrdersAccessoriesAreChosenWithTheirPayerAndSavedWithAShippingDate() throws Exception {
		News news = menu(0);
		AccessoryChoosev2 screen = Ui.next(news, AccessoryChoosev2.class);
		load(screen, "A10001");
		assertEquals("A10001", text(screen, R.id.OrderSNoTextView));
		assertEquals(4, ((LinearLayout) screen.findViewById(R.id.myContentLinearLayout)).getChildCount());
		// A row's texts run name, code, description, then two prices: 6000 and 4800 for row 1.
		assertTrue(Ui.texts(row(screen, 1)).startsWith("保桿護板\nTC-002\n不鏽鋼材質，前後各一\n6000\n4800\n"));

		((CheckBox) row(screen, 0).findViewById(R.id.checkBox)).setChecked(true);
		((CheckBox) row(screen, 1).findViewById(R.id.checkBox)).setChecked(true);
		((RadioButton) row(screen, 1).findViewById(R.id.CtgRadioButtonB)).setChecked(true);
		// With rows 0 and 1 ticked and row 1 paid through CtgRadioButtonB, row 1's 4800 appears as
		// the sales-paid total. The customer totals of 3,500 and 2,800 are then left to row 0.
		assertEquals("3,500", text(screen, R.id.CustRetailPriceSelectEditText));
		assertEquals("2,800", text(screen, R.id.CustSalesPriceSelectEditText));
		assertEquals("4,800", text(screen, R.id.SalesPayPriceSelectEditText));

		((EditText) screen.findViewById(R.id.CustPriceSelectEditText)).setText("3000");
		((EditText) screen.findViewById(R.id.PlanShippingDateEditText)).setText("2030/07/01");
		save(screen);

		// Reloading shows each saved choice. The customer price comes back as typed, "3000",
		// without the separator the computed totals carry.
		load(screen, "A10001");
		assertTrue(((CheckBox) row(screen, 0).findViewById(R.id.checkBox)).isChecked());
		assertTrue(((RadioButton) row(screen, 1).findViewById(R.id.CtgRadioButtonB)).isChecked());
		assertTrue(!((CheckBox) row(screen, 2).findViewById(R.id.checkBox)).isChecked());
		assertEquals("3000", text(screen, R.id.CustPriceSelectEditText));
		assertEquals("4,800", text(screen, R.id.SalesPayPriceSelectEditText));
		assertEquals("2030/07/01", text(screen, R.id.PlanShippingDateEditText));

		// 下一張訂單只帶它自己的配件，以它的金額存檔
		load(screen, "A10002");
		assertEquals("3,000", text(screen, R.id.CustRetailPriceSelectEditText));
		assertEquals("1,800", text(screen, R.id.SalesPayPriceSelectEditText));
		save(screen);
	}

	@Test
	public void theChecksRefuseABadDateAPriceOutOfRangeAnEmptyChoiceAndAnUnknownOrder() throws Exception {
		AccessoryChoosev2 screen = Ui.next(menu(0), AccessoryChoosev2.class);
		load(screen, "A10002");
		// A loaded order brings its own planned shipping date into the field.
		assertEquals("2030/06/15", text(screen, R.id.PlanShippingDateEditText));
		((EditText) screen.findViewById(R.id.PlanShippingDateEditText)).setText("2030/02/30");
		assertEquals("計畫交車日期\n格式錯誤 YYYY/MM/DD", confirm(screen));

		((EditText) screen.findViewById(R.id.PlanShippingDateEditText)).setText("2030/06/20");
		((EditText) screen.findViewById(R.id.CustPriceSelectEditText)).setText("3500");
		assertEquals("客戶購買金額不得大於 建議售價", confirm(screen));

		((CheckBox) row(screen, 0).findViewById(R.id.checkBox)).setChecked(false);
		((CheckBox) row(screen, 2).findViewById(R.id.checkBox)).setChecked(false);
		assertEquals("0", text(screen, R.id.CustRetailPriceSelectEditText));
		assertEquals("0", text(screen, R.id.SalesPayPriceSelectEditText));
		// The customer price is still 3500 and now above a total of 0, yet the message is the
		// empty-choice one, so that check comes before the price check.
		assertEquals("請選擇欲安裝的配件", confirm(screen));

		load(screen, "A20001");
		assertEquals("查無訂單 A20001 的資料", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An unknown order leaves no rows at all.
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.myContentLinearLayout)).getChildCount());
	}

	@Test
	public void aBlankOrSeparatedCustomerPriceIsReadAndAFailedUploadIsReportedAsSuch() throws Exception {
		AccessoryChoosev2 screen = Ui.next(menu(0), AccessoryChoosev2.class);
		load(screen, "A10002");
		((EditText) screen.findViewById(R.id.CustPriceSelectEditText)).setText("");
		assertEquals("客戶購買金額 不得空白", confirm(screen));
		((EditText) screen.findViewById(R.id.CustPriceSelectEditText)).setText("2,800");
		assertTrue(confirm(screen).startsWith("1 : "));

		// 上傳時服務中斷：顯示錯誤，不說上傳完成
		AccessoryChooseTest.uploadWithoutTheService();
		// The latest alert after the failed upload is a new one, not the summary that confirm
		// returned.
		assertTrue(!shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("1 : "));
	}

	@Test
	public void aChosenRowsPayerIsReadWithoutItsPadding() throws Exception {
		AccessoryChoosev2 screen = Ui.next(menu(0), AccessoryChoosev2.class);
		load(screen, "A10003");
		// The row comes checked from the loaded order, and the totals are worked out from it
		// without any tick in this test.
		assertTrue(((CheckBox) row(screen, 0).findViewById(R.id.checkBox)).isChecked());
		assertEquals("3,500", text(screen, R.id.CustRetailPriceSelectEditText));
		assertEquals("2,800", text(screen, R.id.CustSalesPriceSelectEditText));
		((EditText) screen.findViewById(R.id.CustPriceSelectEditText)).setText("3000");
		((EditText) screen.findViewById(R.id.PlanShippingDateEditText)).setText("2030/07/01");
		save(screen);
	}

	@Test
	public void theSampleSiteOpensTheDealersSiteInTheBrowser() throws Exception {
		// menu(1) starts an ACTION_VIEW intent rather than a screen of the app.
		Intent browser = Ui.startedScreen(menu(1));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.dealer.example", browser.getDataString());
	}
}
