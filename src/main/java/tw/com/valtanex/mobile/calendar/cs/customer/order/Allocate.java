/*
 * Shows a tabular report for a value picked in a spinner. Each time the screen resumes,
 * getModelSaleMgtParamTask fetches the list of spinner values from the web service. The query menu
 * action runs AllocateQueryTask, which sends the selected value and the corporation id, then
 * stores the returned columns and rows in the Column and Result fields. Its onPostExecute renders
 * them on the UI thread: L1Table gets the first column and ContentTable gets the rest. Login
 * values read in onCreate authenticate both web service calls.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.order;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class Allocate extends Activity {
	private static String TAG = "Allocate";
	/**
	 * Default preferences, read here only for FontSize.
	 */
	private SharedPreferences SharedPreferencesSettings;
	private ApplicationTools myApplicationTools = new ApplicationTools(this);
	private String PREF = "RESTORE";// 設定檔名稱
	private String cEmpIdn = "";
	private String cPassword = "";
	private String cCorpIdn = "";
	private String cDeptFuncIdn = "";
	private String cJobLevel = "";
	/**
	 * Text size in sp used for every report cell; replaced from preferences in onCreate.
	 */
	private int FontSize=16;
	private static final int MENU_ReturnToMainMenu = Menu.FIRST;
	// 報表 Array
	private String[][] Result;
	/**
	 * Column and Result are written by AllocateQueryTask on its background thread and read in its
	 * onPostExecute; a query that throws before assigning them leaves the earlier values, which
	 * are then drawn again.
	 */
	private String[] Column;
	private int[] columnWidth;
	private int[] indexOfQueryCtg = { 1, 2, 3, 4, 5 };
	// 新建畫面物件宣告
	private TableLayout ContentTable;// 主要資料顯示
	/**
	 * Holds only the first column, a header cell plus one cell per result row, while ContentTable
	 * holds every other column.
	 */
	private TableLayout L1Table;// 列名稱顯示
	private Spinner ModelSaleMgtIdnSpinner;
	/**
	 * Created anew in each query's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog progressDialog;// 進度條視窗
	private TimerTask timerTask;
	private Timer timer;
	private ArrayAdapter<String> adapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allocate);
		// Show the Up button in the action bar.
		if (Build.VERSION.SDK_INT >= 14) {
			// Show the Up button in the action bar.
			ActionBar actionBar = this.getActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// 取得上個畫面所設定的Session
		SharedPreferences settings = getSharedPreferences(PREF, 0);
		// Each value is an empty string when its key is absent; cEmpIdn and cPassword go to every
		// WSConnect, and cCorpIdn is sent with each query.
		cEmpIdn = settings.getString("cEmpIdn", "");
		cPassword = settings.getString("cPassword", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cDeptFuncIdn = settings.getString("cDeptFuncIdn", "");
		cJobLevel = settings.getString("cJobLevel", "");
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored as a string, so a non-numeric value makes parseInt throw NumberFormatException
		// here; the default must stay a numeric string.
		FontSize=Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "16"));
		// 獲取元件資源
		findView();
	}

	private void findView() {
		ContentTable = (TableLayout) findViewById(R.id.ContentTable);
		L1Table = (TableLayout) findViewById(R.id.L1Table);
		ModelSaleMgtIdnSpinner = (Spinner) findViewById(R.id.ModelSaleMgtIdnSpinner);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including a return from another screen, so the spinner adapter is
		// replaced and its selection reset to the first item each time.
		new getModelSaleMgtParamTask().execute();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionquerymenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// 查詢
		case R.id.action_query:
			// The query runs only when hasInternet reports a usable connection; otherwise a dialog
			// explains that the network is needed.
			if (hasInternet()) {
				new AllocateQueryTask().execute();
			} else {
				openOptionsDialog("此查詢功能需要使用網路!!");
			}
			break;
		}
		// Returns true for every item, including ones that match neither case.
		return true;
	}

	// 檢查網路是否有開
	private boolean hasInternet() {
		boolean blnStatus = false;
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// A network counts as usable only when it exists, is connected and is available.
		if (info == null || !info.isConnected()) {
			blnStatus = false; // 網路斷線
		} else {
			if (!info.isAvailable()) {
				blnStatus = false; // 網路異常
			} else {
				blnStatus = true; // 網路正常
			}
		}
		return blnStatus;
	}

	public void openOptionsDialog(String Msg) {
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.Slogan).setMessage(Msg)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					// The handler does nothing, so the OK button only closes the dialog.
					public void onClick(DialogInterface dialoginterface, int i) {

					}
				}).show();
	}

	// 顯示資訊到TableLayout
	public void setMainTableLayoutWithColumnName(String[] Column, String[][] Result) {
		// With null input or no columns nothing is redrawn and the old tables stay; with columns
		// but an empty Result only the header cells are drawn.
		if (Column == null || Result == null || Column.length == 0)
			return;
		// 報表作業
		columnWidth = new int[Column.length];
		L1Table.setVisibility(TableLayout.VISIBLE);
		L1Table.removeAllViews();
		ContentTable.setVisibility(TableLayout.VISIBLE);
		ContentTable.removeAllViews();
		// Runs once, with i = 0, to put the header Column[0] at the top of L1Table.
		for (int i = 0; i < 1; i++) {
			// DataaRow資料列
			TableRow DataaRow = new TableRow(this);
			DataaRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			TextView colName;
			colName = new TextView(this); // 建立新的Label，將其放入到表格中
			// Concatenating with "" turns the Spanned into a plain String, so HTML markup is
			// decoded and its styling dropped, e.g. "a&amp;b" shows as "a&b".
			colName.setText("" + Html.fromHtml(Column[i].trim()));
			// 表格中內文靠左對齊
			colName.setGravity(Gravity.LEFT);
			// 有框線
			colName.setBackgroundDrawable(getResources().getDrawable(R.drawable.base_line));
			colName.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
			colName.setPadding(5, 8, 5, 8);
			DataaRow.addView(colName, LayoutParams.WRAP_CONTENT);
			L1Table.addView(DataaRow, LayoutParams.WRAP_CONTENT);
		}
		// One bold cell per row from Result[i][0], added in the same order as the data rows of
		// ContentTable.
		for (int i = 0; i < Result.length; i++) {
			// DataaRow資料列
			TableRow DataaRow = new TableRow(this);
			DataaRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			TextView colName;
			colName = new TextView(this); // 建立新的Label，將其放入到表格中
			colName.setText("" + Html.fromHtml(Result[i][0].trim()));
			// 表格中內文靠左對齊
			colName.setGravity(Gravity.LEFT);
			colName.setTypeface(Typeface.DEFAULT_BOLD);
			// 有框線
			colName.setBackgroundDrawable(getResources().getDrawable(R.drawable.base_line));
			colName.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
			colName.setPadding(5, 8, 5, 8);
			DataaRow.addView(colName, LayoutParams.WRAP_CONTENT);
			L1Table.addView(DataaRow, LayoutParams.WRAP_CONTENT);
		}

		// 加入標題
		TableRow DataTitleaRow = new TableRow(this);
		DataTitleaRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Starts at 1 because column 0 is drawn in L1Table.
		for (int j = 1; j < Column.length; j++) {
			TextView colName;
			colName = new TextView(this); // 建立新的Label，將其放入到表格中
			colName.setText("" + Html.fromHtml(Column[j].trim()));
			// 數字靠右對齊，其餘靠左對齊
			if (j == 0) {
				colName.setGravity(Gravity.CENTER);
				colName.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				colName.setTypeface(Typeface.DEFAULT_BOLD);
				try {
					// Numeric test for alignment: strip % and commas, then parse; "12,345.6%"
					// becomes "12345.6", parses and is right-aligned, while "N/A" throws and is
					// left-aligned.
					Float.parseFloat(Column[j].trim().replace("%", "").replace(",", ""));
					colName.setGravity(Gravity.RIGHT);
				} catch (Exception e) {
					colName.setGravity(Gravity.LEFT);
				}
			}
			// 有框線
			colName.setBackgroundDrawable(getResources().getDrawable(R.drawable.base_line));
			colName.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
			// Left padding of 50 in ContentTable against 5 in L1Table.
			colName.setPadding(50, 8, 5, 8);
			DataTitleaRow.addView(colName, LayoutParams.WRAP_CONTENT);
		}
		ContentTable.addView(DataTitleaRow, LayoutParams.WRAP_CONTENT);
		// DataaRow資料列
		for (int i = 0; i < Result.length; i++) {
			TableRow DataaRow = new TableRow(this);
			DataaRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// The cell count comes from each row's own length, not from Column.length, so a longer
			// row gets cells with no header above them.
			for (int j = 1; j < Result[i].length; j++) {
				TextView colName;
				colName = new TextView(this); // 建立新的Label，將其放入到表格中
				colName.setText("" + Html.fromHtml(Result[i][j].trim()));
				// 數字靠右對齊，其餘靠左對齊
				try {
					Float.parseFloat(Result[i][j].trim().replace("%", "").replace(",", ""));
					colName.setGravity(Gravity.RIGHT);
				} catch (Exception e) {
					colName.setGravity(Gravity.LEFT);
				}
				// 有框線
				colName.setBackgroundDrawable(getResources().getDrawable(R.drawable.base_line));
				colName.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
				colName.setPadding(50, 8, 5, 8);
				DataaRow.addView(colName, LayoutParams.WRAP_CONTENT);
			}
			ContentTable.addView(DataaRow, LayoutParams.WRAP_CONTENT);
		}
	}

	// 報表查詢資料
	private class AllocateQueryTask extends AsyncTask <Void, Void, Void> {
		/**
		 * Set from whether the reply has an "OK" key.
		 */
		boolean isOK = true;// 動作狀態
		String cStatusDesc = "";// 動作狀態描述

		@Override
		protected Void doInBackground(Void... params) {
			try {
				WSConnect myWSConnect = new WSConnect("ws.corp.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
				myWSConnect.setFunction("IT.dat:WSAllocate:Query");
				// 執行param
				myWSConnect.setValue("cModelSaleMgtIdn", ModelSaleMgtIdnSpinner.getSelectedItem().toString());
				myWSConnect.setValue("cCorpIdn", cCorpIdn);
				String ResultString = myWSConnect.action("");
				JSONObject result = new JSONObject(ResultString);// 是否有錯誤
				isOK = result.has("OK");// 設定執行狀態
				// Rows and columns are assigned before the status is read, so they are still drawn
				// when the status lookup fails.
				Result = myWSConnect.getResultSet(ResultString);// 取得回傳資料
				Column = myWSConnect.getColumns(ResultString);// 取得回傳欄位
				// 取得動作訊息
				if (isOK) {
					cStatusDesc = result.getString("OK");
				} else {
					// A reply with neither an "OK" nor an "ERROR" key makes getString throw
					// JSONException, and the status becomes the SystemError text.
					cStatusDesc = result.getString("ERROR");
				}
			} catch (JSONException myJSONException) {
				cStatusDesc = getString(R.string.SystemError);
				Log.e(TAG, myJSONException.toString());
			} catch (Exception e) {
				e.printStackTrace();
				cStatusDesc = e.toString();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// progressDialog
			progressDialog = new ProgressDialog(Allocate.this);
			// 設定進度條樣式
			progressDialog.setTitle(R.string.Slogan);
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.setMessage("作業執行中...請稍候...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// 取消進度條
			progressDialog.dismiss();
			// Drawing happens after the dialog is dismissed, and the status toast is shown last,
			// whether the query succeeded or not.
			setMainTableLayoutWithColumnName(Column, Result);
			myApplicationTools.showToast(cStatusDesc);
		}
	}

	private class getModelSaleMgtParamTask extends AsyncTask<Void, Void, String> {
		boolean isOK = true;

		@Override
		protected String doInBackground(Void... params) {
			WSConnect myWSConnect = new WSConnect("ws.corp.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
			myWSConnect.setFunction("IT.dat:WSAllocate:ModelSaleMgtCQuery");
			String DATA = "";
			try {
				// On IOException DATA stays empty, and parsing it fails in onPostExecute.
				DATA = myWSConnect.action("");
				Log.i(TAG, DATA);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return DATA;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A JSONException here is shown and leaves the spinner with whatever adapter it
				// already had.
				JSONObject myJSONObject = new JSONObject(result);
				JSONArray ModelSaleJSONArray = myJSONObject.getJSONArray("cModelSaleMgtIdn");
				String[] ModelSaleArray = new String[ModelSaleJSONArray.length()];
				for (int i = 0; i < ModelSaleArray.length; i++)
					ModelSaleArray[i] = ModelSaleJSONArray.getString(i);
				// Natural String order, case-sensitive, so "B" sorts before "a".
				Arrays.sort(ModelSaleArray);
				ArrayAdapter<String> ModelSaleAdapter = new ArrayAdapter<String>(Allocate.this, android.R.layout.simple_spinner_item, ModelSaleArray);
				ModelSaleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				ModelSaleMgtIdnSpinner.setAdapter(ModelSaleAdapter);
				// After each reload the spinner shows the first entry in sorted order.
				ModelSaleMgtIdnSpinner.setSelection(0);

			} catch (JSONException e) {
				e.printStackTrace();
				myApplicationTools.showToast(getString(R.string.SystemError) + ":" + e);
			}
			super.onPostExecute(result);
		}

	}
}
