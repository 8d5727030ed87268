/*
 * Robolectric tests for the project-car screen, opened as entry 10 of the News list. Each car is a
 * child of ContentLinearLayout with an engine number, a WebView with the owner's details, a
 * contact-date text and an Add button. Recording a contact needs a change answer (Y or N), and
 * after Y also a handling choice. Once recorded, the list reloads with today's date and Add
 * hidden. Failure handling is tested with StandIn stopped, and rotation during a recording by
 * holding AsyncTask runnables.
 */
package tw.com.valtanex.mobile.calendar.cs.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;

@RunWith(RobolectricTestRunner.class)
public class NewTucsonProjectTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** Logs in as 12345 and opens ＴＬ專案; waits for the project cars. */
	static NewTucsonProject open() throws Exception {
		News news = Ui.login("12345", "pass123");
		shadowOf(news.getListView()).performItemClick(10);
		NewTucsonProject screen = Ui.next(news, NewTucsonProject.class);
		waitForList();
		return screen;
	}

	static void waitForList() throws InterruptedException {
		// The condition holds once the latest dialog is not a showing ProgressDialog.
		Ui.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	static View car(NewTucsonProject screen, int i) {
		// Returns null when the list has fewer than i + 1 rows, because ViewGroup.getChildAt does
		// so; the failure test relies on this.
		return ((LinearLayout) screen.findViewById(R.id.ContentLinearLayout)).getChildAt(i);
	}

	static String date(View car) {
		return ((TextView) car.findViewById(R.id.dContactEditText)).getText().toString();
	}

	@Test
	public void theProjectCarsAreListedAndAContactIsRecorded() throws Exception {
		NewTucsonProject screen = open();
		assertEquals(3, ((LinearLayout) screen.findViewById(R.id.ContentLinearLayout)).getChildCount());
		View first = car(screen, 0);
		assertEquals("G4NA1234567", ((TextView) first.findViewById(R.id.EngTextView)).getText().toString());
		assertTrue(shadowOf((WebView) first.findViewById(R.id.ContentWebView)).getLastLoadDataWithBaseURL().data.contains("<b>林志明</b> 先生"));
		// "尚未登錄" marks a car with no contact yet; a car that already has one shows its date and
		// hides Add.
		assertEquals("尚未登錄", date(first));
		assertEquals("2026/11/20", date(car(screen, 1)));
		assertEquals(View.GONE, car(screen, 1).findViewById(R.id.AddButton).getVisibility());

		((RadioButton) first.findViewById(R.id.RadionButtonY)).setChecked(true);
		((RadioButton) first.findViewById(R.id.WorkCtgRadionButton02)).setChecked(true);
		first.findViewById(R.id.AddButton).performClick();
		// Row 0 is looked up again on each check instead of reusing first, as the reloaded list
		// may hold new views.
		Ui.until(() -> !date(car(screen, 0)).equals("尚未登錄"));
		waitForList();
		View recorded = car(screen, 0);
		// The expected date is today on the machine running the test, in yyyy/MM/dd form.
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), date(recorded));
		assertEquals(View.GONE, recorded.findViewById(R.id.AddButton).getVisibility());
		assertTrue(((RadioButton) recorded.findViewById(R.id.RadionButtonY)).isChecked());
		assertTrue(((RadioButton) recorded.findViewById(R.id.WorkCtgRadionButton02)).isChecked());
	}

	@Test
	public void aContactNeedsTheChangeAnswerAndForAChangeItsHandling() throws Exception {
		NewTucsonProject screen = open();
		View third = car(screen, 2);
		third.findViewById(R.id.AddButton).performClick();
		// Add with no change answer is refused, and with Y but no handling it is refused again, so
		// the date stays unset.
		assertEquals("請選擇是否更換!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((RadioButton) third.findViewById(R.id.RadionButtonY)).setChecked(true);
		third.findViewById(R.id.AddButton).performClick();
		assertEquals("請選擇處理方式!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("尚未登錄", date(third));
	}

	@Test
	public void aFailedContactAndAFailedListAreEachReported() throws Exception {
		NewTucsonProject screen = open();
		View first = car(screen, 0);
		((RadioButton) first.findViewById(R.id.RadionButtonN)).setChecked(true);
		StandIn.stop();
		try {
			// Dialogs shown before the click are counted so only those that follow it are
			// inspected.
			int shown = ShadowDialog.getShownDialogs().size();
			first.findViewById(R.id.AddButton).performClick();
			// The list is empty once row 0 is null, after its reload has also failed.
			Ui.until(() -> car(screen, 0) == null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
			int messages = 0;
			for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
				if (!(d instanceof ProgressDialog))
					messages++;
			// Two non-progress dialogs: one for the failed contact and one for the failed list.
			assertEquals(2, messages);
		} finally {
			StandIn.restart();
		}
	}

	@Test
	public void aTurnWhileAContactIsRecordedLeavesNoWindowAndTheNewScreenShowsIt() throws Exception {
		News news = Ui.login("12345", "pass123");
		shadowOf(news.getListView()).performItemClick(10);
		Intent started = Ui.startedScreen(news);
		// The screen is built from the started intent by hand so that the controller can recreate
		// it.
		ActivityController<NewTucsonProject> controller = Robolectric.buildActivity(NewTucsonProject.class, started).setup();
		waitForList();
		View first = car(controller.get(), 0);
		((RadioButton) first.findViewById(R.id.RadionButtonN)).setChecked(true);

		// 登錄進行中轉動畫面：舊畫面的進度視窗隨畫面關閉，登錄結束後舊畫面不再查詢
		List<Runnable> held = new ArrayList<>();
		// From here AsyncTask runnables are collected in held rather than run. The first list load
		// already finished above.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			first.findViewById(R.id.AddButton).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			controller.recreate();
			assertTrue(!progress.isShowing());
			// The recording queued by the click comes first, then the list load of the recreated
			// screen.
			assertEquals(2, held.size());
			Thread update = new Thread(held.remove(0));
			update.start();
			update.join();
			Ui.idleFor(1);
			// Still one held after the recording finished, so the old screen queued no list query
			// of its own.
			assertEquals(1, held.size());
			// Tasks run normally again before the new screen's held list load is released.
			ShadowPausedAsyncTask.overrideExecutor(null);
			new Thread(held.remove(0)).start();
			waitForList();
			assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), date(car(controller.get(), 0)));
		} finally {
			// Reset even on failure so later tests don't have their tasks held.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}
}
