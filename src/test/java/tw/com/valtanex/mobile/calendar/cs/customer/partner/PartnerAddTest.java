/*
 * Robolectric tests for the partner form, opened from the calendar menu to add a partner or from a
 * card's menu to update or cancel one. Helpers read and fill its fields, select its four spinners,
 * run its menu actions and read the latest alert. The tests then follow each change back into a
 * reopened calendar and its cards. StandIn.restart() runs once for the class, not before each
 * test, so nothing here resets StandIn between tests; withoutTheService stops it and restarts it
 * itself.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;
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

@RunWith(RobolectricTestRunner.class)
public class PartnerAddTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/**
	 * Works for any TextView, so it reads both EditText fields and plain labels; an id that is not
	 * found ends in a NullPointerException.
	 */
	static String text(Activity form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	static void set(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** 選單「新增經營顧問」開啟的表單，等選項讀完 */
	static PartnerAdd add(PartnerCalendar calendar) throws Exception {
		shadowOf(calendar).clickMenuItem(3); // MENU_PartnerAdd
		PartnerAdd form = Ui.next(calendar, PartnerAdd.class);
		// choose() needs the options to be present, so the method waits for the approach-type
		// spinner to fill and then idles once more before returning the form.
		Ui.until(() -> ((Spinner) form.findViewById(R.id.SpinnerApproachType)).getCount() > 0);
		Ui.idleFor(1);
		return form;
	}

	/** 依序選客戶區分、接觸方式、性別、郵遞區號 (第 0 項為「_未點選」) */
	static void choose(PartnerAdd form, int flag, int approach, int gender, int zip) {
		((Spinner) form.findViewById(R.id.SpinnerPartnerFlag)).setSelection(flag);
		((Spinner) form.findViewById(R.id.SpinnerApproachType)).setSelection(approach);
		((Spinner) form.findViewById(R.id.SpinnerSexCtg)).setSelection(gender);
		((Spinner) form.findViewById(R.id.SpinnerContactZipCode)).setSelection(zip);
		// Idling lets the spinner listeners run; selecting a zip code fills the zip and address
		// fields, as the add test checks.
		Ui.idleFor(1);
	}

	static String message() {
		// Returns whatever alert was shown last, so if an action shows none, an earlier dialog is
		// read.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** 表單選單的作業；修改、取消時在確認對話框按「繼續」 */
	static void act(PartnerAdd form, int item) {
		// Clearing toasts first means Ui.latestToast() can afterwards only return a toast raised
		// by this action.
		ShadowToast.reset();
		shadowOf(form).clickMenuItem(item);
		// Add is expected to save without asking; every other item is expected to raise a
		// confirmation, which is accepted here.
		if (item != R.id.action_Add)
			PartnerCalendarTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void theFormAddsAPartnerWhoThenShowsInTheCalendar() throws Exception {
		PartnerCalendar calendar = PartnerCalendarTest.open();
		PartnerAdd form = add(calendar);
		// Zip position 1 fills 台北市中正區 and 100; the street address set below replaces the address
		// text.
		choose(form, 2, 2, 1, 1);
		assertEquals("台北市中正區", text(form, R.id.cContactAddrEditText));
		assertEquals("100", text(form, R.id.cContactZipCodeEditText));
		set(form, R.id.cPartnerNameEditText, "陳大文");
		set(form, R.id.cContactAddrEditText, "台北市中正區博愛路10號");
		set(form, R.id.cContactTelNo1EditText, "0912000111");
		set(form, R.id.PreCarInfoQueryEditText, "XYZ-7788");
		form.findViewById(R.id.EngImageView).performClick();
		// The plate lookup fills the previous-car field asynchronously, so Add is sent only once
		// that field has text.
		Ui.until(() -> text(form, R.id.PreCarInfoEditText).length() > 0);
		act(form, R.id.action_Add);
		// Waits until the latest dialog has closed or the latest alert carries the completion
		// message.
		Ui.until(() -> !ShadowDialog.getLatestDialog().isShowing() || message().contains("新增完成"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("經營顧問 陳大文 新增完成，編號 P0007", message());
		// Accepting the completion alert finishes the form with RESULT_OK.
		PartnerCalendarTest.press(done, DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		// Handing the result to the calendar makes it finish and start a new calendar, which is
		// then picked up and waited on.
		shadowOf(calendar).receiveResult(new Intent(calendar, PartnerAdd.class), Activity.RESULT_OK, null);
		assertTrue(calendar.isFinishing());
		ShadowToast.reset();
		PartnerCalendar again = Ui.next(calendar, PartnerCalendar.class);
		PartnerCalendarTest.loaded();
		// One partner more than the five seen by the first test in PartnerCalendarTest.
		assertEquals("共 6 位經營顧問", Ui.latestToast().trim());
		PartnerCalendarTest.search(again, "博愛路");
		PartnerCalendarTest.loaded();
		assertEquals("共 1 位經營顧問", Ui.latestToast().trim());
		// 備註空白，卡片仍列出查得的前購車輛
		((Spinner) shadowOf(again).getOptionsMenu().findItem(R.id.actionBarItem).getActionView().findViewById(R.id.ActionSpinner)).setSelection(1);
		// Position 1 of the action-bar spinner switches to list mode, which lists every partner's
		// card, so the new card is found without knowing its day.
		Ui.idleFor(1);
		assertTrue(Ui.texts(PartnerCardTest.card(again, "陳大文")).contains("2014 FORD FOCUS 1.6 引擎號碼 PNDA778812\n"));
	}

	@Test
	public void aMissingTypeOrNameIsRefusedWithItsMessage() throws Exception {
		PartnerAdd form = add(PartnerCalendarTest.open());
		act(form, R.id.action_Add);
		// With nothing chosen, the partner type is the first check, and it is reported in an
		// alert.
		assertEquals("客戶區分 不得空白！", message());

		choose(form, 2, 1, 2, 3);
		act(form, R.id.action_Add);
		// A missing name is reported as the field's error, not in an alert.
		assertEquals("聯絡人姓名不得空白", ((EditText) form.findViewById(R.id.cPartnerNameEditText)).getError().toString());

		choose(form, 1, 1, 2, 3);
		set(form, R.id.cPartnerNameEditText, "李小華");
		act(form, R.id.action_Add);
		// With type position 1 and a name set, the previous-car data is the next refusal; nothing
		// is saved and the form stays open.
		assertEquals("前購車輛資料 不得空白", message());
		assertFalse(form.isFinishing());
	}

	@Test
	public void withoutTheServiceTheListsFailAndAddIsRefused() throws Exception {
		PartnerCalendar calendar = PartnerCalendarTest.open();
		// The form is opened after StandIn.stop(). The wait ends on the first toast it shows, and
		// Add is then refused for the missing type, just as with an empty form.
		StandIn.stop();
		try {
			ShadowToast.reset();
			shadowOf(calendar).clickMenuItem(3); // MENU_PartnerAdd
			PartnerAdd form = Ui.next(calendar, PartnerAdd.class);
			Ui.until(() -> Ui.latestToast() != null);
			act(form, R.id.action_Add);
			assertEquals("客戶區分 不得空白！", message());
		} finally {
			// Restarting in finally matters because @BeforeClass does not run again for the
			// remaining tests.
			StandIn.restart();
		}
	}

	@Test
	public void aFormOpenedToCancelOffersOnlyTheCancel() throws Exception {
		PartnerCalendar calendar = PartnerCalendarTest.open();
		PartnerCardTest.pick(PartnerCardTest.card(calendar, 18, "黃建國"), 2);
		// The one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		Ui.until(() -> (started[0] = Ui.startedScreen(calendar)) != null);
		// Replays the card menu's intent with WorkCtg set to CANCEL instead of UPDATE, so the
		// cancel-only menu is shown.
		PartnerAdd form = Robolectric.buildActivity(PartnerAdd.class, started[0].putExtra("WorkCtg", "CANCEL")).setup().get();
		Ui.until(() -> text(form, R.id.cPartnerNameEditText).equals("黃建國"));
		Menu menu = shadowOf(form).getOptionsMenu();
		assertFalse(menu.findItem(R.id.action_Modify).isVisible());
		assertTrue(menu.findItem(R.id.action_Delete).isVisible());
		shadowOf(form).clickMenuItem(R.id.action_Delete);
		assertEquals("是否執行取消動作??", message());
	}

	@Test
	public void aPlateNumberFillsThePreviousCar() throws Exception {
		PartnerAdd form = add(PartnerCalendarTest.open());
		form.findViewById(R.id.EngImageView).performClick();
		// An empty plate field is refused before any lookup.
		assertEquals("請輸入車牌號碼!!!", message());

		set(form, R.id.PreCarInfoQueryEditText, "XYZ-7788");
		form.findViewById(R.id.EngImageView).performClick();
		Ui.until(() -> text(form, R.id.PreCarInfoEditText).length() > 0);
		assertEquals("2014 FORD FOCUS 1.6 引擎號碼 PNDA778812", text(form, R.id.PreCarInfoEditText));
	}

	@Test
	public void theFormUpdatesAPartner() throws Exception {
		PartnerCalendar calendar = PartnerCalendarTest.open();
		PartnerCardTest.pick(PartnerCardTest.card(calendar, 18, "黃建國"), 2);
		PartnerAdd form = Ui.next(calendar, PartnerAdd.class);
		Ui.until(() -> text(form, R.id.cPartnerNameEditText).equals("黃建國"));
		Ui.idleFor(1);
		// In update mode the form loads the partner and preselects its stored type.
		assertEquals("顧問樁腳客", ((Spinner) form.findViewById(R.id.SpinnerPartnerFlag)).getSelectedItem());
		set(form, R.id.cContactTelNo2EditText, "02-2960-5678");
		set(form, R.id.cMemoEditText, "車隊明年換車十台");
		act(form, R.id.action_Modify);
		Ui.until(form::isFinishing);
		assertEquals("經營顧問 黃建國 資料已更新", Ui.latestToast().trim());

		// A freshly opened calendar shows the saved second phone and memo on the card.
		String shown = Ui.texts(PartnerCardTest.card(PartnerCalendarTest.open(), 18, "黃建國"));
		assertTrue(shown, shown.contains("02-2960-5678\n"));
		assertTrue(shown, shown.contains("車隊明年換車十台\n"));
	}

	@Test
	public void theFormCancelsAPartner() throws Exception {
		PartnerCalendar calendar = PartnerCalendarTest.open();
		PartnerCardTest.pick(PartnerCardTest.card(calendar, 5, "張美玲"), 2);
		PartnerAdd form = Ui.next(calendar, PartnerAdd.class);
		Ui.until(() -> text(form, R.id.cPartnerNameEditText).equals("張美玲"));
		act(form, R.id.action_Delete);
		Ui.until(form::isFinishing);
		assertEquals("經營顧問 張美玲 已取消", Ui.latestToast().trim());

		calendar = PartnerCalendarTest.open();
		// After the cancel, only the other day-5 partner remains.
		assertEquals("5\n林大同\n", PartnerCalendarTest.day(calendar, 0, 5));
	}
}
