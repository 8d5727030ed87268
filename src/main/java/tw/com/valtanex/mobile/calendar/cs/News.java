/*
 * Shows the main menu as a plain list of the labels in ConfigManager.mMemu, titled with the
 * logged-in department and employee names. ConfigManager.mItem is read at the same index as mMemu,
 * so the two arrays must stay parallel. A tapped entry with no sub-entries is opened at once.
 * Otherwise a dialog lists its sub-entries, and the chosen label is opened. open() turns a label
 * into an Intent by exact string match, and shows a toast when no case matches.
 */
package tw.com.valtanex.mobile.calendar.cs;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import tw.com.valtanex.mobile.calendar.cs.booking.BookingQuota;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.customer.mis.MisCalendar;
import tw.com.valtanex.mobile.calendar.cs.customer.mis.MisRetrieve;
import tw.com.valtanex.mobile.calendar.cs.customer.mis.PreOrder;
import tw.com.valtanex.mobile.calendar.cs.customer.ncm.NcmCalendar;
import tw.com.valtanex.mobile.calendar.cs.customer.ncm.NcmOnlineSearch;
import tw.com.valtanex.mobile.calendar.cs.customer.order.Allocate;
import tw.com.valtanex.mobile.calendar.cs.customer.partner.PartnerCalendar;
import tw.com.valtanex.mobile.calendar.cs.gcm.GetAllMsg;
import tw.com.valtanex.mobile.calendar.cs.partsaccessory.AccessoryChoosev2;
import tw.com.valtanex.mobile.calendar.cs.project.NewTucsonProject;
import tw.com.valtanex.mobile.calendar.gh.SalaryQuery;
import tw.com.valtanex.mobile.freeway.FreewayInfor;
import tw.com.valtanex.mobile.tool.CompulsoryInsurance;
import tw.com.valtanex.mobile.tool.FuelUseTax;
import tw.com.valtanex.mobile.tool.GetGasPrice;
import tw.com.valtanex.mobile.tool.LoanCount;
import tw.com.valtanex.mobile.tool.PlateNoFee;
import tw.com.valtanex.mobile.user.ChgPwd;
import tw.com.valtanex.mobile.widget.ShowroomViewPager;

/* 主選單：ConfigManager.mMemu 與各項的子項目 mItem */
public class News extends ListActivity {
	private static String TAG = "News";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 由登入畫面帶入，或由 Splash、通知開啟時取用登入資料
		SharedPreferences settings = getSharedPreferences(ConfigManager.PREF, 0);
		// An extra passed in the intent wins over the value saved in preferences. If neither is
		// present, the name is the empty string.
		String cEmpName = getIntent().hasExtra("cEmpName") ? getIntent().getStringExtra("cEmpName") : settings.getString("cEmpName", "");
		String cDeptName = getIntent().hasExtra("cDeptName") ? getIntent().getStringExtra("cDeptName") : settings.getString("cDeptName", "");
		setTitle(getString(R.string.Slogan) + " " + cDeptName + " " + cEmpName);
		// The adapter shows mMemu directly, so a list position is also the index into mMemu and
		// mItem.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ConfigManager.mMemu));
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// mItem needs a row for every mMemu entry. An empty row means the entry is itself a screen
		// label and no dialog is shown.
		if (ConfigManager.mItem[position].length == 0) {
			open(ConfigManager.mMemu[position]);
			return;
		}
		// position is final so the dialog's listener can still use it after this method returns.
		new AlertDialog.Builder(this)
			.setTitle(ConfigManager.mMemu[position])
			.setItems(ConfigManager.mItem[position], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped row, so it picks from the same sub-array
					// the dialog listed.
					open(ConfigManager.mItem[position][which]);
				}
			}).show();
	}

	// 開啟主選單或子項目對應的畫面
	private void open(String cItem) {
		// It stays null when no case below matches the label.
		Intent intent = null;
		// A String switch compares with equals, so labels must match character for character.
		// Several of them use full-width letters.
		switch (cItem) {
		// MIS作業
		case "潛在客作業": intent = new Intent(this, MisCalendar.class); break;
		case "消Ａ客轉回": intent = new Intent(this, MisRetrieve.class); break;
		case "系統化配車": intent = new Intent(this, PreOrder.class); break;
		// NCM作業
		case "每日關懷": intent = new Intent(this, NcmCalendar.class); break;
		case "預約時段": intent = new Intent(this, BookingQuota.class); break;
		case "線上查詢": intent = new Intent(this, NcmOnlineSearch.class); break;
		case "經營顧問": intent = new Intent(this, PartnerCalendar.class); break;
		case "存車查詢": intent = new Intent(this, Allocate.class); break;
		// 隨身工具
		case "訊息讀取": intent = new Intent(this, GetAllMsg.class); break;
		case "貸款試算": intent = new Intent(this, LoanCount.class); break;
		case "新車領牌費用": intent = new Intent(this, PlateNoFee.class); break;
		case "強制險費率": intent = new Intent(this, CompulsoryInsurance.class); break;
		case "燃料費費額": intent = new Intent(this, FuelUseTax.class); break;
		case "油價資訊": intent = new Intent(this, GetGasPrice.class); break;
		case "即時路況": intent = new Intent(this, FreewayInfor.class); break;
		case "薪資查詢": intent = new Intent(this, SalaryQuery.class); break;
		case "密碼變更": intent = new Intent(this, ChgPwd.class); break;
		// 新車配件
		case "配件選取": intent = new Intent(this, AccessoryChoosev2.class); break;
		// This entry opens a web address with ACTION_VIEW instead of one of the app's own screens.
		case "示例官網": intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.SHIANYANGURL)); break;
		case "教育訓練": intent = new Intent(this, ShowroomViewPager.class); break;
		case "個人設定": intent = new Intent(this, SettingPreferenceActivity.class); break;
		case "ＴＬ專案": intent = new Intent(this, NewTucsonProject.class); break;
		}
		// An unknown label, such as a menu entry with no case here, gets the NoScreen toast
		// instead of a crash.
		if (intent == null)
			new ApplicationTools(this).showToast(getString(R.string.NoScreen));
		else
			startActivity(intent);
	}
}
