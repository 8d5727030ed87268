/*
 * Robolectric tests for the stock-query screen reached from the News menu. query() logs in, opens
 * the screen, picks a model group in its spinner and runs the query, and each test then checks the
 * toast and the tables that were filled. StandIn.restart() runs once before all tests of the
 * class.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;

@RunWith(RobolectricTestRunner.class)
public class AllocateTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** Logs in as 12345 (company B), opens 存車查詢, picks the group and queries. */
	static Allocate query(String group) throws Exception {
		News news = Ui.login("12345", "pass123");
		shadowOf(news.getListView()).performItemClick(3);
		Allocate screen = Ui.next(news, Allocate.class);
		Spinner groups = screen.findViewById(R.id.ModelSaleMgtIdnSpinner);
		// The group spinner fills asynchronously, so the selection loop waits until exactly four
		// groups are present.
		Ui.until(() -> groups.getCount() == 4);
		// If no label matches, the default selection stays; if labels repeat, the last match wins.
		for (int i = 0; i < groups.getCount(); i++)
			if (groups.getItemAtPosition(i).equals(group))
				groups.setSelection(i);
		shadowOf(screen).clickMenuItem(R.id.action_query);
		// The PORTER test also goes through this wait, so ContentTable must turn visible even when
		// no stock is found.
		Ui.until(() -> screen.findViewById(R.id.ContentTable).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void aModelGroupShowsItsStockTableForTheCompany() throws Exception {
		Allocate screen = query("TUCSON");
		assertEquals("TUCSON 存車共 3 筆", Ui.latestToast().trim());
		assertEquals("車型\nTUCSON 2.0 汽油豪華\nTUCSON 2.0 汽油豪華\nTUCSON 2.0 柴油旗艦\n合計\n", Ui.texts(screen.findViewById(R.id.L1Table)));
		TableLayout table = screen.findViewById(R.id.ContentTable);
		assertEquals("顏色\n庫存\n在途\n已配車\n可配車\n", Ui.texts(table.getChildAt(0)));
		// The expected figures fit 可配車 = 庫存 + 在途 − 已配車 in both checked rows: 3 + 0 − 1 = 2 here,
		// and 10 + 5 − 8 = 7 in the totals row.
		assertEquals("星夜黑\n3\n0\n1\n2\n", Ui.texts(table.getChildAt(2)));
		// Row 4 has four cells and no colour, lining up with the 合計 line of L1Table.
		assertEquals("10\n5\n8\n7\n", Ui.texts(table.getChildAt(4)));
	}

	@Test
	public void aGroupWithNoStockAtTheCompanyIsReported() throws Exception {
		Allocate screen = query("PORTER");
		assertEquals("PORTER 查無存車資料", Ui.latestToast().trim());
		assertEquals("訊息提示\n", Ui.texts(screen.findViewById(R.id.L1Table)));
	}
}
