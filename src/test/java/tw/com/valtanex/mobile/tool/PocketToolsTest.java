package tw.com.valtanex.mobile.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class PocketToolsTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** 主選單 → 隨身工具 → item. */
	public static <T extends Activity> T open(String item, Class<T> type) throws InterruptedException {
		News news = Robolectric.buildActivity(News.class).setup().get();
		int tools = Arrays.asList(ConfigManager.mMemu).indexOf("隨身工具");
		shadowOf(news.getListView()).performItemClick(tools);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Arrays.asList(ConfigManager.mItem[tools]).indexOf(item));
		return Ui.next(news, type);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static LoanCount loan(String amount, String rate, String months) throws InterruptedException {
		LoanCount loan = open("貸款試算", LoanCount.class);
		((EditText) loan.findViewById(R.id.LoanAmountEditText)).setText(amount);
		((EditText) loan.findViewById(R.id.LoanRateEditText)).setText(rate);
		((EditText) loan.findViewById(R.id.LoanMonthsEditText)).setText(months);
		loan.findViewById(R.id.LoanCountBtn).performClick();
		return loan;
	}

	@Test
	public void theLoanCalculatorShowsThePaymentAndTheSchedule() throws Exception {
		LoanCount loan = loan("12000", "12", "12");
		assertEquals("1,066", text(loan, R.id.LoanPaymentPerMonth));
		TableLayout table = loan.findViewById(R.id.myTable);
		assertEquals(13, table.getChildCount());
		assertEquals("月\n剩下未付\n付出本金\n利息\n本金+利息\n總付利息\n", Ui.texts(table.getChildAt(0)));
		assertEquals("1\n11,053\n946\n120\n1,066\n120\n", Ui.texts(table.getChildAt(1)));
		TableRow last = (TableRow) table.getChildAt(12);
		assertEquals("12", ((TextView) last.getChildAt(0)).getText());
		assertEquals("0", ((TextView) last.getChildAt(1)).getText());
		assertEquals("12,794", ((TextView) last.getChildAt(4)).getText());
	}

	@Test
	public void aMissingRateIsRefusedAndNothingIsComputed() throws Exception {
		LoanCount loan = loan("12000", "", "12");
		assertEquals("貸款利率不得空白,請輸入年利率!!!", ((EditText) loan.findViewById(R.id.LoanRateEditText)).getError().toString());
		assertNull(((EditText) loan.findViewById(R.id.LoanAmountEditText)).getError());
		assertEquals(0, ((TableLayout) loan.findViewById(R.id.myTable)).getChildCount());
	}

	@Test
	public void theFeePagesShowTheirTables() throws Exception {
		String plate = Ui.texts(open("新車領牌費用", PlateNoFee.class).getWindow().getDecorView());
		assertTrue(plate, plate.contains("1801～2400cc\n11,230\n6,480\n"));
		String insurance = Ui.texts(open("強制險費率", CompulsoryInsurance.class).getWindow().getDecorView());
		assertTrue(insurance, insurance.contains("31～60歲\n1,398\n1,318\n"));
		String fuel = Ui.texts(open("燃料費費額", FuelUseTax.class).getWindow().getDecorView());
		assertTrue(fuel, fuel.contains("1801～2400cc\n6,180\n"));
	}

	@Test
	public void theFuelPricesShowThisWeeksChangesWithTheirMarks() throws Exception {
		GetGasPrice gas = open("油價資訊", GetGasPrice.class);
		Ui.until(() -> text(gas, R.id._92Price).length() > 0);
		assertEquals("31.1", text(gas, R.id._92Price));
		assertEquals("32.6", text(gas, R.id._95Price));
		assertEquals("34.6", text(gas, R.id._98Price));
		assertEquals("29.0", text(gas, R.id._HDPrice));
		assertEquals("自2024-06-03起每公升調降0.2元、柴油每公升調漲0.1元", text(gas, R.id.PriceTitle));
		assertEquals("0.2", text(gas, R.id.Gas_Price));
		assertEquals(R.drawable.icon_price_down, background(gas.findViewById(R.id.GasImageView)));
		assertEquals("0.1", text(gas, R.id.Diesel_Price));
		assertEquals(R.drawable.icon_price_up, background(gas.findViewById(R.id.DieselImageView)));
		assertEquals("更新日期:2024-06-02 12:00:00", text(gas, R.id.dChgDateTextView));
	}
}
