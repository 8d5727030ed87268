/*
 * Tests the screen that lists lost prospects which can be recalled. open() logs in, chooses entry
 * 1 of the dialog shown by the first row of the main list, and waits for the progress dialog to
 * close. menu() opens the first card's menu and presses one of its buttons, and refresh() reloads
 * the list through the options menu. The recall test hands the intent that the card fires to
 * MisAddTest.form and saves a new prospect. The login test overwrites the saved password before
 * the screen loads.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;

/** 消Ａ客轉回: a lost prospect is recalled into a new prospect through the form. */
@RunWith(RobolectricTestRunner.class)
public class MisRetrieveTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** News → MIS作業 → 消Ａ客轉回, then waits for the cards. */
	static MisRetrieve open() throws InterruptedException {
		MisUi.login();
		News news = Robolectric.buildActivity(News.class).setup().get();
		// Tapping the first row of News shows a dialog; its item 1 leads to this screen, and
		// Ui.next returns the activity that News started.
		news.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		MisRetrieve screen = Ui.next(news, MisRetrieve.class);
		MisUi.settle();
		return screen;
	}

	static String cards(MisRetrieve screen) {
		return Ui.texts(screen.findViewById(R.id.myScrollViewContentLinearLayout));
	}

	/** Opens the card's menu and clicks one of its buttons. */
	static void menu(MisRetrieve screen, int button) {
		// The lookups below go through the list's container, so they reach the first card's views.
		View card = screen.findViewById(R.id.myScrollViewContentLinearLayout);
		card.findViewById(R.id.MenuItemImageView).performClick();
		Ui.idleFor(1);
		// The button has to be visible once the menu is open, so the click stays one a user could
		// make.
		assertEquals(View.VISIBLE, card.findViewById(button).getVisibility());
		card.findViewById(button).performClick();
	}

	static void refresh(MisRetrieve screen) throws InterruptedException {
		// The options item with id Menu.FIRST reloads the list, and settle waits for its progress
		// dialog to close.
		shadowOf(screen).clickMenuItem(Menu.FIRST);
		MisUi.settle();
	}

	@Test
	public void aLostProspectIsRecalledThroughTheFormAndLeavesTheList() throws Exception {
		MisRetrieve screen = open();
		String cards = cards(screen);
		// The one recallable prospect is listed with its number, phone and status text, while an
		// active prospect from the calendar tests is not.
		assertTrue(cards, cards.contains("P000006") && cards.contains("鄭雅婷") && cards.contains("0977-343434") && cards.contains("已購他牌"));
		assertFalse(cards, cards.contains("林大同"));
		assertEquals("可轉回的消Ａ客共 1 筆", Ui.latestToast().trim());
		menu(screen, R.id.mItemButton1);
		Intent intent = MisUi.started(screen);
		// The recall opens the add form in ADD mode and passes the old prospect's number in
		// cOldSNo.
		assertEquals("ADD", intent.getStringExtra("WorkCtg"));
		assertEquals("P000006", intent.getStringExtra("cOldSNo"));
		MisAdd add = MisAddTest.form(intent);
		// The form fills the contact name from the old prospect after it opens, so the test waits
		// for that text.
		Ui.until(() -> ((EditText) add.findViewById(R.id.cContactNameEditText)).getText().toString().equals("鄭雅婷"));
		MisAddTest.pick(add, R.id.SpinnerBuyerStatusCtg, "持A");
		shadowOf(add).clickMenuItem(R.id.action_Add);
		Ui.until(() -> MisUi.dialog().findViewById(R.id.MessageTextView) != null);
		AlertDialog done = MisUi.dialog();
		// The saved prospect gets a new number, P000011, rather than the old P000006.
		assertEquals("鄭雅婷 建檔完成，客源編號：P000011", ((TextView) done.findViewById(R.id.MessageTextView)).getText().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(add::isFinishing);

		refresh(screen);
		// Once recalled, the prospect is gone from the list, and the toast reports that none are
		// left.
		assertEquals("", cards(screen));
		assertEquals("目前沒有可轉回的消Ａ客", Ui.latestToast().trim());
	}

	@Test
	public void aWrongLoginShowsTheRefusalAndNoCards() throws Exception {
		MisUi.login();
		// Only the password is overwritten after login(), so that every other saved field stays as
		// Login saves it.
		RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0).edit().putString("cPassword", "wrong").commit();
		News news = Robolectric.buildActivity(News.class).setup().get();
		news.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		MisRetrieve screen = Ui.next(news, MisRetrieve.class);
		MisUi.settle();
		assertEquals("帳號或密碼錯誤", Ui.latestToast().trim());
		assertEquals("", cards(screen));
	}
}
