/*
 * Robolectric tests for the partner cards shown when a calendar day is long-pressed. card() finds
 * a card by the name it shows, and pick() selects an entry of the card's operations spinner. Entry
 * 1 syncs the partner to the phone's contacts, 2 opens the partner form for update, 3 opens the
 * follow-up records and 4 opens a photo-source dialog. Tapping the phone, SMS and address views
 * starts the dialler, the SMS app and the map screen. FakeContacts and FakeMedia are registered as
 * content providers where a test needs them.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.valtanex.mobile.FakeContacts;
import tw.com.valtanex.mobile.FakeMedia;
import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.map.ShowMapOnMIS;

@RunWith(RobolectricTestRunner.class)
public class PartnerCardTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** 月曆上長按本月 dd 日，取名為 name 的卡片 */
	static View card(PartnerCalendar calendar, int dd, String name) {
		// The long press fills the card area for that day of the current month; idling lets the
		// cards be built before the search.
		PartnerCalendarTest.cell(calendar, 0, dd).performLongClick();
		Ui.idleFor(1);
		return card(calendar, name);
	}

	/** 卡片區中名為 name 的卡片 */
	static View card(PartnerCalendar calendar, String name) {
		// Only direct children are searched; a child without a name view is skipped, and the first
		// exact match is returned.
		ViewGroup cards = (ViewGroup) calendar.findViewById(R.id.myScrollViewContentLinearLayout);
		for (int i = 0; i < cards.getChildCount(); i++) {
			TextView shown = cards.getChildAt(i).findViewById(R.id.cPartnerNameTextView);
			if (shown != null && name.equals(shown.getText().toString()))
				return cards.getChildAt(i);
		}
		// Failing with an AssertionError names the missing partner in the test report.
		throw new AssertionError("no card of " + name);
	}

	/** 卡片的作業選單選第 position 項 */
	static void pick(View card, int position) {
		// Clearing toasts first lets the caller read the toast raised by the chosen operation.
		ShadowToast.reset();
		((Spinner) card.findViewById(R.id.MenuItemTextView)).setSelection(position);
		// Idling the main looper runs the spinner's selection handler, which performs the chosen
		// operation.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theCardMenuSyncsThePartnerToThePhonesContacts() throws Exception {
		// FakeContacts is registered under the contacts authority, and both contact permissions
		// are granted before the calendar opens, so the sync writes into it.
		FakeContacts contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		PartnerCalendar calendar = PartnerCalendarTest.open();
		View card = card(calendar, 5, "林大同");
		Spinner menu = (Spinner) card.findViewById(R.id.MenuItemTextView);
		assertEquals("新增至通訊錄", label(menu, 1));

		pick(card, 1);
		assertEquals("林大同 與通訊錄同步完成", Ui.latestToast().trim());
		assertEquals(Arrays.asList("林大同"), contacts.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME));
		// Both phone numbers are written in order, and the partner number is stored as the note.
		assertEquals(Arrays.asList("0911222333", "02-2345-6789"), contacts.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(Arrays.asList("P0001"), contacts.values(Note.CONTENT_ITEM_TYPE, Note.NOTE));
		// After a sync, entry 1 reads as syncing instead of adding, and the spinner is back at
		// position 0, so the same entry can be picked again.
		assertEquals("同步至通訊錄", label(menu, 1));
		assertEquals(0, menu.getSelectedItemPosition());
	}

	static String label(Spinner menu, int position) {
		// Builds the drop-down row for the position to read its label, because a closed spinner
		// shows only its selected entry.
		return ((TextView) menu.getAdapter().getDropDownView(position, null, menu).findViewById(R.id.Dropdown_title)).getText().toString();
	}

	@Test
	public void theCardMenuOpensTheFormToUpdateAndTheFollowUpRecords() throws Exception {
		PartnerCalendar calendar = PartnerCalendarTest.open();
		pick(card(calendar, 5, "張美玲"), 2);
		PartnerAdd form = Ui.next(calendar, PartnerAdd.class);
		// The card menu sends WorkCtg UPDATE; PartnerAddTest replays the same intent with CANCEL.
		assertEquals("UPDATE", form.getIntent().getStringExtra("WorkCtg"));
		Ui.until(() -> PartnerAddTest.text(form, R.id.cPartnerNameEditText).equals("張美玲"));
		assertEquals("P0002", PartnerAddTest.text(form, R.id.cSNoEditText));

		// Back returns the calendar to its grid, so the next card() call long-presses day 5 again.
		calendar.onBackPressed();
		pick(card(calendar, 5, "林大同"), 3);
		PartnerFollowDisplay follows = Ui.next(calendar, PartnerFollowDisplay.class);
		// The follow-up screen is keyed by the partner number passed as cSNo.
		assertEquals("P0001", follows.getIntent().getStringExtra("cSNo"));
		ListView list = follows.getListView();
		Ui.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void theCardMenuTakesOrPicksThePartnersPhoto() throws Exception {
		// FakeMedia serves the media authority used by the photo operations.
		Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
		PartnerCalendar calendar = PartnerCalendarTest.open();
		View card = card(calendar, 5, "林大同");
		pick(card, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相機
		Intent camera = shadowOf(calendar).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera target file already exists once the capture intent has started; it is named
		// partner number @ name .jpg under ConfigManager.vPath.
		File photo = new File(ConfigManager.vPath, "P0001@林大同.jpg");
		assertTrue(photo.exists());
		// The file gets content before RESULT_OK is delivered, as a camera app would leave it.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(calendar).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("顧客照片記錄成功!!", Ui.latestToast().trim());

		// With the photo deleted, the later byte check shows that the gallery path writes the file
		// itself from the picked stream.
		photo.delete();
		pick(card, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 從檔案選取
		Intent gallery = shadowOf(calendar).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// registerInputStream makes the content resolver return these four bytes for the picked
		// URI.
		shadowOf(calendar.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { 4, 5, 6, 7 }));
		shadowOf(calendar).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("照片選取成功!!", Ui.latestToast().trim());
		assertArrayEquals(new byte[] { 4, 5, 6, 7 }, Files.readAllBytes(photo.toPath()));

		// 再開這一天，卡片上的照片點開即見 (附「移除」)
		card(calendar, 5, "林大同").findViewById(R.id.ContactImageView).performClick();
		// Reopening the day rebuilds the card with the saved photo; tapping the photo opens a
		// dialog whose negative button is the remove action.
		assertEquals("移除", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void phoneSmsAndAddressOpenTheDiallerTheSmsAppAndTheMap() throws Exception {
		PartnerCalendar calendar = PartnerCalendarTest.open();
		View card = card(calendar, 5, "林大同");
		card.findViewById(R.id.cContactTelNO2TextView).performClick();
		Intent dial = shadowOf(calendar).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dashes in the stored second phone are dropped from the dial URI.
		assertEquals("tel:0223456789", dial.getDataString());

		// Only the first phone offers an SMS icon on this card.
		assertEquals(View.GONE, card.findViewById(R.id.SMSImage02).getVisibility());
		card.findViewById(R.id.SMSImage01).performClick();
		// The started activity carries the SENDTO intent in EXTRA_INTENT, so that inner intent is
		// the one checked.
		Intent sms = shadowOf(calendar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The mobile number is sent in international form: its leading 0 becomes +886.
		assertEquals("smsto:+886911222333", sms.getDataString());

		card.findViewById(R.id.cContactAddrTextView).performClick();
		ShowMapOnMIS map = Ui.next(calendar, ShowMapOnMIS.class);
		assertEquals("林大同", map.getTitle().toString());
		// The map screen is titled with the partner's name and starts a geo query for the
		// URI-encoded address.
		assertEquals("geo:0,0?q=" + Uri.encode("台北市中正區重慶南路一段100號"), shadowOf(map).getNextStartedActivity().getDataString());
	}
}
