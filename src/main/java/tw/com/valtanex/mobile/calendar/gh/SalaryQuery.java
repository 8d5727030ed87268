/*
 * Collects the inputs for a salary lookup and hands them to SalaryResult. onCreate fills the
 * employee code and name from saved preferences and sets the salary year-month to today's. It also
 * loads the salary-type and company spinners. onClick checks the fields in a fixed order and, when
 * a network is up, puts every value into an Intent bundle and starts SalaryResult for a result.
 * Spinner positions are turned into codes through parallel arrays, so each array's order must
 * match the labels shown.
 */
package tw.com.valtanex.mobile.calendar.gh;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.util.Check;
import tw.com.valtanex.mobile.util.Datetime;

public class SalaryQuery extends Activity implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult when SalaryResult is opened.
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * Name of the SharedPreferences file from which loadValues reads the stored employee code and
	 * name.
	 */
	private String PREF = "RESTORE";
	private String cEmpIdn="";//參加使用者的員工代號
	private String cEmpName="";//參加使用者的員工名稱
	private EditText cEmpIdnET;//參加使用者的員工代號
	private EditText cEmpNameET;//參加使用者的員工名稱
	private EditText cPasswordET;//密碼
	private EditText cIdnET;//身分證字號
	private EditText dDOBET;//出生日期
	private EditText nSalaryYMET;//薪資年月
	private Button SalaryQueryBtn;//查詢薪餉按鈕
	private Spinner cSalaryTypeIdnSpinner;//餉別
	private Spinner SpinnerCorpIdn;//公司別
	//公司別陣列
	private String [] cCorpIdnArray = {"NY","INSU"};

	/**
	 * Used by both spinners: it is first built for salary types and then replaced by the company
	 * adapter, and each spinner keeps the adapter it was given.
	 */
	private ArrayAdapter<String> adapter;

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.salaryquery);
        ActionBar actionBar = getActionBar();
        // The action bar changes are applied only on API 14 and above.
        if (Build.VERSION.SDK_INT>=14) {
        	actionBar.setDisplayShowHomeEnabled(true);
        	actionBar.setDisplayShowTitleEnabled(false);
        	actionBar.setDisplayHomeAsUpEnabled(true);
		}
        //元件宣告
        SalaryQueryBtn = (Button) findViewById(R.id.SalaryQueryBtn);
        cEmpIdnET = (EditText)findViewById(R.id.cEmpIdn);
        cEmpNameET = (EditText)findViewById(R.id.cEmpName);
        cPasswordET = (EditText)findViewById(R.id.cOldPassword);
        cIdnET = (EditText)findViewById(R.id.cIdn);
        dDOBET = (EditText)findViewById(R.id.dDOB);
        nSalaryYMET = (EditText)findViewById(R.id.nSalaryYM);
        //顯示員工代號及名稱
        loadValues();
        cEmpIdnET.setText(cEmpIdn);
        cEmpNameET.setText(cEmpName);
        // The default year-month joins the year and month taken from today's date in "yymmdd"
        // form; onClick later checks it by appending a day.
        nSalaryYMET.setText(Datetime.getYear(Datetime.getToday("yymmdd")) + Datetime.getMonth(Datetime.getToday("yymmdd")));
        cSalaryTypeIdnSpinner = (Spinner)findViewById(R.id.cSalaryTypeIdn);
        SpinnerCorpIdn = (Spinner)findViewById(R.id.SpinnerCorpIdn);
		// Salary-type labels come from ConfigManager.mSalaryItemName, and onClick maps the chosen
		// position into ConfigManager.mSalaryItemIdn, so both arrays must share order and length.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ConfigManager.mSalaryItemName);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		//加入餉別列表內容
		cSalaryTypeIdnSpinner.setAdapter(adapter);
		cSalaryTypeIdnSpinner.setSelection(0);
		//加入公司別列表內容
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String []{"東興(誠)","保代"});
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		//加入公司別列表內容
		SpinnerCorpIdn.setAdapter(adapter);
		// Company label positions map one-to-one onto cCorpIdnArray in onClick, so position 0
		// sends the first code of that array.
		SpinnerCorpIdn.setSelection(0);
        //查詢事件
        SalaryQueryBtn.setOnClickListener(this);
    }
     
    //讀取預設選項
	public void loadValues() {
		// Missing keys give empty strings, so on a first run the employee fields show blank.
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		cEmpIdn = settings.getString("cEmpIdn","");
		cEmpName = settings.getString("cEmpName","");
	}

	@Override
	public void onClick(View v) {
		// Only the query button is handled, and any other view falls through without action.
		switch (v.getId()) {
		case R.id.SalaryQueryBtn:
			// The checks run in order and stop at the first failure, so at most one field shows an
			// error per tap; the employee name is not checked.
			if (cEmpIdnET.getText().toString().length() == 0) {
				cEmpIdnET.setError("員工代碼不得空白!!");
				return;
			}
			if (cPasswordET.getText().toString().length() == 0) {
				cPasswordET.setError("密碼不得空白!!");
				return;
			}
			if (cIdnET.getText().toString().length() == 0) {
				cIdnET.setError("身份證號不得空白!!");
				return;
			}
			// The birth date must pass Check.isRocDay exactly as entered.
			if (!Check.isRocDay(dDOBET.getText().toString())) {
				dDOBET.setError("出生日期格式錯誤[YYMMDD]!!");
				return;
			}
			// The year-month is checked as a full date by appending day "01": for example "10305"
			// is tested as "1030501".
			if (!Check.isRocDay(nSalaryYMET.getText().toString()+"01")) {
				nSalaryYMET.setError("薪資年月必須為民國年格式!!");
				return;
			}
			// With no network only a toast is shown and nothing is started.
			if (hasInternet()) {
				Intent intent = new Intent(this, SalaryResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("cEmpIdn", cEmpIdnET.getText().toString());
				bundle.putString("cPassword", cPasswordET.getText().toString());
				bundle.putString("cIdn", cIdnET.getText().toString());
				bundle.putString("dDOB", dDOBET.getText().toString());
				bundle.putString("nSalaryYM", nSalaryYMET.getText().toString());
				// The selected positions become codes through the parallel arrays, not the labels
				// shown on screen.
				bundle.putString("cSalaryTypeIdn", ConfigManager.mSalaryItemIdn[cSalaryTypeIdnSpinner.getSelectedItemPosition()]);
				bundle.putString("cCorpIdn", cCorpIdnArray[SpinnerCorpIdn.getSelectedItemPosition()]);
				intent.putExtras(bundle);
				// SalaryResult reads these same keys back from its intent extras.
				startActivityForResult(intent, REQUEST_CODE);
			} else {
				ApplicationTools myApplicationTools = new ApplicationTools(this);
				myApplicationTools.showToast(getResources().getString(R.string.InternetError));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}
	//檢查網路狀態
	private boolean hasInternet(){
		// Becomes true only when an active network exists, is connected and is available; a null
		// active network leaves it false.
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

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up/home closes this screen, and true is returned for every item.
			finish();
			break;
		}
		return true;
	}
}
