/*
 * Robolectric test for a partner's follow-up records. follows() opens them from the menu of a
 * day-5 card and waits for the list, and the test voids one record, then checks that neither the
 * card history nor the reopened list shows it. day() builds the slash-formatted dates the rows
 * show, relative to the current month.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.time.YearMonth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;

@RunWith(RobolectricTestRunner.class)
public class PartnerFollowDisplayTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** 由月曆上林大同卡片的作業選單開啟跟進紀錄，等清單讀完 */
	static ListView follows() throws Exception {
		PartnerCalendar calendar = PartnerCalendarTest.open();
		PartnerCardTest.pick(PartnerCardTest.card(calendar, 5, "林大同"), 3);
		PartnerFollowDisplay display = Ui.next(calendar, PartnerFollowDisplay.class);
		ListView list = display.getListView();
		Ui.until(() -> list.getAdapter() != null);
		// The adapter is set before its rows are laid out; the extra idle step lets getChildAt()
		// return them.
		Ui.idleFor(1);
		return list;
	}

	static String day(int months, int dd) {
		// For example, months −1 and dd 15 give day 15 of the previous month with slashes in place
		// of hyphens; atDay throws for a day past the end of that month.
		return YearMonth.now().plusMonths(months).atDay(dd).toString().replace("-", "/");
	}

	@Test
	public void theRecordsListThePartnersFollowUpsAndOneIsVoided() throws Exception {
		ListView list = follows();
		assertEquals("林大同 共 2 筆跟進紀錄", Ui.latestToast().trim());
		// A row holds the sequence number, partner number, type, approach, two dates and the note.
		assertEquals("1\nP0001\n顧問樁腳客\n電話\n" + day(-1, 15) + "\n" + day(0, 1) + "\n初次拜訪，說明推薦獎勵\n", Ui.texts(list.getChildAt(0)));
		assertEquals("2\nP0001\n顧問樁腳客\n展示中心\n" + day(0, 1) + "\n" + day(0, 5) + "\n帶朋友來展示中心看車\n", Ui.texts(list.getChildAt(1)));

		shadowOf(list).performItemClick(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要作廢此筆跟進資料", shadowOf(confirm).getMessage().toString());
		// Confirming voids the clicked record and closes the screen.
		PartnerCalendarTest.press(confirm, DialogInterface.BUTTON_POSITIVE);
		PartnerFollowDisplay display = (PartnerFollowDisplay) list.getContext();
		Ui.until(display::isFinishing);
		assertEquals("跟進紀錄已作廢", Ui.latestToast().trim());

		String history = ((TextView) PartnerCardTest.card(PartnerCalendarTest.open(), 5, "林大同").findViewById(R.id.cApproachHistoryTextView))
				.getText().toString();
		assertFalse(history, history.contains("初次拜訪"));
		assertTrue(history, history.contains("帶朋友來展示中心看車"));
		list = follows();
		assertEquals(1, list.getAdapter().getCount());
		// The remaining record keeps its number 2; records are not renumbered after a void.
		assertTrue(Ui.texts(list.getChildAt(0)).startsWith("2\n"));
	}
}
