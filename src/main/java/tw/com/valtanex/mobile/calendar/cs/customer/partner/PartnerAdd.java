/*
 * Lets a logged-in employee add, update or cancel a partner record held by a remote web service,
 * using one form whose mode comes from the launching intent. onCreate reads the employee identity
 * from shared preferences and wires the views. Each onResume reads the intent extras and starts
 * PartnerControlListTask, which downloads the lookup lists into the static myPartnerControlList
 * and fills the spinners. When a serial number was passed, that task then starts a Query through
 * PartnerJobTask, whose rows initScreen copies into the form. Menu actions validate the form and
 * send it through PartnerJobTask, and the shared DATE_DIALOG_ID tells the date pickers which field
 * to write.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.partner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.util.Datetime;
import tw.com.valtanex.mobile.webservice.WSConnect;

/**
 * Implementing View.OnClickListener lets one onClick switch, keyed on view id, serve every button
 * and the engine-number icon registered in findView.
 */
public class PartnerAdd extends Activity implements View.OnClickListener {

	/**
	 * cSNoLinearLayout holds the serial-number row, which onCreateOptionsMenu hides in ADD mode
	 * and shows in UPDATE and CANCEL modes.
	 */
	private LinearLayout SpinnerEventLinearLayout, cSNoLinearLayout;
	private TextView cEmpIdnTextView, cEmpNameTextView, cDeptNameTextView;
	private EditText dDefineDateEditText, dFollowUpDateEditText,
			dDOBEditText, cSNoEditText, nQtyPotentialPushEditText,
			nQtyPotentialCloseEditText, PreCarInfoQueryEditText,
			PreCarInfoEditText, cPartnerNameEditText,
			cContactZipCodeEditText, cContactAddrEditText,
			cContactTelNo1EditText, cContactTelNo2EditText,
			cContactEmailEditText, cMemoEditText, dInsDateEditText;
	/**
	 * Tapping EngImageView starts the engine-number lookup for the plate typed into
	 * PreCarInfoQueryEditText.
	 */
	private ImageView EngImageView;
	private Button QueryBtn, ReflashBtn, InsertBtn, UpdateBtn, DeleteBtn,
			dDefineDateBtn, dFollowUpDateBtn, dDOBDateBtn;
	private Spinner SpinnerPartnerFlag, SpinnerSexCtg, SpinnerContactZipCode,
			SpinnerChgPurchaseBrandCtg, SpinnerChgPurchaseCarModel,
			SpinnerApproachType;
	/**
	 * Spinner positions read back from the saved instance state or the draft preferences,
	 * defaulting to -1 when a key is missing. restoreData is the only method that pushes them into
	 * the spinners, and only when a saved partner name is non-blank.
	 */
	private int SpinnerPartnerFlagIndex, SpinnerSexCtgIndex,
			SpinnerContactZipCodeIndex, SpinnerChgPurchaseBrandCtgIndex,
			SpinnerChgPurchaseCarModelIndex, SpinnerApproachTypeIndex;
	/**
	 * Plain string copies of the form fields, filled by onRestoreInstanceState or restoreData
	 * before any of them is written back into a view.
	 */
	private String dFollowUpDate, cPartnerName, cContactAddr, cContactTelNo1,
			cContactTelNo2, cContactEmail, cMemo, dInsDate, cContactZipCode,
			cPreCarInfo, nQtyPotentialPush, nQtyPotentialClose;
	/**
	 * One adapter field is reused for every spinner, so each new ArrayAdapter replaces the
	 * reference to the one before it, while each spinner keeps its own adapter.
	 */
	private ArrayAdapter<String> adapter;
	private Animation myAnimation;

	/**
	 * Today's date as returned by Datetime.getToday for the YYYYmmdd pattern, used only for the
	 * initial define-date text.
	 */
	private String cToday;
	/**
	 * mYear, mMonth and mDay start from now and are overwritten by every date pick. mMonth is
	 * zero-based as in Calendar, so updateDisplay adds 1 before showing it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * PREF names the preferences that hold the logged-in employee identity, which are only read
	 * here. PREF_TMP names the draft store that saveData writes and restoreData reads.
	 */
	private String PREF = "RESTORE";
	private String PREF_TMP = "PartnerAdd";

	/**
	 * Set to Query by onCreateOptionsMenu. PartnerJobTask declares its own cWorkCtg, which hides
	 * this one inside the task.
	 */
	private String cWorkCtg = "";
	/**
	 * cEmpIdn and cPassword are passed as credentials to every WSConnect built by the three tasks,
	 * and cEmpIdn is also sent as both employee fields of a maintenance call.
	 */
	private String cEmpIdn = "";
	private String cEmpName = "";
	private String cCorpIdn = "";
	private String cCorpName = "";
	private String cDeptIdn = "";
	private String cDeptName = "";
	private String cJobIdn = "";
	private String cEmpCellPhone = "";
	private String cPassword = "";
	/**
	 * Remembers the last address text that the zip spinner wrote into the address field, so later
	 * zip picks replace the address only while the user has not edited it.
	 */
	private String cPickupZipCodeName = "";

	/**
	 * Shared by PartnerJobTask and getEngineNoTask. Each onPreExecute stores a new dialog here and
	 * each onPostExecute dismisses whichever dialog the field holds at that moment.
	 */
	private ProgressDialog myProgressDialog = null;
	private static String TAG = "PartnerAdd";
	private String[][] Result;
	/**
	 * Form mode, either ADD, UPDATE or CANCEL. onResume replaces it with the intent's WorkCtg
	 * extra, and it controls which menu is inflated and which fields are locked.
	 */
	private String WorkCtg = "ADD";
	private String[] Column;
	/**
	 * Serial number from the intent. When it is non-blank, PartnerControlListTask follows the list
	 * download with a Query for that record.
	 */
	private String cSNo = "";
	/**
	 * Read from the intent and turned into an empty string when the extra is absent.
	 */
	private String cOldSNo;
	private String cEngNo;

	/**
	 * Static, so it is shared by every instance of this activity and survives recreation. It is
	 * replaced on each successful list download and read by the spinner listeners, by
	 * PartnerJobTask in the background and by initScreen.
	 */
	private static PartnerControlList myPartnerControlList;

	/**
	 * Captured when the activity object is constructed; its year, month and day become the first
	 * values shown by the define-date picker.
	 */
	private Calendar now = Calendar.getInstance();
	// 建立自訂MyDB物件，並丟入目前的環境物件
	MyDB myDB = new MyDB(this);

	String[] cZipCodeList = { "100", "103", "104", "105", "106", "108", "110",
			"111", "112", "114", "115", "116", "200", "201", "202", "203",
			"204", "205", "206", "207", "208", "220", "221", "222", "223",
			"224", "226", "227", "228", "231", "232", "233", "234", "235",
			"236", "237", "238", "239", "241", "242", "243", "244", "247",
			"248", "249", "251", "252", "253", "260", "261", "262", "263",
			"264", "265", "266", "267", "268", "269", "270", "272", "290",
			"300", "302", "303", "304", "305", "306", "307", "308", "310",
			"311", "312", "313", "314", "315", "320", "324", "325", "326",
			"327", "328", "330", "333", "334", "335", "336", "337", "338",
			"350", "351", "352", "353", "354", "356", "357", "358", "360",
			"361", "362", "363", "364", "365", "366", "367", "368", "369",
			// 400-439
			"400", "401", "402", "403", "404", "406", "407", "408", "411",
			"412", "413", "414", "420", "421", "422", "423", "424", "426",
			"427", "428", "429", "432", "433", "434", "435", "436", "437",
			"438", "439",
			// 500-558
			"500", "502", "503", "504", "505", "506", "507", "508", "509",
			"510", "511", "512", "513", "514", "515", "516", "520", "521",
			"522", "523", "524", "525", "526", "527", "528", "530", "540",
			"541", "542", "544", "545", "546", "551", "552", "553", "555",
			"556", "557", "558",
			// 600-655
			"600", "602", "603", "604", "605", "606", "607", "608", "611",
			"612", "613", "614", "615", "616", "621", "622", "623", "624",
			"625", "630", "631", "632", "633", "634", "635", "636", "637",
			"638", "640", "643", "646", "647", "648", "649", "651", "652",
			"653", "654", "655",
			// 700-745
			"700", "701", "702", "704", "708", "709", "710", "711", "712",
			"713", "714", "715", "716", "717", "718", "719", "720", "721",
			"722", "723", "724", "725", "726", "727", "730", "731", "732",
			"733", "734", "735", "736", "737", "741", "742", "743", "744",
			"745",
			// 800-852
			"800", "801", "802", "803", "804", "805", "806", "807", "811",
			"812", "813", "814", "815", "820", "821", "822", "823", "824",
			"825", "826", "827", "828", "829", "830", "831", "832", "833",
			"840", "842", "843", "844", "845", "846", "847", "848", "849",
			"851", "852",
			"817", "819", "880",
			"881", "882", "883", "884", "885", "900", "901", "902", "903",
			"904", "905", "906", "907", "908", "909", "911", "912", "913",
			"920", "921", "922", "923", "924", "925", "926", "927", "928",
			"929", "931", "932", "940", "941", "942", "943", "944", "945",
			"946", "947", "950", "951", "952", "953", "954", "955", "956",
			"957", "958", "959", "961", "962", "963", "964", "965", "966",
			"970", "971", "972", "973", "974", "975", "976", "977", "978",
			"979", "981", "982", "983",
			"890", "891", "892", "893", "894", "896", "209", "210", "211",
			"212", };

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.partner_add);

		/* 讀取設定檔 */
		SharedPreferences settings = getSharedPreferences(PREF, 0);
		// Each identity value falls back to an empty string when the preference key is missing, so
		// later trim calls on these fields never see null.
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cCorpName = settings.getString("cCorpName", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cDeptName = settings.getString("cDeptName", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		cPassword = settings.getString("cPassword", "");
		cToday = Datetime.getToday("YYYYmmdd");
		mYear = now.get(Calendar.YEAR);
		mMonth = now.get(Calendar.MONTH);
		mDay = now.get(Calendar.DAY_OF_MONTH);

		// findView must run after setContentView, because it looks up views in the inflated layout
		// and immediately writes text into them.
		findView();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
		// Spinner positions default to -1 when absent. They are only kept in fields here, because
		// the spinners get fresh adapters once PartnerControlListTask finishes.
		SpinnerPartnerFlagIndex = savedInstanceState.getInt(
				"SpinnerPartnerFlag", -1);
		SpinnerSexCtgIndex = savedInstanceState.getInt("SpinnerSexCtg", -1);
		SpinnerChgPurchaseBrandCtgIndex = savedInstanceState.getInt(
				"SpinnerChgPurchaseBrandCtg", -1);
		SpinnerChgPurchaseCarModelIndex = savedInstanceState.getInt(
				"SpinnerChgPurchaseCarModel", -1);
		SpinnerContactZipCodeIndex = savedInstanceState.getInt(
				"SpinnerContactZipCode", -1);
		SpinnerApproachTypeIndex = savedInstanceState.getInt(
				"SpinnerApproachType", -1);
		// The default, used only when the key is missing, is the date 30 days ahead from
		// Datetime.dateAdd, passed through Convert.roc2ac and formatted with a slash separator.
		dFollowUpDate = savedInstanceState.getString("dFollowUpDate", Convert
				.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d", 30)), "/"));
		cPartnerName = savedInstanceState.getString("cPartnerName");
		cContactAddr = savedInstanceState.getString("cContactAddr");
		cContactTelNo1 = savedInstanceState.getString("cContactTelNo1");
		cContactTelNo2 = savedInstanceState.getString("cContactTelNo2");
		cContactEmail = savedInstanceState.getString("cContactEmail");
		cMemo = savedInstanceState.getString("cMemo");
		dInsDate = savedInstanceState.getString("dInsDate");
		cContactZipCode = savedInstanceState.getString("cContactZipCode");
		cPreCarInfo = savedInstanceState.getString("cPreCarInfo");
		nQtyPotentialPush = savedInstanceState.getString("nQtyPotentialPush");
		nQtyPotentialClose = savedInstanceState.getString("nQtyPotentialClose");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState()");
		// The view fields are already assigned by findView in onCreate, so the getText and
		// getSelectedItemPosition calls below all run on live views.
		super.onSaveInstanceState(outState);
		// A spinner that has no adapter yet reports its position as AdapterView.INVALID_POSITION
		// (-1), which is what gets saved if the lists never loaded.
		outState.putInt("SpinnerPartnerFlag",
				SpinnerPartnerFlag.getSelectedItemPosition());
		outState.putInt("SpinnerSexCtg", SpinnerSexCtg.getSelectedItemPosition());
		outState.putInt("SpinnerContactZipCode",
				SpinnerContactZipCode.getSelectedItemPosition());
		outState.putInt("SpinnerChgPurchaseBrandCtg",
				SpinnerChgPurchaseBrandCtg.getSelectedItemPosition());
		outState.putInt("SpinnerChgPurchaseCarModel",
				SpinnerChgPurchaseCarModel.getSelectedItemPosition());
		outState.putInt("SpinnerApproachType",
				SpinnerApproachType.getSelectedItemPosition());
		outState.putString("dFollowUpDate", dFollowUpDateEditText.getText()
				.toString());
		outState.putString("dDefineDateEditText",
				dDefineDateEditText.getText().toString());
		outState.putString("dEstCloseDate", nQtyPotentialPushEditText.getText()
				.toString());
		outState.putString("dEstCloseDate", nQtyPotentialCloseEditText.getText()
				.toString());
		outState.putString("cPartnerName", cPartnerNameEditText.getText()
				.toString());
		outState.putString("dDOB", dDOBEditText.getText().toString());
		outState.putString("cContactAddr", cContactAddrEditText.getText()
				.toString());
		outState.putString("cContactZipCode", cContactZipCodeEditText.getText()
				.toString());
		outState.putString("cContactTelNo1", cContactTelNo1EditText.getText()
				.toString());
		outState.putString("cContactTelNo2", cContactTelNo2EditText.getText()
				.toString());
		outState.putString("cContactEmail", cContactEmailEditText.getText()
				.toString());
		outState.putString("cMemo", cMemoEditText.getText().toString());
		outState.putString("dInsDate", dInsDateEditText.getText().toString());
	}

	private void findView() {

		cSNoLinearLayout = (LinearLayout) findViewById(R.id.cSNoLinearLayout);
		SpinnerEventLinearLayout = (LinearLayout) findViewById(R.id.SpinnerEventLinearLayout);

		cEmpIdnTextView = (TextView) findViewById(R.id.cEmpIdn);
		cEmpNameTextView = (TextView) findViewById(R.id.cEmpName);
		cDeptNameTextView = (TextView) findViewById(R.id.cDeptName);

		dDefineDateEditText = (EditText) findViewById(R.id.dDefineDateEditText);
		dFollowUpDateEditText = (EditText) findViewById(R.id.dFollowUpDateEditText);
		dDOBEditText = (EditText) findViewById(R.id.dDOBEditText);

		cSNoEditText = (EditText) findViewById(R.id.cSNoEditText);
		nQtyPotentialPushEditText = (EditText) findViewById(R.id.nQtyPotentialPushEditText);
		nQtyPotentialCloseEditText = (EditText) findViewById(R.id.nQtyPotentialCloseEditText);
		PreCarInfoQueryEditText = (EditText) findViewById(R.id.PreCarInfoQueryEditText);
		PreCarInfoEditText = (EditText) findViewById(R.id.PreCarInfoEditText);
		cPartnerNameEditText = (EditText) findViewById(R.id.cPartnerNameEditText);
		cContactZipCodeEditText = (EditText) findViewById(R.id.cContactZipCodeEditText);
		cContactAddrEditText = (EditText) findViewById(R.id.cContactAddrEditText);
		cContactTelNo1EditText = (EditText) findViewById(R.id.cContactTelNo1EditText);
		cContactTelNo2EditText = (EditText) findViewById(R.id.cContactTelNo2EditText);
		cContactEmailEditText = (EditText) findViewById(R.id.cContactEmailEditText);
		cMemoEditText = (EditText) findViewById(R.id.cMemoEditText);
		dInsDateEditText = (EditText) findViewById(R.id.dInsDateEditText);
		EngImageView = (ImageView) findViewById(R.id.EngImageView);

		QueryBtn = (Button) findViewById(R.id.QueryBtn);
		ReflashBtn = (Button) findViewById(R.id.ReflashBtn);
		InsertBtn = (Button) findViewById(R.id.InsertBtn);
		UpdateBtn = (Button) findViewById(R.id.UpdateBtn);
		DeleteBtn = (Button) findViewById(R.id.DeleteBtn);

		dDefineDateBtn = (Button) findViewById(R.id.dDefineDateBtn);
		dFollowUpDateBtn = (Button) findViewById(R.id.dFollowUpDateBtn);
		dDOBDateBtn = (Button) findViewById(R.id.dDOBDateBtn);

		SpinnerPartnerFlag = (Spinner) findViewById(R.id.SpinnerPartnerFlag);
		SpinnerSexCtg = (Spinner) findViewById(R.id.SpinnerSexCtg);
		SpinnerContactZipCode = (Spinner) findViewById(R.id.SpinnerContactZipCode);
		SpinnerChgPurchaseBrandCtg = (Spinner) findViewById(R.id.SpinnerChgPurchaseBrandCtg);
		SpinnerChgPurchaseCarModel = (Spinner) findViewById(R.id.SpinnerChgPurchaseCarModel);
		SpinnerSexCtg = (Spinner) findViewById(R.id.SpinnerSexCtg);
		SpinnerApproachType = (Spinner) findViewById(R.id.SpinnerApproachType);

		// The three dates are shown slash-separated. onCreateDialog later strips the slashes and
		// reads year, month and day back out, so these fields must keep that layout for the
		// pickers to open on them.
		dDefineDateEditText.setText(Convert.FormatedDate(cToday, "/"));
		// The follow-up date starts 30 days after today. The add-time check rejects a follow-up
		// date that matches the define date, so this default passes it.
		dFollowUpDateEditText.setText(Convert.FormatedDate(Datetime.dateAdd(
				Datetime.getToday("YYYYmmdd"), "d", 30), "/"));
		// Adding zero days leaves the birth date field showing today in the same slash layout as
		// the other two dates.
		dDOBEditText.setText(Convert.FormatedDate(Datetime.dateAdd(
				Datetime.getToday("YYYYmmdd"), "d", 0), "/"));

		cEmpIdnTextView.setText(cEmpIdn.trim());
		cEmpNameTextView.setText(cEmpName.trim());
		// The department name is shown in parentheses after the employee name.
		cDeptNameTextView.setText(" (" + cDeptName.trim() + ")");

		// The right-in animation is loaded once and attached to every spinner that receives a new
		// adapter.
		myAnimation = AnimationUtils.loadAnimation(PartnerAdd.this,
				R.anim.right_in);

		QueryBtn.setOnClickListener(this);
		dDefineDateBtn.setOnClickListener(this);
		dFollowUpDateBtn.setOnClickListener(this);
		dDOBDateBtn.setOnClickListener(this);
		ReflashBtn.setOnClickListener(this);
		EngImageView.setOnClickListener(this);
		InsertBtn.setOnClickListener(this);
		UpdateBtn.setOnClickListener(this);
		DeleteBtn.setOnClickListener(this);
		// These four fields are read-only. They are filled by the zip spinner, the engine-number
		// lookup or a Query result.
		cContactZipCodeEditText.setEnabled(false);
		PreCarInfoEditText.setEnabled(false);
		nQtyPotentialPushEditText.setEnabled(false);
		nQtyPotentialCloseEditText.setEnabled(false);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();

		// All three action buttons are hidden on every resume, so in this layout add, update and
		// cancel are only reached through the options menu.
		InsertBtn.setVisibility(View.GONE);
		UpdateBtn.setVisibility(View.GONE);
		DeleteBtn.setVisibility(View.GONE);

		// 建立自訂使用者偏好值物件變數，命名為bundle
		Bundle bundle = getIntent().getExtras();
		String cNCMContactTelNo1;
		String cNCMContactTelNo2;
		// With no extras the activity finishes at once and no task is started.
		if (bundle == null) { // 使用這個APP的方式，必須要靠別的Activity帶資料進來
			finish();
		} else {
			String cNCMContactAddr = bundle.getString("cContactAddr", "");
			String cNCMPartnerName = bundle.getString("cPartnerName", "");
			String cNCMEngNo = bundle.getString("cEngNo", "");
			cNCMContactTelNo1 = bundle.getString("cContactTelNo1", "");
			cNCMContactTelNo2 = bundle.getString("cContactTelNo2", "");
			WorkCtg = bundle.getString("WorkCtg");
			cSNo = bundle.getString("cSNo");
			cOldSNo = bundle.getString("cOldSNo");

			Log.i(TAG, "WorkCtg:" + WorkCtg);
			Log.i(TAG, "cPartnerName:" + cNCMPartnerName);
			Log.i(TAG, "cContactAddr:" + cNCMContactAddr);
			Log.i(TAG, "cContactTelNo1:" + cNCMContactTelNo1);
			Log.i(TAG, "cContactTelNo2:" + cNCMContactTelNo2);
			Log.i(TAG, "cEngNo:" + cNCMEngNo);

			// cOldSNo is normalised to an empty string when the extra is absent.
			if (cOldSNo == null) {
				cOldSNo = "";
			}

			// When offline, only the error dialog appears; the spinners stay empty and no Query
			// runs.
			if (!hasInternet()) { // 如果沒有網路連接
				openOptionsDialog(this.getString(R.string.InternetError));
			} else {
				// The task ignores params[0], takes params[1] as the serial number to query
				// afterwards, and passes params[2] as the argument of the list download call.
				new PartnerControlListTask().execute(WorkCtg, cSNo, "X");
				// In ADD mode the extras are copied into the form right after the download starts.
				// The zip listener only overwrites the address when it is blank or still matches
				// its last auto-fill, so a prefilled address is kept.
				if (WorkCtg.equals("ADD")) {
					Log.i(TAG, "XXXXXXXXX:BEGIN");
					cPartnerNameEditText.setText(cNCMPartnerName);
					cContactAddrEditText.setText(cNCMContactAddr);
					cContactTelNo1EditText.setText(cNCMContactTelNo1);
					cContactTelNo2EditText.setText(cNCMContactTelNo2);
					PreCarInfoEditText.setText(cNCMEngNo);
					Log.i(TAG, "XXXXXXXXX:END");
				} else if (WorkCtg.equals("UPDATE")) {
					SpinnerApproachType.setEnabled(false);
					dDefineDateEditText.setEnabled(false);
					dFollowUpDateEditText.setEnabled(false);
				} else if (WorkCtg.equals("CANCEL")) {
					dDefineDateEditText.setEnabled(false);
					dFollowUpDateEditText.setEnabled(false);
				}
			}
		}
	}

	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		// The draft is written on every pause, including when the activity finishes after a
		// successful maintenance call.
		saveData();
	}

	/**
	 * Blanks the form after a successful maintenance call. The partner flag, gender and zip
	 * spinners are given position -1, the brand, model and approach spinners go back to position
	 * 0, and the date fields are left unchanged.
	 */
	private void resetData() {

		SpinnerPartnerFlag.setSelection(-1);
		SpinnerSexCtg.setSelection(-1);
		SpinnerContactZipCode.setSelection(-1);
		SpinnerChgPurchaseBrandCtg.setSelection(0);
		SpinnerChgPurchaseCarModel.setSelection(0);
		SpinnerApproachType.setSelection(0);
		SpinnerSexCtg.setSelection(-1);

		nQtyPotentialPushEditText.setText("");
		nQtyPotentialCloseEditText.setText("");
		cPartnerNameEditText.setText("");
		cContactAddrEditText.setText("");
		cContactTelNo1EditText.setText("");
		cContactTelNo2EditText.setText("");
		dInsDateEditText.setText("");
		cContactZipCodeEditText.setText("");
		PreCarInfoQueryEditText.setText("");
		PreCarInfoEditText.setText("");
		cMemoEditText.setText("");
	}

	private void saveData() {
		// Every value below opens its own editor and calls commit, so each field is a separate
		// synchronous write to the PartnerAdd preferences.
		SharedPreferences TMP = getSharedPreferences(PREF_TMP,
				android.content.Context.MODE_PRIVATE);

		TMP.edit()
				.putInt("SpinnerPartnerFlag",
						SpinnerPartnerFlag.getSelectedItemPosition()).commit();
		TMP.edit().putInt("SpinnerSexCtg",
				SpinnerSexCtg.getSelectedItemPosition()).commit();
		TMP.edit().putInt("SpinnerContactZipCode",
				SpinnerContactZipCode.getSelectedItemPosition()).commit();
		TMP.edit().putInt("SpinnerChgPurchaseBrandCtg",
				SpinnerChgPurchaseBrandCtg.getSelectedItemPosition()).commit();
		TMP.edit().putInt("SpinnerChgPurchaseCarModel",
				SpinnerChgPurchaseCarModel.getSelectedItemPosition()).commit();
		TMP.edit().putInt("SpinnerApproachType",
				SpinnerApproachType.getSelectedItemPosition()).commit();
		TMP.edit()
				.putString("dFollowUpDate",
						dFollowUpDateEditText.getText().toString()).commit();
		// The define-date text is stored under the dEstCloseDate key.
		TMP.edit()
				.putString("dEstCloseDate",
						dDefineDateEditText.getText().toString()).commit();
		TMP.edit()
				.putString("nQtyPotentialPush",
						nQtyPotentialPushEditText.getText().toString())
				.commit();
		TMP.edit()
				.putString("nQtyPotentialClose",
						nQtyPotentialCloseEditText.getText().toString())
				.commit();
		TMP.edit()
				.putString("cPartnerName",
						cPartnerNameEditText.getText().toString()).commit();
		TMP.edit().putString("dDOB", dDOBEditText.getText().toString())
				.commit();
		TMP.edit()
				.putString("cContactAddr",
						cContactAddrEditText.getText().toString()).commit();
		TMP.edit()
				.putString("cContactZipCode",
						cContactZipCodeEditText.getText().toString()).commit();
		TMP.edit()
				.putString("cContactTelNo1",
						cContactTelNo1EditText.getText().toString()).commit();
		TMP.edit()
				.putString("cContactTelNo2",
						cContactTelNo2EditText.getText().toString()).commit();
		TMP.edit()
				.putString("cContactEmail",
						cContactEmailEditText.getText().toString()).commit();
		TMP.edit().putString("cMemo", cMemoEditText.getText().toString())
				.commit();
		TMP.edit()
				.putString("dInsDate", dInsDateEditText.getText().toString())
				.commit();
	}

	private void restoreData() {

		SharedPreferences TMP = getSharedPreferences(PREF_TMP,
				android.content.Context.MODE_PRIVATE);
		// Missing keys fall back to -1 for positions and to empty strings for most text, while the
		// follow-up and insert dates default to 30 and 2 days ahead.
		SpinnerPartnerFlagIndex = TMP.getInt("SpinnerPartnerFlag", -1);
		SpinnerSexCtgIndex = TMP.getInt("SpinnerSexCtg", -1);
		SpinnerContactZipCodeIndex = TMP.getInt("SpinnerContactZipCode", -1);
		SpinnerChgPurchaseBrandCtgIndex = TMP.getInt(
				"SpinnerChgPurchaseBrandCtg", -1);
		SpinnerChgPurchaseCarModelIndex = TMP.getInt(
				"SpinnerChgPurchaseCarModel", -1);
		SpinnerApproachTypeIndex = TMP.getInt("SpinnerApproachType", -1);
		dFollowUpDate = TMP.getString("dFollowUpDate", Convert.FormatedDate(
				Convert.roc2ac(Datetime.dateAdd("d", 30)), "/"));
		cPartnerName = TMP.getString("cPartnerName", "");
		cContactAddr = TMP.getString("cContactAddr", "");
		cContactTelNo1 = TMP.getString("cContactTelNo1", "");
		cContactTelNo2 = TMP.getString("cContactTelNo2", "");
		cContactEmail = TMP.getString("cContactEmail", "");
		cMemo = TMP.getString("cMemo", "");
		dInsDate = TMP.getString(
				"dInsDate",
				Convert.FormatedDate(
						Convert.roc2ac(Datetime.dateAdd("d", 2)), "/"));
		cContactZipCode = TMP.getString("cContactZipCode", "");
		cPreCarInfo = TMP.getString("cPreCarInfo", "");
		nQtyPotentialPush = TMP.getString("nQtyPotentialPush", "");
		nQtyPotentialClose = TMP.getString("nQtyPotentialClose", "");

		// A blank saved partner name means there is no draft worth restoring, so the views keep
		// their current content.
		if (cPartnerName.trim().length() != 0) {

			SpinnerPartnerFlag.setSelection(SpinnerPartnerFlagIndex);
			SpinnerSexCtg.setSelection(SpinnerSexCtgIndex);
			SpinnerContactZipCode.setSelection(SpinnerContactZipCodeIndex);
			SpinnerChgPurchaseBrandCtg
					.setSelection(SpinnerChgPurchaseBrandCtgIndex);
			SpinnerChgPurchaseCarModel
					.setSelection(SpinnerChgPurchaseCarModelIndex);
			SpinnerApproachType.setSelection(SpinnerApproachTypeIndex);
			dFollowUpDateEditText.setText(dFollowUpDate);
			cPartnerNameEditText.setText(cPartnerName);
			cContactAddrEditText.setText(cContactAddr);
			cContactTelNo1EditText.setText(cContactTelNo1);
			cContactTelNo2EditText.setText(cContactTelNo2);
			cContactEmailEditText.setText(cContactEmail);
			nQtyPotentialPushEditText.setText(nQtyPotentialPush);
			nQtyPotentialCloseEditText.setText(nQtyPotentialClose);
			PreCarInfoEditText.setText(cPreCarInfo);
			cContactEmailEditText.setText(cContactEmail);
			dInsDateEditText.setText(dInsDate);
			cContactZipCodeEditText.setText(cContactZipCode);
			cMemoEditText.setText(cMemo);

		}
	}

	/**
	 * ADD hides the serial number row and clears it. UPDATE and CANCEL show the row with the passed
	 * serial number; CANCEL offers only 取消資料. Any other mode inflates no menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		if (WorkCtg.equals("ADD")) {
			inflater.inflate(R.menu.add_menu, menu);
			cSNoLinearLayout.setVisibility(View.GONE);
			cSNoEditText.setText("");
		} else if (WorkCtg.equals("UPDATE") || WorkCtg.equals("CANCEL")) {
			inflater.inflate(R.menu.add_modify, menu);
			menu.findItem(R.id.action_Modify).setVisible(WorkCtg.equals("UPDATE"));
			cSNoLinearLayout.setVisibility(View.VISIBLE);
			cSNoEditText.setText(cSNo);

			// With a serial in the field and a network available, only the activity-level cWorkCtg
			// is marked Query. The query itself is started from PartnerControlListTask.
			if (cSNoEditText.getText().toString().trim().length() != 0) { // 如果有序號輸入

				if (hasInternet()) { // 如果有網路連接
					cWorkCtg = "Query";
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean rv = true;
		switch (item.getItemId()) {

		// The checks run in order and stop at the first failure, showing one dialog or field
		// error. Example: a partner flag at position 1 with an empty prior-car field stops at the
		// prior-car message, even when the name is also blank.
		case R.id.action_Add:
			// Text with the _未點選 marker removed that leaves nothing counts as no selection.
			// Lists that never loaded leave no selection at all.
			if (SpinnerPartnerFlag.getSelectedItem() == null
					|| SpinnerPartnerFlag.getSelectedItem().toString()
					.replaceAll("_未點選", "").trim().length() == 0) {
				openOptionsDialog("客戶區分 不得空白！");
			} else if (SpinnerApproachType.getSelectedItem().toString().trim()
					.replaceAll("_未點選", "").length() == 0) {
				openOptionsDialog(this.getResources().getString(
						R.string.cApproachType)
						+ "不得空白");
			} else if (SpinnerSexCtg.getSelectedItem().toString().trim()
					.replaceAll("_未點選", "").length() == 0) {
				openOptionsDialog("客戶性別 不得空白");
			} else if (SpinnerContactZipCode.getSelectedItem().toString()
					.trim().replaceAll("_未點選", "").length() == 0) {
				openOptionsDialog("郵遞區號 不得空白");
			} else if (SpinnerPartnerFlag.getSelectedItemPosition() == 1
					&& PreCarInfoEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog("前購車輛資料 不得空白");
			} else if (dFollowUpDateEditText.getText().toString().trim()
					.length() == 0) {
				openOptionsDialog(this.getResources().getString(
						R.string.dFollowUpDate)
						+ "不得空白");
			} else if (dDefineDateEditText
					.getText()
					.toString()
					.trim()
					.equals(dFollowUpDateEditText.getText().toString().trim())) {
				openOptionsDialog("產出日期與預定跟進日期不得同一日");
			} else if (cPartnerNameEditText.getText().toString().trim()
					.length() == 0) {
				cPartnerNameEditText.setError(this.getResources().getString(
						R.string.cContactName)
						+ "不得空白");
			} else if (cContactAddrEditText.getText().toString().trim()
					.length() == 0) {
				cContactAddrEditText.setError(this.getResources().getString(
						R.string.cContactAddr)
						+ "不得空白");
			} else if (cContactZipCodeEditText.getText().toString().trim()
					.length() == 0) {
				cContactAddrEditText.setError(this.getResources().getString(
						R.string.cContactZipCode)
						+ "不得空白");
			} else if (cContactTelNo1EditText.getText().toString().trim()
					.length() == 0) {
				cContactTelNo1EditText.setError("(手機格式) 0912-345678");
			} else if (!hasInternet()) { // 如果沒有網路連接
				openOptionsDialog(this.getString(R.string.InternetError));
			} else {
				// INSERT sends no serial number; PartnerJobTask sends an empty cSNo for it.
				new PartnerJobTask().execute("INSERT");
			}
			break;

		case R.id.action_Modify: // 修改
			// Update needs a serial in the field, a network and a confirmation. The serial is read
			// again when Continue is tapped, so that is the value sent.
			if (cSNoEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog("無銷售顧問編號!!!");
			} else if (!hasInternet()) { // 如果沒有網路連接
				openOptionsDialog(this.getString(R.string.InternetError));
			} else {

				String Message = "是否執行更新動作??";
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan)
						.setMessage(Message)
						.setPositiveButton(R.string.Continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new PartnerJobTask()
												.execute(
														"UPDATE",
														cSNoEditText.getText()
																.toString()
																.trim());
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel
									}
								}).show();
			}
			break;
		case R.id.action_Delete: // 刪除

			// Cancel follows the same checks and confirmation as update but sends CANCEL with the
			// trimmed serial.
			if (cSNoEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog("無銷售顧問編號!!!");
			} else if (!hasInternet()) { // 如果沒有網路連接
				openOptionsDialog(this.getString(R.string.InternetError));
			} else {

				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan)
						.setMessage("是否執行取消動作??")
						.setPositiveButton(R.string.Continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new PartnerJobTask()
												.execute(
														"CANCEL",
														cSNoEditText.getText()
																.toString()
																.trim());
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			break;

		default:
			// Items this menu does not handle are passed to the superclass, whose return value is
			// passed on.
			rv = super.onOptionsItemSelected(item);
			break;
		}
		return rv;

	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.DeleteBtn: // 取消
			// Does the same as the menu's delete item, with a message that points the user to load
			// the record first.
			if (cSNoEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog("無銷售顧問編號,請先使用資料帶入功能!!!");
			} else if (!hasInternet()) { // 如果沒有網路連接
				openOptionsDialog(this.getString(R.string.InternetError));
			} else {

				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan)
						.setMessage("是否執行取消動作??")
						.setPositiveButton(R.string.Continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new PartnerJobTask()
												.execute(
														"CANCEL",
														cSNoEditText.getText()
																.toString()
																.trim());
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			}

			break;
		case R.id.ReflashBtn: // 更新
			// Calls onResume directly, which reads the extras again, downloads the lists again
			// and, in ADD mode, overwrites the name, address, phone and prior-car fields with the
			// intent values.
			onResume();
			break;

		case R.id.dDefineDateBtn: // 產出日期
			// DATE_DIALOG_ID must be set before showDialog, because updateDisplay reads it when
			// the date is picked to decide which field to write.
			DATE_DIALOG_ID = 0;
			showDialog(DATE_DIALOG_ID);
			break;

		case R.id.dFollowUpDateBtn: // 預定跟進日期
			DATE_DIALOG_ID = 1;
			showDialog(DATE_DIALOG_ID);
			break;

		case R.id.UpdateBtn:

			if (cSNoEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog("無銷售顧問編號,請先使用資料帶入功能!!!");
			} else if (!hasInternet()) { // 如果沒有網路連接
				openOptionsDialog(this.getString(R.string.InternetError));
			} else {

				Calendar mDate = Calendar.getInstance(); // Today Date

				String Message = "是否執行更新動作??";
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan)
						.setMessage(Message)
						.setPositiveButton(R.string.Continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new PartnerJobTask()
												.execute(
														"UPDATE",
														cSNoEditText.getText()
																.toString()
																.trim());
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel
									}
								}).show();
			}
			break;
		case R.id.dDOBDateBtn: // 生日

			DATE_DIALOG_ID = 2;
			showDialog(DATE_DIALOG_ID);

			break;
		case R.id.EngImageView: // 引擎號碼取得

			// A plate number is required. The lookup's raw reply text replaces the prior-car
			// field.
			if (PreCarInfoQueryEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog("請輸入車牌號碼!!!");
			} else if (!hasInternet()) { // 如果沒有網路連接
				openOptionsDialog(this.getString(R.string.InternetError));
			} else {
				new getEngineNoTask().execute(PreCarInfoQueryEditText.getText()
						.toString().trim());
			}
			break;

		case R.id.QueryBtn:
			break;
		}
	}

	/**
	 * Static, so it is shared by every instance. Because showDialog keeps one dialog per id,
	 * onCreateDialog runs only the first time each id is shown; later openings reuse that dialog
	 * and the date last picked in it.
	 */
	static int DATE_DIALOG_ID = 0;

	/**
	 * Ids 1 and 2 open on the date already in their field, and id 0 opens on mYear, mMonth and
	 * mDay. The month is reduced by 1 because DatePickerDialog counts months from zero: a month
	 * part of 03 opens the picker at month 2.
	 */
	protected Dialog onCreateDialog(int id) {

		DatePickerDialog dp = null;

		if (id == 1) {

			// Removing the slashes turns the displayed date into the eight-digit form that
			// Datetime.getYear, getMonth and getDate read.
			String dACDate = dFollowUpDateEditText.getText().toString()
					.replaceAll("/", "");

			dp = new DatePickerDialog(
					this,
					mDateSetListener,
					Integer.parseInt(Datetime.getYear(dACDate)),
					Integer.parseInt(Datetime.getMonth(dACDate)) - 1,
					Integer.parseInt(Datetime.getDate(dACDate)));
		} else if (id == 2) {

			String dACDate = dDOBEditText.getText().toString()
					.replaceAll("/", "");

			dp = new DatePickerDialog(
					this,
					mDateSetListener,
					Integer.parseInt(Datetime.getYear(dACDate)),
					Integer.parseInt(Datetime.getMonth(dACDate)) - 1,
					Integer.parseInt(Datetime.getDate(dACDate)));

		} else {

			dp = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}

		return dp;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// All three pickers share this listener. It stores the picked values and lets
		// updateDisplay route them by DATE_DIALOG_ID.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Writes year, month and day with slash separators into the field chosen by DATE_DIALOG_ID.
	 * The month is shifted back to one-based, so picker month 2 is passed as "3" to
	 * Convert.replaceSpaceToZero with width 2, as is the day.
	 */
	private void updateDisplay() {

		if (DATE_DIALOG_ID == 0) {

			dDefineDateEditText.setText(new StringBuilder()
					.append(String.valueOf(mYear)).append("/")
					.append(Convert.replaceSpaceToZero(String
							.valueOf(mMonth + 1), 2)).append("/")
					.append(Convert.replaceSpaceToZero(String.valueOf(mDay), 2)));

		} else if (DATE_DIALOG_ID == 1) {

			dFollowUpDateEditText.setText(new StringBuilder()
					.append(String.valueOf(mYear)).append("/")
					.append(Convert.replaceSpaceToZero(String
							.valueOf(mMonth + 1), 2)).append("/")
					.append(Convert.replaceSpaceToZero(String.valueOf(mDay), 2)));

		} else if (DATE_DIALOG_ID == 2) {
			dDOBEditText.setText(new StringBuilder()
					.append(String.valueOf(mYear)).append("/")
					.append(Convert.replaceSpaceToZero(String
							.valueOf(mMonth + 1), 2)).append("/")
					.append(Convert.replaceSpaceToZero(String.valueOf(mDay), 2)));

		}

	}

	/**
	 * Shows one message with a single OK button whose handler does nothing, so tapping it just
	 * closes the dialog.
	 */
	public void openOptionsDialog(String message) {

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.Slogan)
				.setMessage(message)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	/**
	 * Returns false when there is no active network, when it is not connected, or when it is
	 * reported unavailable; otherwise true.
	 */
	private boolean hasInternet() {

		boolean rv = true;
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) { // 沒連接
			rv = false;
		} else {
			if (!info.isAvailable()) { // 未開啟網路
				rv = false;
			}
		}
		return rv;
	}

	/**
	 * Downloads the lookup lists on a background thread and builds the spinners on the UI thread.
	 * A reply with an OK key counts as success, and any other reply takes its message from the
	 * ERROR key.
	 */
	private class PartnerControlListTask extends AsyncTask<String, Void, Void> {

		boolean isOK = true;
		String cStatusDesc = "";
		/**
		 * Holds its own copy of the serial from params[1], hiding the activity field of the same
		 * name inside the task.
		 */
		String cSNo = "";

		@Override
		protected Void doInBackground(String... params) {
			try {
				cSNo = params[1];
				WSConnect myWSConnect = new WSConnect("ws.example",
						ConfigManager.WebServicePort, cEmpIdn, cPassword);
				myWSConnect
						.setFunction("IT.dat:WSPartnerControlC:Query");
				String ResultString = myWSConnect.action(params[2]);
				JSONObject jSONObject = new JSONObject(ResultString);
				// A reply with neither OK nor ERROR makes getString throw JSONException, which the
				// handler below turns into isOK false plus the system error text.
				isOK = jSONObject.has("OK");
				if (isOK) {
					cStatusDesc = jSONObject.getString("OK");
					// The whole reply string, not just the OK value, is parsed into the static
					// list holder that the spinners and later calls use.
					myPartnerControlList = new PartnerControlList(ResultString);
				} else {
					cStatusDesc = jSONObject.getString("ERROR");
				}
			} catch (JSONException myJSONException) {
				isOK = false;
				cStatusDesc = getString(R.string.SystemError)
						+ ":" + myJSONException;
			} catch (Exception e) {
				e.printStackTrace();
				isOK = false;
				cStatusDesc = e.toString();
			}
			return null;
		}

		protected void onPreExecute() {
		}

		protected void onPostExecute(Void result) {
			if (isOK) {

				// 客戶區分
				adapter = new ArrayAdapter<String>(PartnerAdd.this,
						android.R.layout.simple_spinner_item,
						myPartnerControlList
								.getValueArray("cPartnerFlag", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerPartnerFlag.setAdapter(adapter);
				SpinnerPartnerFlag.setAnimation(myAnimation);

				// Choosing a partner flag rebuilds the car-model spinner from getModel for that
				// flag's key. The brand listener below rebuilds the same spinner, so whichever
				// selection event comes last decides the model list.
				SpinnerPartnerFlag
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								String cPartnerFlag = myPartnerControlList
										.getValueArray("cPartnerFlag", "key")[position];

								adapter = new ArrayAdapter<String>(
										PartnerAdd.this,
										android.R.layout.simple_spinner_item,
										myPartnerControlList
												.getModel(cPartnerFlag));
								adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
								SpinnerChgPurchaseCarModel
										.setAdapter(adapter);
								SpinnerChgPurchaseCarModel
										.setAnimation(myAnimation);
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
				// 性別
				adapter = new ArrayAdapter<String>(
						PartnerAdd.this,
						android.R.layout.simple_spinner_item,
						myPartnerControlList.getValueArray("cGender", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerSexCtg.setAdapter(adapter);
				SpinnerSexCtg.setAnimation(myAnimation);

				// 異動後廠牌
				adapter = new ArrayAdapter<String>(
						PartnerAdd.this,
						android.R.layout.simple_spinner_item,
						myPartnerControlList.getValueArray(
								"cChgPurchaseBrandIdn", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerChgPurchaseBrandCtg.setAdapter(adapter);
				SpinnerChgPurchaseBrandCtg.setAnimation(myAnimation);

				SpinnerChgPurchaseBrandCtg
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								// The brand key at the picked position chooses the model list
								// shown in the car-model spinner.
								String cBrandIdn = myPartnerControlList
										.getValueArray("cChgPurchaseBrandIdn",
												"key")[position];
								adapter = new ArrayAdapter<String>(
										PartnerAdd.this,
										android.R.layout.simple_spinner_item,
										myPartnerControlList
												.getModel(cBrandIdn));
								adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
								SpinnerChgPurchaseCarModel
										.setAdapter(adapter);
								SpinnerChgPurchaseCarModel
										.setAnimation(myAnimation);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});

				// 郵遞區號
				adapter = new ArrayAdapter<String>(PartnerAdd.this,
						android.R.layout.simple_spinner_item,
						myPartnerControlList.getValueArray("cZipCodeC", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerContactZipCode.setAdapter(adapter);
				SpinnerContactZipCode.setAnimation(myAnimation);
				SpinnerContactZipCode
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							// Fills the address only while it is blank or still equals the last
							// auto-filled text, with spaces removed. Picking A writes A and
							// remembers it; picking B then replaces A, but once the user types
							// more, later picks leave the address alone.
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								if (cContactAddrEditText.getText().toString()
										.trim().length() == 0
										|| cContactAddrEditText
												.getText()
												.toString()
												.trim()
												.equals(cPickupZipCodeName)) {
									cContactAddrEditText
											.setText(SpinnerContactZipCode
													.getSelectedItem()
													.toString()
													.replaceAll(" ", "").trim());
									cPickupZipCodeName = SpinnerContactZipCode
											.getSelectedItem().toString()
											.replaceAll(" ", "").trim();
								}
								// 填入郵遞區號值
								cContactZipCodeEditText
										.setText(myPartnerControlList
												.getKey("cZipCodeC",
														SpinnerContactZipCode
																.getSelectedItemPosition()));

							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});

				// 客戶來源
				adapter = new ArrayAdapter<String>(PartnerAdd.this,
						android.R.layout.simple_spinner_item,
						myPartnerControlList.getValueArray("cApproachType",
								"value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerApproachType.setAdapter(adapter);
				SpinnerApproachType.setAnimation(myAnimation);

			} else {
				new ApplicationTools(PartnerAdd.this).showToast(cStatusDesc);
			}
			// The follow-up Query for a passed serial is started whether or not the lists loaded.
			if (cSNo.trim().length() != 0) {
				new PartnerJobTask().execute("Query", cSNo);
			}
		}
	}

	/**
	 * Runs Query, INSERT, UPDATE or CANCEL against the service. A successful Query returns its
	 * result rows, a successful or ERROR maintenance reply returns an empty array, and other
	 * failures return null.
	 */
	private class PartnerJobTask extends AsyncTask<String, Void, String[][]> {

		JSONObject MessageJSONObject;
		boolean isOK = true;
		String cStatusDesc = "";
		String ResultString = "";
		/**
		 * Defaults to Query and is replaced by the trimmed params[0]. onPostExecute reads it to
		 * tell a query from a maintenance call.
		 */
		String cWorkCtg = "Query";
		String cResultCtg = "";

		@Override
		protected String[][] doInBackground(String... params) {
			try {
				WSConnect myWSConnect = new WSConnect("ws.example",
						ConfigManager.WebServicePort, cEmpIdn, cPassword);

				cWorkCtg = params[0].trim();

				// A Query sends only the serial number and returns a row set.
				if (cWorkCtg.equals("Query")) { // 查詢
					myWSConnect.setFunction("IT.dat:WSPartnerQuery:Query");
					myWSConnect.setValue("cSNo", params[1]);
					ResultString = myWSConnect.action("Partner_SNo");
				} else { // 其他維護動作

					// UPDATE and CANCEL send the passed serial, while INSERT sends an empty one.
					// All three then send the same full set of form fields below.
					if (cWorkCtg.trim().equals("UPDATE")) {
						myWSConnect.setFunction("IT.dat:WSPartnerWorking:Update");
						myWSConnect.setValue("cSNo", params[1]);
					} else if (cWorkCtg.trim().equals("CANCEL")) {
						myWSConnect.setFunction("IT.dat:WSPartnerWorking:Cancel");
						myWSConnect.setValue("cSNo", params[1]);
					} else if (cWorkCtg.trim().equals("INSERT")) {
						myWSConnect.setFunction("IT.dat:WSPartnerWorking:Add");
						myWSConnect.setValue("cSNo", "");
					}

					myWSConnect.setValue("cCorpIdn", cCorpIdn);
					myWSConnect.setValue("cEmpIdn", cEmpIdn);
					myWSConnect.setValue("cSaleDeptIdn", cDeptIdn);
					myWSConnect.setValue("cSaleEmpIdn", cEmpIdn);
					// Spinner choices are sent as keys taken by position from the list holder, not
					// as the labels shown to the user.
					myWSConnect.setValue("cPartnerFlag",
							myPartnerControlList.getKey(
									"cPartnerFlag",
									SpinnerPartnerFlag
											.getSelectedItemPosition()));
					myWSConnect.setValue("cApproachType",
							myPartnerControlList.getKey("cApproachType",
									SpinnerApproachType
											.getSelectedItemPosition()));
					myWSConnect.setValue("cPartnerName",
							cPartnerNameEditText.getText().toString());
					myWSConnect.setValue("nQtyPotentialPush",
							nQtyPotentialPushEditText.getText().toString());
					myWSConnect.setValue("nQtyPotentialClose",
							nQtyPotentialCloseEditText.getText().toString());
					myWSConnect.setValue("dDefineDate",
							dDefineDateEditText.getText().toString());
					myWSConnect.setValue("cGender", 
							cPartnerNameEditText.getText().toString());
					myWSConnect.setValue("dDOB", dDOBEditText.getText().toString());
					myWSConnect.setValue("dFollowUpDate",
							dFollowUpDateEditText.getText().toString());
					myWSConnect.setValue("cContactZipCode",
							cContactZipCodeEditText.getText().toString());
					myWSConnect.setValue("cContactAddr",
							cContactAddrEditText.getText().toString());
					myWSConnect.setValue("cGender", 
							myPartnerControlList
									.getKey("cGender",
											SpinnerSexCtg.getSelectedItemPosition()));
					myWSConnect.setValue("cContactEmail",
							cContactEmailEditText.getText().toString());
					myWSConnect.setValue("cContactTelNo1",
							cContactTelNo1EditText.getText().toString());
					myWSConnect.setValue("cContactTelNo2",
							cContactTelNo2EditText.getText().toString());
					myWSConnect.setValue("cMemo",
							cMemoEditText.getText().toString());

					myWSConnect.setValue("cEngNo",
							PreCarInfoEditText.getText().toString());
					myWSConnect
							.setValue(
									"cChgPurchaseBrand",
									myPartnerControlList
											.getKey(
													"cChgPurchaseBrandIdn",
													SpinnerChgPurchaseBrandCtg
															.getSelectedItemPosition()));
					// The car model is sent as the shown label text, or an empty string when the
					// spinner has no selection.
					myWSConnect
							.setValue(
									"cChgPurchaseModel",
									SpinnerChgPurchaseCarModel.getSelectedItem() == null ? ""
											: ""
													+ SpinnerChgPurchaseCarModel
															.getSelectedItem()
															.toString());
					myWSConnect.setValue("cMemo",
							cMemoEditText.getText().toString());
					ResultString = myWSConnect.action("");

				}

				Log.i(TAG, ">>>>>ResultString>>>>>> :" + ResultString);

				// The reply is parsed twice. The second copy is kept so onPostExecute can look for
				// DIALOG and TOAST entries.
				JSONObject jSONObject = new JSONObject(ResultString);
				MessageJSONObject = new JSONObject(ResultString);
				isOK = jSONObject.has("OK");
				// cResultCtg becomes OK as soon as the reply parses, and is then lowered to ERROR
				// or UNKNOWN below. A reply that fails to parse leaves it empty.
				this.cResultCtg = "OK";
				if (isOK) {
					cStatusDesc = jSONObject.getString("OK");
					if (cWorkCtg.equals("Query")) { // 查詢
						return myWSConnect.getResultSet(ResultString);
					} else { // 其他維護動作
						return new String[0][0];
					}
				} else { // isOK

					if (jSONObject.has("ERROR")) {
						cStatusDesc = jSONObject.getString("ERROR");
						this.cResultCtg = "ERROR";
						return new String[0][0];
					} else {
						this.cResultCtg = "UNKNOWN";
						cStatusDesc = getString(R.string.SystemError);
					}
				}
			} catch (JSONException myJSONException) {
				cStatusDesc = getString(R.string.SystemError) + ":"
						+ myJSONException;
			} catch (Exception e) {
				e.printStackTrace();
				cStatusDesc = e.toString();
			}
			return null;
		}

		/**
		 * Shows a spinner-style progress dialog that the user cannot cancel, so the form stays
		 * blocked until onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
			// Create a progress dialog

			myProgressDialog = new ProgressDialog(PartnerAdd.this);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setMessage("作業執行中...請稍候...");
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setCancelable(false);
			// And display it
			myProgressDialog.show();
		}

		protected void onPostExecute(String[][] result) {
			myProgressDialog.dismiss();
			try {
				// Only a successful Query with at least one row fills the screen. Any other OK
				// reply, including a Query with no rows, resets the form and then checks for
				// DIALOG and TOAST entries.
				if (cWorkCtg.equals("Query") && cResultCtg.equals("OK")
						&& result.length != 0) { // 查詢
					initScreen(result);
					new ApplicationTools(PartnerAdd.this).showToast(cStatusDesc);
				} else if (cResultCtg.equals("OK")) { // 其他維護動作，不論有沒有資料

					resetData();
					// A DIALOG entry finishes the activity with RESULT_OK only after the user taps
					// OK. A TOAST entry, below, finishes it at once.
					if (MessageJSONObject.has("DIALOG")) { // 如果有DIALOG訊息，跳出顯示OK後直接關閉APP

						String MESSAGE = MessageJSONObject.getString("DIALOG");
						new AlertDialog.Builder(PartnerAdd.this)
								.setIcon(R.drawable.icon)
								.setTitle(R.string.Slogan)
								.setMessage(MESSAGE)
								.setPositiveButton(R.string.OK,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												PartnerAdd.this.setResult(RESULT_OK);
												PartnerAdd.this.finish();
											}
										}).show();
					} else if (MessageJSONObject.has("TOAST")) { // 如果有TOAST訊息

						new ApplicationTools(PartnerAdd.this)
								.showToast(MessageJSONObject.getString("TOAST"));
						PartnerAdd.this.setResult(RESULT_OK);
						PartnerAdd.this.finish();
					} else {
						new ApplicationTools(PartnerAdd.this).showToast(cStatusDesc);
					}
				} else {
					// Replies marked ERROR or UNKNOWN, and calls that failed with an exception,
					// end here as a toast with no change to the form.
					new ApplicationTools(PartnerAdd.this).showToast(cStatusDesc);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Looks up the engine number for a plate by calling the service with the trimmed plate as
	 * cPlateNo and returns the raw reply string without parsing it.
	 */
	private class getEngineNoTask extends AsyncTask<String, Void, String> {

		boolean isOK = true;
		String cStatusDesc = "";
		String ResultString = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				WSConnect myWSConnect = new WSConnect("ws.example",
						ConfigManager.WebServicePort, cEmpIdn, cPassword);

				String cPlateNo = params[0].trim();

				myWSConnect
						.setFunction("IT.dat:WSPartnerControlC:EngNoQuery");
				myWSConnect.setValue("cPlateNo", cPlateNo);
				ResultString = myWSConnect.action("");

				return ResultString;

			} catch (Exception e) {
				e.printStackTrace();
				cStatusDesc = e.toString();
			}
			// Any exception yields null, and onPostExecute writes that result into the prior-car
			// field as it does with a normal reply.
			return null;
		}

		protected void onPreExecute() {
			// Create a progress dialog
			myProgressDialog = new ProgressDialog(PartnerAdd.this);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setMessage("作業執行中...請稍候...");
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setCancelable(false);
			// And display it
			myProgressDialog.show();
		}

		protected void onPostExecute(String result) {
			myProgressDialog.dismiss();
			PreCarInfoEditText.setText(result);
		}
	}

	/**
	 * Reads only the first result row by fixed column position: 0 serial, 2 flag, 3 name, 4 define
	 * date, 5 gender, 7 to 14 contact, counts and memo, 15 and 16 brand and model, 17 follow-up,
	 * 18 and 19 prior car and plate, and 20 approach. Columns 1 and 6 are not read.
	 */
	private void initScreen(String[][] Result) {

		cSNoEditText.setText(Result[0][0]); // 銷售顧問編號
		// Key columns are converted back to spinner positions with getValueIdex against the
		// matching list's keys, the reverse of the position-to-key lookup used when sending.
		SpinnerPartnerFlag.setSelection(myPartnerControlList.getValueIdex(
				"cPartnerFlag", "key", Result[0][2].trim())); // 客戶區隔
		dDefineDateEditText.setText(Result[0][4]); // 產出日期
		cPartnerNameEditText.setText(Result[0][3]); // 客戶姓名
		SpinnerSexCtg.setSelection(myPartnerControlList.getValueIdex(
				"cGender", "key", Result[0][5].trim())); // 客戶性別

		SpinnerApproachType.setSelection(myPartnerControlList.getValueIdex(
				"cApproachType", "key", Result[0][20].trim())); // 客戶來源
		dFollowUpDateEditText.setText(Result[0][17]); // 預定跟進日期
		cContactZipCodeEditText.setText(Result[0][7]); // 郵遞區號
		cContactAddrEditText.setText(Result[0][8]); // 地址
		cContactTelNo1EditText.setText(Result[0][9]); // 電話1
		cContactTelNo2EditText.setText(Result[0][10]); // 電話2
		cContactEmailEditText.setText(Result[0][11]); // email

		nQtyPotentialPushEditText.setText(Result[0][12]); // 潛客推薦數
		nQtyPotentialCloseEditText.setText(Result[0][13]); // 潛客成數
		cMemoEditText.setText(Result[0][14]); // 備註
		SpinnerChgPurchaseBrandCtg.setSelection(myPartnerControlList
				.getValueIdex("cChgPurchaseBrandIdn", "key", Result[0][15].trim())); // 異動廠牌
		// The model key is looked up in the cChgPurchaseModel list of the holder, not in the
		// per-brand list produced by getModel.
		SpinnerChgPurchaseCarModel.setSelection(myPartnerControlList
				.getValueIdex("cChgPurchaseModel", "key", Result[0][16].trim())); // 異動車型
		PreCarInfoEditText.setText(Result[0][18]); // 前購車輛資料
		PreCarInfoQueryEditText.setText(Result[0][19]); // 車牌號碼(待查詢)

	}
}
