/*
 * Robolectric tests for NcmOnlineSearch: open reaches it through item 2 of the NCM choice dialog,
 * search sets the category spinner and key and presses search, and found waits for the lookup's
 * toast. Keys that are too short are refused with an alert before any lookup, so no toast appears.
 * One match fills the owner fields, several matches offer a pick list, and a failed lookup clears
 * the fields.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.ncm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import java.time.LocalDate;
import java.time.Period;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;

@RunWith(RobolectricTestRunner.class)
public class NcmOnlineSearchTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** 以 12345 登入，由主選單 NCM作業 → 線上查詢 開啟 */
	static NcmOnlineSearch open() throws Exception {
		News news = Ui.login("12345", "pass123");
		shadowOf(news.getListView()).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		return Ui.next(news, NcmOnlineSearch.class);
	}

	/** 類別 0 車主姓名、1 連絡人姓名、2 牌照號碼 */
	static void search(NcmOnlineSearch screen, int ctg, String value) {
		// Reset so a toast read later belongs to this search.
		ShadowToast.reset();
		((Spinner) screen.findViewById(R.id.NcmSpinnerSearchCtg)).setSelection(ctg);
		((EditText) screen.findViewById(R.id.Search_ValueET)).setText(value);
		screen.findViewById(R.id.SearchBtn).performClick();
	}

	static void found(NcmOnlineSearch screen) throws Exception {
		// search has reset the toasts, so any toast now comes from this lookup.
		Ui.until(() -> Ui.latestToast() != null);
	}

	static String field(NcmOnlineSearch screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void tooShortAKeyIsRefusedAndAnUnknownOwnerIsNotFound() throws Exception {
		NcmOnlineSearch screen = open();
		// Category 2 needs a full plate, so three letters are refused.
		search(screen, 2, "ANB");
		assertEquals("需要完整牌照號碼", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		search(screen, 1, "林");
		assertEquals("車主(連絡人)姓名至少要兩個字元", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Both refusals stop before the lookup, so no toast was raised.
		assertEquals(null, Ui.latestToast());

		search(screen, 0, "張無忌");
		found(screen);
		assertEquals("查無「張無忌」的車主資料", Ui.latestToast().trim());
		// Nothing is filled in for an owner who is not found.
		assertEquals("", field(screen, R.id.cCarOwnerNameET));
	}

	@Test
	public void oneOwnerFillsTheScreenAndOfSeveralOneIsPicked() throws Exception {
		NcmOnlineSearch screen = open();
		// The plate is typed in lower case and still matches.
		search(screen, 2, "anb-1001");
		found(screen);
		assertEquals("查得車主 1 筆", Ui.latestToast().trim());
		assertEquals("林志明", field(screen, R.id.cCarOwnerNameET));
		// Age is the whole years from the birth date 1978-04-12 to today, e.g. 47 on 2025-06-01.
		assertEquals(String.valueOf(Period.between(LocalDate.of(1978, 4, 12), LocalDate.now()).getYears()), field(screen, R.id.nAgeET));
		assertEquals("G4FA-A10001", field(screen, R.id.cEngNoET));
		assertEquals("內湖服務廠", field(screen, R.id.cLastServiceSfNameET));

		search(screen, 0, "陳建宏");
		found(screen);
		ShadowAlertDialog pickList = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("多筆同名車主", pickList.getTitle().toString());
		assertEquals("[陳建宏 QRS-1234, 陳建宏 TUV-5678]", java.util.Arrays.toString(pickList.getItems()));
		// Picking the second entry fills the screen with that owner's address.
		pickList.clickOnItem(1);
		assertEquals("高雄市左營區博愛二路200號", field(screen, R.id.cCarOwnerAddressET));

		search(screen, 1, "王小華");
		found(screen);
		// A contact name search fills in the owner's name and plate.
		assertEquals("王大同", field(screen, R.id.cCarOwnerNameET));
		assertEquals("WXY-9012", field(screen, R.id.cPlateNoET));

		// 服務中斷時查詢失敗，不再顯示上一位車主
		StandIn.stop();
		try {
			search(screen, 2, "anb-1001");
			found(screen);
			// The failed lookup empties the owner name left by the previous search.
			assertEquals("", field(screen, R.id.cCarOwnerNameET));
		} finally {
			StandIn.restart();
		}
	}
}
