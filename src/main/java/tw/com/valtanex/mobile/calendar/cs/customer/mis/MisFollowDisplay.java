/*
 * Shows the follow-up contact records for one customer lead in a list and lets the user void a
 * record. onCreate takes the lead fields from the launching Intent and the user's identity and
 * password from shared preferences. Every onResume then runs MISFollowJobTask with "Query", and
 * initListView turns the returned result set into list rows. Tapping a row asks for confirmation
 * and runs the same task with "Cancel", the lead number and the row's sequence number. While each
 * web service call runs the task shows a blocking spinner, and it ends with a toast of the
 * service's status text.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class MisFollowDisplay extends ListActivity{
	/********************************************************/
	private static String TAG = MisFollowDisplay.class.getSimpleName();
	private ProgressDialog myProgressDialog; // 執行動作時的轉軸
	/**
	 * Name of the shared preferences file that loadValues reads the signed-in user's data from.
	 */
	private String PREF = "RESTORE";
	private String cWorkCtg = ""; // 作業類別
	// 取回資料後暫存於下列變數
	private String cEmpIdn = ""; // 人員代號
	private String cEmpName = ""; // 人員姓名
	private String cCorpIdn = ""; // 公司別
	private String cCorpName = ""; // 公司名稱
	private String cDeptIdn = ""; // 部門別
	private String cDeptName = ""; // 部門名稱
	private String cJobIdn = ""; // 職務別
	private String cEmpCellPhone = ""; // 人員手機號碼
	private String cPassword = ""; // 密碼
	// mis主檔
	private String cSNo = ""; // 客源編號
	private String cModelSaleMgtIdn = ""; // 車型
	private String cBuyerStatus = ""; // 狀態
	private String cCompareBrandIdn = ""; // 比較品牌
	private String cCompareCarModel = ""; // 比較車型
	// 跟進檔(需開放編輯者)
	private String nSeq = ""; // 序號
	private String dApproachDate = ""; // 接觸日期
	/**
	 * Set to the tapped row position before the void confirmation is shown.
	 */
	private int selectIndex = -1; // 選取的位置(-1為未選取)
	/**
	 * Row maps built by initListView; item clicks read the tapped row back from here by position,
	 * so it must stay in step with the adapter's data.
	 */
	private ArrayList<HashMap<String, Object>> listItems = null;
	// 配接器
	private SimpleAdapter listItemAdapter;
	// 選單項目
	private static final int MENU_misFollowAdd = Menu.FIRST;
	private static final int MENU_misFollowReflash = Menu.FIRST + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_follow_display);
		// 取得傳入資料
		Intent intent = this.getIntent();
		// getExtras() must not be null: the activity expects to be started with these five lead
		// values, which are kept only to be forwarded to MisFollowAdd and, for cSNo, to the query.
		Bundle bundle = intent.getExtras();
		cSNo = bundle.getString("cSNo");
		cBuyerStatus = bundle.getString("cBuyerStatus");
		cModelSaleMgtIdn = bundle.getString("cModelSaleMgtIdn");
		cCompareBrandIdn = bundle.getString("cCompareBrandIdn");
		cCompareCarModel = bundle.getString("cCompareCarModel");
		// 取得存放sharedPreferences資料
		loadValues();
	}

	/**
	 * 取得存放sharedPreferences資料
	 */
	public void loadValues() {
		// 取得preference指定存放的xml檔案
		SharedPreferences settings = getSharedPreferences(PREF, 0);
		// Mode 0 above is private mode; any key never stored comes back as an empty string, so a
		// missing login leaves cEmpIdn and cPassword empty when the web service is called.
		cEmpIdn = settings.getString("cEmpIdn", ""); // 人員代號
		cEmpName = settings.getString("cEmpName", ""); // 人員姓名
		cCorpIdn = settings.getString("cCorpIdn", ""); // 公司別
		cCorpName = settings.getString("cCorpName", ""); // 公司名稱
		cDeptIdn = settings.getString("cDeptIdn", ""); // 部門別
		cDeptName = settings.getString("cDeptName", ""); // 部門名稱
		cJobIdn = settings.getString("cJobIdn", ""); // 職務別
		cEmpCellPhone = settings.getString("cEmpCellPhone", ""); // 人員手機號碼
		cPassword = settings.getString("cPassword", ""); // 密碼
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying here rather than in onCreate reloads the list every time the screen comes back
		// to the front, for example after a record was added in MisFollowAdd.
		getData();
	}

	/**
	 * 取得資料
	 */
	private void getData() {
		// The field only records the category; the task takes its category from the first execute
		// argument.
		cWorkCtg = "Query";
		new MISFollowJobTask().execute(cWorkCtg, cSNo);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 關閉仍在顯示的進度，避免視窗洩漏
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_mis_follow_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.action_Add:
			// Forwards the same five lead fields received in onCreate; the new record appears here
			// because onResume queries again when this screen returns.
			Intent intentMisFollowAdd = new Intent(this, MisFollowAdd.class);
			Bundle bundle = new Bundle();
			bundle.putString("cSNo", cSNo);
			bundle.putString("cModelSaleMgtIdn", cModelSaleMgtIdn);
			bundle.putString("cBuyerStatus", cBuyerStatus);
			bundle.putString("cCompareBrandIdn", cCompareBrandIdn);
			bundle.putString("cCompareCarModel", cCompareCarModel);
			intentMisFollowAdd.putExtras(bundle);
			startActivity(intentMisFollowAdd);
			break;
		case MENU_misFollowReflash:
			getData();
			break;
		}
		// Returns true for every item, so the event counts as handled even for ids not matched
		// above.
		return true;
	}

	/**
	 * 測試是否有網路
	 */
	private boolean hasInternet() {
		boolean result;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// No active network gives a null info; the result is true only if the network is both
		// connected and available.
		if (info == null || !info.isConnected()) {
			result = false;
		} else {
			if (!info.isAvailable()) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 開啟訊息對話窗
	 */
	public void openOptionsDialog(String OpenString) {
		// The OK button has an empty listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.Slogan)
				.setIcon(R.drawable.icon).setMessage(OpenString)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
							}
						}).show();
	}

	/**
	 * 處理回傳資料
	 */
	private void initListView(String[][] dataA) {
		// A null array, which the task returns after an exception thrown while isOK is still true,
		// leaves whatever list is already showing unchanged.
		if (dataA == null) {
			// 查無資料
		} else {
			ListView myListView = getListView();
			// 生成動態數組，並且轉化資料
			listItems = new ArrayList<HashMap<String, Object>>();
			// Column j of each row in dataA is stored under Columns[j], so this order must match
			// the order of the service's result-set columns.
			String[] Columns = new String[] { 
					"nSeq", // 序號
					"cSNo", // 客源編號
					"cBuyerStatus", // 購買意願
					"dApproachDate", // 接觸日期
					"cApproachType", // 蒞店別
					"dFollowUpDate", // 下次追蹤日
					"cIsTestDrive", // 是否試駕
					"cTestDriveModel", // 試乘車型
					"cRemark", // 備註
					"cFailReasonIdn", // 不購原因
					"cToOrderSNo" // 流水號
			};
			for (int i = 0; i < dataA.length; i++) {
				// 每個資料集裡面的資料
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int j = 0; j < Columns.length; j++) {			
					// Only the first ten columns are copied: for an eleven-column row, indices 0
					// to 9 go into the map and cToOrderSNo is left out, so each row of dataA needs
					// at least ten values.
					if (j == Columns.length -1) {
						continue; // 最後的流水號不放入
					} else {
						map.put(Columns[j], dataA[i][j]);
					}
				}
				listItems.add(map);
			}
			// 生成配接器的item和動態數組對應的元素
			listItemAdapter = new SimpleAdapter(this,
					listItems, // 資料來源
					R.layout.mis_follow_item, // ListView Layout
					// 動態數組與ListItem對應的子項目
					new String[] { 
							"nSeq", // 序號
							"cSNo", // 客源編號
							"cBuyerStatus", // 購買意願
							"dApproachDate", // 接觸日期
							"cApproachType", // 蒞店別
							"dFollowUpDate", // 下次追蹤日
							"cIsTestDrive", // 是否試駕
							"cTestDriveModel", // 試乘車型
							"cRemark", // 備註
							"cFailReasonIdn", // 不購原因
							"cToOrderSNo" // 流水號
						},
					// ListItem的XML檔案裡面的TextView ID
					new int[] { 
						R.id.nSeq, // 序號
						R.id.cSNo, // 客源編號
						R.id.cBuyerStatus, // 購買意願
						R.id.dApproachDate, // 接觸日期
						R.id.cApproachType, // 蒞店別
						R.id.dFollowUpDate, // 下次追蹤日
						R.id.cIsTestDrive, // 是否試駕
						R.id.cTestDriveModel, // 試乘車型
						R.id.cRemark, // 備註
						R.id.cFailReasonIdn, // 不購原因
						R.id.cToOrderSNo // 流水號
					});
			// 添加并且顯示
			myListView.setAdapter(listItemAdapter);
			// 添加ListSelect選擇動作
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// 檢查網路
					if (!hasInternet()) {
						// Without a connection the void confirmation is never shown and nothing is
						// sent.
						openOptionsDialog("目前網路尚未啟用或是無法連線");
						return;
					} else {
						// 取得選取的位置
						selectIndex = position;
	
						// 取得選取的內容
						final HashMap<String, Object> map = listItems
								.get(position);
	
						// 詢問是否要作廢此筆跟進資料
						new AlertDialog.Builder(MisFollowDisplay.this)
								.setMessage("是否要作廢此筆跟進資料")
								.setIcon(R.drawable.icon)
								.setTitle(R.string.Slogan)
								.setPositiveButton(
										R.string.OK,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// The lead and sequence numbers come from the tapped
												// row, not from the activity fields, and are trimmed
												// before the empty checks; only when both are
												// non-empty is Cancel sent with them.
												String cSNo = ((String) map.get("cSNo")).trim();
												String nSeq = ((String) map.get("nSeq")).trim();
												// 檢查是否有客源編號
												if (cSNo.trim().length() == 0) {
													openOptionsDialog("無客源編號,請先使用載入畫面!!!");
													return; 
												} else if (nSeq.trim().length() == 0) {
													openOptionsDialog("客源跟進<接觸紀錄>尚未點選!!!");
													return; 
												}
												// 執行Cancel
												new MISFollowJobTask().execute("Cancel", cSNo, nSeq);
											}
										})
								.setNegativeButton(
										R.string.Cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();
					} 
				}
			});
			listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 進行connect的非同步處理動作
	 * 
	 */
	private class MISFollowJobTask extends
			AsyncTask<String, Void, String[][]> {
		/**
		 * Task state is per instance: isOK starts true and is cleared only once a reply parses
		 * without an OK key, so a call that throws before that point still reaches initListView,
		 * with null.
		 */
		private boolean isOK = true;
		private String cStatusDesc = "";
		private String ResultString = "";
		/**
		 * Shadows the activity's cWorkCtg; doInBackground sets it from its first argument.
		 */
		private String cWorkCtg = "Query";

		@Override
		protected String[][] doInBackground(String... submitString) {
			// 傳入參數:[0]作業別, [1]:cSNo 客源編號, [2]:nSeq 序號
			try {
				// 連接wsdl指定的網頁位置
				WSConnect myWSConnect = new WSConnect("ws.dealer.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
				// 定義執行功能
				cWorkCtg = submitString[0].trim();
				// A category other than Query or Cancel sets no function but still sends the
				// common values below.
				if (cWorkCtg.equals("Query")) {
					myWSConnect.setFunction("IT.dat:WSMISFollow:Query");
					myWSConnect.setValue("cSNo", submitString[1]);
				} else if (cWorkCtg.trim().equals("Cancel")) {
					myWSConnect.setFunction("IT.dat:WSMISFollow:Cancel");
					myWSConnect.setValue("cSNo", submitString[1]);
					myWSConnect.setValue("nSeq", submitString[2]);
				}

				// 作業參數
				myWSConnect.setValue("cCorpIdn", cCorpIdn);
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				// 銷售部門與人員給予與自己相同的值
				myWSConnect.setValue("cSaleDeptIdn", cDeptIdn);
				myWSConnect.setValue("cSaleEmpIdn", cEmpIdn);

				// 執行
				ResultString = myWSConnect.action("");

				// 處理回傳資料
				JSONObject jSONObject = new JSONObject(ResultString);
				// The reply is a JSON object holding either an OK or an ERROR message; with OK the
				// same reply string is also parsed into rows by getResultSet, otherwise an empty
				// array is returned and onPostExecute skips the list.
				isOK = jSONObject.has("OK");
				if (isOK) {
					cStatusDesc = jSONObject.getString("OK");
					return myWSConnect.getResultSet(ResultString);
				} else {
					cStatusDesc = jSONObject.getString("ERROR");
					return new String[0][0];
				}
			} catch (JSONException myJSONException) {
				// A reply that is not valid JSON, or that has neither key, ends here with the
				// system error text as prefix; both catches fall through to return null.
				cStatusDesc = getString(R.string.SystemError) + ":" + myJSONException;
			} catch (Exception myException) {
				myException.printStackTrace();
				Log.d(TAG, "Exception:" + myException.toString());
				cStatusDesc = myException.toString();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// 顯示進度
			myProgressDialog = new ProgressDialog(MisFollowDisplay.this);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setMessage("作業執行中...");
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		/**
		 * Runs on the UI thread; it returns early without touching views or showing the toast if
		 * the activity is finishing or, from API 17 where isDestroyed exists, already destroyed.
		 */
		@Override
		protected void onPostExecute(String[][] dataA) {
			// 畫面已結束則不再處理；關閉進度
			if (isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed()))
				return;
			// After the spinner closes, the list is rebuilt only when the reply had OK, for both
			// Query and Cancel, from whatever result set that reply carried; the toast shows the
			// status text in every case.
			if (myProgressDialog.isShowing())
				myProgressDialog.dismiss();

			// 若OK再回傳資料
			if (isOK) {
				// 處理回傳資料
				initListView(dataA);
			}

			// 顯示回傳訊息
			new ApplicationTools(MisFollowDisplay.this).showToast(cStatusDesc);
		}
	}
}
