/*
 * Form for adding, updating or cancelling one lead record on a remote web service. onCreate loads
 * the logged-in user from the "RESTORE" preferences and fills the date defaults. onResume reads
 * the mode (WorkCtg), serial and old serial from the intent and starts MISControlListTask. That
 * task fills every spinner from the reply it keeps in myMISControlList, then chains a MISJobTask
 * query when a serial was given. Menu items and buttons check the form and start MISJobTask with
 * INSERT, UPDATE or CANCEL. onPause writes the form to the "MisAdd" preferences, and restoreData
 * reads it back in ADD mode.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.customer.partner.PartnerControlList;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.util.Datetime;
import tw.com.valtanex.mobile.webservice.WSConnect;

/**
 * Buttons come through onClick and menu items through onOptionsItemSelected; both start the same
 * MISJobTask calls, so any rule change in one path is needed in the other.
 */
public class MisAdd extends Activity implements View.OnClickListener {

	/**
	 * Tag passed to every Log call in this activity.
	 */
	private static String TAG = "MisAdd";
	/**
	 * Preferences file holding the logged-in user's ids and password, read once in onCreate; this
	 * class only reads it.
	 */
	private String PREF = "RESTORE";
	/**
	 * Preferences file used as the form draft: saveData writes it on every pause and restoreData
	 * reads it back in ADD mode.
	 */
	private String PREF_TMP = "MisAdd";

	/**
	 * Session values copied from PREF in onCreate; cEmpIdn and cPassword go into every WSConnect,
	 * and cCorpIdn, cDeptIdn and cEmpIdn are sent with each write. cPickupZipCodeName remembers
	 * the last address text filled in from the zip spinner.
	 */
	private String cWorkCtg = "", cEmpIdn = "", cEmpName = "", cCorpIdn = "",
			cCorpName = "", cDeptIdn = "", cDeptName = "", cJobIdn = "",
			cEmpCellPhone = "", cPassword = "", cPickupZipCodeName = "";

	/**
	 * WorkCtg is the mode taken from the intent ("ADD", "UPDATE" or "CANCEL") and chooses the menu
	 * and which fields are locked. cSNo is the serial from the intent; when it is non-blank, the
	 * list task follows up with a record query.
	 */
	private String WorkCtg = "ADD", cSNo = "";

	/**
	 * Shown by MISJobTask.onPreExecute and dismissed in its onPostExecute, so only one job dialog
	 * is tracked at a time.
	 */
	private ProgressDialog myProgressDialog;
	/**
	 * Loaded in findView and attached to each spinner after its adapter is set.
	 */
	private Animation myAnimation;

	private TextView cEmpIdnTextView, cEmpNameTextView, cDeptNameTextView;

	private EditText dDefineDateEditText, dFollowUpDateEditText,
			dEstCloseDateEditText, cSNoEditText;

	private EditText cContactNameEditText, cContactZipCodeEditText,
			cContactAddrEditText, cContactTelNo1EditText,
			cContactTelNo2EditText, cContactEmailEditText, cMemoEditText,
			dInsDateEditText;

	private EditText cIntrodEmpIdnEditText;

	private Button QueryBtn, ReflashBtn, InsertBtn, UpdateBtn, DeleteBtn,
			dDefineDateBtn, dFollowUpDateBtn, dEstCloseDateBtn;

	private RadioGroup RadioGroupIsTestDrive;
	private RadioButton RadionButtonY, RadionButtonN;

	private CheckBox AppealCheckBox01, AppealCheckBox02, AppealCheckBox03,
			AppealCheckBox04, AppealCheckBox05, AppealCheckBox06,
			AppealCheckBox07, AppealCheckBox08, AppealCheckBox09;

	private Spinner SpinnerBuyerStatusCtg;
	/**
	 * Each index field holds a spinner position waiting to be applied, or -1 when none was stored.
	 * They are filled from saved state or from the draft and applied in
	 * MISControlListTask.onPostExecute once the adapters exist.
	 */
	private int SpinnerBuyerStatusCtgIndex;

	private Spinner SpinnerModelSaleMgt, SpinnerCustomerSubSourceCtg,
			SpinnerPartnerNameCtg, SpinnerEventCtgC, SpinnerCompareBrandCtg,
			SpinnerCompareCarModel;

	private int SpinnerModelSaleMgtIndex,
			SpinnerPartnerNameCtgIndex, SpinnerEventCtgIndex,
			SpinnerCompareBrandCtgIndex, SpinnerCompareCarModelIndex;

	private Spinner SpinnerCustomerSourceCtg;
	private int SpinnerCustomerSourceCtgIndex;

	private Spinner SpinnerContactZipCode;
	private int SpinnerContactZipCodeIndex;

	private Spinner SpinnerTestDriveModel;
	private int SpinnerTestDriveModelIndex;

	private Spinner SpinnerApproachType;
	private int SpinnerApproachTypeIndex;

	private Spinner SpinnerSexCtg;
	private int SpinnerSexCtgIndex;

	private Spinner SpinnerPurchaseCtg;
	private int SpinnerPurchaseCtgIndex, SpinnerPurchaseCtgCtgIndex;

	private Spinner SpinnerInfoSrcCtg;
	private int SpinnerInfoSrcCtgIndex;

	private Spinner SpinnerYearsCtg;
	private int SpinnerYearsCtgIndex;

	/**
	 * Text values staged from saved state or from the draft, then written into the edit texts by
	 * restoreData or by the list task.
	 */
	private String cOldSNo, cIsTestDrive, cToday, cContactEmail, cContactName,
			cContactTelNo1, cContactTelNo2, cContactAddr, cMemo,
			cContactZipCode, dEstCloseDate, dFollowUpDate, dInsDate;

	private LinearLayout cSNoLinearLayout, SpinnerEventLinearLayout,
			IntrodEmpIdnLinearLayout;

	/**
	 * Static, so every instance shares one parsed list reply. It is null until a list load
	 * succeeds, and it maps spinner positions to service keys (getKey) and keys back to positions
	 * (getValueIdex).
	 */
	private static PartnerControlList myMISControlList;
	/**
	 * Reused for every spinner: each new list overwrites this field before it is handed to
	 * setAdapter.
	 */
	private ArrayAdapter<String> adapter;
	private String[] Column;
	private String[][] Result;

	/**
	 * Captured when the activity object is built; onCreate seeds mYear, mMonth and mDay from it.
	 */
	private Calendar now = Calendar.getInstance();
	/**
	 * Static selector for the date field the picker writes to: 0 is the define date, 1 the
	 * follow-up date, 2 the estimated close date. It is set just before showDialog and read by
	 * updateDisplay.
	 */
	static int DATE_DIALOG_ID = 0;

	/**
	 * Created with this activity as its context when the object is constructed.
	 */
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
			"400", "401", "402", "403", "404", "406", "407", "408", "411",
			"412", "413", "414", "420", "421", "422", "423", "424", "426",
			"427", "428", "429", "432", "433", "434", "435", "436", "437",
			"438", "439", "500", "502", "503", "504", "505", "506", "507",
			"508", "509", "510", "511", "512", "513", "514", "515", "516",
			"520", "521", "522", "523", "524", "525", "526", "527", "528",
			"530", "540", "541", "542", "544", "545", "546", "551", "552",
			"553", "555", "556", "557", "558", "600", "602", "603", "604",
			"605", "606", "607", "608", "611", "612", "613", "614", "615",
			"616", "621", "622", "623", "624", "625", "630", "631", "632",
			"633", "634", "635", "636", "637", "638", "640", "643", "646",
			"647", "648", "649", "651", "652", "653", "654", "655", "700",
			"701", "702", "704", "708", "709", "710", "711", "712", "713",
			"714", "715", "716", "717", "718", "719", "720", "721", "722",
			"723", "724", "725", "726", "727", "730", "731", "732", "733",
			"734", "735", "736", "737", "741", "742", "743", "744", "745",
			"800", "801", "802", "803", "804", "805", "806", "807", "811",
			"812", "813", "814", "815", "820", "821", "822", "823", "824",
			"825", "826", "827", "828", "829", "830", "831", "832", "833",
			"840", "842", "843", "844", "845", "846", "847", "848", "849",
			"851", "852", "817", "819", "880", "881", "882", "883", "884",
			"885", "900", "901", "902", "903", "904", "905", "906", "907",
			"908", "909", "911", "912", "913", "920", "921", "922", "923",
			"924", "925", "926", "927", "928", "929", "931", "932", "940",
			"941", "942", "943", "944", "945", "946", "947", "950", "951",
			"952", "953", "954", "955", "956", "957", "958", "959", "961",
			"962", "963", "964", "965", "966", "970", "971", "972", "973",
			"974", "975", "976", "977", "978", "979", "981", "982", "983",
			"890", "891", "892", "893", "894", "896", "209", "210", "211",
			"212" };

	/**
	 * One listener shared by all three date pickers. It stores the chosen date, with a 0-based
	 * month, and leaves the choice of field to updateDisplay through DATE_DIALOG_ID.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Last chosen date; it starts as today, and the month is 0-based as Calendar and DatePicker
	 * use it.
	 */
	private int mYear, mMonth, mDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");

		// The layout must be set before findView, since findView looks up every widget by id.
		setContentView(R.layout.mis_add);

		// Login values default to "" when missing, so the later trim() calls in findView have a
		// string to work on.
		SharedPreferences settings = getSharedPreferences(PREF, 0);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cCorpName = settings.getString("cCorpName", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cDeptName = settings.getString("cDeptName", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		cPassword = settings.getString("cPassword", "");

		// Today as a YYYYmmdd string; it is used for the define-date default and for the same-day
		// check in initScreen.
		cToday = Datetime.getToday("YYYYmmdd");

		mYear = now.get(Calendar.YEAR);
		mMonth = now.get(Calendar.MONTH);
		mDay = now.get(Calendar.DAY_OF_MONTH);

		// Binds the views and writes the default dates, so it depends on cToday and the session
		// fields set just above.
		findView();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "onRestoreInstanceState()");
		// This runs after onCreate and before onResume, so the restored values are in place before
		// the list task is started.
		super.onRestoreInstanceState(savedInstanceState);

		// Missing keys give -1, which the list task passes straight to setSelection. In ADD mode,
		// restoreData later overwrites these with the draft values.
		SpinnerBuyerStatusCtgIndex = savedInstanceState.getInt(
				"SpinnerBuyerStatusCtg", -1);
		SpinnerModelSaleMgtIndex = savedInstanceState.getInt(
				"SpinnerModelSaleMgt", -1);
		SpinnerCustomerSourceCtgIndex = savedInstanceState.getInt(
				"SpinnerCustomerSourceCtg", -1);
		SpinnerPartnerNameCtgIndex = savedInstanceState.getInt(
				"SpinnerPartnerNameCtg", -1);
		SpinnerEventCtgIndex = savedInstanceState
				.getInt("SpinnerEventCtgC", -1);
		SpinnerContactZipCodeIndex = savedInstanceState.getInt(
				"SpinnerContactZipCode", -1);
		SpinnerTestDriveModelIndex = savedInstanceState.getInt(
				"SpinnerTestDriveModel", -1);
		SpinnerApproachTypeIndex = savedInstanceState.getInt(
				"SpinnerApproachType", -1);
		SpinnerSexCtgIndex = savedInstanceState.getInt("SpinnerSexCtg", -1);
		SpinnerCompareBrandCtgIndex = savedInstanceState.getInt(
				"SpinnerCompareBrandCtg", -1);
		SpinnerPurchaseCtgIndex = savedInstanceState.getInt(
				"SpinnerPurchaseCtg", -1);
		SpinnerCompareCarModelIndex = savedInstanceState.getInt(
				"SpinnerCompareCarModel", -1);
		SpinnerInfoSrcCtgIndex = savedInstanceState
				.getInt("SpinnerInfoSrcCtg", -1);
		SpinnerYearsCtgIndex = savedInstanceState.getInt("SpinnerYearsCtg", -1);

		// Text values go to fields only; the list task's onPostExecute copies most of them into
		// the edit texts after the lists load.
		dFollowUpDate = savedInstanceState.getString("dFollowUpDate");
		dEstCloseDate = savedInstanceState.getString("dEstCloseDate");

		cContactName = savedInstanceState.getString("cContactName");
		cContactAddr = savedInstanceState.getString("cContactAddr");
		cContactTelNo1 = savedInstanceState.getString("cContactTelNo1");
		cContactTelNo2 = savedInstanceState.getString("cContactTelNo2");
		cContactEmail = savedInstanceState.getString("cContactEmail");
		cMemo = savedInstanceState.getString("cMemo");
		dInsDate = savedInstanceState.getString("dInsDate");
		cContactZipCode = savedInstanceState.getString("cContactZipCode");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);

		// Saves positions rather than labels, because the lists are rebuilt from the service and
		// positions are mapped back to keys through myMISControlList.
		outState.putInt("SpinnerBuyerStatusCtg",
				SpinnerBuyerStatusCtg.getSelectedItemPosition());
		outState.putInt("SpinnerModelSaleMgt",
				SpinnerModelSaleMgt.getSelectedItemPosition());
		outState.putInt("SpinnerCustomerSourceCtg",
				SpinnerCustomerSourceCtg.getSelectedItemPosition());
		outState.putInt("SpinnerPartnerNameCtg",
				SpinnerPartnerNameCtg.getSelectedItemPosition());
		outState.putInt("SpinnerEventCtgC",
				SpinnerEventCtgC.getSelectedItemPosition());
		outState.putInt("SpinnerContactZipCode",
				SpinnerContactZipCode.getSelectedItemPosition());
		outState.putInt("SpinnerTestDriveModel",
				SpinnerTestDriveModel.getSelectedItemPosition());
		outState.putInt("SpinnerApproachType",
				SpinnerApproachType.getSelectedItemPosition());
		outState.putInt("SpinnerSexCtg", SpinnerSexCtg.getSelectedItemPosition());
		outState.putInt("SpinnerCompareBrandCtg",
				SpinnerCompareBrandCtg.getSelectedItemPosition());
		outState.putInt("SpinnerPurchaseCtg",
				SpinnerPurchaseCtg.getSelectedItemPosition());
		outState.putInt("SpinnerCompareCarModel",
				SpinnerCompareCarModel.getSelectedItemPosition());
		outState.putInt("SpinnerInfoSrcCtg",
				SpinnerInfoSrcCtg.getSelectedItemPosition());
		outState.putInt("SpinnerYearsCtg",
				SpinnerYearsCtg.getSelectedItemPosition());

		// The test-drive choice is stored as "Y" or "N", matching the values used by saveData and
		// by the service field cIsTestDrive.
		outState.putString("RadionButtonIsTestDrive",
				(RadionButtonY.isChecked() ? "Y" : "N"));

		outState.putString("dFollowUpDate", dFollowUpDateEditText.getText()
				.toString());
		outState.putString("dEstCloseDate", dEstCloseDateEditText.getText()
				.toString());

		outState.putString("cContactName", cContactNameEditText.getText()
				.toString());
		outState.putString("cContactAddr", cContactAddrEditText.getText()
				.toString());
		outState.putString("cContactTelNo1", cContactTelNo1EditText.getText()
				.toString());
		outState.putString("cContactTelNo2", cContactTelNo2EditText.getText()
				.toString());
		outState.putString("cContactEmail", cContactEmailEditText.getText()
				.toString());
		outState.putString("cMemo", cMemoEditText.getText().toString());
		outState.putString("dInsDate", dInsDateEditText.getText().toString());
		outState.putString("cContactZipCode", cContactZipCodeEditText.getText()
				.toString());
	}

	/**
	 * Binds every widget and sets first-view defaults: the define date is today, the follow-up
	 * date is two days on and the estimated close is one month on. Each date is formatted with "/"
	 * separators.
	 */
	private void findView() {

		cSNoLinearLayout = (LinearLayout) findViewById(R.id.cSNoLinearLayout);
		SpinnerEventLinearLayout = (LinearLayout) findViewById(R.id.SpinnerEventLinearLayout);
		IntrodEmpIdnLinearLayout = (LinearLayout) findViewById(R.id.cIntrodEmpIdnLinearLayout);

		cEmpIdnTextView = (TextView) findViewById(R.id.cEmpIdn);
		cEmpNameTextView = (TextView) findViewById(R.id.cEmpName);
		cDeptNameTextView = (TextView) findViewById(R.id.cDeptName);

		dDefineDateEditText = (EditText) findViewById(R.id.dDefineDateEditText);
		dFollowUpDateEditText = (EditText) findViewById(R.id.dFollowUpDateEditText);
		dEstCloseDateEditText = (EditText) findViewById(R.id.dEstCloseDateEditText);

		cSNoEditText = (EditText) findViewById(R.id.cSNoEditText);

		cContactNameEditText = (EditText) findViewById(R.id.cContactNameEditText);
		cContactZipCodeEditText = (EditText) findViewById(R.id.cContactZipCodeEditText);
		cContactAddrEditText = (EditText) findViewById(R.id.cContactAddrEditText);
		cContactTelNo1EditText = (EditText) findViewById(R.id.cContactTelNo1EditText);
		cContactTelNo2EditText = (EditText) findViewById(R.id.cContactTelNo2EditText);
		cContactEmailEditText = (EditText) findViewById(R.id.cContactEmailEditText);
		cMemoEditText = (EditText) findViewById(R.id.cMemoEditText);
		dInsDateEditText = (EditText) findViewById(R.id.dInsDateEditText);
		cIntrodEmpIdnEditText = (EditText) findViewById(R.id.cIntrodEmpIdnEditText);

		QueryBtn = (Button) findViewById(R.id.QueryBtn);
		ReflashBtn = (Button) findViewById(R.id.ReflashBtn);
		InsertBtn = (Button) findViewById(R.id.InsertBtn);
		UpdateBtn = (Button) findViewById(R.id.UpdateBtn);
		DeleteBtn = (Button) findViewById(R.id.DeleteBtn);
		dDefineDateBtn = (Button) findViewById(R.id.dDefineDateBtn);
		dFollowUpDateBtn = (Button) findViewById(R.id.dFollowUpDateBtn);
		dEstCloseDateBtn = (Button) findViewById(R.id.dEstCloseDateBtn);

		RadioGroupIsTestDrive = (RadioGroup) findViewById(R.id.RadioGroupIsTestDrive);
		RadionButtonY = (RadioButton) findViewById(R.id.RadionButtonY);
		RadionButtonN = (RadioButton) findViewById(R.id.RadionButtonN);

		SpinnerBuyerStatusCtg = (Spinner) findViewById(R.id.SpinnerBuyerStatusCtg);
		SpinnerModelSaleMgt = (Spinner) findViewById(R.id.SpinnerModelSaleMgt);
		SpinnerCustomerSourceCtg = (Spinner) findViewById(R.id.SpinnerCustomerSourceCtgC);
		SpinnerCustomerSubSourceCtg = (Spinner) findViewById(R.id.SpinnerCustomerSubSourceCtgC);
		SpinnerPartnerNameCtg = (Spinner) findViewById(R.id.SpinnerPartnerNameCtgC);
		SpinnerEventCtgC = (Spinner) findViewById(R.id.SpinnerEventCtgC);
		SpinnerContactZipCode = (Spinner) findViewById(R.id.SpinnerContactZipCode);
		SpinnerTestDriveModel = (Spinner) findViewById(R.id.SpinnerTestDriveModel);
		SpinnerApproachType = (Spinner) findViewById(R.id.SpinnerApproachType);
		SpinnerSexCtg = (Spinner) findViewById(R.id.SpinnerSexCtg);
		SpinnerCompareBrandCtg = (Spinner) findViewById(R.id.SpinnerCompareBrandCtg);
		SpinnerPurchaseCtg = (Spinner) findViewById(R.id.SpinnerPurchaseCtg);
		SpinnerCompareCarModel = (Spinner) findViewById(R.id.SpinnerCompareCarModel);
		SpinnerInfoSrcCtg = (Spinner) findViewById(R.id.SpinnerInfoSrcCtg);
		SpinnerYearsCtg = (Spinner) findViewById(R.id.SpinnerYearsCtg);

		AppealCheckBox01 = (CheckBox) findViewById(R.id.AppealCheckBox01);
		AppealCheckBox02 = (CheckBox) findViewById(R.id.AppealCheckBox02);
		AppealCheckBox03 = (CheckBox) findViewById(R.id.AppealCheckBox03);
		AppealCheckBox04 = (CheckBox) findViewById(R.id.AppealCheckBox04);
		AppealCheckBox05 = (CheckBox) findViewById(R.id.AppealCheckBox05);
		AppealCheckBox06 = (CheckBox) findViewById(R.id.AppealCheckBox06);
		AppealCheckBox07 = (CheckBox) findViewById(R.id.AppealCheckBox07);
		AppealCheckBox08 = (CheckBox) findViewById(R.id.AppealCheckBox08);
		AppealCheckBox09 = (CheckBox) findViewById(R.id.AppealCheckBox09);

		// The "/" form is the one onCreateDialog strips back to digits and the one the update
		// check compares with dNow.
		dDefineDateEditText.setText(Convert.FormatedDate(cToday, "/"));

		// Default follow-up date is today plus two days, and the estimated close date below is
		// today plus one month; both come from Datetime.dateAdd on a YYYYmmdd string.
		dFollowUpDateEditText.setText(Convert.FormatedDate(Datetime.dateAdd(
				Datetime.getToday("YYYYmmdd"), "d", 2), "/"));
		dEstCloseDateEditText.setText(Convert.FormatedDate(Datetime.dateAdd(
				Datetime.getToday("YYYYmmdd"), "m", 1), "/"));

		cEmpIdnTextView.setText(cEmpIdn.trim());
		cEmpNameTextView.setText(cEmpName.trim());
		// The department name is shown in parentheses after the employee name.
		cDeptNameTextView.setText(" (" + cDeptName.trim() + ")");

		// A single right-in animation object is shared by all spinners.
		myAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);

		// Starts on "Y", so the test-drive model spinner begins enabled.
		RadionButtonY.setChecked(true);

		// QueryBtn is wired to onClick, but onClick has no case for its id, so a tap does nothing.
		QueryBtn.setOnClickListener(this);
		dDefineDateBtn.setOnClickListener(this);
		dFollowUpDateBtn.setOnClickListener(this);
		dEstCloseDateBtn.setOnClickListener(this);
		ReflashBtn.setOnClickListener(this);
		InsertBtn.setOnClickListener(this);
		UpdateBtn.setOnClickListener(this);
		DeleteBtn.setOnClickListener(this);

		// The zip code text is filled only from the zip spinner listener, restored data or
		// initScreen, never by typing.
		cContactZipCodeEditText.setEnabled(false);

		// Choosing "N" resets the test-drive model to position 0 and disables it; choosing "Y"
		// enables it again. The model is sent only when "Y" is checked.
		RadioGroupIsTestDrive
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int checkedIndex = group.indexOfChild(findViewById(checkedId));
						switch (checkedId) {
						case R.id.RadionButtonY:
							SpinnerTestDriveModel.setEnabled(true);
							break;
						case R.id.RadionButtonN:
							SpinnerTestDriveModel.setSelection(0);
							SpinnerTestDriveModel.setEnabled(false);
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();

		// The action buttons are hidden on every resume, so insert, update and delete go through
		// the options menu.
		InsertBtn.setVisibility(View.GONE);
		UpdateBtn.setVisibility(View.GONE);
		DeleteBtn.setVisibility(View.GONE);

		Bundle bundle = this.getIntent().getExtras();
		// Without extras there is no mode or serial to work with, so the activity closes.
		if (bundle == null) {
			finish();
		} else {
			WorkCtg = bundle.getString("WorkCtg");
			cSNo = bundle.getString("cSNo");
			cOldSNo = bundle.getString("cOldSNo");
			// The null old serial becomes "", so the trim() calls in initScreen and the INSERT
			// call have a string to work on.
			if (cOldSNo == null)
				cOldSNo = "";

			// When offline, the user sees a dialog, and neither the lists nor the record are
			// loaded.
			if (!hasInternet()) {
				openOptionsDialog(getString(R.string.InternetError));
			} else {

				// The task receives the mode, the serial and "X", which it passes as the action
				// argument of the list query. A non-blank serial makes it chain a record query
				// once the lists arrive.
				new MISControlListTask().execute(new String[] { WorkCtg, cSNo,
						"X" });

				// restoreData runs at once, while the list task is still running. Its spinner
				// selections may land on empty adapters, but the index fields it sets are applied
				// again in onPostExecute.
				if (WorkCtg.equals("ADD")) {
					restoreData();
				} else if (WorkCtg.equals("UPDATE")) {
					// In UPDATE the model spinner and both date fields are locked; initScreen
					// later re-enables the model spinner only when the record's define date is
					// today.
					SpinnerModelSaleMgt.setEnabled(false);
					dFollowUpDateEditText.setEnabled(false);
					dEstCloseDateEditText.setEnabled(false);
				} else if (WorkCtg.equals("CANCEL")) {
					// CANCEL locks the same fields as UPDATE.
					SpinnerModelSaleMgt.setEnabled(false);
					dFollowUpDateEditText.setEnabled(false);
					dEstCloseDateEditText.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		// The form is saved on every pause, so a draft survives leaving the screen. Only ADD mode
		// reads it back.
		saveData();
	}

	/**
	 * Clears the form after a successful service call. The next pause then saves this blank form,
	 * so a later ADD finds an empty contact name and keeps the defaults.
	 */
	private void resetData() {
		SpinnerBuyerStatusCtg.setSelection(-1);
		// The model and compare-brand spinners go to position 0, and most others are set to -1.
		SpinnerModelSaleMgt.setSelection(0);
		SpinnerCustomerSourceCtg.setSelection(-1);
		SpinnerCustomerSubSourceCtg.setSelection(-1);
		SpinnerPartnerNameCtg.setSelection(-1);
		SpinnerEventCtgC.setSelection(-1);
		SpinnerContactZipCode.setSelection(-1);
		SpinnerTestDriveModel.setSelection(0);
		SpinnerApproachType.setSelection(-1);
		SpinnerSexCtg.setSelection(-1);
		SpinnerCompareBrandCtg.setSelection(0);
		SpinnerPurchaseCtg.setSelection(-1);
		SpinnerCompareCarModel.setSelection(-1);
		SpinnerInfoSrcCtg.setSelection(-1);
		SpinnerYearsCtg.setSelection(-1);
		dFollowUpDateEditText.setText("");
		dEstCloseDateEditText.setText("");
		cContactNameEditText.setText("");
		cContactAddrEditText.setText("");
		cContactTelNo1EditText.setText("");
		cContactTelNo2EditText.setText("");
		cContactEmailEditText.setText("");
		dInsDateEditText.setText("");
		cContactZipCodeEditText.setText("");
		cMemoEditText.setText("");
	}

	/**
	 * Copies every field into PREF_TMP under keys that match restoreData and onSaveInstanceState.
	 * Each key is written and committed on its own.
	 */
	private void saveData() {
		SharedPreferences TMP = getSharedPreferences(PREF_TMP, 0);

		TMP.edit()
				.putInt("SpinnerBuyerStatusCtg",
						SpinnerBuyerStatusCtg.getSelectedItemPosition())
				.commit();
		TMP.edit()
				.putInt("SpinnerModelSaleMgt",
						SpinnerModelSaleMgt.getSelectedItemPosition()).commit();
		TMP.edit()
				.putInt("SpinnerCustomerSourceCtg",
						SpinnerCustomerSourceCtg.getSelectedItemPosition())
				.commit();
		TMP.edit()
				.putInt("SpinnerPartnerNameCtg",
						SpinnerPartnerNameCtg.getSelectedItemPosition())
				.commit();
		TMP.edit()
				.putInt("SpinnerEventCtgC",
						SpinnerEventCtgC.getSelectedItemPosition()).commit();
		TMP.edit()
				.putInt("SpinnerContactZipCode",
						SpinnerContactZipCode.getSelectedItemPosition())
				.commit();

		Log.i(TAG, ">> saveData SpinnerModelSaleMgtIndex:"
				+ SpinnerModelSaleMgt.getSelectedItemPosition());

		TMP.edit()
				.putInt("SpinnerTestDriveModel",
						SpinnerTestDriveModel.getSelectedItemPosition())
				.commit();
		TMP.edit()
				.putInt("SpinnerApproachType",
						SpinnerApproachType.getSelectedItemPosition()).commit();
		TMP.edit()
				.putInt("SpinnerSexCtg", SpinnerSexCtg.getSelectedItemPosition())
				.commit();
		TMP.edit()
				.putInt("SpinnerCompareBrandCtg",
						SpinnerCompareBrandCtg.getSelectedItemPosition())
				.commit();
		TMP.edit()
				.putInt("SpinnerPurchaseCtg",
						SpinnerPurchaseCtg.getSelectedItemPosition()).commit();
		TMP.edit()
				.putInt("SpinnerCompareCarModel",
						SpinnerCompareCarModel.getSelectedItemPosition())
				.commit();
		TMP.edit()
				.putInt("SpinnerInfoSrcCtg",
						SpinnerInfoSrcCtg.getSelectedItemPosition()).commit();
		TMP.edit()
				.putInt("SpinnerYearsCtg", SpinnerYearsCtg.getSelectedItemPosition())
				.commit();
		// Stored as "Y" or "N" for restoreData, which defaults to "Y" when the key is absent.
		TMP.edit()
				.putString("cIsTestDrive", (RadionButtonY.isChecked() ? "Y" : "N"))
				.commit();

		TMP.edit().putString("dFollowUpDate", dFollowUpDateEditText.getText().toString()).commit();
		TMP.edit().putString("dEstCloseDate", dEstCloseDateEditText.getText().toString()).commit();
		TMP.edit().putString("cContactName", cContactNameEditText.getText().toString()).commit();
		TMP.edit().putString("cContactAddr", cContactAddrEditText.getText().toString()).commit();
		TMP.edit().putString("cContactTelNo1", cContactTelNo1EditText.getText().toString()).commit();
		TMP.edit().putString("cContactTelNo2", cContactTelNo2EditText.getText().toString()).commit();
		TMP.edit().putString("cContactEmail", cContactEmailEditText.getText().toString()).commit();
		TMP.edit().putString("cMemo", cMemoEditText.getText().toString()).commit();
		TMP.edit().putString("dInsDate", dInsDateEditText.getText().toString()).commit();
		TMP.edit().putString("cContactZipCode", cContactZipCodeEditText.getText().toString()).commit();

		// The nine appeal checkboxes are saved as booleans and read back with false as the
		// default.
		TMP.edit().putBoolean("AppealCheckBox01", AppealCheckBox01.isChecked()).commit();
		TMP.edit().putBoolean("AppealCheckBox02", AppealCheckBox02.isChecked()).commit();
		TMP.edit().putBoolean("AppealCheckBox03", AppealCheckBox03.isChecked()).commit();
		TMP.edit().putBoolean("AppealCheckBox04", AppealCheckBox04.isChecked()).commit();
		TMP.edit().putBoolean("AppealCheckBox05", AppealCheckBox05.isChecked()).commit();
		TMP.edit().putBoolean("AppealCheckBox06", AppealCheckBox06.isChecked()).commit();
		TMP.edit().putBoolean("AppealCheckBox07", AppealCheckBox07.isChecked()).commit();
		TMP.edit().putBoolean("AppealCheckBox08", AppealCheckBox08.isChecked()).commit();
		TMP.edit().putBoolean("AppealCheckBox09", AppealCheckBox09.isChecked()).commit();

		Log.i(TAG, ">> saveData SpinnerCompareBrandCtg:" + SpinnerCompareBrandCtg.getSelectedItemPosition());
		Log.i(TAG, ">> saveData SpinnerCompareCarModel:" + SpinnerCompareCarModel.getSelectedItemPosition());
	}

	/**
	 * Reads the draft into the staging fields; the draft is applied to the widgets only when it
	 * holds a contact name.
	 */
	private void restoreData() {
		SharedPreferences TMP = getSharedPreferences(PREF_TMP, 0);

		// A missing key gives -1; the list task later applies these indices to the loaded
		// adapters.
		SpinnerBuyerStatusCtgIndex = TMP.getInt("SpinnerBuyerStatusCtg", -1);
		SpinnerModelSaleMgtIndex = TMP.getInt("SpinnerModelSaleMgt", -1);
		SpinnerCustomerSourceCtgIndex = TMP.getInt("SpinnerCustomerSourceCtg", -1);
		SpinnerPartnerNameCtgIndex = TMP.getInt("SpinnerPartnerNameCtg", -1);
		SpinnerEventCtgIndex = TMP.getInt("SpinnerEventCtgC", -1);
		SpinnerContactZipCodeIndex = TMP.getInt("SpinnerContactZipCode", -1);
		SpinnerTestDriveModelIndex = TMP.getInt("SpinnerTestDriveModel", -1);
		SpinnerApproachTypeIndex = TMP.getInt("SpinnerApproachType", -1);
		SpinnerSexCtgIndex = TMP.getInt("SpinnerSexCtg", -1);
		SpinnerCompareBrandCtgIndex = TMP.getInt("SpinnerCompareBrandCtg", -1);
		SpinnerPurchaseCtgIndex = TMP.getInt("SpinnerPurchaseCtg", -1);
		SpinnerCompareCarModelIndex = TMP.getInt("SpinnerCompareCarModel", -1);
		SpinnerInfoSrcCtgIndex = TMP.getInt("SpinnerInfoSrcCtg", -1);
		SpinnerYearsCtgIndex = TMP.getInt("SpinnerYearsCtg", -1);

		Log.i(TAG, ">> restoreData SpinnerModelSaleMgtIndex:" + SpinnerModelSaleMgtIndex);
		Log.i(TAG, ">> restoreData SpinnerCompareBrandCtgIndex:" + SpinnerCompareBrandCtgIndex);
		Log.i(TAG, ">> restoreData SpinnerCompareCarModelIndex:" + SpinnerCompareCarModelIndex);

		// A missing draft defaults to "Y", matching the default set in findView.
		cIsTestDrive = TMP.getString("cIsTestDrive", "Y");
		if (cIsTestDrive.trim().equals("Y")) {
			RadionButtonY.setChecked(true);
			RadionButtonN.setChecked(false);
		} else {
			RadionButtonY.setChecked(false);
			RadionButtonN.setChecked(true);
		}
		// The follow-up and insert dates default to two days ahead (Datetime.dateAdd then
		// Convert.roc2ac); the close date defaults to one month ahead. The text is "/" separated.
		dFollowUpDate = TMP.getString("dFollowUpDate", Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d", 2)), "/"));
		dEstCloseDate = TMP.getString("dEstCloseDate", Convert.FormatedDate(Datetime.dateAdd(Datetime.getToday("YYYYmmdd"), "m", 1), "/"));
		cContactName = TMP.getString("cContactName", "");
		cContactAddr = TMP.getString("cContactAddr", "");
		cContactTelNo1 = TMP.getString("cContactTelNo1", "");
		cContactTelNo2 = TMP.getString("cContactTelNo2", "");
		cContactEmail = TMP.getString("cContactEmail", "");
		cMemo = TMP.getString("cMemo", "");
		dInsDate = TMP.getString("dInsDate", Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d", 2)), "/"));
		cContactZipCode = TMP.getString("cContactZipCode", "");

		// A blank contact name counts as no draft, so the widgets keep the findView defaults. The
		// staging fields above are still set, and the list task writes them into the edit texts.
		if (cContactName.trim().length() != 0) {

			SpinnerBuyerStatusCtg.setSelection(SpinnerBuyerStatusCtgIndex);
			SpinnerModelSaleMgt.setSelection(SpinnerModelSaleMgtIndex);
			SpinnerCustomerSourceCtg.setSelection(SpinnerCustomerSourceCtgIndex);
			SpinnerPartnerNameCtg.setSelection(SpinnerPartnerNameCtgIndex);
			SpinnerEventCtgC.setSelection(SpinnerEventCtgIndex);
			SpinnerContactZipCode.setSelection(SpinnerContactZipCodeIndex);
			SpinnerTestDriveModel.setSelection(SpinnerTestDriveModelIndex);
			SpinnerApproachType.setSelection(SpinnerApproachTypeIndex);
			SpinnerSexCtg.setSelection(SpinnerSexCtgIndex);
			SpinnerCompareBrandCtg.setSelection(SpinnerCompareBrandCtgIndex);
			SpinnerPurchaseCtg.setSelection(SpinnerPurchaseCtgIndex);
			SpinnerCompareCarModel.setSelection(SpinnerCompareCarModelIndex);
			SpinnerInfoSrcCtg.setSelection(SpinnerInfoSrcCtgIndex);
			SpinnerYearsCtg.setSelection(SpinnerYearsCtgIndex);

			dFollowUpDateEditText.setText(dFollowUpDate);
			dEstCloseDateEditText.setText(dEstCloseDate);
			cContactNameEditText.setText(cContactName);
			cContactAddrEditText.setText(cContactAddr);
			cContactTelNo1EditText.setText(cContactTelNo1);
			cContactTelNo2EditText.setText(cContactTelNo2);
			cContactEmailEditText.setText(cContactEmail);
			dInsDateEditText.setText(dInsDate);
			cContactZipCodeEditText.setText(cContactZipCode);
			cMemoEditText.setText(cMemo);

			// Appeal checkboxes are restored only together with the rest of a draft.
			AppealCheckBox01.setChecked(TMP.getBoolean("AppealCheckBox01", false));
			AppealCheckBox02.setChecked(TMP.getBoolean("AppealCheckBox02", false));
			AppealCheckBox03.setChecked(TMP.getBoolean("AppealCheckBox03", false));
			AppealCheckBox04.setChecked(TMP.getBoolean("AppealCheckBox04", false));
			AppealCheckBox05.setChecked(TMP.getBoolean("AppealCheckBox05", false));
			AppealCheckBox06.setChecked(TMP.getBoolean("AppealCheckBox06", false));
			AppealCheckBox07.setChecked(TMP.getBoolean("AppealCheckBox07", false));
			AppealCheckBox08.setChecked(TMP.getBoolean("AppealCheckBox08", false));
			AppealCheckBox09.setChecked(TMP.getBoolean("AppealCheckBox09", false));
		}
	}

	/**
	 * Builds the menu for the mode: ADD hides the serial row and clears it, UPDATE shows it filled
	 * with the intent serial, and any other mode inflates no menu. This also sets cWorkCtg to
	 * "Query" in UPDATE when a serial is shown and the device is online.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		if (WorkCtg.equals("ADD")) {
			inflater.inflate(R.menu.add_menu, menu);
			cSNoLinearLayout.setVisibility(LinearLayout.GONE);

			cSNoEditText.setText("");
		} else if (WorkCtg.equals("UPDATE")) {
			inflater.inflate(R.menu.add_modify, menu);
			cSNoLinearLayout.setVisibility(LinearLayout.VISIBLE);
			cSNoEditText.setText(cSNo);
			if (cSNoEditText.getText().toString().trim().length() != 0) {
				if (hasInternet()) {
					cWorkCtg = "Query";
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false only for items passed on to the superclass; each handled item returns true.
		boolean mReturn = false;
		switch (item.getItemId()) {
		// Checks stop at the first failure and show only that message. Source, approach type,
		// follow-up date, contact name, address and first phone must be non-blank. 全員銷售 needs an
		// introducer id of exactly 5 characters after trim, and 外展 needs an event position other
		// than -1. "_未點選" is removed from labels first, so a label made only of it counts as
		// blank, and so does a source list that never loaded.
		case R.id.action_Add:
			if (SpinnerCustomerSourceCtg.getSelectedItem() == null || SpinnerCustomerSourceCtg.getSelectedItem().toString().replaceAll("_未點選", "").trim().length() == 0) {
				openOptionsDialog("來源區分不得空白！");
			} else if (SpinnerCustomerSourceCtg.getSelectedItem().toString().trim().replaceAll("_未點選", "").length() == 0) {
				openOptionsDialog(getResources().getString(R.string.cProtentialSrcIdn) + "不得空白");
			} else if ((SpinnerCustomerSourceCtg.getSelectedItem().toString().replaceAll("_未點選", "").trim().equals("全員銷售"))
					&& (cIntrodEmpIdnEditText.getEditableText().toString().trim().length() != 5)) {
				openOptionsDialog("來源區分為'全員銷售'時，請輸入員工代碼\n(不得輸入營業人員)！");
			} else if (SpinnerApproachType.getSelectedItem().toString().trim().replaceAll("_未點選", "").length() == 0) {
				openOptionsDialog(getResources().getString(R.string.cApproachType)	+ "不得空白");
			} else if (dFollowUpDateEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog(getResources().getString(R.string.dFollowUpDate) + "不得空白");
			} else if (cContactNameEditText.getText().toString().trim().length() == 0) {
				// Contact name, address and first phone show an error on the field itself, not a
				// dialog.
				cContactNameEditText.setError(getResources().getString(R.string.cContactName) + "不得空白");
			} else if (cContactAddrEditText.getText().toString().trim().length() == 0) {
				cContactAddrEditText.setError(getResources().getString(R.string.cContactAddr) + "不得空白");
			} else if (cContactTelNo1EditText.getText().toString().trim().length() == 0) {
				cContactTelNo1EditText.setError("(手機格式) 0912-345678");
			} else if (SpinnerCustomerSourceCtg.getSelectedItem().toString().equals("外展")
					&& SpinnerEventCtgC == null) {
				openOptionsDialog("來源區分為'外展'時，必須有來源！");
			} else if (SpinnerCustomerSourceCtg.getSelectedItem().toString().equals("外展")
					&& SpinnerEventCtgC.getSelectedItemPosition() == -1) {
				openOptionsDialog("來源區分為'外展'時，必須有來源！");
			} else if (!hasInternet()) {
				openOptionsDialog(getString(R.string.InternetError));
			} else {
				// The serial text is passed along, but the INSERT branch of MISJobTask sends an
				// empty cSNo and the old serial instead.
				new MISJobTask().execute(new String[] { "INSERT",
						cSNoEditText.getText().toString().trim() });
			}
			mReturn = true;
			break;
		case R.id.action_Modify:
			// UPDATE needs a serial in the serial field, which onCreateOptionsMenu fills only in
			// UPDATE mode.
			if (cSNoEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog("無客源編號!!!");
			} else if ((SpinnerCustomerSourceCtg.getSelectedItem().toString().replaceAll("_未點選", "").trim().equals("全員銷售"))
					&& (cIntrodEmpIdnEditText.getEditableText().toString().trim().length() != 5)) {
				openOptionsDialog("來源區分為'全員銷售'時，請輸入員工代碼\n(不得輸入營業人員)！");
			} else if (SpinnerCustomerSourceCtg.getSelectedItem().toString().equals("外展")
					&& SpinnerEventCtgC == null) {
				openOptionsDialog("來源區分為'外展'時，必須有來源！");
			} else if (SpinnerCustomerSourceCtg.getSelectedItem().toString().equals("外展")
					&& SpinnerEventCtgC.getSelectedItemPosition() == -1) {
				openOptionsDialog("來源區分為'外展'時，必須有來源！");
			} else if (!hasInternet()) {
				openOptionsDialog(getString(R.string.InternetError));
			} else {

				// Builds today as year/MM/dd, padding month and day to two digits with
				// replaceSpaceToZero. Calendar month index 2 becomes "03", the same format
				// updateDisplay writes.
				Calendar checkCalendar = Calendar.getInstance();
				String dNow = String.valueOf(checkCalendar.get(Calendar.YEAR))
						+ "/"
						+ Convert.replaceSpaceToZero(String
								.valueOf(checkCalendar.get(Calendar.MONTH) + 1),
								2)
						+ "/"
						+ Convert.replaceSpaceToZero(String.valueOf(checkCalendar.get(Calendar.DAY_OF_MONTH)),2);

				String Message = "是否執行更新動作??";
				// When the record's define date is today, the prompt warns that follow-up entries
				// made today will be deleted. Otherwise the plain confirm text is used.
				if (dNow.equals(dDefineDateEditText.getText().toString().trim())) {
					Message = "修改今天<" + dNow + ">產出資料如果已有鍵入跟進記錄則會被刪除<需重新輸入潛在客跟進資料>\n\r是否執行更新動作?? !";
				}

				// The update starts only from the Continue button; Cancel just closes the dialog.
				new AlertDialog.Builder(this).setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan).setMessage(Message)
						.setPositiveButton(R.string.Continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new MISJobTask().execute(new String[] {
												"UPDATE",
												cSNoEditText.getText()
														.toString().trim() });
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			mReturn = true;
			break;
		case R.id.action_Delete:
			// Cancelling a record needs a serial in the serial field.
			if (cSNoEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog("無客源編號!!!");
			} else if (!hasInternet()) {
				openOptionsDialog(getString(R.string.InternetError));
			} else {
				// After confirmation, a CANCEL job with the trimmed serial is sent.
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan)
						.setMessage("是否執行取消動作??")
						.setPositiveButton(R.string.Continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new MISJobTask().execute(new String[] {
												"CANCEL",
												cSNoEditText.getText()
														.toString().trim() });
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			mReturn = true;
			break;
		default:
			// Items not handled here go to the default Activity handling.
			mReturn = super.onOptionsItemSelected(item);
			break;
		}
		return mReturn;
	}

	/**
	 * Handles the buttons wired in findView: delete and update mirror the menu checks and
	 * confirms, Reflash reloads, and the three date buttons open pickers.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.DeleteBtn:
			if (cSNoEditText.getText().toString().trim().length() == 0) {
				// The message tells the user to load a record first, since the serial is filled
				// only by a query or the intent.
				openOptionsDialog("無客源編號,請先使用資料帶入功能!!!");
			} else if (!hasInternet()) {
				openOptionsDialog(getString(R.string.InternetError));
			} else {
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan)
						.setMessage("是否執行取消動作??")
						.setPositiveButton(R.string.Continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new MISJobTask().execute(new String[] {
												"CANCEL",
												cSNoEditText.getText()
														.toString().trim() });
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
		case R.id.ReflashBtn:
			// Calling onResume directly re-reads the intent extras, reloads the lists and, in ADD
			// mode, the draft.
			onResume();
			break;
		case R.id.dDefineDateBtn:
			// The target field is set before showDialog, because the listener reads DATE_DIALOG_ID
			// only when a date is chosen.
			DATE_DIALOG_ID = 0;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.dFollowUpDateBtn:
			DATE_DIALOG_ID = 1;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.dEstCloseDateBtn:
			DATE_DIALOG_ID = 2;
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.UpdateBtn:
			if (cSNoEditText.getText().toString().trim().length() == 0) {
				openOptionsDialog("無客源編號,請先使用資料帶入功能!!!");
			} else if (!hasInternet()) {
				openOptionsDialog(getString(R.string.InternetError));
			} else {
				// Same today check as the menu update: a record defined today gets the warning
				// about deleting follow-ups.
				Calendar checkCalendar = Calendar.getInstance();
				String dNow = String.valueOf(checkCalendar.get(Calendar.YEAR))
						+ "/"
						+ Convert.replaceSpaceToZero(String
								.valueOf(checkCalendar.get(Calendar.MONTH) + 1),
								2)
						+ "/"
						+ Convert.replaceSpaceToZero(String.valueOf(checkCalendar.get(Calendar.DAY_OF_MONTH)),2);

				String Message = "是否執行更新動作??";
				if (dNow.equals(dDefineDateEditText.getText().toString().trim())) {
					Message = "修改今天<" + dNow + ">產出資料如果已有鍵入跟進記錄則會被刪除<需重新輸入潛在客跟進資料>\n\r是否執行更新動作?? !";
				}
				new AlertDialog.Builder(this).setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan).setMessage(Message)
						.setPositiveButton(R.string.Continue,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new MISJobTask().execute(new String[] {
												"UPDATE",
												cSNoEditText.getText()
														.toString().trim() });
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
		}
	}

	/**
	 * Builds the date picker for showDialog. Ids 1 and 2 open on the date in the follow-up or
	 * estimated-close field, read with the slashes removed. The month is 1-based in the text and
	 * 0-based in DatePicker, hence the -1: text month "03" opens index 2. Any other id, and id 1
	 * while the follow-up field is blank (持D clears it), opens on mYear/mMonth/mDay. Managed
	 * dialogs are created once per id, so later openings do not re-read the field.
	 */
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {

		Dialog mDialog = null;
		if (id == 1 && dFollowUpDateEditText.getText().toString().trim().length() != 0) {
			String dACDate = dFollowUpDateEditText.getText().toString()
					.replaceAll("/", "");
			mDialog = new DatePickerDialog(this, mDateSetListener,
					Integer.parseInt(Datetime.getYear(dACDate)),
					Integer.parseInt(Datetime.getMonth(dACDate)) - 1,
					Integer.parseInt(Datetime.getDate(dACDate)));
		} else if (id == 2) {
			String dACDate = dEstCloseDateEditText.getText().toString()
					.replaceAll("/", "");
			mDialog = new DatePickerDialog(this, mDateSetListener,
					Integer.parseInt(Datetime.getYear(dACDate)),
					Integer.parseInt(Datetime.getMonth(dACDate)) - 1,
					Integer.parseInt(Datetime.getDate(dACDate)));
		} else {
			// The define-date picker and the blank follow-up case open on the last picked date, or
			// on today as set in onCreate.
			mDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return mDialog;
	}

	/**
	 * Writes the picked date to the field chosen by DATE_DIALOG_ID as year/MM/dd, adding 1 to the
	 * 0-based month. For example mMonth 0 and mDay 5 give "/01/05". Any other id writes nothing.
	 */
	private void updateDisplay() {

		if (DATE_DIALOG_ID == 0) {
			dDefineDateEditText.setText(String.valueOf(mYear)
							+ "/"
							+ Convert.replaceSpaceToZero(String.valueOf(mMonth + 1),2)
							+ "/"
							+ Convert.replaceSpaceToZero(String.valueOf(mDay),2));
		} else if (DATE_DIALOG_ID == 1) {
			dFollowUpDateEditText.setText(String.valueOf(mYear)
							+ "/"
							+ Convert.replaceSpaceToZero(String.valueOf(mMonth + 1),2)
							+ "/"
							+ Convert.replaceSpaceToZero(String.valueOf(mDay), 2));
		} else if (DATE_DIALOG_ID == 2) {
			dEstCloseDateEditText.setText(String.valueOf(mYear)
					+ "/"
					+ Convert.replaceSpaceToZero(String.valueOf(mMonth + 1), 2)
					+ "/"
					+ Convert.replaceSpaceToZero(String.valueOf(mDay), 2));
		}
	}

	/**
	 * A message dialog with one OK button that only closes it; used for validation and connection
	 * errors.
	 */
	public void openOptionsDialog(String message) {
		new AlertDialog.Builder(MisAdd.this).setIcon(R.drawable.icon)
				.setTitle(R.string.Slogan).setMessage(message)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
							}
						}).show();
	}

	/**
	 * Online means an active network that is both connected and available; having no active
	 * network also counts as offline.
	 */
	private boolean hasInternet() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (!info.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * Fills the form from row 0 of a query result, using fixed column positions (5 is the serial,
	 * 7 the define date, 8 the contact name). Keys are turned into spinner positions with
	 * getValueIdex, so the lists must already be loaded and the column order must match the
	 * service reply.
	 */
	private void initScreen(String[][] Result) {
		cSNoEditText.setText(Result[0][5]);
		// Column 6 is looked up in both the source and the sub-source lists; the sub-source is set
		// again below from column 28.
		SpinnerCustomerSourceCtg.setSelection(myMISControlList.getValueIdex("cPotentialSrcIdn", "key", Result[0][6].trim()));
		SpinnerCustomerSubSourceCtg.setSelection(myMISControlList.getValueIdex("cPotentialSubSrcIdn", "key",	Result[0][6].trim()));
		SpinnerPartnerNameCtg.setSelection(myMISControlList.getValueIdex("cPartnerNameC", "key", Result[0][27].trim()));
		dDefineDateEditText.setText(Result[0][7]);
		// The model spinner can be edited only when the stored define date, with "/" removed,
		// equals today's YYYYmmdd.
		if (Result[0][7].replaceAll("/", "").equals(Datetime.getToday("YYYYmmdd"))) {
			SpinnerModelSaleMgt.setEnabled(true);
		} else {
			SpinnerModelSaleMgt.setEnabled(false);
		}
		cContactNameEditText.setText(Result[0][8]);
		SpinnerSexCtg.setSelection(myMISControlList.getValueIdex("cGender", "key", Result[0][9].trim()));
		SpinnerModelSaleMgt.setSelection(myMISControlList.getValueIdex("cModelSaleMgtIdn", "key", Result[0][10].trim()));

		// In UPDATE and CANCEL the test-drive choice is shown but cannot be changed.
		if (WorkCtg.equals("UPDATE") || WorkCtg.equals("CANCEL")) {
			RadionButtonY.setEnabled(false);
			RadionButtonN.setEnabled(false);
		}

		// Column 11 is "Y" for a test drive; any other value checks "N".
		if (Result[0][11].trim().equals("Y")) {
			RadionButtonY.setChecked(true);
			RadionButtonN.setChecked(false);
		} else {
			RadionButtonY.setChecked(false);
			RadionButtonN.setChecked(true);
		}

		// Column 14 sets both the zip spinner, through its key, and the zip code text.
		SpinnerContactZipCode.setSelection(myMISControlList.getValueIdex("cZipCodeC", "key", Result[0][14].trim()));
		SpinnerApproachType.setSelection(myMISControlList.getValueIdex("cApproachType", "key", Result[0][12].trim()));
		dFollowUpDateEditText.setText(Result[0][13]);
		cContactZipCodeEditText.setText(Result[0][14]);
		cContactAddrEditText.setText(Result[0][15]);
		cContactTelNo1EditText.setText(Result[0][16]);
		cContactTelNo2EditText.setText(Result[0][17]);
		cContactEmailEditText.setText(Result[0][18]);
		cMemoEditText.setText(Result[0][19]);
		// The purchase category is set from column 20 here and then set again from column 30
		// further down, so column 30 wins.
		SpinnerPurchaseCtg.setSelection(myMISControlList.getValueIdex("cPurchaseCtg", "key", Result[0][20].trim()));
		SpinnerCompareBrandCtg.setSelection(myMISControlList.getValueIdex("cCompareBrandIdn", "key", Result[0][21].trim()));
		SpinnerInfoSrcCtg.setSelection(myMISControlList.getValueIdex("cInfoSrcIdn", "key", Result[0][22].trim()));
		SpinnerYearsCtg.setSelection(myMISControlList.getValueIdex("cYearsCtg", "key", Result[0][23].trim()));
		dInsDateEditText.setText(Result[0][24].trim());
		SpinnerTestDriveModel.setSelection(myMISControlList.getValueIdex("cModelSaleMgtIdn", "key", Result[0][25].trim()));
		SpinnerBuyerStatusCtg.setSelection(myMISControlList.getValueIdex("cBuyerStatus", "key", Result[0][26].trim()));

		// A non-blank old serial means the loaded record is a template for a new one, so all three
		// dates are reset to today, today plus two days and today plus one month.
		if (cOldSNo.trim().length() != 0) {

			dDefineDateEditText.setText(Convert.FormatedDate(cToday, "/"));

			dFollowUpDateEditText.setText(Convert.FormatedDate(Datetime.dateAdd(
					Datetime.getToday("YYYYmmdd"), "d", 2), "/"));
			dEstCloseDateEditText.setText(Convert.FormatedDate(Datetime.dateAdd(
					Datetime.getToday("YYYYmmdd"), "m", 1), "/"));
		}

		// Column 28 is the sub-source label and picks sub-source position 0 to 5. It also picks
		// which key list column 29, the partner key, is looked up in. Any other label hides both
		// spinners. The positions must match the label order the sub-source listener tests.
		String cPotentialSubSrcIdn = Result[0][28].trim();

		if (cPotentialSubSrcIdn.trim().equals("現代之友")) {
			SpinnerCustomerSubSourceCtg.setSelection(0);
			SpinnerPartnerNameCtg.setSelection(myMISControlList.getValueIdex("cVIPPartnerNameC", "key", Result[0][29].trim()));
		} else if (cPotentialSubSrcIdn.trim().equals("一般顧問")) {
			SpinnerCustomerSubSourceCtg.setSelection(1);
			SpinnerPartnerNameCtg.setSelection(myMISControlList.getValueIdex("cPartnerNameC", "key", Result[0][29].trim()));
		} else if (cPotentialSubSrcIdn.trim().equals("二輪自購")) {
			SpinnerCustomerSubSourceCtg.setSelection(2);
			SpinnerPartnerNameCtg.setSelection(myMISControlList.getValueIdex("cSYMDealerC", "key", Result[0][29].trim()));
		} else if (cPotentialSubSrcIdn.trim().equals("二輪介紹")) {
			SpinnerCustomerSubSourceCtg.setSelection(3);
			SpinnerPartnerNameCtg.setSelection(myMISControlList.getValueIdex("cSYMDealerC", "key", Result[0][29].trim()));
		} else if (cPotentialSubSrcIdn.trim().equals("企業自購")) {
			SpinnerCustomerSubSourceCtg.setSelection(4);
			SpinnerPartnerNameCtg.setSelection(myMISControlList.getValueIdex("cHorizontalAlliancesC", "key", Result[0][29].trim()));
		} else if (cPotentialSubSrcIdn.trim().equals("企業介紹")) {
			SpinnerCustomerSubSourceCtg.setSelection(5);
			SpinnerPartnerNameCtg.setSelection(myMISControlList.getValueIdex("cHorizontalAlliancesC", "key", Result[0][29].trim()));
		} else {
			SpinnerCustomerSubSourceCtg.setVisibility(Spinner.GONE);
			SpinnerPartnerNameCtg.setVisibility(Spinner.GONE);
		}

		// The purchase category from column 30 replaces the value set from column 20.
		SpinnerPurchaseCtg.setSelection(myMISControlList.getValueIdex("cPurchaseCtg", "key", Result[0][30].trim()));

		// Columns 31 to 39 drive the nine appeal checkboxes; only "Y" after trim checks a box.
		AppealCheckBox01.setChecked((Result[0][31].trim().equals("Y") ? true : false));
		AppealCheckBox02.setChecked((Result[0][32].trim().equals("Y") ? true : false));
		AppealCheckBox03.setChecked((Result[0][33].trim().equals("Y") ? true : false));
		AppealCheckBox04.setChecked((Result[0][34].trim().equals("Y") ? true : false));
		AppealCheckBox05.setChecked((Result[0][35].trim().equals("Y") ? true : false));
		AppealCheckBox06.setChecked((Result[0][36].trim().equals("Y") ? true : false));
		AppealCheckBox07.setChecked((Result[0][37].trim().equals("Y") ? true : false));
		AppealCheckBox08.setChecked((Result[0][38].trim().equals("Y") ? true : false));
		AppealCheckBox09.setChecked((Result[0][39].trim().equals("Y") ? true : false));
	}

	/**
	 * Loads the option lists for the spinners, then queries the record when a serial number is given.
	 */
	private class MISControlListTask extends AsyncTask<String, Void, Void> {

		/**
		 * Results handed from doInBackground to onPostExecute. cSNo here holds the serial passed
		 * in, and it decides whether a record query follows.
		 */
		boolean isOK = true;
		String cStatusDesc = "", cSNo = "";

		@Override
		protected Void doInBackground(String... params) {
			try {
				cSNo = params[1];
				// Each load opens a new connection with the logged-in user's id and password.
				WSConnect myWSConnect = new WSConnect("ws.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
				myWSConnect.setFunction("IT.dat:WSMISControlC:Query");

				// params[2] is the action argument, which onResume passes as "X".
				String ResultString = myWSConnect.action(params[2]);
				JSONObject jSONObject = new JSONObject(ResultString);
				// An "OK" reply builds myMISControlList from the whole reply. Otherwise the
				// "ERROR" text, or that of a failed call or parse, is kept for the toast and the
				// adapters are left as they were.
				isOK = jSONObject.has("OK");

				if (isOK) {
					cStatusDesc = jSONObject.getString("OK");
					// The whole reply string is parsed into the shared list object, replacing any
					// earlier one.
					myMISControlList = new PartnerControlList(ResultString);

				} else {
					cStatusDesc = jSONObject.getString("ERROR");
				}
			} catch (JSONException myJSONException) {
				isOK = false;
				cStatusDesc = getString(R.string.SystemError) + ":"+ myJSONException;
			} catch (Exception e) {
				e.printStackTrace();
				isOK = false;
				cStatusDesc = e.toString();
			}
			return null;
		}

		protected void onPreExecute() {
		}

		/**
		 * On success, builds each adapter from myMISControlList, wires the listeners that link
		 * spinners to each other, and then applies the pending indices and staged text.
		 */
		protected void onPostExecute(Void result) {
			if (isOK) {
				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cBuyerStatus", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerBuyerStatusCtg.setAdapter(adapter);
				SpinnerBuyerStatusCtg.setAnimation(myAnimation);

				SpinnerBuyerStatusCtg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Applies a date rule for each buyer-status label. 持A enables both date
						// buttons and fills only blank dates with today plus two days and plus one
						// month. 持B and 持C clear the close date and set the follow-up date 29 or
						// 59 days ahead. 持D clears both dates. 敗戰 clears both dates, disables both
						// buttons and enables the compare spinners. Other labels change nothing.
						String cKEY = SpinnerBuyerStatusCtg.getSelectedItem().toString();

						if (cKEY.equals("持A")) {
							dFollowUpDateBtn.setEnabled(true);
							dEstCloseDateBtn.setEnabled(true);
							Log.d(TAG, "持Ａ:" + dFollowUpDateBtn.getText().toString().trim());
							if (dFollowUpDateEditText.getText().toString().trim().length() == 0) {
								dFollowUpDateEditText.setText(Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d", 2)), "/"));
							}
							if (dEstCloseDateEditText.getText().toString().trim().length() == 0) {
								dEstCloseDateEditText.setText(Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("m", 1)), "/"));
							}
						} else if (cKEY.equals("持B")) {
							dFollowUpDateBtn.setEnabled(true);
							dEstCloseDateBtn.setEnabled(false);
							dEstCloseDateEditText.setText("");
							dFollowUpDateEditText.setText(Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d", 29)), "/"));
						} else if (cKEY.equals("持C")) {
							dFollowUpDateBtn.setEnabled(true);
							dEstCloseDateBtn.setEnabled(false);
							dEstCloseDateEditText.setText("");
							dFollowUpDateEditText.setText(Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d", 59)), "/"));
						} else if (cKEY.equals("持D")) {
							dFollowUpDateBtn.setEnabled(true);
							dEstCloseDateBtn.setEnabled(false);
							dEstCloseDateEditText.setText("");
							dFollowUpDateEditText.setText("");
						} else if (cKEY.equals("敗戰")) {
							dFollowUpDateEditText.setText("");
							dEstCloseDateEditText.setText("");
							dFollowUpDateBtn.setEnabled(false);
							dEstCloseDateBtn.setEnabled(false);
							SpinnerCompareBrandCtg.setEnabled(true);
							SpinnerCompareCarModel.setEnabled(true);

						}

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cModelSaleMgtIdn",
								"value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerModelSaleMgt.setAdapter(adapter);
				SpinnerModelSaleMgt.setAnimation(myAnimation);

				// Selecting a model selects the same position in the test-drive spinner. This
				// works because both adapters are built from the cModelSaleMgtIdn list.
				SpinnerModelSaleMgt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						SpinnerTestDriveModel.setSelection(arg2);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cPotentialSrcIdn",
								"value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerCustomerSourceCtg.setAdapter(adapter);
				SpinnerCustomerSourceCtg.setAnimation(myAnimation);

				// The source-dependent rows start hidden; the source listener below shows the one
				// that matches the chosen label.
				SpinnerCustomerSubSourceCtg.setVisibility(Spinner.GONE);
				SpinnerPartnerNameCtg.setVisibility(Spinner.GONE);
				SpinnerEventLinearLayout.setVisibility(Spinner.GONE);

				// Shows the rows for the chosen source label. 外展 shows the event row and loads the
				// event list, and 介紹 shows the sub-source and partner spinners. 全員銷售 shows the
				// introducer id row, and any other label hides all three. Labels are only trimmed
				// here, so a label still carrying "_未點選" falls into the last branch.
				SpinnerCustomerSourceCtg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						if (SpinnerCustomerSourceCtg.getSelectedItem().toString().trim().equals("外展")) {
							SpinnerEventLinearLayout.setVisibility(LinearLayout.VISIBLE);
							SpinnerCustomerSubSourceCtg.setVisibility(Spinner.GONE);
							SpinnerPartnerNameCtg.setVisibility(Spinner.GONE);
							IntrodEmpIdnLinearLayout.setVisibility(LinearLayout.GONE);

							YoYo.with(Techniques.BounceInDown).duration(1000)
									.playOn(SpinnerEventLinearLayout);

							// The event adapter is rebuilt each time 外展 is chosen, so its
							// selection starts over.
							adapter = new ArrayAdapter<String>(MisAdd.this,
									android.R.layout.simple_spinner_item,
									myMISControlList.getValueArray("cEventIdn",
											"value"));
							adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
							SpinnerEventCtgC.setAdapter(adapter);
							SpinnerEventCtgC.setAnimation(myAnimation);

						} else if (SpinnerCustomerSourceCtg.getSelectedItem().toString().trim().equals("介紹")) {
							SpinnerEventLinearLayout.setVisibility(LinearLayout.GONE);
							SpinnerCustomerSubSourceCtg.setVisibility(Spinner.VISIBLE);
							SpinnerPartnerNameCtg.setVisibility(Spinner.VISIBLE);
							IntrodEmpIdnLinearLayout.setVisibility(LinearLayout.GONE);

							YoYo.with(Techniques.BounceInDown).duration(1000)
									.playOn(SpinnerCustomerSubSourceCtg);
							YoYo.with(Techniques.BounceInDown).duration(1000)
									.playOn(SpinnerPartnerNameCtg);

							// A new sub-source listener is set each time 介紹 is chosen, replacing
							// the one set before.
							SpinnerCustomerSubSourceCtg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								public void onItemSelected(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									YoYo.with(Techniques.BounceInDown)
											.duration(1000)
											.playOn(SpinnerPartnerNameCtg);
									// Each sub-source label loads its own partner key list into
									// the partner spinner, and two pairs of labels share one list.
									// initScreen uses the same grouping by position 0 to 5.
									if (SpinnerCustomerSubSourceCtg
											.getSelectedItem().toString().trim()
											.equals("現代之友")) {
										adapter = new ArrayAdapter<String>(
												MisAdd.this,
												android.R.layout.simple_spinner_item,
												myMISControlList
														.getValueArray(
																"cVIPPartnerNameC",
																"value"));
										adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
										SpinnerPartnerNameCtg
												.setAdapter(adapter);
										SpinnerPartnerNameCtg
												.setAnimation(myAnimation);
									} else if (SpinnerCustomerSubSourceCtg
											.getSelectedItem().toString().trim()
											.equals("一般顧問")) {

										adapter = new ArrayAdapter<String>(
												MisAdd.this,
												android.R.layout.simple_spinner_item,
												myMISControlList
														.getValueArray(
																"cPartnerNameC",
																"value"));
										adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
										SpinnerPartnerNameCtg
												.setAdapter(adapter);
										SpinnerPartnerNameCtg
												.setAnimation(myAnimation);
									} else if (SpinnerCustomerSubSourceCtg
											.getSelectedItem().toString().trim()
											.equals("二輪自購")
											|| SpinnerCustomerSubSourceCtg
													.getSelectedItem()
													.toString().trim()
													.equals("二輪介紹")) {
										adapter = new ArrayAdapter<String>(
												MisAdd.this,
												android.R.layout.simple_spinner_item,
												myMISControlList
														.getValueArray(
																"cSYMDealerC",
																"value"));
										adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
										SpinnerPartnerNameCtg
												.setAdapter(adapter);
										SpinnerPartnerNameCtg
												.setAnimation(myAnimation);
									} else if (SpinnerCustomerSubSourceCtg
											.getSelectedItem().toString().trim()
											.equals("企業自購")
											|| SpinnerCustomerSubSourceCtg
													.getSelectedItem()
													.toString().trim()
													.equals("企業介紹")) {
										adapter = new ArrayAdapter<String>(
												MisAdd.this,
												android.R.layout.simple_spinner_item,
												myMISControlList
														.getValueArray(
																"cHorizontalAlliancesC",
																"value"));
										adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
										SpinnerPartnerNameCtg
												.setAdapter(adapter);
										SpinnerPartnerNameCtg
												.setAnimation(myAnimation);
									}
								}

								public void onNothingSelected(AdapterView<?> arg0) {
								}

							});

						} else if (SpinnerCustomerSourceCtg.getSelectedItem().toString().trim().equals("全員銷售")) {
							SpinnerEventLinearLayout.setVisibility(LinearLayout.GONE);
							SpinnerCustomerSubSourceCtg.setVisibility(Spinner.GONE);
							SpinnerPartnerNameCtg.setVisibility(Spinner.GONE);
							IntrodEmpIdnLinearLayout.setVisibility(LinearLayout.VISIBLE);

							YoYo.with(Techniques.BounceInDown)
									.duration(1000)
									.playOn(IntrodEmpIdnLinearLayout);
						} else {
							YoYo.with(Techniques.BounceInDown).duration(1000).playOn(SpinnerEventLinearLayout);
							SpinnerCustomerSubSourceCtg.setVisibility(Spinner.GONE);
							SpinnerPartnerNameCtg.setVisibility(Spinner.GONE);
							SpinnerEventLinearLayout.setVisibility(LinearLayout.GONE);
							IntrodEmpIdnLinearLayout.setVisibility(LinearLayout.GONE);
						}

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

				// The sub-source adapter holds the full cPotentialSubSrcIdn list; the listener
				// above reads its labels to choose the partner list.
				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cPotentialSubSrcIdn",
								"value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerCustomerSubSourceCtg.setAdapter(adapter);
				SpinnerCustomerSubSourceCtg.setAnimation(myAnimation);

				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cZipCodeC", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerContactZipCode.setAdapter(adapter);
				SpinnerContactZipCode.setAnimation(myAnimation);

				// Copies the zip label, with spaces removed, into the address only while the
				// address is blank or still equals the last label copied, so typed addresses are
				// kept. The zip text is then set to the key at the selected position.
				SpinnerContactZipCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {

								if (cContactAddrEditText.getText().toString().trim().length() == 0 ||
									cContactAddrEditText.getText().toString().trim().equals(cPickupZipCodeName)) 
								{
									cContactAddrEditText.setText(SpinnerContactZipCode.getSelectedItem().toString().replaceAll(" ", "").trim());
									cPickupZipCodeName = SpinnerContactZipCode.getSelectedItem().toString().replaceAll(" ", "").trim();
								}
								cContactZipCodeEditText.setText(myMISControlList.getKey("cZipCodeC", SpinnerContactZipCode.getSelectedItemPosition()));
							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}

						});


				// Built from the same model list as SpinnerModelSaleMgt, so equal positions mean
				// the same model.
				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cModelSaleMgtIdn", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerTestDriveModel.setAdapter(adapter);
				SpinnerTestDriveModel.setAnimation(myAnimation);

				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cApproachType", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerApproachType.setAdapter(adapter);
				SpinnerApproachType.setAnimation(myAnimation);

				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cGender", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerSexCtg.setAdapter(adapter);
				SpinnerSexCtg.setAnimation(myAnimation);

				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cInfoSrcIdn", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerInfoSrcCtg.setAdapter(adapter);
				SpinnerInfoSrcCtg.setAnimation(myAnimation);

				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cYearsCtg", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerYearsCtg.setAdapter(adapter);
				SpinnerYearsCtg.setAnimation(myAnimation);

				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item, myMISControlList
								.getValueArray("cPurchaseCtg", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerPurchaseCtg.setAdapter(adapter);
				SpinnerPurchaseCtg.setAnimation(myAnimation);

				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getValueArray("cCompareBrandIdn", "value"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerCompareBrandCtg.setAdapter(adapter);
				SpinnerCompareBrandCtg.setAnimation(myAnimation);

				// The brand key at the selected position picks the model list, which replaces the
				// car-model adapter and its selection.
				SpinnerCompareBrandCtg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							// load the car models of the selected brand
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

								String cBrandIdn = myMISControlList.getValueArray("cCompareBrandIdn", "key")[position];

								adapter = new ArrayAdapter<String>(MisAdd.this, android.R.layout.simple_spinner_item, myMISControlList.getModel(cBrandIdn));
								adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
								SpinnerCompareCarModel.setAdapter(adapter);
								SpinnerCompareCarModel.setAnimation(myAnimation);
							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});

				// The car-model list first holds the models for one fixed brand key, until the
				// brand listener replaces it.
				adapter = new ArrayAdapter<String>(MisAdd.this,
						android.R.layout.simple_spinner_item,
						myMISControlList.getModel("AUDI"));
				adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				SpinnerCompareCarModel.setAdapter(adapter);
				SpinnerCompareCarModel.setAnimation(myAnimation);

				// The pending indices are applied only now, after every adapter is in place; each
				// is -1 when nothing was stored.
				SpinnerBuyerStatusCtg.setSelection(SpinnerBuyerStatusCtgIndex);
				SpinnerModelSaleMgt.setSelection(SpinnerModelSaleMgtIndex);
				SpinnerCustomerSourceCtg.setSelection(SpinnerCustomerSourceCtgIndex);
				SpinnerPartnerNameCtg.setSelection(SpinnerPartnerNameCtgIndex);
				SpinnerEventCtgC.setSelection(SpinnerEventCtgIndex);
				SpinnerContactZipCode.setSelection(SpinnerContactZipCodeIndex);
				SpinnerTestDriveModel.setSelection(SpinnerTestDriveModelIndex);
				SpinnerApproachType.setSelection(SpinnerApproachTypeIndex);
				SpinnerSexCtg.setSelection(SpinnerSexCtgIndex);
				SpinnerCompareBrandCtg.setSelection(SpinnerCompareBrandCtgIndex);
				SpinnerPurchaseCtg.setSelection(SpinnerPurchaseCtgIndex);
				SpinnerCompareCarModel.setSelection(SpinnerCompareCarModelIndex);
				SpinnerInfoSrcCtg.setSelection(SpinnerInfoSrcCtgIndex);
				SpinnerYearsCtg.setSelection(SpinnerYearsCtgIndex);

				// The staged text values are written after the lists load, overwriting what
				// findView or restoreData put in the fields.
				cContactNameEditText.setText(cContactName);
				cContactAddrEditText.setText(cContactAddr);
				cContactTelNo1EditText.setText(cContactTelNo1);
				cContactTelNo2EditText.setText(cContactTelNo2);
				cContactEmailEditText.setText(cContactEmail);
				dInsDateEditText.setText(dInsDate);
				cContactZipCodeEditText.setText(cContactZipCode);
				cMemoEditText.setText(cMemo);

			} else {
				// On failure the spinners keep their old adapters and the status text is shown as
				// a toast.
				new ApplicationTools(MisAdd.this).showToast(cStatusDesc);
			}
			// The record query is chained here rather than started in onResume because initScreen
			// turns every stored key into a spinner position through myMISControlList, which this
			// task fills. It runs when the lists loaded and a serial number was passed, after the
			// list outcome has been shown.
			if (isOK && cSNo.trim().length() != 0) {
				new MISJobTask().execute(new String[] { "Query", cSNo });
			}
		}
	}

	/**
	 * Queries, adds, updates or cancels a lead record.
	 */
	private class MISJobTask extends
			AsyncTask<String, Void, String[][]> {

		/**
		 * Holds the parsed reply so onPostExecute can read its DIALOG or TOAST entry.
		 */
		JSONObject MessageJSONObject;
		boolean isOK = true;
		/**
		 * This cWorkCtg hides the activity field of the same name, and onPostExecute reads only
		 * this one. Once a reply is parsed, cResultCtg is "OK", "ERROR" or "UNKNOWN". It is
		 * "UNKNOWN" too if the call or the parse throws, so the failure is shown.
		 */
		String cStatusDesc = "", ResultString = "", cWorkCtg = "Query", cResultCtg = "";

		@Override
		protected String[][] doInBackground(String... params) {
			try {
				// Each job opens a new connection with the logged-in user's id and password.
				WSConnect myWSConnect = new WSConnect("ws.example",
						ConfigManager.WebServicePort, cEmpIdn, cPassword);
				// The first parameter picks the call: "Query", "UPDATE", "CANCEL" or "INSERT".
				cWorkCtg = params[0].trim();
				// A query sends only the serial and uses "MIS_SNo" as the action argument; the
				// write calls use "".
				if (cWorkCtg.equals("Query")) {
					myWSConnect.setFunction("IT.dat:WSMISJob:Query");
					myWSConnect.setValue("cSNo", params[1]);
					ResultString = myWSConnect.action("MIS_SNo");

				} else {
					// UPDATE and CANCEL send the given serial. INSERT sends an empty serial plus
					// the old serial, so a record used as a template stays linked to it. All three
					// then send the same field list.
					if (cWorkCtg.trim().equals("UPDATE")) {
						myWSConnect.setFunction("IT.dat:WSMISWorking:Update");
						myWSConnect.setValue("cSNo", params[1]);
					} else if (cWorkCtg.trim().equals("CANCEL")) {
						myWSConnect.setFunction("IT.dat:WSMISWorking:Cancel");
						myWSConnect.setValue("cSNo", params[1]);
					} else if (cWorkCtg.trim().equals("INSERT")) {
						myWSConnect.setFunction("IT.dat:WSMISWorking:Add");
						myWSConnect.setValue("cSNo", "");
						myWSConnect.setValue("cOldSNo", cOldSNo);
					}
					myWSConnect.setValue("cCorpIdn", cCorpIdn);
					myWSConnect.setValue("cEmpIdn", cEmpIdn);
					myWSConnect.setValue("cSaleDeptIdn", cDeptIdn);
					myWSConnect.setValue("cSaleEmpIdn", cEmpIdn);
					// Spinner positions are turned into service keys through myMISControlList, so
					// this path needs a successful list load first.
					myWSConnect.setValue("cBuyerStatus",
							myMISControlList.getKey("cBuyerStatus",
									SpinnerBuyerStatusCtg.getSelectedItemPosition()));
					myWSConnect.setValue("dDefineDate", dDefineDateEditText.getText().toString());
					myWSConnect.setValue("cContactName", cContactNameEditText.getText().toString());
					myWSConnect.setValue("cModelSaleMgtIdn",
							myMISControlList.getKey("cModelSaleMgtIdn",
									SpinnerModelSaleMgt.getSelectedItemPosition()));
					myWSConnect.setValue("cPotentialSrcIdn",
							myMISControlList.getKey("cPotentialSrcIdn",
									SpinnerCustomerSourceCtg.getSelectedItemPosition()));

					// The event key is sent only when the source label, with "_未點選" removed, is
					// 外展; otherwise it is sent empty.
					if (SpinnerCustomerSourceCtg
							.getSelectedItem()
							.toString()
							.replaceAll("_未點選", "")
							.trim()
							.equals("外展")) {
						myWSConnect.setValue("cEventIdn",
							myMISControlList.getKey("cEventIdn", SpinnerEventCtgC.getSelectedItemPosition()));
					} else {
						myWSConnect.setValue("cEventIdn","");
					}

					
					// For 介紹 the sub-source and partner are sent as their label text, not as keys;
					// for other sources both are sent empty.
					if (SpinnerCustomerSourceCtg
							.getSelectedItem()
							.toString()
							.replaceAll("_未點選", "")
							.trim()
							.equals("介紹")) {

						myWSConnect.setValue("cPotentialSubSrcIdn",	SpinnerCustomerSubSourceCtg.getSelectedItem().toString().trim());
						myWSConnect.setValue("cPartnerName", SpinnerPartnerNameCtg.getSelectedItem().toString());
					} else {
						myWSConnect.setValue("cPartnerName", "");
						myWSConnect.setValue("cPotentialSubSrcIdn", "");
					}
					
					// The introducer id is sent only for 全員銷售, trimmed; the menu check has already
					// required exactly 5 characters.
					if (SpinnerCustomerSourceCtg
							.getSelectedItem()
							.toString()
							.replaceAll("_未點選", "")
							.trim()
							.equals("全員銷售")) {
						myWSConnect.setValue("cIntrodEmpIdn",
								cIntrodEmpIdnEditText.getEditableText().toString().trim());
					} else {
						myWSConnect.setValue("cIntrodEmpIdn","");
					}
					
					myWSConnect.setValue("cApproachType",
							myMISControlList.getKey("cApproachType",
									SpinnerApproachType.getSelectedItemPosition()));
					myWSConnect.setValue("dFollowUpDate",
							dFollowUpDateEditText.getText().toString());
					myWSConnect.setValue("cContactZipCode", cContactZipCodeEditText.getText().toString());
					myWSConnect.setValue("cContactAddr", cContactAddrEditText.getText().toString());

					myWSConnect.setValue("cGender",
							myMISControlList.getKey("cGender", SpinnerSexCtg.getSelectedItemPosition()));

					// The test-drive flag is "Y" or "N" from the radio group, and the test-drive
					// model key is sent only when it is "Y".
					myWSConnect
							.setValue("cIsTestDrive", RadionButtonY.isChecked() ? "Y" : "N");

					myWSConnect.setValue("dEstCloseDate", dEstCloseDateEditText.getText().toString());

					myWSConnect.setValue("cPurchaseCtg",
							myMISControlList.getKey("cPurchaseCtg", SpinnerPurchaseCtg.getSelectedItemPosition()));

					myWSConnect.setValue("cCompareBrandIdn",
							myMISControlList.getKey("cCompareBrandIdn",
									SpinnerCompareBrandCtg.getSelectedItemPosition()));

					// The compare car model is sent as its label text, since getModel gives labels
					// only.
					myWSConnect.setValue("cCompareCarModel",
							SpinnerCompareCarModel.getSelectedItem().toString());

					myWSConnect.setValue("cTestDriveModel",
							(RadionButtonY.isChecked() ? myMISControlList
									.getKey("cModelSaleMgtIdn",
											SpinnerTestDriveModel
													.getSelectedItemPosition()) : ""));
					myWSConnect.setValue("cInfoSrcIdn", myMISControlList
							.getKey("cInfoSrcIdn", SpinnerInfoSrcCtg
									.getSelectedItemPosition()));

					myWSConnect.setValue("cContactTelNo1", cContactTelNo1EditText.getText()
									.toString());
					myWSConnect.setValue("cContactTelNo2", cContactTelNo2EditText.getText().toString());
					myWSConnect.setValue("cContactEmail", cContactEmailEditText.getText().toString());
					myWSConnect.setValue("cYearsCtg",
							myMISControlList.getKey("cYearsCtg", SpinnerYearsCtg.getSelectedItemPosition()));
					myWSConnect.setValue("cMemo", cMemoEditText.getText().toString());

					// Appeal checkboxes one to nine are sent as cB1 to cB9, each "Y" or "N".
					myWSConnect.setValue("cB1", (AppealCheckBox01.isChecked() ? "Y": "N"));
					myWSConnect.setValue("cB2", (AppealCheckBox02.isChecked() ? "Y": "N"));
					myWSConnect.setValue("cB3", (AppealCheckBox03.isChecked() ? "Y": "N"));
					myWSConnect.setValue("cB4", (AppealCheckBox04.isChecked() ? "Y": "N"));
					myWSConnect.setValue("cB5", (AppealCheckBox05.isChecked() ? "Y": "N"));
					myWSConnect.setValue("cB6", (AppealCheckBox06.isChecked() ? "Y": "N"));
					myWSConnect.setValue("cB7", (AppealCheckBox07.isChecked() ? "Y": "N"));
					myWSConnect.setValue("cB8", (AppealCheckBox08.isChecked() ? "Y": "N"));
					myWSConnect.setValue("cB9", (AppealCheckBox09.isChecked() ? "Y": "N"));

					ResultString = myWSConnect.action("");
				}

				// The reply is parsed twice: this object decides the status here, and
				// MessageJSONObject is kept for onPostExecute.
				JSONObject jSONObject = new JSONObject(ResultString);
				MessageJSONObject = new JSONObject(ResultString);
				isOK = jSONObject.has("OK");
				cResultCtg = "OK";
				if (isOK) {
					cStatusDesc = jSONObject.getString("OK");
					if (cWorkCtg.equals("Query")) {
						// A query returns the result rows for initScreen, and a write returns an
						// empty array.
						return myWSConnect.getResultSet(ResultString);
					} else {
						return new String[0][0];
					}
				} else if (jSONObject.has("ERROR")) {
					cStatusDesc = jSONObject.getString("ERROR");
					cResultCtg = "ERROR";
					// An ERROR reply returns an empty array, so onPostExecute shows only the error
					// toast.
					return new String[0][0];
				} else {
					// A reply with neither OK nor ERROR falls through and returns null.
					cResultCtg = "UNKNOWN";
					cStatusDesc = getString(R.string.SystemError);
				}
			} catch (JSONException myJSONException) {
				cResultCtg = "UNKNOWN";
				cStatusDesc = getString(R.string.SystemError) + ":"+ myJSONException;
			} catch (Exception e) {
				e.printStackTrace();
				cResultCtg = "UNKNOWN";
				cStatusDesc = e.toString();
			}
			return null;
		}

		protected void onPreExecute() {
			// The spinner dialog cannot be cancelled, so the form stays blocked until
			// onPostExecute dismisses it.
			myProgressDialog = new ProgressDialog(MisAdd.this);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setMessage("作業執行中...請稍候...");
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		protected void onPostExecute(String[][] result) {
			myProgressDialog.dismiss();
			// A successful query with at least one row fills the form. A successful query with no
			// rows falls to the next branch, which clears the form.
			if (cWorkCtg.equals("Query") && cResultCtg.equals("OK")	&& result.length != 0) {
				initScreen(result);
				new ApplicationTools(MisAdd.this).showToast(cStatusDesc);
			} else if (cResultCtg.equals("OK")) {
				try {
					resetData();
					if (MessageJSONObject.has("DIALOG")) {
						LayoutInflater inflater = LayoutInflater.from(MisAdd.this);
						View messageView = inflater.inflate(R.layout.mis_dialog, null);
						TextView MessageTextView = (TextView) messageView.findViewById(R.id.MessageTextView);

						String MESSAGE = MessageJSONObject.getString("DIALOG");

						// A message containing "14天內" gets the brown background; any other gets
						// blue.
						if (MESSAGE.contains("14天內")) {
							MessageTextView.setBackgroundColor(getResources().getColor(R.color.brown));
						} else {
							MessageTextView.setBackgroundColor(getResources().getColor(R.color.blue));
						}
						MessageTextView.setTextColor(getResources().getColor(R.color.White));
						MessageTextView.setText(MESSAGE);
						new AlertDialog.Builder(MisAdd.this)
								.setIcon(R.drawable.icon)
								.setTitle(R.string.Slogan).setView(messageView)
								.setPositiveButton(R.string.OK,	new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialoginterface,int i) {
														setResult(RESULT_OK);
														finish();
													}
												}).show();
					} else if (MessageJSONObject.has("TOAST")) {
						new ApplicationTools(MisAdd.this).showToast(MessageJSONObject.getString("TOAST"));
						setResult(RESULT_OK);
						finish();
					} else {
						new ApplicationTools(MisAdd.this).showToast(cStatusDesc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (cResultCtg.equals("OPTION")) {
				new AlertDialog.Builder(MisAdd.this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan)
						.setMessage(cStatusDesc)
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
									}
								})
						.setNegativeButton("繼續",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
									}
								}).show();
			} else if (cResultCtg.equals("ERROR") || cResultCtg.equals("UNKNOWN")) {
				new ApplicationTools(MisAdd.this).showToast(cStatusDesc);
			}
		}
	}

}
