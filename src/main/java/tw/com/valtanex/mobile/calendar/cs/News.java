package tw.com.valtanex.mobile.calendar.cs;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;

/* 主選單：ConfigManager.mMemu 與各項的子項目 mItem */
public class News extends ListActivity {
	private static String TAG = "News";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 由登入畫面帶入，或由 Splash、通知開啟時取用登入資料
		SharedPreferences settings = getSharedPreferences(ConfigManager.PREF, 0);
		String cEmpName = getIntent().hasExtra("cEmpName") ? getIntent().getStringExtra("cEmpName") : settings.getString("cEmpName", "");
		String cDeptName = getIntent().hasExtra("cDeptName") ? getIntent().getStringExtra("cDeptName") : settings.getString("cDeptName", "");
		setTitle(getString(R.string.Slogan) + " " + cDeptName + " " + cEmpName);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ConfigManager.mMemu));
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		if (ConfigManager.mItem[position].length == 0) {
			open(ConfigManager.mMemu[position]);
			return;
		}
		new AlertDialog.Builder(this)
			.setTitle(ConfigManager.mMemu[position])
			.setItems(ConfigManager.mItem[position], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					open(ConfigManager.mItem[position][which]);
				}
			}).show();
	}

	// 開啟主選單或子項目對應的畫面
	private void open(String cItem) {
		Intent intent = null;
		switch (cItem) {
		// issue 4: push messages, inbox, reminders, settings
		// issue 5: MIS prospects
		case "潛在客作業": intent = new Intent(this, tw.com.valtanex.mobile.calendar.cs.customer.mis.MisCalendar.class); break;
		// issue 6: orders, system allocation, recall
		// issue 7: partners
		// issue 8: NCM customer care
		// issue 9: booking slots, stock, accessories, TL project
		// issue 10: pocket tools
		// issue 11: password, salary, showroom
		}
		if (intent == null)
			new ApplicationTools(this).showToast(getString(R.string.NoScreen));
		else
			startActivity(intent);
	}
}
