/*
 * Shows the salary lookup result for the values that SalaryQuery put into its intent. onCreate
 * copies the extras into fields, reads the font-size preference and calls getData, which starts
 * SalaryQueryTask when a network is available. The task shows a blocking progress dialog and sends
 * the fields to the web service through WSConnect on a background thread. It stores the column
 * names and rows in Column and Result, and onPostExecute then draws them as a table and toasts the
 * status text. Those two arrays are the state passed from the background thread to the UI thread.
 */
package tw.com.valtanex.mobile.calendar.gh;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.util.Format;
import tw.com.valtanex.mobile.webservice.WSConnect;
import tw.com.valtanex.mobile.widget.TableBorderTextView;

public class SalaryResult extends Activity {

	private SharedPreferences SharedPreferencesSettings;
	/**
	 * Menu item ids built from Menu.FIRST, shared by onCreateOptionsMenu and
	 * onOptionsItemSelected.
	 */
	private static final int MENU_ReturnToMainMenu = Menu.FIRST;
	private static final int MENU_Return = Menu.FIRST+1;
	private TableLayout table;
	/**
	 * Header names and rows are set only by a successful query; otherwise they stay null and no
	 * table is drawn.
	 */
	private String[] Column;
	private String[][] Result;
	private String cEmpIdn="";
	private String cPassword="";
	private String cIdn="";
	private String dDOB="";
	private String nSalaryYM="";
	private String cSalaryTypeIdn="";
	/**
	 * Default company code, replaced by the cCorpIdn extra in onCreate.
	 */
	private String cCorpIdnForSalary="NY";

	//For Log information
	private static String TAG = "SalaryResult";
	private ProgressDialog progressDialog;
	
	/**
	 * Text size for every table cell, overwritten from preferences in onCreate.
	 */
	private int FontSize=16;

	@Override  
	public void onCreate(Bundle savedInstanceState) {  

		super.onCreate(savedInstanceState); 

		setContentView(R.layout.salaryresult);

		ActionBar actionBar = getActionBar();
        if (Build.VERSION.SDK_INT>=14) {
        	actionBar.setDisplayShowHomeEnabled(true);
        	actionBar.setDisplayShowTitleEnabled(false);
        	actionBar.setDisplayHomeAsUpEnabled(true);
		}
		table = (TableLayout)findViewById(R.id.table);
		// Expects the extras bundle written by SalaryQuery.onClick, read with the same keys.
		Bundle bundle = this.getIntent().getExtras();
		cEmpIdn = bundle.getString("cEmpIdn");
		cPassword = bundle.getString("cPassword");
		cIdn = bundle.getString("cIdn");
		dDOB= bundle.getString("dDOB");
		nSalaryYM = bundle.getString("nSalaryYM");
		cSalaryTypeIdn=bundle.getString("cSalaryTypeIdn");
		cCorpIdnForSalary=bundle.getString("cCorpIdn");

		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string, so it is parsed, and "16" is used when it is
		// absent.
		FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "16"));
		// The query starts from onCreate, so it runs again whenever the activity is recreated.
		getData();
	}          


	@Override
	protected void onDestroy() {
		// The progress window goes with the screen, so it does not leak when the screen is rotated
		// or closed while the query runs.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	private void getData(){
		// Without a network only a toast appears and the table stays empty.
		if(hasInternet()==true){
			//開始查詢薪餉
			new SalaryQueryTask().execute();
		}else{
			ApplicationTools myApplicationTools = new ApplicationTools(this);
			myApplicationTools.showToast(getResources().getString(R.string.InternetError));
		}
	}

	//製作回首頁及返回查詢選單
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds the two items in order 0 and 1.
		menu.add(0, MENU_ReturnToMainMenu, 0, R.string.ReturnToMainMenu);
		menu.add(0, MENU_Return, 1, R.string.Return);
		return true;
	}

	//設定返回查詢選單動作	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_ReturnToMainMenu:	//回主選單
			// CLEAR_TOP closes the query screen above News as well, so back does not return here.
			startActivity(new Intent(this, News.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			// finish also ends this screen after News is brought forward.
			finish();
			break;
		case MENU_Return:	//回薪餉查詢
			Intent intent02 = new Intent(this, SalaryQuery.class);
			// Hands RESULT_OK back to the SalaryQuery that started this screen for a result, then
			// closes.
			setResult(Activity.RESULT_OK, intent02);
			finish();
			break;
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}


	//檢查網路狀態
	private boolean hasInternet(){
		// Becomes true only when an active network exists, is connected and is available.
		boolean cStatus=false;
		//Get connectivity status

		ConnectivityManager connManager
		= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		//Get active network
		NetworkInfo info = connManager.getActiveNetworkInfo();

		//Check network connected or not
		if(info !=null && info.isConnected()){
			//Check network activity on
			if(info.isAvailable()){
				//Internet connected status
				cStatus = true;
			}
		}
		//return status
		return cStatus;
	}

	/**
	 * Runs the query off the UI thread; isOK and cStatusDesc carry the outcome to onPostExecute.
	 */
	private class SalaryQueryTask extends AsyncTask<Void, Void, Void> {

		boolean isOK=true;
		String cStatusDesc = "";

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The credentials go both to the connection and again as request values.
				WSConnect myWSConnect = new WSConnect ("wan.company.example",ConfigManager.WebServicePort,cEmpIdn,cPassword);

				myWSConnect.setFunction("IT.dat:WSSalaryQuery:Query");
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				myWSConnect.setValue("cPassword", cPassword);
				myWSConnect.setValue("cID", cIdn);
				myWSConnect.setValue("dDOB",dDOB);
				myWSConnect.setValue("nSalaryYM",nSalaryYM);
				myWSConnect.setValue("cSalaryTypeIdn",cSalaryTypeIdn);
				myWSConnect.setValue("cCorpIdnForSalary",cCorpIdnForSalary);
				String ResultString = myWSConnect.action("SalaryQuery");

				//將驗證狀態轉成JSON物件
				JSONObject result = new JSONObject(ResultString);

				// Success is marked only by an "OK" key, whose value becomes the status message.
				isOK = result.has("OK");

				if (isOK) {
					cStatusDesc=result.getString("OK");
					Result = myWSConnect.getResultSet(ResultString);
					Column = myWSConnect.getColumns(ResultString);
				}else {
					// If neither key exists, getString throws JSONException, which is caught below
					// and replaced by the system-error string.
					cStatusDesc=result.getString("ERROR");
				}

			} catch(JSONException myJSONException) {
				// JSON failures show the system-error text; any other exception shows its own text
				// instead.
				cStatusDesc = getString(R.string.SystemError);
				Log.e(TAG, myJSONException.toString());
			}
			catch (Exception e) {
				e.printStackTrace();
				cStatusDesc = e.toString();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SalaryResult.this);
			progressDialog.setTitle(R.string.Slogan);
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.setMessage("作業執行中...請稍候...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			//顯示查詢資訊
			setMainTableLayoutWithColumnName(table,Column,Result);
			ApplicationTools myApplicationTools = new ApplicationTools(SalaryResult.this);
			myApplicationTools.showToast(cStatusDesc);
		}
	}

	/**
	 * Shows the message in a dialog whose OK button only closes it.
	 */
	public void openOptionsDialog(String message){
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.Slogan)
		.setMessage(message)
		.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
			}
		}).show();
	}

	/**
	 * Appends one yellow header row built from Column, then one row per entry of Result, to
	 * mainTable; earlier rows are kept.
	 */
	public void setMainTableLayoutWithColumnName(TableLayout mainTable, String [] Column,String [][] Result) {
		if((Column!=null)&&(Result!=null)) {
			TableRow myTableRow = new TableRow(this);
		    myTableRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
		      LayoutParams.FILL_PARENT));
			//顯示欄位標題
			for (int i = 0; i < Column.length; i++) {
				TextView cTextView = new TextView(this);
				// Header cell ids are the column indexes, counting from 0.
				cTextView.setId(i);
				cTextView.setText(Column[i].trim());
				cTextView.setTextColor(Color.BLACK);
				cTextView.setGravity(Gravity.CENTER);
				cTextView.setTextSize(FontSize);
				cTextView.setPadding(5, 3, 5, 3);
				cTextView.setBackgroundColor(Color.YELLOW);
				// add table row
				myTableRow.addView(cTextView, LayoutParams.WRAP_CONTENT);
			}
			//加入欄位標題到Layout
			mainTable.addView(myTableRow, LayoutParams.WRAP_CONTENT);

			//顯示內容
			for (int r = 0; r < Result.length; r++) {
				//建立欄位
				myTableRow = new TableRow(this);
				myTableRow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				// Each row draws as many cells as it holds, so a row may differ in length from the
				// header.
				for (int c = 0; c < Result[r].length; c++) {
					TableBorderTextView cFontTextView = new TableBorderTextView(this);
					// The fourth cell (index 3) is right-aligned and passed through Format.format
					// with the pattern "999,999"; every other cell is trimmed text aligned left.
					if (Result[r][c].trim().length()==0) {
						if (c==3) {
							cFontTextView.setGravity(Gravity.RIGHT);
							cFontTextView.setText(Format.format(Result[r][c].trim(),"999,999"));
						}else{
							cFontTextView.setGravity(Gravity.LEFT);
							cFontTextView.setText(Result[r][c].trim());
						}
					}else{
						if (c==3) {
							cFontTextView.setGravity(Gravity.RIGHT);
							cFontTextView.setText(Format.format(Result[r][c].trim(),"999,999"));
						}else{
							cFontTextView.setGravity(Gravity.LEFT);
							cFontTextView.setText(Result[r][c].trim());
						}
					}
					cFontTextView.setTextColor(Color.BLACK);
					cFontTextView.setTextSize(FontSize);
					cFontTextView.setPadding(5, 3, 5, 3);
					cFontTextView.setBackgroundColor(Color.TRANSPARENT);
					// add table row
					myTableRow.addView(cFontTextView, LayoutParams.WRAP_CONTENT);
				}
				mainTable.addView(myTableRow, LayoutParams.WRAP_CONTENT);
			}
		}

	}

}
