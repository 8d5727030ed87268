/*
 * Tests the prospect calendar MisCalendar: a month grid with each prospect on its follow-up day,
 * swipes that change month, a long press that swaps the grid for the day's cards, list mode, the
 * status filter and key search, and each card's menu, phone, SMS and address actions. Day cards
 * are placed in myScrollViewContentLinearLayout and read back as text through Ui.texts.
 * FakeContacts and FakeMedia are registered through Robolectric under the contacts and media
 * authorities so the photo and contact sync can be checked by what they record.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valtanex.mobile.FakeContacts;
import tw.com.valtanex.mobile.FakeMedia;
import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.customer.order.Order;
import tw.com.valtanex.mobile.map.ShowMapOnMIS;

@RunWith(RobolectricTestRunner.class)
public class MisCalendarTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	static LinearLayout cards(MisCalendar mis) {
		return (LinearLayout) mis.findViewById(R.id.myScrollViewContentLinearLayout);
	}

	/** Long-presses today and gives its first card. */
	static View todaysFirstCard(MisCalendar mis) {
		// Long-pressing a day cell hides the grid and fills the cards layout; idling one second
		// lets it draw before the first child is taken.
		MisUi.cell(mis, MisUi.TODAY).performLongClick();
		Ui.idleFor(1);
		return cards(mis).getChildAt(0);
	}

	@Test
	public void theMonthShowsEachProspectOnItsFollowUpDayAndASwipeTurnsTheMonth() throws Exception {
		MisCalendar mis = MisUi.open();
		String today = Ui.texts(MisUi.cell(mis, MisUi.TODAY));
		assertTrue(today, today.contains("林大同") && today.contains("陳美玲"));
		assertFalse("持C and cancelled ones are not shown by default", today.contains("黃志明") || today.contains("許文雄"));

		View cell = MisUi.cell(mis, MisUi.TODAY);
		// The swipe is three touch events sharing one down time: down at x 300, move to 200, up at
		// 100, a leftward drag the test expects to show the next month.
		long t = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 40, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 40, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 40, 0));
		// Calendar.MONTH is zero-based, hence the plus one, and the result is zero-padded: a month
		// index of 4 formats as 05, giving the yyyymm prefix of the cell key.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		String yyyymm = String.format("%04d%02d", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1);
		assertTrue(Ui.texts(MisUi.cell(mis, yyyymm + "15")).contains("周建宏"));
		TextView yymm = mis.findViewById(R.id.ThisYYMMActionTextView);
		// The header shows the four-digit year, 年, the two-digit month and 月.
		assertEquals(yyyymm.substring(0, 4) + "年" + yyyymm.substring(4) + "月", yymm.getText().toString());
	}

	@Test
	public void aLongPressShowsTheDaysCardsAndListModeShowsThemAll() throws Exception {
		MisCalendar mis = MisUi.open();
		todaysFirstCard(mis);
		// The day view hides MainTable, and Back shows it again.
		assertEquals(View.GONE, mis.findViewById(R.id.MainTable).getVisibility());
		String day = Ui.texts(cards(mis));
		assertTrue(day, day.contains("林大同") && day.contains("0912-111222") && day.contains("台北市中正區忠孝西路一段1號")
				&& day.contains("陳美玲") && day.contains("持B") && !day.contains("周建宏"));
		mis.onBackPressed();
		assertTrue(mis.findViewById(R.id.MainTable).isShown());

		// Option 1 of ActionSpinner is list mode, which shows every fetched card in
		// myCardsLinearLayout, newest first.
		MisUi.pick((Spinner) mis.findViewById(R.id.ActionSpinner), 1);
		String all = Ui.texts(mis.findViewById(R.id.myCardsLinearLayout));
		assertTrue(all, all.contains("列表模式") && all.contains("周建宏") && all.contains("林大同"));
		assertTrue("newest first", all.indexOf("周建宏") < all.indexOf("林大同"));
	}

	@Test
	public void listModeWithNothingFetchedShowsNoCards() throws Exception {
		// With the service stopped before opening, list mode shows only its heading.
		StandIn.stop();
		try {
			MisCalendar mis = MisUi.open();
			MisUi.pick((Spinner) mis.findViewById(R.id.ActionSpinner), 1);
			assertEquals("列表模式\n", Ui.texts(mis.findViewById(R.id.myCardsLinearLayout)));
		} finally {
			StandIn.restart();
		}
	}

	@Test
	public void theStatusFilterAndTheKeySearchNarrowTheProspects() throws Exception {
		MisCalendar mis = MisUi.open();
		shadowOf(mis).clickMenuItem(1); // 重新整理：潛客類型
		AlertDialog filter = MisUi.dialog();
		filter.getListView().performItemClick(null, 0, 0); // 持A off
		filter.getListView().performItemClick(null, 1, 1); // 持B off
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Turning off both default types leaves none selected, which is refused with a dialog.
		assertTrue(MisUi.texts(MisUi.dialog()).contains("請至少點選一種 [潛客類型]！"));

		// The same filter dialog keeps its choices, so after these clicks B and C are on and A
		// stays off.
		filter.getListView().performItemClick(null, 1, 1); // 持B on
		filter.getListView().performItemClick(null, 2, 2); // 持C on
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MisUi.settle();
		String today = Ui.texts(MisUi.cell(mis, MisUi.TODAY));
		assertTrue(today, today.contains("黃志明") && today.contains("陳美玲") && !today.contains("林大同"));

		shadowOf(mis).clickMenuItem(2); // 潛在客查詢
		AlertDialog search = MisUi.dialog();
		// The search field is the first EditText in the dialog's view tree; 大安 narrows today's
		// cell to the C-type prospect the test expects.
		MisUi.find(search.getWindow().getDecorView(), EditText.class).setText("大安");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MisUi.settle();
		today = Ui.texts(MisUi.cell(mis, MisUi.TODAY));
		assertTrue(today, today.contains("黃志明") && !today.contains("陳美玲"));
	}

	@Test
	public void aCardsMenuPicksItsPhotoAndSyncsItToTheContacts() throws Exception {
		// Rows that the sync inserts into FakeContacts can be read back by MIME type and column.
		FakeContacts contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		MisCalendar mis = MisUi.open();
		Spinner menu = todaysFirstCard(mis).findViewById(R.id.MenuItemTextView);
		// The photo file is named after the record number and contact name under
		// ConfigManager.vPath.
		File photo = new File(ConfigManager.vPath, "P000001_林大同.jpg");

		// An 8x8 JPEG written to a temp file is what the gallery result later hands back.
		File picked = File.createTempFile("picked", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		// FakeMedia records the path scanned, which the test expects to be the camera's output
		// file.
		FakeMedia media = Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
		// Item 5 of the card menu opens the photo dialog, where 0 is the camera and 1 a file.
		MisUi.pick(menu, 5);
		shadowOf(MisUi.dialog()).clickOnItem(0); // 相機
		Intent camera = shadowOf(mis).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(photo.getAbsolutePath(), media.scanned); // 相機的輸出檔
		shadowOf(mis).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("顧客照片記錄成功!!", Ui.latestToast().trim());

		MisUi.pick(menu, 5);
		shadowOf(MisUi.dialog()).clickOnItem(1); // 從檔案選取
		Intent gallery = shadowOf(mis).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(mis).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Choosing from a file copies the picked bytes into the prospect's photo file.
		assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(photo.toPath())));

		// Item 1 reads as add while no contact exists; the first pick inserts the name, both
		// phones, the record number as a note and one photo.
		assertEquals("新增至通訊錄", dropDownLabel(menu, 1));
		MisUi.pick(menu, 1);
		assertEquals("林大同 與通訊錄同步完成", Ui.latestToast().trim());
		assertEquals(Arrays.asList("林大同"), contacts.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME));
		assertEquals(Arrays.asList("0912-111222", "02-2311-2233"), contacts.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(Arrays.asList("P000001"), contacts.values(Note.CONTENT_ITEM_TYPE, Note.NOTE));
		assertEquals(1, contacts.values(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO).size());

		assertEquals("同步至通訊錄", dropDownLabel(menu, 1));
		MisUi.pick(menu, 1);
		assertEquals(Arrays.asList("林大同"), contacts.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME));
		// The second pick finds the same raw contact and updates it instead of adding another.
		assertEquals(1, contacts.rawContacts);

		// 再開今天，卡片上的照片點開即見 (附「移除」)
		todaysFirstCard(mis).findViewById(R.id.ContactImageView).performClick();
		assertEquals("移除", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	/**
	 * Builds the drop-down row at the position and reads its title, because that label changes
	 * with the contact state.
	 */
	static String dropDownLabel(Spinner spinner, int position) {
		View row = spinner.getAdapter().getDropDownView(position, null, spinner);
		return ((TextView) row.findViewById(R.id.Dropdown_title)).getText().toString();
	}

	@Test
	public void aCardsMenuOpensTheFormItsFollowUpRecordsAndTheOrder() throws Exception {
		MisCalendar mis = MisUi.open();
		Spinner menu = todaysFirstCard(mis).findViewById(R.id.MenuItemTextView);
		// Items 2, 3 and 4 open the form in UPDATE mode, the follow-up records with the card's
		// model and compare values, and the order screen; Ui.startedScreen skips intents that have
		// neither a component nor data.
		MisUi.pick(menu, 2);
		Intent form = Ui.startedScreen(mis);
		assertEquals(MisAdd.class.getName(), form.getComponent().getClassName());
		assertEquals("UPDATE", form.getStringExtra("WorkCtg"));
		assertEquals("P000001", form.getStringExtra("cSNo"));

		MisUi.pick(menu, 3);
		Intent follows = Ui.startedScreen(mis);
		assertEquals(MisFollowDisplay.class.getName(), follows.getComponent().getClassName());
		assertEquals("持A", follows.getStringExtra("cBuyerStatus"));
		assertEquals("I10", follows.getStringExtra("cModelSaleMgtIdn"));
		assertEquals("TOYOTA", follows.getStringExtra("cCompareBrandIdn"));
		assertEquals("ALTIS", follows.getStringExtra("cCompareCarModel"));

		MisUi.pick(menu, 4);
		Intent order = Ui.startedScreen(mis);
		assertEquals(Order.class.getName(), order.getComponent().getClassName());
		assertEquals("P000001", order.getStringExtra("cSNo"));
		assertEquals("林大同", order.getStringExtra("cContactName"));
	}

	@Test
	public void aCardsPhoneSmsAndAddressOpenTheDiallerTheSmsAppAndTheMap() throws Exception {
		MisCalendar mis = MisUi.open();
		View card = todaysFirstCard(mis);
		// The phone opens the dialler with the dashes removed: 0912-111222 dials as
		// tel:0912111222.
		card.findViewById(R.id.cContactTelNO1TextView).performClick();
		Intent dial = shadowOf(mis).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0912111222"), dial.getData());

		card.findViewById(R.id.SMSImage01).performClick();
		// The SMS intent is carried in EXTRA_INTENT of the started intent; the leading 0 is
		// replaced by +886, so 0912-111222 becomes +886912-111222.
		Intent sms = shadowOf(mis).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:+886912-111222"), sms.getData());
		assertEquals(View.GONE, card.findViewById(R.id.SMSImage02).getVisibility()); // 02 市話不能傳簡訊

		card.findViewById(R.id.cContactAddrTextView).performClick();
		// The address opens ShowMapOnMIS with the address passed in cAddress.
		Intent map = shadowOf(mis).getNextStartedActivity();
		assertEquals(ShowMapOnMIS.class.getName(), map.getComponent().getClassName());
		assertEquals("台北市中正區忠孝西路一段1號", map.getStringExtra("cAddress"));
	}
}
