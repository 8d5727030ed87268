/*
 * Robolectric tests for the salary query. query saves a login in the "RESTORE" preferences, opens
 * News, clicks the 薪資查詢 entry and fills the form. Valid input starts SalaryResult, which fetches
 * the slip and lists it in a TableLayout. A bad field gets an EditText error and starts nothing,
 * while a refusal from the server gives a toast and an empty table.
 */
package tw.com.valtanex.mobile.calendar.gh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import android.widget.EditText;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class SalaryTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** 以 12345 王小明 由主選單開啟薪資查詢，填表後按查詢 */
	static SalaryQuery query(String cPassword, String cIdn, String dDOB, String nSalaryYM) throws Exception {
		// The preferences are committed before News is built, so the screens can prefill the
		// employee number and name from them.
		RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0).edit()
				.putString("cEmpIdn", "12345").putString("cEmpName", "王小明").putString("cPassword", "pass123").commit();
		News news = Robolectric.buildActivity(News.class).setup().get();
		// The position is looked up by title in ConfigManager.mMemu, so the test follows any
		// change of menu order.
		int position = Arrays.asList(ConfigManager.mMemu).indexOf("薪資查詢");
		news.getListView().performItemClick(null, position, position);
		SalaryQuery query = Ui.next(news, SalaryQuery.class);
		assertEquals("12345", text(query, R.id.cEmpIdn));
		assertEquals("王小明", text(query, R.id.cEmpName));
		((EditText) query.findViewById(R.id.cOldPassword)).setText(cPassword);
		((EditText) query.findViewById(R.id.cIdn)).setText(cIdn);
		((EditText) query.findViewById(R.id.dDOB)).setText(dDOB);
		((EditText) query.findViewById(R.id.nSalaryYM)).setText(nSalaryYM);
		query.findViewById(R.id.SalaryQueryBtn).performClick();
		return query;
	}

	static String text(SalaryQuery query, int id) {
		return ((EditText) query.findViewById(id)).getText().toString();
	}

	static String error(SalaryQuery query, int id) {
		CharSequence e = ((EditText) query.findViewById(id)).getError();
		// getError is null when the field has no error, and that maps to a null string.
		return e == null ? null : e.toString();
	}

	@Test
	public void aTurnWhileTheSlipIsReadLeavesNoWindowAndTheNewScreenShowsIt() throws Exception {
		SalaryQuery query = query("pass123", "A123456789", "750312", "11305");
		Intent[] started = new Intent[1];
		// A one-element array lets the lambda keep the intent it found.
		Ui.until(() -> (started[0] = Ui.startedScreen(query)) != null);
		List<Runnable> held = new ArrayList<>();
		// Runnables queued from here are held, so the result screen's fetch is still pending when
		// it is recreated.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			ActivityController<SalaryResult> controller = Robolectric.buildActivity(SalaryResult.class, started[0]).setup();
			Dialog progress = ShadowDialog.getLatestDialog();
			controller.recreate();
			assertTrue(!progress.isShowing());
			// The executor is reset before the held tasks run, so anything they queue runs at
			// once.
			ShadowPausedAsyncTask.overrideExecutor(null);
			for (Runnable r : held)
				new Thread(r).start();
			TableLayout table = (TableLayout) controller.get().findViewById(R.id.table);
			// Seven rows, the same count the slip test finds for this month.
			Ui.until(() -> table.getChildCount() == 7 && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	@Test
	public void theMonthsSlipIsShownAsATable() throws Exception {
		SalaryResult result = Ui.next(query("pass123", "A123456789", "750312", "11305"), SalaryResult.class);
		TableLayout table = (TableLayout) result.findViewById(R.id.table);
		Ui.until(() -> table.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("薪資查詢完成", Ui.latestToast().trim());
		String shown = Ui.texts(table);
		// The first row is the header: category, code, item and amount.
		assertTrue(shown, shown.startsWith("類別\n代碼\n項目\n金額\n"));
		// Amounts have a thousands separator and a leading space.
		assertTrue(shown, shown.contains("業績獎金\n 21,300\n"));
		assertTrue(shown, shown.contains("實發金額\n 54,230\n"));
		assertEquals(7, table.getChildCount());

		// Menu item 1 starts News with FLAG_ACTIVITY_CLEAR_TOP and finishes the result screen.
		shadowOf(result).clickMenuItem(1); // 回主選單
		Intent menu = shadowOf(result).getNextStartedActivity();
		assertEquals(News.class.getName(), menu.getComponent().getClassName());
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(result.isFinishing());
	}

	@Test
	public void anEmptyOrBadFieldIsRefusedWithItsMessage() throws Exception {
		// Each case is refused on the device with its own field error, and no screen is started.
		SalaryQuery query = query("", "A123456789", "750312", "11305");
		assertEquals("密碼不得空白!!", error(query, R.id.cOldPassword));
		assertNull(Ui.startedScreen(query));

		query = query("pass123", "A123456789", "751332", "11305");
		// 751332 fails the YYMMDD check.
		assertEquals("出生日期格式錯誤[YYMMDD]!!", error(query, R.id.dDOB));
		assertNull(Ui.startedScreen(query));

		query = query("pass123", "A123456789", "750312", "11313");
		// A month of 13 fails the year-month check.
		assertEquals("薪資年月必須為民國年格式!!", error(query, R.id.nSalaryYM));
		assertNull(Ui.startedScreen(query));
	}

	@Test
	public void aWrongNationalIdIsRefusedByTheServer() throws Exception {
		// The form accepts this ID, so the result screen opens and the server's refusal comes back
		// as a toast.
		SalaryResult result = Ui.next(query("pass123", "A987654321", "750312", "11305"), SalaryResult.class);
		Ui.until(() -> Ui.latestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("身分證字號錯誤", Ui.latestToast().trim());
		assertEquals(0, ((TableLayout) result.findViewById(R.id.table)).getChildCount());
	}
}
