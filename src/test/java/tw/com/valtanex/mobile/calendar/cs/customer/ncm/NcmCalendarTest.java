/*
 * Robolectric tests drive the NcmCalendar screen end to end: each test logs in, opens the screen
 * from the main menu, downloads the current month, then works on the day cells, cards, care form,
 * booking dialog, SMS templates or upload menu. The static helpers build on each other and are
 * reused by NcmSearchResultTest: cell finds a day view by an id made from YM and the day, card
 * long-clicks that cell and scans the card list for a name, form picks the card's spinner entry
 * and finds the dialog through shown, and confirm presses its positive button. ShadowToast is
 * reset before each action whose outcome is read from the latest toast, so an older toast is never
 * taken for the new one. StandIn.restart() runs once before the class, and tests that stop it
 * restart it in a finally block.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.ncm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.customer.partner.PartnerAdd;
import tw.com.valtanex.mobile.calendar.cs.customer.partner.PartnerCalendarTest;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.calendar.cs.gcm.PushTest;
import tw.com.valtanex.mobile.calendar.cs.service.ReminderTest;
import tw.com.valtanex.mobile.calendar.cs.sms.ModifySMS;
import tw.com.valtanex.mobile.map.ShowMapOnMIS;

@RunWith(RobolectricTestRunner.class)
public class NcmCalendarTest {
	/**
	 * Current year and month as six digits, e.g. "202506" for June 2025; it is both the entry
	 * picked in the download month list and the prefix of every day cell's view id.
	 */
	static final String YM = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM"));

	@BeforeClass
	public static void standIn() throws Exception {
		// Runs once, before any test in this class.
		StandIn.restart();
	}

	/** 以 12345 登入，由主選單 NCM作業 → 每日關懷 開啟 */
	static NcmCalendar open() throws Exception {
		News news = Ui.login("12345", "pass123");
		// Position 1 of the main list opens a choice dialog whose item 0 leads to NcmCalendar;
		// NcmOnlineSearchTest takes item 2 of the same dialog.
		shadowOf(news.getListView()).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return Ui.next(news, NcmCalendar.class);
	}

	/** 選單「NCM 資料下載」，選本月 */
	static void download(NcmCalendar screen) throws Exception {
		// Cleared first so the wait below can only end on a toast raised by this download.
		ShadowToast.reset();
		// Menu.FIRST is the download entry; other tests use Menu.FIRST + 1 for upload, + 2 for SMS
		// templates and + 3 for offline search.
		shadowOf(screen).clickMenuItem(Menu.FIRST);
		ShadowAlertDialog months = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The month is found by its text rather than by a fixed position, so the helper keeps
		// working whatever months the list offers.
		months.clickOnItem(Arrays.asList(months.getItems()).indexOf(YM));
		Ui.until(() -> Ui.latestToast() != null);
	}

	static View cell(NcmCalendar screen, int day) {
		// Day cells use the number YYYYMMDD as their view id: for YM "202506" and day 5,
		// "20250605" parses to 20250605, which fits in an int.
		return screen.findViewById(Integer.parseInt(YM + String.format("%02d", day)));
	}

	/** 長按日期，取顯示的卡片中有 name 的一張 */
	static View card(NcmCalendar screen, int day, String name) {
		// Long-clicking a day replaces the month table with that day's cards, which are then read
		// from the scroll view's content layout.
		cell(screen, day).performLongClick();
		return card(screen.findViewById(R.id.myScrollViewContentLinearLayout), name);
	}

	/**
	 * Matching on name plus a newline requires the name to end a line, so a shorter name that is
	 * only a prefix of another does not match; the first matching card wins.
	 */
	static View card(ViewGroup cards, String name) {
		for (int i = 0; i < cards.getChildCount(); i++)
			if (Ui.texts(cards.getChildAt(i)).contains(name + "\n"))
				return cards.getChildAt(i);
		throw new AssertionError("no card of " + name);
	}

	/** 卡片的作業選單 (1 關懷作業、2 維修紀錄、3 位置) */
	static void pick(View card, int position) {
		((Spinner) card.findViewById(R.id.MenuItemTextView)).setSelection(position);
		// The idle step lets the spinner's selection listener run before the caller looks for what
		// it opened.
		Ui.idleFor(1);
	}

	/** 開啟卡片的關懷表單 */
	static AlertDialog form(View card) {
		pick(card, 1);
		// The care form is recognised by its remark field, since other dialogs may be showing at
		// the same time.
		return shown(R.id.cContactRemarkEditText);
	}

	/** 最後開啟、含 id 這個欄位的對話框 */
	static AlertDialog shown(int id) {
		java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog backwards, so a form reopened after a cancelled one
		// is the one returned.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).findViewById(id) != null)
				return (AlertDialog) dialogs.get(i);
		throw new AssertionError("no dialog shown with that field");
	}

	static void confirm(AlertDialog form) {
		// Reset so the toast read after the press belongs to this confirmation.
		ShadowToast.reset();
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idleFor(1);
	}

	static void type(Dialog form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** 滑到上個月，再點月份標題回到本月 */
	static void lastMonthAndBack(NcmCalendar screen) {
		// Day 12 exists in every month, so this cell is always there to swipe from before the
		// month title brings the view back to YM.
		PartnerCalendarTest.swipe(cell(screen, 12), 300);
		shadowOf(screen).getOptionsMenu().findItem(R.id.actionBarItem).getActionView().findViewById(R.id.ThisYYMMActionTextView).performClick();
	}

	/** 按卡片上顯示的簡訊圖示，取交給簡訊程式的意圖 */
	static Intent sms(Activity screen, View card) {
		View icon = card.findViewById(R.id.SMSImage01);
		// Checking visibility first makes a hidden icon fail here instead of being clicked anyway.
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		// The SMS intent is read from EXTRA_INTENT inside the started activity's intent, not from
		// that intent itself.
		return shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void aDownloadedMonthShowsItsCountsADaysCardsAndTheList() throws Exception {
		NcmCalendar screen = open();
		download(screen);
		// The download reports nine records for YM, the same total the list mode shows below.
		assertEquals(YM + " NCM 資料共 9 筆", Ui.latestToast().trim());
		// Each cell reads as the day, then one line per item label with its count; day 5 has two
		// items of the same label.
		assertEquals("5\n保 (2)\n", Ui.texts(cell(screen, 5)));
		// 已聯絡完成的定聯不計；續保追蹤另計於跟進日
		assertEquals("12\n新 (1)\n生 (1)\n", Ui.texts(cell(screen, 12)));
		assertEquals("26\n續 (1)\n", Ui.texts(cell(screen, 26)));

		cell(screen, 5).performLongClick();
		ViewGroup cards = screen.findViewById(R.id.myScrollViewContentLinearLayout);
		// The month table is hidden while the cards are shown.
		assertEquals(View.GONE, screen.findViewById(R.id.MainTable).getVisibility());
		assertEquals(YM.substring(0, 4) + "/" + YM.substring(4) + "/05\n", Ui.texts(screen.findViewById(R.id.myCardsTitleLinearLayout)));
		assertEquals(2, cards.getChildCount());
		assertTrue(Ui.texts(card(cards, "張淑芬")).contains("ANB-1002\nMD1.8\n"));

		// Position 1 of the action bar mode spinner switches from one day's cards to the list of
		// all dated items.
		Spinner mode = shadowOf(screen).getOptionsMenu().findItem(R.id.actionBarItem).getActionView().findViewById(R.id.ActionSpinner);
		mode.setSelection(1);
		Ui.idleFor(1);
		assertEquals("列表模式\n", Ui.texts(screen.findViewById(R.id.myCardsTitleLinearLayout)));
		// 6 個關懷日期，各接其卡片，共 9 張
		assertEquals(15, cards.getChildCount());
		// The last contact time is shown as yyyy/MM/dd HH:mm.
		assertTrue(Ui.texts(card(cards, "蔡依婷")).contains("上次聯絡：" + YM.substring(0, 4) + "/" + YM.substring(4) + "/03 10:15\n"));
	}

	@Test
	public void aCareResultIsSavedPassedToThePartnerFormAndUploaded() throws Exception {
		NcmCalendar screen = open();
		download(screen);
		// Navigating away and back first checks that cards built after the month view is rebuilt
		// still accept a saved result.
		lastMonthAndBack(screen);
		View card = card(screen, 22, "劉志偉");
		AlertDialog form = form(card);
		// This customer's form shows the car loan section.
		assertEquals(View.VISIBLE, form.findViewById(R.id.CarLoanLayout).getVisibility());
		type(form, R.id.cContactRemarkEditText, "已約下週回廠保養");
		((CheckBox) form.findViewById(R.id.NcmPartnerCheckBox)).setChecked(true);
		confirm(form);
		assertEquals("NCM 跟進作業完成", Ui.latestToast().trim());
		assertTrue(!form.isShowing());
		// The status image marks the card as done right after saving.
		assertEquals(View.VISIBLE, card.findViewById(R.id.StatusImage).getVisibility());
		PartnerAdd partner = Ui.next(screen, PartnerAdd.class);
		assertEquals("劉志偉", ((EditText) partner.findViewById(R.id.cPartnerNameEditText)).getText().toString());
		assertEquals("0921-456789", ((EditText) partner.findViewById(R.id.cContactTelNo1EditText)).getText().toString());

		ShadowToast.reset();
		shadowOf(screen).clickMenuItem(Menu.FIRST + 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Only the record saved above is pending, so the upload prompt counts 1.
		assertEquals("是否將1筆NCM資料上傳至伺服器?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> Ui.latestToast() != null);
		// The upload toast names the record by plate and owner.
		assertEquals("KLM-7788 劉志偉 上傳完成", Ui.latestToast().trim());

		// 換一支手機：清空本機資料後重新下載，結果由伺服器帶回
		screen.deleteDatabase("CALENDAR");
		download(screen);
		card = card(screen, 22, "劉志偉");
		assertTrue(Ui.texts(card).contains("上次聯絡："));
		assertEquals(View.VISIBLE, card.findViewById(R.id.StatusImage).getVisibility());
		assertEquals("已約下週回廠保養", ((EditText) form(card).findViewById(R.id.cContactRemarkEditText)).getText().toString());
	}

	@Test
	public void theCareFormRefusesWhatItsChecksRefuse() throws Exception {
		NcmCalendar screen = open();
		download(screen);
		AlertDialog form = form(card(screen, 5, "林志明"));
		confirm(form);
		assertEquals("聯絡結果說明不得空白", Ui.latestToast().trim());

		type(form, R.id.cContactRemarkEditText, "電話已更換");
		((Spinner) form.findViewById(R.id.SpinnerVoidDataFlag)).setSelection(0);
		Ui.idleFor(1);
		assertEquals("0911-222333", ((EditText) form.findViewById(R.id.cModifyContactTelNo1)).getText().toString());
		confirm(form);
		// Confirming with the prefilled values unchanged is refused as no change.
		assertEquals("顧客資料無變更", Ui.latestToast().trim());
		type(form, R.id.cModifyContactTelNo1, "0911222444");
		confirm(form);
		// The same number typed without the dash is refused as a bad phone format, and the form
		// stays open for correction.
		assertTrue(Ui.latestToast(), Ui.latestToast().startsWith("電話(一)不符合公司訂定的電話格式"));
		assertTrue(form.isShowing());
		form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		form = form(card(screen, 25, "許家豪"));
		type(form, R.id.cContactRemarkEditText, "已拜訪");
		confirm(form);
		// The day 25 customer's item needs the visit option chosen before it can be saved.
		assertEquals("NCM項目為\"專案\"時 \n在執行完成後\n選取\"面訪\"選項", Ui.latestToast().trim());
		form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		form = form(card(screen, 18, "周文彬"));
		type(form, R.id.cContactRemarkEditText, "已改投保他家");
		((Spinner) form.findViewById(R.id.SpinnerRenewalInsuFlag)).setSelection(1);
		Ui.idleFor(1);
		((CheckBox) form.findViewById(R.id._3rdInsuFlagCheckBox)).setChecked(true);
		confirm(form);
		assertEquals("續保結果為\"外保\"時 \n1.請取消勾選強制險\n2.車體險請選擇 \"無\"", Ui.latestToast().trim());
		assertTrue(form.isShowing());
		// A refused save leaves the card without its status image, so nothing was stored.
		assertEquals(View.GONE, card(screen, 18, "周文彬").findViewById(R.id.StatusImage).getVisibility());
	}

	@Test
	public void aLandlineWithNoNumberBeforeItsExtensionIsRefused() throws Exception {
		NcmCalendar screen = open();
		download(screen);
		AlertDialog form = form(card(screen, 5, "林志明"));
		type(form, R.id.cContactRemarkEditText, "電話已更換");
		((Spinner) form.findViewById(R.id.SpinnerVoidDataFlag)).setSelection(0);
		Ui.idleFor(1);
		// An area code followed at once by the extension mark, with no number between, must fail
		// the phone check.
		type(form, R.id.cModifyContactTelNo1, "02-#123");
		confirm(form);
		assertTrue(Ui.latestToast(), Ui.latestToast().startsWith("電話(一)不符合公司訂定的電話格式"));
		assertTrue(form.isShowing());
	}

	@Test
	public void aPhoneDatabaseTwoVersionsBehindIsUpgradedAndTakesTheDownload() throws Exception {
		// 第 7 版的資料庫：沒有第 8、9 版加上的欄位
		MyDB old = new MyDB(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = old.getWritableDatabase();
		for (String column : new String[] { "cMarriage", "cFamilySize", "cEducation", "cOccupationCategory", "cJobTitle", "cAnnualIncome", "cCarLoanResultCtg", "cCarLoanRejecIdn" })
			db.execSQL("ALTER TABLE NCMCustomer DROP COLUMN " + column);
		db.setVersion(7);
		// Closing lets the next open run the version check afresh.
		old.close();

		NcmCalendar screen = open();
		download(screen);
		// A row found on day 5 shows that the download could still insert into the upgraded table.
		assertTrue(Ui.texts(card(screen, 5, "林志明")).contains("0911-222333"));
	}

	@Test
	public void aSyncedUpdateLeavesTheSameCarsRowOfAnotherMonth() throws Exception {
		String last = YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy/MM")) + "/10";
		String now = YM.substring(0, 4) + "/" + YM.substring(4) + "/10";
		ReminderTest.ncm("G4FC101", last, "12345", "定保", "", "");
		ReminderTest.ncm("G4FC101", now, "12345", "定聯", "", "");
		ReminderTest.ncm("G4FC101", now, "12345", "定聯", now + " 10:00:00", "Y");
		// Ordered by nYM, so rows[0] is last month and rows[1] is this month.
		String[][] rows = new MyDB(RuntimeEnvironment.getApplication()).getData("NCMCustomer", new String[] { "nYM", "cNcmItemCtg", "cContactResultCtg" },
				"cEngNo = ?", new String[] { "G4FC101" }, null, null, "nYM", null);
		// Two rows, not three: the second sync for this month updated that month's row instead of
		// adding one.
		assertEquals(2, rows.length);
		// Last month's row keeps its item and an empty result; e.g. "2025/05/10" becomes
		// "20250510" and then "202505" after substring(0, 6).
		assertEquals(Arrays.asList(last.replace("/", "").substring(0, 6), "定保", ""), Arrays.asList(rows[0]));
		assertEquals(Arrays.asList(YM, "定聯", "Y"), Arrays.asList(rows[1]));
	}

	@Test
	public void aCardShowsTheServiceHistoryTheMapAndDialsItsPhone() throws Exception {
		NcmCalendar screen = open();
		download(screen);
		View card = card(screen, 5, "林志明");
		pick(card, 2);
		// The service history loads in the background, so the wait is for a showing AlertDialog.
		Ui.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		String history = Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// History entries are numbered from 01 with the newest first; entry 04 is the oldest
		// checked.
		assertTrue(history, history.contains("01\n2025/02/10 內湖服務廠 30,000公里定期保養 35,120 km \n02\n2024/08/05"));
		assertTrue(history, history.contains("04\n2023/08/11 內湖服務廠 10,000公里定期保養 10,230 km \n"));

		// Position 3 opens ShowMapOnMIS with the customer's address and contact name as extras.
		pick(card, 3);
		Intent map = Ui.startedScreen(screen);
		assertEquals(ShowMapOnMIS.class.getName(), map.getComponent().getClassName());
		assertEquals("台北市內湖區瑞光路100號", map.getStringExtra("cAddress"));
		assertEquals("林志明", map.getStringExtra("cContactName"));

		card.findViewById(R.id.cContactTelNO2TextView).performClick();
		Intent dial = Ui.startedScreen(screen);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Tapping the second phone dials it with the dash removed.
		assertEquals("tel:0227991234", dial.getDataString());
	}

	static String saveTemplate(ModifySMS sms, String body) {
		((EditText) sms.findViewById(R.id.CustMessage)).setText(body);
		sms.findViewById(R.id.ModifyBtn).performClick();
		// Returns the message of the alert shown after saving, which carries both refusals and
		// success.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theSmsTemplatesAreKeptPerCategoryAndACardsSmsUsesIt() throws Exception {
		NcmCalendar screen = open();
		download(screen);
		shadowOf(screen).clickMenuItem(Menu.FIRST + 2);
		ModifySMS sms = Ui.next(screen, ModifySMS.class);
		((RadioButton) sms.findViewById(R.id.SMSCtg02)).setChecked(true);
		EditText body = sms.findViewById(R.id.CustMessage);
		assertTrue(body.getText().toString().startsWith("親愛的車主 <車主姓名>你好,你的<車型>新車領牌"));
		assertEquals("客制化訊息內容不得空白!!", saveTemplate(sms, " "));
		// Seventy-one copies of one character exceed the 70-character limit.
		assertEquals("客制化訊息內容長度不得超過70碼!!", saveTemplate(sms, new String(new char[71]).replace('\0', '字')));
		String mine = "<車主姓名>您好，<車型>已於<領牌日期>領牌，保養或用車問題請洽<營業員><營業員電話>";
		assertEquals("新車 客制化訊息內容修改成功!!", saveTemplate(sms, mine));
		// The saved template has 45 characters, leaving 25 of the 70.
		assertEquals("剩25碼", ((TextView) sms.findViewById(R.id.CustMessageLength)).getText().toString());

		// Reopening starts on another category's template; switching back to SMSCtg02 shows the
		// saved text, so templates are kept per category.
		shadowOf(screen).clickMenuItem(Menu.FIRST + 2);
		sms = Ui.next(screen, ModifySMS.class);
		assertTrue(((EditText) sms.findViewById(R.id.CustMessage)).getText().toString().startsWith("親愛的車主 <車主姓名>你好,<生日>是你的生日"));
		((RadioButton) sms.findViewById(R.id.SMSCtg02)).setChecked(true);
		assertEquals(mine, ((EditText) sms.findViewById(R.id.CustMessage)).getText().toString());

		Intent send = sms(screen, card(screen, 12, "黃建國"));
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		// The stored number 0933-111222 loses its leading 0 and gains +886.
		assertEquals("smsto:+886933-111222", send.getDataString());
		// Owner name, car model with plate and plate date replace their placeholders; the
		// salesperson placeholders end up as values still inside angle brackets.
		assertEquals("黃建國您好，FS1.6 [BCD-2345]已於2025/06/20領牌，保養或用車問題請洽<王小明><0912345678>", send.getStringExtra("sms_body"));
		// 只有一支手機的車主也能傳簡訊
		assertEquals("smsto:+886922-333111", sms(screen, card(screen, 5, "張淑芬")).getDataString());
	}

	static String centres(AlertDialog booking) {
		Spinner sf = booking.findViewById(R.id.SpinnerSfName);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sf.getCount(); i++)
			sb.append(sf.getItemAtPosition(i)).append(' ');
		// Item texts joined by single spaces; an empty spinner gives an empty string.
		return sb.toString().trim();
	}

	@Test
	public void aCardDueForServiceIsBookedIntoACentreAtADateAndTime() throws Exception {
		NcmCalendar screen = open();
		download(screen);
		lastMonthAndBack(screen);
		View card = card(screen, 5, "林志明");
		// No booking mark before any booking is made.
		assertEquals(View.GONE, card.findViewById(R.id.BookingStatusImage).getVisibility());
		// 服務中斷取不到服務廠時，按預約只提示服務廠空白
		StandIn.stop();
		try {
			card.findViewById(R.id.nNextServiceMileageTextView).performClick();
			AlertDialog offline = shown(R.id.SpinnerSfName);
			// With StandIn stopped, the centre list cannot load and a not-found alert is shown.
			Ui.until(() -> "查無資料!!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			type(offline, R.id.dBookingDateEditText, "2030/1/20");
			ShadowToast.reset();
			offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Even with a date filled in, the empty centre is what is reported.
			assertEquals("服務廠 不得空白!!", Ui.latestToast().trim());
			offline.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} finally {
			StandIn.restart();
		}
		// 預約送出時服務中斷：卡片不標示已預約
		card.findViewById(R.id.nNextServiceMileageTextView).performClick();
		AlertDialog failing = shown(R.id.SpinnerSfName);
		Ui.until(() -> centres(failing).equals("內湖服務廠 士林服務廠"));
		type(failing, R.id.dBookingDateEditText, "2030/1/20");
		// Stopped only after the centres have loaded, so just the booking submission meets the
		// outage.
		StandIn.stop();
		try {
			ShadowToast.reset();
			failing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Ui.until(() -> Ui.latestToast() != null);
			// The failed submission must leave the card unmarked.
			assertEquals(View.GONE, card.findViewById(R.id.BookingStatusImage).getVisibility());
		} finally {
			StandIn.restart();
		}

		card.findViewById(R.id.nNextServiceMileageTextView).performClick();
		AlertDialog booking = shown(R.id.SpinnerSfName);
		Ui.until(() -> centres(booking).equals("內湖服務廠 士林服務廠"));
		((Spinner) booking.findViewById(R.id.SpinnerCarCtg)).setSelection(1);
		Ui.idleFor(1);
		// Car category position 1 lists a different set of centres; position 0 restores the first
		// set before centre 1 is chosen.
		assertEquals("南港商用車服務廠", centres(booking));
		((Spinner) booking.findViewById(R.id.SpinnerCarCtg)).setSelection(0);
		Ui.idleFor(1);
		((Spinner) booking.findViewById(R.id.SpinnerSfName)).setSelection(1);

		ShadowToast.reset();
		booking.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This dialog starts with an empty date, which is refused while the dialog stays open.
		assertEquals("預約日期 不得空白!!", Ui.latestToast().trim());
		assertTrue(booking.isShowing());

		booking.findViewById(R.id.dBookingDateBtn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		YearMonth month = YearMonth.now();
		// DatePickerDialog months are zero-based, hence getMonthValue() - 1.
		picker.updateDate(month.getYear(), month.getMonthValue() - 1, 20);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Ui.idleFor(1);
		// The date field shows the month without padding, e.g. "2025/6/20", while the toast below
		// pads it to "2025/06/20".
		assertEquals(month.getYear() + "/" + month.getMonthValue() + "/20", ((EditText) booking.findViewById(R.id.dBookingDateEditText)).getText().toString());
		((Spinner) booking.findViewById(R.id.SpinnerBookingTime)).setSelection(1);
		ShadowToast.reset();
		booking.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.until(() -> Ui.latestToast() != null);
		assertEquals("預約完成：" + YM.substring(0, 4) + "/" + YM.substring(4) + "/20 09:00 士林服務廠", Ui.latestToast().trim());
		assertEquals(View.VISIBLE, card.findViewById(R.id.BookingStatusImage).getVisibility());
		// A card rebuilt by a fresh long-click keeps the booking mark, so it is stored beyond the
		// view.
		assertEquals(View.VISIBLE, card(screen, 5, "林志明").findViewById(R.id.BookingStatusImage).getVisibility());
	}

	@Test
	public void aSyncNcmPushFillsThePhoneWithThatMonth() throws Exception {
		// Saved login details under RESTORE let the push handler act for employee 12345 without a
		// login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0).edit()
				.putString("cEmpIdn", "12345").putString("cPassword", "pass123").putString("cDeptIdn", "B100").commit();
		MyDB db = new MyDB(RuntimeEnvironment.getApplication());
		// Confirms the month is empty first, so the nine rows can only come from the push.
		assertEquals(0, db.getData("NCMCustomer", new String[] { "cEngNo" }, "nYM = ? AND cNcmEmpIdn = ?", new String[] { YM, "12345" }, null, null, null, null).length);
		// The push text ends with the month and the employee id, separated by a comma.
		PushTest.deliver("SYNC_NCM", "1::NCM 資料同步::" + YM + ",12345");
		Ui.until(() -> db.getData("NCMCustomer", new String[] { "cEngNo" }, "nYM = ? AND cNcmEmpIdn = ?", new String[] { YM, "12345" }, null, null, null, null).length == 9);

		// News is built directly, without logging in, to show that the pushed rows appear on the
		// calendar.
		News news = Robolectric.buildActivity(News.class).setup().get();
		shadowOf(news.getListView()).performItemClick(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		NcmCalendar screen = Ui.next(news, NcmCalendar.class);
		assertEquals("5\n保 (2)\n", Ui.texts(cell(screen, 5)));
	}
}
