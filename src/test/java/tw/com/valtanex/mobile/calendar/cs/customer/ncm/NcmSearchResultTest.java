/*
 * Robolectric tests for NcmSearchResult, which searches the rows already downloaded to the phone.
 * The search helper acts as the system search would: it clicks menu entry Menu.FIRST + 3, resolves
 * an ACTION_SEARCH intent inside the app's package, checks that it reaches the activity named by
 * the calendar's default_searchable meta-data, and builds NcmSearchResult with that intent. Every
 * test first opens and downloads through NcmCalendarTest helpers, and reuses its card, form, type
 * and confirm helpers on the result's cards. Queries by plate, name, phone or YYYYMMDD date are
 * covered, as are saving a care result from a result card and a renewal follow-up date that is not
 * stored.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.ncm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.valtanex.mobile.calendar.cs.customer.ncm.NcmCalendarTest.YM;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;

@RunWith(RobolectricTestRunner.class)
public class NcmSearchResultTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** 每日關懷的選單「離線查詢」：系統搜尋把輸入的字交給 NcmCalendar 指定的搜尋畫面 */
	static NcmSearchResult search(NcmCalendar screen, String query) throws Exception {
		shadowOf(screen).clickMenuItem(Menu.FIRST + 3);
		PackageManager pm = screen.getPackageManager();
		// GET_META_DATA is needed for metaData to be filled in.
		ActivityInfo calendar = pm.getActivityInfo(screen.getComponentName(), PackageManager.GET_META_DATA);
		Intent intent = new Intent(Intent.ACTION_SEARCH).setPackage(screen.getPackageName()).putExtra(SearchManager.QUERY, query);
		ResolveInfo searchable = pm.resolveActivity(intent, 0);
		// The package name is prepended, so the meta-data value is expected to be a class name
		// relative to the package.
		assertEquals(screen.getPackageName() + calendar.metaData.getString("android.app.default_searchable"), searchable.activityInfo.name);
		// Reset so the not-found toast checked later comes from this search.
		ShadowToast.reset();
		return Robolectric.buildActivity(NcmSearchResult.class, intent.setClassName(screen, searchable.activityInfo.name)).setup().get();
	}

	static ViewGroup cards(NcmSearchResult result) {
		return result.findViewById(R.id.myScrollViewContentLinearLayout);
	}

	@Test
	public void thePhonesRowsAreFoundByPlateNamePhoneOrDate() throws Exception {
		NcmCalendar screen = NcmCalendarTest.open();
		NcmCalendarTest.download(screen);
		NcmSearchResult result = search(screen, "anb-1001");
		assertEquals("查詢結果\n", Ui.texts(result.findViewById(R.id.myCardsTitleLinearLayout)));
		// Plate ANB-1001 has two items, hence two cards.
		assertEquals(2, cards(result).getChildCount());
		assertTrue(Ui.texts(cards(result)).contains("保養\n"));
		assertTrue(Ui.texts(cards(result)).contains("林志明\n0911-222333\n"));

		NcmSearchResult one = search(screen, "張淑芬");
		assertTrue(Ui.texts(cards(one)).contains("ANB-1002\n"));
		assertEquals("smsto:+886922-333111", NcmCalendarTest.sms(one, NcmCalendarTest.card(cards(one), "張淑芬")).getDataString());
		// A phone number typed without its dash still finds the owner.
		assertTrue(Ui.texts(cards(search(screen, "0933111222"))).contains("黃建國\n"));
		// 日期：一個日期標題，其下三張卡片
		ViewGroup day = cards(search(screen, YM + "12"));
		// One date header and the day's three cards make four children.
		assertEquals(4, day.getChildCount());
		assertEquals(YM.substring(0, 4) + "/" + YM.substring(4) + "/12\n", Ui.texts(day.getChildAt(0)));

		assertEquals(0, cards(search(screen, "XYZ-0000")).getChildCount());
		// No match gives an empty list and a toast naming the query.
		assertEquals("「XYZ-0000」查無資料!!", Ui.latestToast().trim());
	}

	@Test
	public void aResultsCareFormSavesAndARenamedItemIsNoLongerFound() throws Exception {
		NcmCalendar screen = NcmCalendarTest.open();
		NcmCalendarTest.download(screen);
		NcmSearchResult result = search(screen, "周文彬");
		View card = NcmCalendarTest.card(cards(result), "周文彬");
		AlertDialog form = NcmCalendarTest.form(card);
		NcmCalendarTest.type(form, R.id.cContactRemarkEditText, "車主將於月底續保");
		((CheckBox) form.findViewById(R.id._3rdInsuFlagCheckBox)).setChecked(true);
		// The follow-up date is typed as YYYYMMDD, e.g. "20250628", and is later shown as (06/28).
		NcmCalendarTest.type(form, R.id.dInsuFollowDateEditText, YM + "28");
		NcmCalendarTest.confirm(form);
		assertEquals("NCM 跟進作業完成", Ui.latestToast().trim());
		assertEquals(View.VISIBLE, card.findViewById(R.id.StatusImage).getVisibility());

		// 存檔後項目改為續保追蹤，這張卡片再開表單時已查無此項目
		NcmCalendarTest.pick(card, 1);
		// The card still points at the old item, so reopening its form finds nothing.
		assertEquals("查無資料!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		String found = Ui.texts(cards(search(screen, "周文彬")));
		// A new search shows the item as renewal tracking with its follow-up date and a last
		// contact line.
		assertTrue(found, found.contains("續保追蹤\n(" + YM.substring(4) + "/28)\n"));
		assertTrue(found, found.contains("上次聯絡："));
	}

	/** 續保項目聯絡不上：填了的跟進日期不存，兩處表單皆然 */
	@Test
	public void aRenewalNotReachedKeepsNoFollowUpDate() throws Exception {
		NcmCalendar screen = NcmCalendarTest.open();
		NcmCalendarTest.download(screen);
		View card = NcmCalendarTest.card(cards(search(screen, "周文彬")), "周文彬");
		// Saved from a result card, then the form is reopened to read the follow-up date.
		notReached(NcmCalendarTest.form(card));
		assertEquals("", followUp(NcmCalendarTest.form(card)));

		// The same customer's card on the calendar's day 18 must also show no date, before and
		// after saving there.
		card = NcmCalendarTest.card(screen, 18, "周文彬");
		assertEquals("", followUp(NcmCalendarTest.form(card)));
		notReached(NcmCalendarTest.form(card));
		assertEquals("", followUp(NcmCalendarTest.form(card)));
	}

	static void notReached(AlertDialog form) {
		NcmCalendarTest.type(form, R.id.cContactRemarkEditText, "電話無人接聽");
		((Spinner) form.findViewById(R.id.SpinnerContactResultCtg)).setSelection(1);
		((CheckBox) form.findViewById(R.id._3rdInsuFlagCheckBox)).setChecked(true);
		NcmCalendarTest.type(form, R.id.dInsuFollowDateEditText, YM + "28");
		NcmCalendarTest.confirm(form);
		assertEquals("NCM 跟進作業完成", Ui.latestToast().trim());
	}

	static String followUp(AlertDialog form) {
		String date = ((EditText) form.findViewById(R.id.dInsuFollowDateEditText)).getText().toString();
		// Cancelling after reading leaves no form open for the next form call.
		form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return date;
	}
}
