/*
 * Turns a potential-customer record into a car order through a form and three web-service calls.
 * onCreate reads the serial and model family from the intent extras, binds the widgets and fills
 * the fixed-choice spinners. onResume loads the login fields from the PREF preferences and starts
 * getOrderParamTask, whose getOrderInfor reply prefills buyer and owner data and builds the
 * order-number, warehouse, zip and model-family spinners with chained listeners (family to model
 * to price and colour, zip to zip field and address). The add action validates the form field by
 * field, asks the user to confirm the order number, and starts checkOrderTask, which sends every
 * field to InsOrderInfor with WorkCtg CHECK. An OK reply can close the screen, show a message, or
 * offer doOrderTask, which sends the same fields without WorkCtg; both submit tasks read values
 * straight from the widgets and login fields and share myProgressDialog.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.order;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.customer.partner.PartnerControlList;
import tw.com.valtanex.mobile.calendar.cs.customer.mis.MisCalendar;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.util.Check;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class Order extends Activity{
	//=====
	private static String TAG = "Order";
	/**
	 * Default preferences of the app, looked up in onResume only to read the FontSize string; kept
	 * separate from the PREF file that holds the login fields.
	 */
	private SharedPreferences SharedPreferencesSettings;
	private ApplicationTools myApplicationTools = new ApplicationTools(this);
	//===============================================
	private MyDB myDB = new MyDB(this);
	private static final int MENU_ReturnToMainMenu = Menu.FIRST;
	//===============================================
	private final String PREF = "RESTORE";
	//===============================================
	private String cEmpIdn="";
	/**
	 * Login fields filled from the PREF preferences file on each onResume and empty strings until
	 * then. cEmpIdn and cPassword are handed to every WSConnect as credentials, and cEmpIdn is
	 * also sent as a value. cCorpIdn goes out as cCorpIdn and cDeptIdn as cSaleDeptIdn in both
	 * submit requests.
	 */
	private String cPassword = "";
	private String cCorpIdn = "";
	private String cDeptFuncIdn = "";
	private String cDeptIdn = "";
	private String cJobLevel = "";
	private String cEmpCellPhone = "";
	//-----------------------------------------------
	private int FontSize = 16;
	//===============================================
	private ImageView dBookingDateBtn;
	/**
	 * ShippingWhIdnSpinner and OrderSNoSpinner get their items only from the getOrderInfor reply.
	 * The other spinners here are filled once, in onCreate, from the fixed arrays below by the
	 * Manager methods.
	 */
	private Spinner ApproachTypeSpinner, PurchaseTypeCtgSpinner, DemandDownPayAmtSpinner
	,PrivacyInfoFlagSpinner,ShippingWhIdnSpinner
	,OwnerPermitSendEmailFlagSpinner, ContactPermitSendEmailFlagSpinner, OwnerSexSpinner, OrderSNoSpinner;
	//==Resale Car
	private LinearLayout ReSaleLinearLayout;
	private static PartnerControlList myMISControlList;
	
	/**
	 * Shows YESNOValueArray. The selected position indexes YESNOArray to build
	 * cResaleCargoBedFlag, so both arrays must keep the same length and order.
	 */
	private Spinner CarGoSpinner;
	//----------------
	private EditText PotentialSNoEitText,DemandPayAmtEditText;
	//----------------
	private Spinner 	ModelSaleMgtIdnSpinner,ModelSaleIdnSpinner,
						ColorIdnSpinner;
	
	/**
	 * Potential customer serial taken from the "cSNo" extra. It is shown in the read-only
	 * PotentialSNoEitText and is, with cEmpIdn, one of the two query values of getOrderInfor.
	 */
	private String cPotentialSNo;
	/**
	 * Model family id from the "cModelSaleMgtIdn" extra. After the reply it is trimmed and matched
	 * against the sorted ModelSale keys to preselect ModelSaleMgtIdnSpinner, so it must not be
	 * null by then.
	 */
	private String cModelSaleMgtIdn;
	/**
	 * Replaced in getOrderParamTask by the sorted warehouse list, each entry being cShippingWhIdn
	 * joined directly to cShippingName. The add action and both submit tasks take the first five
	 * characters, trimmed, as the warehouse code, so each entry needs at least five characters or
	 * substring throws.
	 */
	private String[] ShippingWhIdnArray = {""};
	//-----------------------------------------------
	private EditText OwnerIdnEitText
					,OwnerNameEitText,OwnerAddrEditText
					,OwnerZipCodeEditText,CurrentZipCodeEditText
					,CurrentAddrEditText,OwnerTelNo1EditText,OwnerTelNo2EditText
					,OwnerEmailEditText;
	
	/**
	 * District name last written into OwnerAddrEditText by SpinnerOwnerZipCode. The zip listener
	 * replaces the address only while it is blank or still equal to this value, so an address the
	 * user typed survives a zip change while an auto-filled one follows it. The value is kept
	 * across the reloads started by onResume.
	 */
	private String cOwnerZipCodeName = "";

	//-----------------------------------------------
	private Spinner SpinnerOwnerZipCode;
	/**
	 * All three zip spinners share one adapter built from the ZipCode list. Each writes its
	 * three-character code into a disabled EditText, and that EditText, not the spinner, is what
	 * the add action validates and the submit tasks send.
	 */
	private Spinner SpinnerCurrentZipCode;
	private Spinner SpinnerContactConstantZipCode;
	
	/**
	 * Gets a slash-inserting key listener in onCreate. On submit it is checked with Check.isACDay
	 * only when the owner sex spinner is not at position 0.
	 */
	private EditText OwnerDOBEditText;
	//-----------------------------------------------
	private AutoCompleteTextView ContactZipCodeEditText;
	//-----------------------------------------------
	private EditText ContactNameEitText,ContactDOBEditText,
	ContactAddrEditText,ContactTelNo1EditText,ContactTelNo2EditText,
	ContactEmailEditText,ContactIdnEitText
	,ContactConstantZipCodeEditText
	,ContactConstantAddrEditText;
	
	/**
	 * Two-entry spinner whose position maps to ContactSexDataArray on submit; preselected from
	 * cSexCtg in the reply.
	 */
	private Spinner ContactSexSpinner;
	

	private String cAddr;

	private String cTelNo01;

	private String cTelNo02;

	private String cContactName;

	//***********************************************
	private ProgressDialog myProgressDialog;
	//===============================================
	private String cContactConstantZipCodeName = "";
	/**
	 * Same role as cOwnerZipCodeName, for CurrentAddrEditText; cContactConstantZipCodeName above
	 * does the same for ContactConstantAddrEditText.
	 */
	private String cCurrentZipCodeName = "";
	//-----------------------------------------------
	private String[] YESNOArray = {"Y","N"
	};
	
	/**
	 * Display labels for CarGoSpinner. The selected position goes through YESNOArray, so position
	 * 0 sends "Y" and position 1 sends "N".
	 */
	private String[] YESNOValueArray = {"是","否"
	};
	
	/**
	 * PrivacyInfoFlagSpinner labels. Position 0, the default, is sent as "Y" and position 1 as "N"
	 * through YESNOArray.
	 */
	private String[] PrivacyInfoFlagArray = {"已簽","拒簽"
	};
	
	/**
	 * Labels shared by both email-permission spinners. Position 0 makes the matching email field
	 * required and format-checked on submit and is sent as "Y". Position 1 sends "N" and clears
	 * that field's error.
	 */
	private String[] OwnerPermitSendEmailFlagArray = {"願意","拒絕"
	};
	
	/**
	 * Unlike the flag arrays, the selected label itself is sent as cApproachType, so changing this
	 * text changes the value the server receives.
	 */
	private String[] ApproachTypeCtgArray = {"來店","面訪"
	};
	
	/**
	 * The selected text is trimmed and sent as nDemandDownPayAmt, so each entry must be a number
	 * string. Position 0, "20000", is the default.
	 */
	private String[] DemandDownPayAmtArray = {"20000","0"
	};
	
	/**
	 * checkOrderTask and doOrderTask send the position plus one ("1" or "2"), not this text.
	 */
	private String[] PurchaseTypeCtgArray = {"1.現金車","2.福利車"
	};
	
	/**
	 * Owner sex choices. The position indexes OwnerSexDataArray, so position 0 sends "0", 1 sends
	 * "1" and 2 sends "2"; position 0 also skips the owner birthday check on submit.
	 */
	private String[] OwnerSexDisplayArray = {"公司","男性","女性"
	};
	
	private String[] OwnerSexDataArray = {"0","1","2"
	};
	
	/**
	 * Contact sex has only two choices, mapped by position to ContactSexDataArray ("1" or "2"). A
	 * cSexCtg of "0" in the reply therefore selects position 0, the same as "1".
	 */
	private String[] ContactSexDisplayArray = {"男性","女性"
	};
	
	private String[] ContactSexDataArray = {"1","2"
	};
	//-----------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which otherwise return null.
		setContentView(R.layout.order);
		
		//-----------------------------------------------
		Intent intent=this.getIntent();
		// getExtras and the getString calls below expect the launching intent to carry these keys;
		// a missing key leaves its field null.
		Bundle bundle=intent.getExtras();

		this.cPotentialSNo = bundle.getString("cSNo");
		this.cModelSaleMgtIdn = bundle.getString("cModelSaleMgtIdn");
		this.cAddr = bundle.getString("cAddr");
		this.cTelNo01 = bundle.getString("cTelNo01");
		this.cTelNo02 = bundle.getString("cTelNo02");
		this.cContactName = bundle.getString("cContactName");
		//-----------------------------------------------
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("潛在客受訂");
		//***********************************************
		//Action Bar-----------------------------------
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Home-as-up shows a back arrow. Its android.R.id.home click is handled in
			// onOptionsItemSelected by finishing without setting a result.
			actionBar.setDisplayShowHomeEnabled(true);  
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		//***********************************************
		OwnerIdnEitText = (EditText) findViewById(R.id.OwnerIdnEitText);
		// AllCaps uppercases each typed letter, so the owner ID is stored and sent in upper case;
		// the contact ID field below gets the same filter.
		OwnerIdnEitText.setFilters(new InputFilter[] {
				new InputFilter.AllCaps() 
		});
		OwnerNameEitText = (EditText) findViewById(R.id.OwnerNameEitText);
		OwnerDOBEditText = (EditText) findViewById(R.id.OwnerDOBEditText);
		OwnerAddrEditText = (EditText) findViewById(R.id.OwnerAddrEditText);
		CurrentAddrEditText = (EditText) findViewById(R.id.CurrentAddrEditText);
		OwnerTelNo1EditText = (EditText) findViewById(R.id.OwnerTelNo1EditText);
		OwnerTelNo2EditText = (EditText) findViewById(R.id.OwnerTelNo2EditText);
		OwnerEmailEditText = (EditText) findViewById(R.id.OwnerEmailEditText);
		
		// Hidden right after binding. The model listener built in getOrderParamTask shows it only
		// when the selected model family key is "POTR".
		ReSaleLinearLayout = (LinearLayout) findViewById(R.id.ReSaleLinearLayout);
		
		OwnerSexSpinner = (Spinner) findViewById(R.id.OwnerSexSpinner);

		SpinnerOwnerZipCode = (Spinner) findViewById(R.id.SpinnerOwnerZipCode);
		SpinnerCurrentZipCode = (Spinner) findViewById(R.id.SpinnerCurrentZipCode);
		SpinnerContactConstantZipCode = (Spinner) findViewById(R.id.SpinnerContactConstantZipCode);
		CurrentZipCodeEditText = (EditText) findViewById(R.id.CurrentZipCodeEditText);
		OwnerZipCodeEditText = (EditText) findViewById(R.id.OwnerZipCodeEditText);

		ContactConstantZipCodeEditText = (EditText) findViewById(R.id.ContactConstantZipCodeEditText);
		ContactConstantAddrEditText = (EditText) findViewById(R.id.ContactConstantAddrEditText);

		//--------------------------------------
		ContactIdnEitText = (EditText) findViewById(R.id.ContactIdnEitText);
		ContactIdnEitText.setFilters(new InputFilter[] {
				new InputFilter.AllCaps() 
		});
		ContactNameEitText = (EditText) findViewById(R.id.ContactNameEitText);
		ContactDOBEditText = (EditText) findViewById(R.id.ContactDOBEditText);
		ContactAddrEditText = (EditText) findViewById(R.id.ContactAddrEditText);
		ContactTelNo1EditText = (EditText) findViewById(R.id.ContactTelNo1EditText);
		ContactTelNo2EditText = (EditText) findViewById(R.id.ContactTelNo2EditText);
		ContactEmailEditText = (EditText) findViewById(R.id.ContactEmailEditText);
		ContactSexSpinner = (Spinner) findViewById(R.id.ContactSexSpinner);
		ContactZipCodeEditText = (AutoCompleteTextView) findViewById(R.id.ContactZipCodeEditText);
		//不能編輯
		ContactNameEitText.setEnabled(false);
		// These fields are written by the getOrderInfor reply or by the zip spinners, never typed.
		// Contact name, contact zip, contact address and contact phones come only from the reply,
		// while the owner, current and constant zip fields change whenever their spinner changes.
		ContactZipCodeEditText.setEnabled(false);
		ContactAddrEditText.setEnabled(false);
		ContactTelNo1EditText.setEnabled(false);
		ContactTelNo2EditText.setEnabled(false);
		CurrentZipCodeEditText.setEnabled(false);
		OwnerZipCodeEditText.setEnabled(false);
		ContactConstantZipCodeEditText.setEnabled(false);
		//--------------------------------------
		ModelSaleMgtIdnSpinner = (Spinner) findViewById(R.id.ModelSaleMgtIdnSpinner);
		ModelSaleIdnSpinner = (Spinner) findViewById(R.id.ModelSaleIdnSpinner);
		ColorIdnSpinner = (Spinner) findViewById(R.id.ColorIdnSpinner);
		
		PurchaseTypeCtgSpinner = (Spinner) findViewById(R.id.PurchaseTypeCtgSpinner);
		DemandDownPayAmtSpinner = (Spinner) findViewById(R.id.DemandDownPayAmtSpinner);
		PrivacyInfoFlagSpinner = (Spinner) findViewById(R.id.PrivacyInfoFlagSpinner);
		
		ShippingWhIdnSpinner = (Spinner) findViewById(R.id.ShippingWhIdnSpinner);
		
		
		OwnerPermitSendEmailFlagSpinner = (Spinner) findViewById(R.id.OwnerPermitSendEmailFlagSpinner);
		ContactPermitSendEmailFlagSpinner = (Spinner) findViewById(R.id.ContactPermitSendEmailFlagSpinner);
		OwnerSexSpinner = (Spinner) findViewById(R.id.OwnerSexSpinner);
		
		ApproachTypeSpinner = (Spinner) findViewById(R.id.ApproachTypeSpinner);
		//--------------------------------------
		OrderSNoSpinner = (Spinner) findViewById(R.id.OrderSNoSpinner);
		CarGoSpinner = (Spinner) findViewById(R.id.CarGoSpinner);
	
		//--------------------------------------
		PotentialSNoEitText = (EditText) findViewById(R.id.PotentialSNoEitText);
		// The potential serial is fixed by the launching intent and is only displayed.
		PotentialSNoEitText.setEnabled(false);
		DemandPayAmtEditText = (EditText) findViewById(R.id.DemandPayAmtEditText);

		//--------------------------------------
		PotentialSNoEitText.setText(this.cPotentialSNo);
		// Read-only. The model listener writes the chosen model's nListPrice here, and this text
		// is what gets sent as nDemandPayAmt.
		DemandPayAmtEditText.setEnabled(false);
		//-----------------------------------------------
		ReSaleLinearLayout.setVisibility(this.ReSaleLinearLayout.GONE);
		//-----------------------------------------------
		ApproachTypeManager();
		// Fixed-choice spinners are filled once here. The server-driven spinners stay empty until
		// getOrderParamTask, started from onResume, handles its reply.
		PurchaseTypeCtgManager();
		DemandDownPayAmtManager();
		PrivacyInfoFlagManager();
		PermitSendEmailFlagManager();
		SexManager();
		CarGoManager();
		//-----------------------------------------------

		//-----------------------------------------------
		// Inserts "/" after the year and the month while typing (YYYY/MM/DD)
		ContactDOBEditText
		.setOnKeyListener(new View.OnKeyListener() {

			// The listener runs before the EditText handles the key and for both press and
			// release, so the slash is added as soon as the text reaches a length checked below.
			// Returning false early on delete lets backspace remove a slash without it being put
			// straight back.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DEL:
					return false;
				}

				// replaceAll with an empty pattern and an empty replacement returns the same text,
				// so this is the plain length, including slashes already present. A length of 4
				// means the year is complete (1990 becomes 1990/) and 7 means the month is
				// (1990/05 becomes 1990/05/).
				switch (ContactDOBEditText.getText().toString()
						.replaceAll("", "").length()) {
				case 4:
					ContactDOBEditText.setText(ContactDOBEditText.getText()
							.toString().trim() + "/");
					break;
				case 7:
					ContactDOBEditText.setText(ContactDOBEditText.getText()
							.toString().trim() + "/");
					break;
				default:
					break;
				}
				// setText puts the cursor at the start, so it is moved back to the end to keep
				// typing in order.
				ContactDOBEditText.setSelection(ContactDOBEditText
						.getText().toString().trim().length());
				// Returning false lets the EditText still insert the typed character.
				return false;
			}

		});
		//-----------------------------------------------
		OwnerDOBEditText
		.setOnKeyListener(new View.OnKeyListener() {

			// Same slash insertion as the contact birthday listener above, for the owner birthday.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DEL:
					return false;
				}

				switch (OwnerDOBEditText.getText().toString()
						.replaceAll("", "").length()) {
				case 4:
					OwnerDOBEditText.setText(OwnerDOBEditText.getText()
							.toString().trim() + "/");
					break;
				case 7:
					OwnerDOBEditText.setText(OwnerDOBEditText.getText()
							.toString().trim() + "/");
					break;
				default:
					break;
				}
				OwnerDOBEditText.setSelection(OwnerDOBEditText
						.getText().toString().trim().length());
				return false;
			}

		});
		//-----------------------------------------------
	}
	//-----------------------------------------------------------
	@Override
	protected void onResume() {

		
		// Mode 0 is Context.MODE_PRIVATE. Reading here rather than in onCreate refreshes the
		// credentials and department values used by all three AsyncTasks each time the screen
		// comes back to the front.
		SharedPreferences settings = this.getSharedPreferences(PREF, 0);
		this.cEmpIdn = settings.getString("cEmpIdn", "");
		this.cPassword = settings.getString("cPassword", "");
		this.cCorpIdn = settings.getString("cCorpIdn", "");
		this.cDeptFuncIdn = settings.getString("cDeptFuncIdn", "");
		this.cDeptIdn = settings.getString("cDeptIdn", "");
		this.cJobLevel = settings.getString("cJobLevel", "");
		this.cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		//**************************************************
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Integer.parseInt throws NumberFormatException if the stored FontSize is not a whole
		// number; "16" is used only when the key is missing. Right after this, getOrderParamTask
		// runs on every resume, so coming back to this screen reloads all lists and rewrites the
		// prefilled fields.
		this.FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "16"));
		//**************************************************
		new getOrderParamTask().execute();
		//**************************************************
		super.onResume();
	}
	

	//-----------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates addordermenu, which provides the action_add item handled in
		// onOptionsItemSelected; returning true shows the menu.
		super.onCreateOptionsMenu(menu);
		//***********************************************
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate (R.menu.addordermenu, menu);
		//***********************************************
		return true;
	}

	//-----------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		super.onOptionsItemSelected(menuItem);

		//***********************************************
		switch (menuItem.getItemId()) {
		//***********************************************
		case android.R.id.home:
			finish();
			break;
		//=============
		case R.id.action_add:
			// Without an active connection, none of the checks run and only the network message is
			// shown.
			if (hasInternet()) {

				if (OrderSNoSpinner != null) {
					// A null selection means the SNo list from the reply was empty or has not
					// arrived yet. A blank entry gets the same message.
					if (OrderSNoSpinner.getSelectedItem() == null) {
							openOptionsDialog("訂單號碼 不得空白!!");
					}
					else if (OrderSNoSpinner.getSelectedItem()
							.toString().trim().length() == 0) {
						openOptionsDialog("訂單號碼 不得空白!!");
					} else if (PotentialSNoEitText.getText().toString()
							.trim().length() == 0) {
						OwnerIdnEitText.setError("潛在客單號 不得空白");
					} else {
						//======================
						String cShippingWhIdn = ShippingWhIdnSpinner.getSelectedItem().toString().substring(0, 5).trim();
						
						// The warehouse code is the first five characters of the selected entry,
						// trimmed. An entry whose first five characters are spaces fails here with
						// a dialog, and an entry shorter than five characters makes substring
						// throw.
						if (cShippingWhIdn.length() == 0) {
							openOptionsDialog("交車地點 不得空白!!");
							break;
						}
						//------------------------------
						if (ContactIdnEitText.getText().toString().trim().length() == 0)
						{
							// From here, each failed check sets an inline error on its field and
							// breaks out of the switch. The checks run in screen order, contact
							// first and then owner, so one tap marks only the first failure, and
							// the confirmation dialog appears only when all checks pass.
							ContactIdnEitText.setError("買受人編號 不得空白");
							break;
						}
						else if (ContactNameEitText.getText().toString()
								.trim().length() == 0) {
							ContactNameEitText.setError("買受人姓名 不得空白");
							break;
						} else if (!Check.isACDay(ContactDOBEditText.getText().toString().trim().replaceAll("/", ""))) {
							// The date is checked by Check.isACDay after its slashes are removed
							// (1990/05/01 → 19900501).
							ContactDOBEditText.setError("買受人生日 格式錯誤 (正確格式YYYY/MM/DD)");
							break;
						} else if (ContactZipCodeEditText.getText().toString()
								.trim().length() == 0) {
							ContactZipCodeEditText.setError("買受人通訊郵區 不得空白");
							break;
						} else if (ContactAddrEditText.getText().toString()
								.trim().length() == 0) {
							ContactAddrEditText.setError("買受人地址 不得空白");
							break;
						} else if (ContactTelNo1EditText.getText().toString()
								.trim().length() == 0) {
							ContactTelNo1EditText.setError("買受人電話(一) 不得空白");
							break;
						}
						//----------------------------------	
						if (ContactPermitSendEmailFlagSpinner.getSelectedItemPosition()==0)
						{
							// Email is required and checked by Check.checkEmail only when the
							// contact allows email (position 0). With position 1, the field may be
							// blank or malformed and is still sent as typed.
							if (ContactEmailEditText.getText().toString()
									.trim().length() == 0) 
							{
									ContactEmailEditText.setError("買受人電子郵件 不得空白");
									break;
							}
							else if ( !Check.checkEmail(ContactEmailEditText.getText().toString().trim())) {
								ContactEmailEditText.setError("買受人電子郵件 格式錯誤");
								break;
							}
						}
						else
						{
							// Clears an error left by an earlier tap, made while email was still
							// permitted.
							ContactEmailEditText.setError(null);
						}
						//----------------------------------	
						if (ContactConstantZipCodeEditText.getText().toString()
								.trim().length() == 0) {
							// The constant zip and address come from the reply and
							// SpinnerContactConstantZipCode, but they can still be blank if the
							// reply had no zip match or an empty address.
							ContactConstantZipCodeEditText.setError("買受人戶籍郵區 不得空白");
							break;
						} else if (ContactConstantAddrEditText.getText().toString()
								.trim().length() == 0) {
							ContactConstantAddrEditText.setError("買受人戶籍地址 不得空白");
							break;
						} else if (OwnerIdnEitText.getText().toString()
								.trim().length() == 0) {
							OwnerIdnEitText.setError("領牌人編號 不得空白");
							break;
						}
						else if (OwnerNameEitText.getText().toString()
								.trim().length() == 0) {
							OwnerNameEitText.setError("領牌人姓名 不得空白");
							break;
						} 
						else if (OwnerSexSpinner.getSelectedItemPosition() != 0
								&& !Check.isACDay(OwnerDOBEditText.getText().toString().trim().replaceAll("/", ""))) {
							// The birthday is checked only when OwnerSexSpinner is not at position
							// 0. At position 0, dOwnerDOB is sent in whatever form it was typed,
							// blank included.
							OwnerDOBEditText.setError("領牌人生日 格式錯誤 (正確格式YYYY/MM/DD)");
							break;
						} 
						//-----------------------------------
						else if (OwnerZipCodeEditText.getText().toString()
								.trim().length() == 0) {
							OwnerZipCodeEditText.setError("領牌人戶籍郵區 不得空白");
							break;
						} else if (OwnerAddrEditText.getText().toString()
								.trim().length() == 0) {
							OwnerAddrEditText.setError("領牌人戶籍地址 不得空白");
							break;
						} else if (CurrentZipCodeEditText.getText().toString()
								.trim().length() == 0) {
							CurrentZipCodeEditText.setError("領牌人通訊郵區 不得空白");
							break;
						} else if (CurrentAddrEditText.getText().toString()
								.trim().length() == 0) {
							CurrentAddrEditText.setError("領牌人通訊地址 不得空白");
							break;
						} else if (OwnerTelNo1EditText.getText().toString()
								.trim().length() == 0) {
							OwnerTelNo1EditText.setError("領牌人電話(一) 不得空白");
							break;
						}

						//----------------------------------	
						if (OwnerPermitSendEmailFlagSpinner.getSelectedItemPosition()==0)
						{
							// Same email rule as for the contact, driven by
							// OwnerPermitSendEmailFlagSpinner.
							if (OwnerEmailEditText.getText().toString()
									.trim().length() == 0) 
							{
									OwnerEmailEditText.setError("領牌人電子郵件 不得空白");
									break;
							}
							else if ( !Check.checkEmail(OwnerEmailEditText.getText().toString().trim())) {
								OwnerEmailEditText.setError("領牌人電子郵件 格式錯誤");
								break;
							}
						}
						else
						{
							OwnerEmailEditText.setError(null);
						}
						//======================
						String cOrderSNo = OrderSNoSpinner.getSelectedItem()
								.toString().trim();

						// The positive button carries the cancel label and only closes the dialog;
						// the negative button, labelled to continue, starts checkOrderTask. The
						// number shown here is trimmed, while the submit tasks send the selected
						// text untrimmed.
						new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan)
						.setMessage("請再次確認實體紙本訂單號碼"+"\n"+"是否與系統訂單編號 "+cOrderSNo + " 相符？")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {

									}
								})
						.setNegativeButton("繼續",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										// checkOrderTask reads every form value from the widgets
										// when it runs, not from this validation pass.
										new checkOrderTask().execute();
									}
								})
						.show();
						
						//======================
					}
				} else {
					openOptionsDialog("訂單號碼 不得空白!!");
				}//**************************************
			} else {
				openOptionsDialog("此查詢功能需要使用網路!!");
			}
			//---------------------------------------
			break;
		
		}
		// Every item, including ones not listed in the switch, is reported as handled.
		return true;
	}

	//-----------------------------------------------------------
	//**************************************
	private boolean hasInternet() {

		// Returns true only when an active network exists and reports itself both connected and
		// available; no active network gives false.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ActiveNetInfo = connManager.getActiveNetworkInfo();
		if (ActiveNetInfo == null || !ActiveNetInfo.isConnected()) {
			return false;
		} else {
			if (!ActiveNetInfo.isAvailable()) {
				return false;
			} else {
				return true;
			}

		}
	}// **************************************

	//=========================================================================================
	public void openOptionsDialog(String message) {
		// Shows a message with a single OK button that only dismisses it, for errors no field can
		// carry. show does not block, so the caller goes on at once.
		new AlertDialog.Builder(Order.this)
		.setTitle(R.string.Slogan)
		.setIcon(R.drawable.icon)
		.setMessage(message)
		.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface,
							int i) {

					}
		}).show();
	}
	//=========================================================================================
	private void ApproachTypeManager()
	{
		//初始化
		ArrayAdapter<String> ApproachTypeCtgAdapter;
		// Each Manager method follows one pattern: an ArrayAdapter over a fixed array,
		// single-choice dropdown rows, and position 0 selected. The submit tasks map the selected
		// position back through the matching data array, so display and data arrays must keep the
		// same length and order.
		ApproachTypeCtgAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, this.ApproachTypeCtgArray);
		// 設定下拉清單的樣式
		ApproachTypeCtgAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// 設定樣式
		this.ApproachTypeSpinner.setAdapter(ApproachTypeCtgAdapter);
		// 設定初始顯示的資料索引
		this.ApproachTypeSpinner.setSelection(0);
	
	}//**************************************

	//=========================================================================================
	private void PermitSendEmailFlagManager()
	{
		//-------------------------------------------
		//初始化
		ArrayAdapter<String> OwnerPermitSendEmailFlagAdapter;
		// One adapter serves both email-permission spinners; each spinner gets its own listener
		// below.
		OwnerPermitSendEmailFlagAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,this.OwnerPermitSendEmailFlagArray);
		// 設定下拉清單的樣式
		OwnerPermitSendEmailFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// 設定樣式
		this.OwnerPermitSendEmailFlagSpinner.setAdapter(OwnerPermitSendEmailFlagAdapter);
		// 設定初始顯示的資料索引
		this.OwnerPermitSendEmailFlagSpinner.setSelection(0);
		//--------------------------------------
		this.OwnerPermitSendEmailFlagSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching to position 1 (email refused) removes any email error set by an
				// earlier failed submit.
				if (position==1)
				{
					OwnerEmailEditText.setError(null);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
		//-----------------------------------------------
		//初始化
		this.ContactPermitSendEmailFlagSpinner.setAdapter(OwnerPermitSendEmailFlagAdapter);
		// 設定初始顯示的資料索引
		this.ContactPermitSendEmailFlagSpinner.setSelection(0);
		//--------------------------------------
		this.ContactPermitSendEmailFlagSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same error clearing for the contact email.
				if (position==1)
				{
					ContactEmailEditText.setError(null);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		//-----------------------------------------------
	
	}//**************************************
	
	private void SexManager()
	{
		//初始化
		//---------------------------------------------
		//領牌人
		ArrayAdapter<String> OwnerSexAdapter;
		// Owner and contact use different display arrays, with three entries and two. Their
		// positions therefore map to different data arrays on submit.
		OwnerSexAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.OwnerSexDisplayArray);
		// 設定下拉清單的樣式
		OwnerSexAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// 設定樣式
		this.OwnerSexSpinner.setAdapter(OwnerSexAdapter);
		// 設定初始顯示的資料索引
		this.OwnerSexSpinner.setSelection(0);
		//---------------------------------------------
		ArrayAdapter<String> ContactSexAdapter;
		ContactSexAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.ContactSexDisplayArray);
		// 設定下拉清單的樣式
		ContactSexAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// 設定樣式
		this.ContactSexSpinner.setAdapter(ContactSexAdapter);
		// 設定初始顯示的資料索引
		this.ContactSexSpinner.setSelection(0);
	}//*****
	//=========================================================================================
	private void DemandDownPayAmtManager()
	{
		//初始化
		ArrayAdapter<String> DemandDownPayAmtAdapter;
		DemandDownPayAmtAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, this.DemandDownPayAmtArray);
		// 設定下拉清單的樣式
		DemandDownPayAmtAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// 設定樣式
		this.DemandDownPayAmtSpinner.setAdapter(DemandDownPayAmtAdapter);
		// 設定初始顯示的資料索引
		this.DemandDownPayAmtSpinner.setSelection(0);
	
	}//**************************************
	

	//=========================================================================================
	private void PurchaseTypeCtgManager()
	{
		//初始化
		ArrayAdapter<String> PurchaseTypeCtgAdapter;
		PurchaseTypeCtgAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, this.PurchaseTypeCtgArray);
		// 設定下拉清單的樣式
		PurchaseTypeCtgAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// 設定樣式
		this.PurchaseTypeCtgSpinner.setAdapter(PurchaseTypeCtgAdapter);
		// 設定初始顯示的資料索引
		this.PurchaseTypeCtgSpinner.setSelection(0);
	
	}//**************************************
	//=========================================================================================
	private void PrivacyInfoFlagManager()
	{
		//初始化
		ArrayAdapter<String> PrivacyInfoFlagAdapter;
		PrivacyInfoFlagAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, this.PrivacyInfoFlagArray);
		// 設定下拉清單的樣式
		PrivacyInfoFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// 設定樣式
		this.PrivacyInfoFlagSpinner.setAdapter(PrivacyInfoFlagAdapter);
		// 設定初始顯示的資料索引
		this.PrivacyInfoFlagSpinner.setSelection(0);
	
	}//**************************************
	
	
	//=========================================================================================
	private void CarGoManager()
	{
		//初始化
		ArrayAdapter<String> CarGoSpinnerFlagAdapter;
		// Defaults to position 1, so cResaleCargoBedFlag is "N" unless the user changes it.
		CarGoSpinnerFlagAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, this.YESNOValueArray);
		// 設定下拉清單的樣式
		CarGoSpinnerFlagAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		// 設定樣式
		this.CarGoSpinner.setAdapter(CarGoSpinnerFlagAdapter);
		// 設定初始顯示的資料索引
		this.CarGoSpinner.setSelection(1);
	
	}//**************************************

	//=========================================================================================
	private class getOrderParamTask extends
			AsyncTask<Void, Void, String> {

		boolean isOK = true;

		/**
		 * Asks getOrderInfor for the data of cPotentialSNo. An IOException is only logged and ""
		 * is returned; the JSONObject constructor in onPostExecute then throws, leaving the form
		 * unfilled.
		 */
		@Override
		protected String doInBackground(Void... params) {

			// Each request builds its own WSConnect with the login fields loaded in onResume.
			WSConnect myWSConnect = new WSConnect("wan.example",
					ConfigManager.WebServicePort, cEmpIdn, cPassword);

			myWSConnect
					.setFunction("IT.dat:WSOrderJob:getOrderInfor");

			myWSConnect.setValue("cEmpIdn", cEmpIdn);
			myWSConnect.setValue("cPotentialSNo", cPotentialSNo);

			String DATA = "";
			try {
				// action blocks until the reply arrives, which is why it runs here on the worker
				// thread.
				DATA = myWSConnect.action("");
	
				Log.i(TAG, DATA);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return DATA;
		}

		/**
		 * No progress dialog is shown for this load, so the form is usable before its lists
		 * arrive.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread and fills the form in order. getString and getJSONArray throw
		 * JSONException for a missing key; that skips everything after it and is only logged at
		 * the end, so fields set before the missing key keep their new values.
		 */
		@Override
		protected void onPostExecute(String result) {

			
			//----------------------------------------
			try {
				// The reply must hold cContactName, cContactAddr, cContactTelNo1, cContactTelNo2,
				// cContactZipCode and cSexCtg, the arrays SNo, ShippingWhIdn and ZipCode, and the
				// objects ModelSale and, read later on model selection, ModelColor.
				JSONObject json = new JSONObject(result);

				//不能編輯
				//--------------
				OwnerNameEitText.setText(json.getString("cContactName"));
				// One contact record fills both parties. The name goes to owner and contact, the
				// address to all four address fields, the phones to both phone pairs and the zip
				// to all four zip fields. The zip spinners set below may then rewrite the three
				// spinner-backed zip fields.
				ContactNameEitText.setText(json.getString("cContactName"));
				//--------------
				OwnerAddrEditText.setText(json.getString("cContactAddr"));
				CurrentAddrEditText.setText(json.getString("cContactAddr"));
				ContactAddrEditText.setText(json.getString("cContactAddr"));
				ContactConstantAddrEditText.setText(json.getString("cContactAddr"));
				//--------------
				OwnerTelNo1EditText.setText(json.getString("cContactTelNo1"));
				OwnerTelNo2EditText.setText(json.getString("cContactTelNo2"));
				ContactTelNo1EditText.setText(json.getString("cContactTelNo1"));
				ContactTelNo2EditText.setText(json.getString("cContactTelNo2"));
				//--------------
				ContactZipCodeEditText.setText(json.getString("cContactZipCode"));
				
				ContactConstantZipCodeEditText.setText(json.getString("cContactZipCode"));
				
				OwnerZipCodeEditText.setText(json.getString("cContactZipCode"));
				CurrentZipCodeEditText.setText(json.getString("cContactZipCode"));
				
				
				//---------------------------------------------
				if (json.getString("cSexCtg").trim().equals("0"))
				{
					// Maps cSexCtg onto both spinners: "0" selects contact 0 and owner 0, "1"
					// selects contact 0 and owner 1, and "2" selects contact 1 and owner 2. Any
					// other value leaves both selections as they were.
					ContactSexSpinner.setSelection(0);
					OwnerSexSpinner.setSelection(0);
				}
				else if (json.getString("cSexCtg").trim().equals("1"))
				{
					ContactSexSpinner.setSelection(0);
					OwnerSexSpinner.setSelection(1);
				}
				else if (json.getString("cSexCtg").trim().equals("2"))
				{
					ContactSexSpinner.setSelection(1);
					OwnerSexSpinner.setSelection(2);
				}
				//-----------------------------------------------
				//訂單號碼-------------------
					JSONArray SNOJSONArray = json.getJSONArray("SNo");
					// Order numbers are sorted as strings and the first is preselected. An empty
					// array gives an empty spinner, which the add action reports as a blank order
					// number.
					String[] SNoArray = new String[SNOJSONArray.length()];
					for (int i = 0; i < SNoArray.length; i++) {
							SNoArray[i] = SNOJSONArray.getString(i);
					}
					Arrays.sort(SNoArray);
					
					//------------------------------------
					ArrayAdapter<String> SNoAdapter = new ArrayAdapter<String>(
							Order.this,
							android.R.layout.simple_spinner_item,
							SNoArray);
					// 設定下拉清單的樣式
					SNoAdapter
							.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
					// 設定樣式
					OrderSNoSpinner.setAdapter(SNoAdapter);
					// 設定初始顯示的資料索引
					OrderSNoSpinner.setSelection(0);
				//-----------------------------------------------
				//交車地點-------------------
					JSONArray ShippingWhIdnJSONArray = json.getJSONArray("ShippingWhIdn");
					
					// Each entry joins code and name with no separator, e.g. "W0001" and "Main"
					// give "W0001Main". Sorting then orders entries by code, and the submit path
					// cuts the code back out by position.
					ShippingWhIdnArray = new String[ShippingWhIdnJSONArray.length()];
					for (int i = 0; i < ShippingWhIdnArray.length; i++) {
						ShippingWhIdnArray[i] = ShippingWhIdnJSONArray.getJSONObject(i).getString("cShippingWhIdn")+ShippingWhIdnJSONArray.getJSONObject(i).getString("cShippingName");
					}
					Arrays.sort(ShippingWhIdnArray);
					
					//------------------------------------
					int nShippingWhIdnPosition = Integer.MIN_VALUE;
					//------------------------------------
					ArrayAdapter<String> ShippingWhIdnAdapter = new ArrayAdapter<String>(
							Order.this,
							android.R.layout.simple_spinner_item,
							ShippingWhIdnArray);
					// 設定下拉清單的樣式
					ShippingWhIdnAdapter
							.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
					// 設定樣式
					ShippingWhIdnSpinner.setAdapter(ShippingWhIdnAdapter);
					// 設定初始顯示的資料索引
					ShippingWhIdnSpinner.setSelection(nShippingWhIdnPosition);
				//-----------------------------------------------
				//郵區-------------------
					JSONArray ZipCodeJSONArray = json.getJSONArray("ZipCode");
					
					// Each entry is the zip code joined directly to the district name, e.g. "100"
					// and "Central" give "100Central". The listeners take characters 0 to 3 as the
					// code and, after removing spaces, the rest as the name, so the code part must
					// be exactly three characters.
					String[] ZipCodeArray = new String[ZipCodeJSONArray.length()];
					
					for (int i = 0; i < ZipCodeArray.length; i++) {
						ZipCodeArray[i] = ZipCodeJSONArray.getJSONObject(i).getString("cZipCodeIdn")+ZipCodeJSONArray.getJSONObject(i).getString("cZipCodeName");
						
					}
					Arrays.sort(ZipCodeArray);
					
					//------------------------------------
					int nZipCodePosition = Integer.MIN_VALUE;;
					// Finds the entry whose first three characters, after trim, equal the reply's
					// cContactZipCode. The last match wins, and the position stays
					// Integer.MIN_VALUE when nothing matches; an entry shorter than three
					// characters makes substring throw.
					for (int i = 0; i < ZipCodeArray.length; i++) {
						if (ZipCodeArray[i].trim().substring(0, 3).equals(json.getString("cContactZipCode")))
						{
							nZipCodePosition = i;
						}
						
					}
					//------------------------------------
					ArrayAdapter<String> ZipCodeAdapter = new ArrayAdapter<String>(
							Order.this,
							android.R.layout.simple_spinner_item,
							ZipCodeArray);
					// 設定下拉清單的樣式
					ZipCodeAdapter
							.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
					// 設定樣式
					SpinnerOwnerZipCode.setAdapter(ZipCodeAdapter);
					// One adapter backs all three zip spinners, so they always offer the same
					// list.
					SpinnerCurrentZipCode.setAdapter(ZipCodeAdapter);
					SpinnerContactConstantZipCode.setAdapter(ZipCodeAdapter);
					//*-----------------------------------------
					SpinnerOwnerZipCode
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							
							// The address is replaced only while blank or still holding the name
							// this listener wrote last. With "100Central" selected, a blank
							// address becomes "Central", and a later pick of "200North" turns
							// "Central" into "North", but a typed street is left alone.
							if (
									OwnerAddrEditText.getText().toString().trim().length() == 0
									||OwnerAddrEditText.getText().toString().trim().equals(cOwnerZipCodeName)
								)
							{
								cOwnerZipCodeName = SpinnerOwnerZipCode.getSelectedItem().toString().replaceAll(" ", "").trim().substring(3, SpinnerOwnerZipCode.getSelectedItem().toString().replaceAll(" ", "").trim().length());
								OwnerAddrEditText.setText(cOwnerZipCodeName);
							}

							// The zip field always follows the selection, using the first three
							// characters of the entry as shown.
							OwnerZipCodeEditText.setText(SpinnerOwnerZipCode.getSelectedItem().toString().substring(0, 3));
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});
					//-----------------------------------------
					SpinnerCurrentZipCode
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							// Same address rule for the current address, tracked by
							// cCurrentZipCodeName.
							if (
									CurrentAddrEditText.getText().toString().trim().length() == 0
									||CurrentAddrEditText.getText().toString().trim().equals(cCurrentZipCodeName)
								)
							{
								cCurrentZipCodeName = SpinnerCurrentZipCode.getSelectedItem().toString().replaceAll(" ", "").trim().substring(3, SpinnerCurrentZipCode.getSelectedItem().toString().replaceAll(" ", "").trim().length());
								CurrentAddrEditText.setText(cCurrentZipCodeName);
							}
							CurrentZipCodeEditText.setText(SpinnerCurrentZipCode.getSelectedItem().toString().substring(0, 3));
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});
					//-----------------------------------------
					SpinnerContactConstantZipCode
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							// Same address rule for the contact's constant address, tracked by
							// cContactConstantZipCodeName.
							if (
									ContactConstantAddrEditText.getText().toString().trim().length() == 0
									||ContactConstantAddrEditText.getText().toString().trim().equals(cContactConstantZipCodeName)
								)
							{
								cContactConstantZipCodeName = SpinnerContactConstantZipCode.getSelectedItem().toString().replaceAll(" ", "").trim().substring(3, SpinnerContactConstantZipCode.getSelectedItem().toString().replaceAll(" ", "").trim().length());
								ContactConstantAddrEditText.setText(cContactConstantZipCodeName);
							}
							ContactConstantZipCodeEditText.setText(SpinnerContactConstantZipCode.getSelectedItem().toString().substring(0, 3));
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}

					});

					//-----------------------------------------
					
					SpinnerOwnerZipCode.setSelection(nZipCodePosition);
					// The listeners are attached before this preselection, so the initial
					// selection can also run them. That writes the matched code into each zip
					// field and, where the reply's address was blank, the district name into the
					// address.
					SpinnerCurrentZipCode.setSelection(nZipCodePosition);
					SpinnerContactConstantZipCode.setSelection(nZipCodePosition);
				
				//-----------------------------------------------
				//車系-------------------
					
					JSONObject ModelSaleJSONObject = json.getJSONObject("ModelSale");
					
					// The keys of ModelSale are the model family ids; each maps to an array of
					// models in that family.
					JSONArray array = ModelSaleJSONObject.names();
					
					String[] ModelSaleMgtIdnArray =  new String[array.length()];
					
					for (int i = 0; i < array.length(); i++) {
						ModelSaleMgtIdnArray[i] = array.getString(i);
						
					}
					
					Arrays.sort(ModelSaleMgtIdnArray);
					
					//------------------------------------
					int nModelSalePosition = Integer.MIN_VALUE;;
					for (int i = 0; i < ModelSaleMgtIdnArray.length; i++) {
						
						// Matches the trimmed extra against each sorted key. The last equal key
						// gives the preselected position, which stays Integer.MIN_VALUE when the
						// extra names no family.
						if (ModelSaleMgtIdnArray[i].trim().equals(cModelSaleMgtIdn.trim()))
						{
							nModelSalePosition = i;
						}
						
					}
					//------------------------------------
					
					ArrayAdapter<String> ModelSaleMgtIdnAdapter = new ArrayAdapter<String>(
							Order.this,
							android.R.layout.simple_spinner_item,
							ModelSaleMgtIdnArray);
					// 設定下拉清單的樣式
					ModelSaleMgtIdnAdapter
							.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
					// 設定樣式
					ModelSaleMgtIdnSpinner.setAdapter(ModelSaleMgtIdnAdapter);
					// 設定初始顯示的資料索引
					ModelSaleMgtIdnSpinner.setSelection(nModelSalePosition);
					//-----------------------------------------
					ModelSaleMgtIdnSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					// Rebuilds the model spinner for the family picked. The local cModelSaleMgtIdn
					// here hides the field of the same name, so it reflects the current selection,
					// not the extra.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						

						String cModelSaleMgtIdn = ModelSaleMgtIdnAdapter
							.getItem(position);
						
						for (int i = 0; i < array.length(); i++) {
								try {
									
									if (cModelSaleMgtIdn.equals(array.getString(i)))
									{
										
										// Model entries are "cIdn cName" joined by one space, e.g.
										// "A12" and "Sedan" give "A12 Sedan". The id is later cut
										// at the first space, so cIdn must contain no space.
										String[] ModelSaleIdnArray = new String[ModelSaleJSONObject.getJSONArray(array.getString(i)).length()];
										//-----------
										JSONArray ModelSaleIdnJSONArray = ModelSaleJSONObject.getJSONArray(array.getString(i));
										
										for (int j = 0; j < ModelSaleIdnArray.length; j++) {
											Log.i(TAG, ModelSaleIdnJSONArray.getJSONObject(j).getString("cIdn"));
											ModelSaleIdnArray[j] = ModelSaleIdnJSONArray.getJSONObject(j).getString("cIdn") + " " + ModelSaleIdnJSONArray.getJSONObject(j).getString("cName");
										}
										//----------------
										Arrays.sort(ModelSaleIdnArray);
										
										//------------------------------------
										ArrayAdapter<String> ModelSaleIdnAdapter = new ArrayAdapter<String>(
												Order.this,
												android.R.layout.simple_spinner_item,
												ModelSaleIdnArray);
										// 設定下拉清單的樣式
										ModelSaleIdnAdapter
												.setDropDownViewResource(R.layout.myspinner);
										// 設定樣式
										ModelSaleIdnSpinner.setAdapter(ModelSaleIdnAdapter);
										// 設定初始顯示的資料索引
										ModelSaleIdnSpinner.setSelection(0);
										//---------------------------------------
										ModelSaleIdnSpinner
										.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

											// Runs on each model pick: it finds the list price,
											// shows or hides the resale section and rebuilds the
											// colour spinner from ModelColor.
											@Override
											public void onItemSelected(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Takes the text before the first space, so "A12
												// Sedan" gives "A12". An entry with no space makes
												// indexOf return -1 and substring throw.
												String cModelSaleIdn = ModelSaleIdnAdapter
														.getItem(position)
														.substring(
																0,
																ModelSaleIdnAdapter
																		.getItem(position)
																		.indexOf(" "));
												
												String nListPriceAmt = "";
												try {
													
													// Scans the family's models for that id. The last
													// match's nListPrice wins, and "" stays when none
													// matches.
													for (int j = 0; j < ModelSaleIdnArray.length; j++) {
														if (cModelSaleIdn.equals(ModelSaleIdnJSONArray.getJSONObject(j).getString("cIdn")))
														{
															nListPriceAmt = ModelSaleIdnJSONArray.getJSONObject(j).getString("nListPrice");
														}
													}
													
													Log.i(TAG, "cModelSaleMgtIdn:"+cModelSaleMgtIdn);
													Log.i(TAG, "cModelSaleIdn:"+cModelSaleIdn);
													
													//----------------------------------
													if (cModelSaleMgtIdn.equals("POTR"))
													{
														// The resale section is visible only for family key
														// "POTR" and hidden for any other. It is set on each
														// model pick, so it changes once the model spinner
														// fires.
														ReSaleLinearLayout.setVisibility(ReSaleLinearLayout.VISIBLE);
													}
													else
													{
														ReSaleLinearLayout.setVisibility(ReSaleLinearLayout.GONE);
													}
													//=======================
													DemandPayAmtEditText.setText(nListPriceAmt);
													//---------------------------------------------
													//顏色-------------------
													
													JSONObject ModelColorJSONObject = json.getJSONObject("ModelColor");
													//---------
													JSONArray ColorArray = ModelColorJSONObject.names();
													//---------
													String[] ModelColorArray =  new String[ColorArray.length()];
													// The keys of ModelColor are model ids; each maps to
													// the array of colours for that model.
													for (int i2 = 0; i2 < ColorArray.length(); i2++) {
														ModelColorArray[i2] = ColorArray.getString(i2);
													}
												
													for (int i2 = 0; i2 < ModelColorArray.length; i2++) 
													{
														// Only a key equal to the trimmed model id rebuilds
														// the colour list. If none matches, ColorIdnSpinner
														// keeps whatever adapter it had.
														if (ModelColorArray[i2].trim().equals(cModelSaleIdn.trim()))
														{
															Log.i(TAG, "cModelSaleIdn:"+cModelSaleIdn);
															Log.i(TAG, "ModelColorArray["+i2+"].trim():"+ModelColorArray[i2].trim());
															Log.i(TAG, ""+ModelColorJSONObject.getJSONArray(ColorArray.getString(i2)).length());
															Log.i(TAG, ModelColorJSONObject.getJSONArray(ColorArray.getString(i2)).toString());
														//-----------
														String[] ColorIdnArray = new String[ModelColorJSONObject.getJSONArray(ColorArray.getString(i2)).length()];
														
														JSONArray ModelColorJSONArray = ModelColorJSONObject.getJSONArray(ColorArray.getString(i2));
														
														for (int j = 0; j < ColorIdnArray.length; j++) {
															// Colour entries are "cColorIdn cColorName". The
															// submit tasks send the first three characters as
															// cColorIdn, e.g. "W01 White" gives "W01", so the
															// code relies on colour ids being three characters
															// long.
															ColorIdnArray[j] = ModelColorJSONArray.getJSONObject(j).getString("cColorIdn")+" "+ModelColorJSONArray.getJSONObject(j).getString("cColorName");
														}
														//----------------
														Arrays.sort(ColorIdnArray);
														
														
														//------------------------------------
														ArrayAdapter<String> ModelColorAdapter = new ArrayAdapter<String>(
																Order.this,
																android.R.layout.simple_spinner_item,
																ColorIdnArray);
														// 設定下拉清單的樣式
														ModelColorAdapter
																.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
														// 設定樣式
														ColorIdnSpinner.setAdapter(ModelColorAdapter);
														// 設定初始顯示的資料索引
														ColorIdnSpinner.setSelection(0);
														
														}
														
													}
													
													
												} catch (JSONException e) {
												
													// A missing ModelColor or price key stops the rest
													// of this handler and is only logged. The price and
													// colours from the previous pick stay in place.
													e.printStackTrace();
												}
												
												
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {
												
											}
											
										});
										
										//---------------------------------------
										
									}
								} catch (JSONException e) {
									
									// A JSON error for one family key is logged, and the loop goes
									// on with the next key.
									e.printStackTrace();
								}
							
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
					
					});
				
				
				
			}
			catch (JSONException e) {
			
				// Any missing key in the main reply lands here. Lists not yet built stay empty or
				// as they were, and no message is shown.
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}

	}
	//=========================================================================================
	private class checkOrderTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Stays null when the call or the parse fails. onPostExecute then sees cResultCtg
		 * "UNKNOWN" and does not read it.
		 */
		JSONObject jSONObject;
		// ==========================
		boolean isOK = true;
		String ResultString = "";
		String cStatusDesc = "";
		/**
		 * Outcome class set in doInBackground and read in onPostExecute: "OK", "ERROR" or
		 * "UNKNOWN".
		 */
		String cResultCtg = "";
		
		@Override
		protected JSONObject doInBackground(Void... params) {

			
			

			try {

				WSConnect myWSConnect = new WSConnect("wan.example",
						ConfigManager.WebServicePort, cEmpIdn, cPassword);

				myWSConnect
						.setFunction("IT.dat:WSOrderJob:InsOrderInfor");

				//-------------------------------------------------------------
				myWSConnect.setValue("WorkCtg", "CHECK");
				//-------------
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				//-------------
				myWSConnect.setValue("cOrderSNo", OrderSNoSpinner.getSelectedItem().toString());
				// The order number is sent exactly as shown in the spinner, while the potential
				// serial is trimmed.
				myWSConnect.setValue("cPotentialSNo", PotentialSNoEitText.getText().toString().trim());
				//-------------
				myWSConnect.setValue("cCorpIdn", cCorpIdn);
				//-------------
				myWSConnect.setValue("cSaleDeptIdn", cDeptIdn);
				//-------------
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				//-------------
				myWSConnect.setValue("cApproachType", ApproachTypeCtgArray[ApproachTypeSpinner.getSelectedItemPosition()]);
				//-------------
				myWSConnect.setValue("cModelSaleMgtIdn", ModelSaleMgtIdnSpinner.getSelectedItem().toString().trim());
				// The model id is the text before the first space of the selected "cIdn cName"
				// entry, the same cut the model listener uses.
				myWSConnect.setValue("cModelSaleIdn", ModelSaleIdnSpinner.getSelectedItem().toString().substring(0, ModelSaleIdnSpinner.getSelectedItem().toString().indexOf(" ")));
				//-------------
				myWSConnect.setValue("cResaleCargoBedFlag", YESNOArray[CarGoSpinner.getSelectedItemPosition()]);
				Log.i(TAG, "cResaleCargoBedFlag:"+YESNOArray[CarGoSpinner.getSelectedItemPosition()]);
				//-------------
				myWSConnect.setValue("cColorIdn", ColorIdnSpinner.getSelectedItem().toString().substring(0, 3));
				//-------------
				myWSConnect.setValue("cPurchaseTypeCtg", String.valueOf(PurchaseTypeCtgSpinner.getSelectedItemPosition()+1));
				//-------------
				myWSConnect.setValue("nDemandPayAmt", DemandPayAmtEditText.getText().toString().trim());
				// The down payment is the selected label text itself, not a mapped value.
				myWSConnect.setValue("nDemandDownPayAmt", DemandDownPayAmtSpinner.getSelectedItem().toString().trim());
				//-------------
				myWSConnect.setValue("cPrivacyInfoFlag", YESNOArray[PrivacyInfoFlagSpinner.getSelectedItemPosition()]);
				//-------------
				myWSConnect.setValue("cShippingWhIdn", ShippingWhIdnSpinner.getSelectedItem().toString().substring(0, 5).trim());
				//-------------
				myWSConnect.setValue("cOwnerIdn", OwnerIdnEitText.getText().toString().trim());

				myWSConnect.setValue("cOwnerName", OwnerNameEitText.getText().toString().trim());
				
				// Spinner positions are turned into codes through the data arrays; owner position
				// 2 sends "2", and contact position 1 also sends "2".
				myWSConnect.setValue("cOwnerSex", OwnerSexDataArray[OwnerSexSpinner.getSelectedItemPosition()]);
				
				// Birthdays are sent as typed, slashes included, e.g. "1990/05/01".
				myWSConnect.setValue("dOwnerDOB", OwnerDOBEditText.getText().toString().trim());
				
				
				
				myWSConnect.setValue("cOwnerZipCode", OwnerZipCodeEditText.getText().toString().trim());
				myWSConnect.setValue("cOwnerAddr", OwnerAddrEditText.getText().toString().trim());
				
				myWSConnect.setValue("cCurrentZipCode", CurrentZipCodeEditText.getText().toString().trim());
				myWSConnect.setValue("cCurrentAddr", CurrentAddrEditText.getText().toString().trim());
				
				myWSConnect.setValue("cOwnerEmail", OwnerEmailEditText.getText().toString().trim());
				// Email flags go out as "Y" for position 0 and "N" for position 1, whatever the
				// email field holds.
				myWSConnect.setValue("cOwnerPermitSendEmailFlag", YESNOArray[OwnerPermitSendEmailFlagSpinner.getSelectedItemPosition()]);
				
				myWSConnect.setValue("cOwnerTelNO1", OwnerTelNo1EditText.getText().toString().trim());
				myWSConnect.setValue("cOwnerTelNO2", OwnerTelNo2EditText.getText().toString().trim());
				//-------------
				myWSConnect.setValue("cContactID", ContactIdnEitText.getText().toString().trim());
				myWSConnect.setValue("cContactName", ContactNameEitText.getText().toString().trim());
				myWSConnect.setValue("cContactSex", ContactSexDataArray[ContactSexSpinner.getSelectedItemPosition()]);
				myWSConnect.setValue("dContactDOB", ContactDOBEditText.getText().toString().trim());
				//--------------
				myWSConnect.setValue("cContactZipCode", ContactZipCodeEditText.getText().toString().trim());
				myWSConnect.setValue("cContactAddr", ContactAddrEditText.getText().toString().trim());
				//--------------
				myWSConnect.setValue("cContactConstantZipCode", ContactConstantZipCodeEditText.getText().toString().trim());
				myWSConnect.setValue("cContactConstantAddr", ContactConstantAddrEditText.getText().toString().trim());
				//--------------
				myWSConnect.setValue("cContactEmail", ContactEmailEditText.getText().toString().trim());
				myWSConnect.setValue("cContactPermitSendEmailFlag", YESNOArray[ContactPermitSendEmailFlagSpinner.getSelectedItemPosition()]);
				//--------------
				myWSConnect.setValue("cContactTelNO1", ContactTelNo1EditText.getText().toString().trim());
				myWSConnect.setValue("cContactTelNO2", ContactTelNo2EditText.getText().toString().trim());
				
				// Only the reply's keys decide the outcome. "OK" gives cResultCtg "OK"; otherwise
				// "ERROR" gives "ERROR"; otherwise "UNKNOWN" is set with the SystemError string.
				// Any exception gives "UNKNOWN" too, with the exception's text, so onPostExecute
				// shows it once the progress dialog closes. That covers the call itself, the JSON
				// parse, and a spinner or substring read above.
				ResultString = myWSConnect.action("");

				jSONObject = new JSONObject(ResultString);
	
				isOK = jSONObject.has("OK");
				cResultCtg = "OK";
				if (jSONObject.has("OK")) {
					cStatusDesc = jSONObject.getString("OK");
				}
				else
				{
					//---------------------------------------------
					
					if (jSONObject.has("ERROR")) {
						cStatusDesc = jSONObject.getString("ERROR");
						cResultCtg = "ERROR";
					} else {
						cResultCtg = "UNKNOWN";
						cStatusDesc = getString(R.string.SystemError);
					}
					
					//---------------------------------------------
				}
				// --------------------------------------------------------
			} catch (Exception e) {
				e.printStackTrace();
				isOK = false;
				cResultCtg = "UNKNOWN";
				cStatusDesc = e.toString();
			}
			// --------------------------------------------------------
			return jSONObject;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is stored in the shared myProgressDialog field and cannot be
			// cancelled, so the user waits until onPostExecute dismisses it.
			myProgressDialog = new ProgressDialog(Order.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage(getResources().getString(
					R.string.Loading));
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject jJSONObject) {
			// Dismissed first, so every outcome below, including the UNKNOWN toast, appears
			// without the spinner.
			myProgressDialog.dismiss();

			 Log.i(TAG, String.valueOf(jJSONObject));
			 Log.i(TAG, cResultCtg);
			// Within an OK reply, the first key present decides: DIALOG, then TOAST, then OPTION.
			// With none of them, the OK text is shown as a toast and the screen stays open.
			if (cResultCtg.equals("OK")) {
				try {

					//---------------------------------------------
					if (jJSONObject.has("DIALOG")) {
						//-----------
						View messageView = LayoutInflater.from(Order.this)
					            .inflate(R.layout.mis_dialog, null);
					     
					     // The DIALOG text goes into the mis_dialog layout's MessageTextView,
					     // which is shown as the dialog's custom view.
					     TextView MessageTextView = (TextView)messageView.findViewById(R.id.MessageTextView);
					     
					     String MESSAGE = jJSONObject.getString("DIALOG");
					     
					     MessageTextView.setText(MESSAGE);
					     
					     Log.i(TAG, MESSAGE);
					     //---------------------------------------------------------------------------
					     new AlertDialog.Builder(Order.this)
						 .setIcon(R.drawable.icon)
						 .setTitle(R.string.Slogan)
						 .setView(messageView)
						 
						 .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									//***********************
									Intent intent = new Intent(Order.this, MisCalendar.class);
									// The screen closes only when OK is pressed, returning
									// RESULT_OK to the caller.
									setResult(RESULT_OK);
									finish();
									//***********************
								}
								
						 }).show();
						//-----------
					} 
					else if (jJSONObject.has("TOAST")) {
						
						ApplicationTools myTools = new ApplicationTools(
								Order.this);

						myTools.showToast(jJSONObject
								.getString("TOAST"));
						//---------------------------------------------
						Intent intent = new Intent(Order.this,
								MisCalendar.class);
						// The toast is shown and the screen closes at once with RESULT_OK. The
						// Intent passed back names MisCalendar as its component and carries no
						// extras.
						setResult(RESULT_OK, intent);
						//---------------------------------------------
						finish();
						
					} 
					
					else if (jJSONObject.has("OPTION")) {
						
						//============
						String MESSAGE = jJSONObject.getString("OPTION");
						//------------------------------------
						new AlertDialog.Builder(Order.this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.Slogan)
						.setMessage(MESSAGE)
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									// As in the order-number confirmation, the positive button
									// carries the cancel label and does nothing.
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {

									}
								})
						.setNegativeButton("繼續",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										// Continuing sends the whole form again through
										// doOrderTask, which reads the widgets at that moment.
										new doOrderTask().execute();
									}
								})
						.show();
						//------------------------------------
						//============
						
					} else {
						ApplicationTools myTools = new ApplicationTools(
								Order.this);

						myTools.showToast(cStatusDesc);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (cResultCtg.equals("ERROR")) {
				try {

					ApplicationTools myTools = new ApplicationTools(
							Order.this);

					// The ERROR text is shown as a toast, and the form stays open so the user can
					// correct it.
					myTools.showToast(jJSONObject.getString("ERROR"));
					Log.i(TAG,
							"----------------------------:"
									+ jJSONObject.getString("ERROR"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (cResultCtg.equals("UNKNOWN")) {
				// UNKNOWN covers a reply with neither "OK" nor "ERROR", shown with the SystemError
				// text, and a failed call or parse, shown with its exception text.
				ApplicationTools myTools = new ApplicationTools(Order.this);
				myTools.showToast(cStatusDesc);
			}
		}
	}
	//=========================================================================================
	private class doOrderTask extends AsyncTask<Void, Void, JSONObject> {

		JSONObject jSONObject;
		// ==========================
		boolean isOK = true;
		String ResultString = "";
		String cStatusDesc = "";
		String cResultCtg = "";
		
		@Override
		protected JSONObject doInBackground(Void... params) {

			
			

			try {

				WSConnect myWSConnect = new WSConnect("wan.example",
						ConfigManager.WebServicePort, cEmpIdn, cPassword);

				// This is the same function and field list as checkOrderTask, except that there
				// is no WorkCtg.
				myWSConnect
						.setFunction("IT.dat:WSOrderJob:InsOrderInfor");
				
				//-------------
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				//-------------
				myWSConnect.setValue("cOrderSNo", OrderSNoSpinner.getSelectedItem().toString());
				myWSConnect.setValue("cPotentialSNo", PotentialSNoEitText.getText().toString().trim());
				//-------------
				myWSConnect.setValue("cCorpIdn", cCorpIdn);
				//-------------
				myWSConnect.setValue("cSaleDeptIdn", cDeptIdn);
				//-------------
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				//-------------
				myWSConnect.setValue("cApproachType", ApproachTypeCtgArray[ApproachTypeSpinner.getSelectedItemPosition()]);
				//-------------
				myWSConnect.setValue("cModelSaleMgtIdn", ModelSaleMgtIdnSpinner.getSelectedItem().toString().trim());
				// Same model-id cut at the first space as in checkOrderTask, with the same need
				// for a space in the entry.
				myWSConnect.setValue("cModelSaleIdn", ModelSaleIdnSpinner.getSelectedItem().toString().substring(0, ModelSaleIdnSpinner.getSelectedItem().toString().indexOf(" ")));
				//-------------
				myWSConnect.setValue("cResaleCargoBedFlag", YESNOArray[CarGoSpinner.getSelectedItemPosition()]);
				Log.i(TAG, "cResaleCargoBedFlag:"+YESNOArray[CarGoSpinner.getSelectedItemPosition()]);
				//-------------
				myWSConnect.setValue("cColorIdn", ColorIdnSpinner.getSelectedItem().toString().substring(0, 3));
				//-------------
				myWSConnect.setValue("cPurchaseTypeCtg", String.valueOf(PurchaseTypeCtgSpinner.getSelectedItemPosition()+1));
				//-------------
				myWSConnect.setValue("nDemandPayAmt", DemandPayAmtEditText.getText().toString().trim());
				myWSConnect.setValue("nDemandDownPayAmt", DemandDownPayAmtSpinner.getSelectedItem().toString().trim());
				//-------------
				myWSConnect.setValue("cPrivacyInfoFlag", YESNOArray[PrivacyInfoFlagSpinner.getSelectedItemPosition()]);
				//-------------
				myWSConnect.setValue("cShippingWhIdn", ShippingWhIdnSpinner.getSelectedItem().toString().substring(0, 5).trim());
				//-------------
				myWSConnect.setValue("cOwnerIdn", OwnerIdnEitText.getText().toString().trim());

				myWSConnect.setValue("cOwnerName", OwnerNameEitText.getText().toString().trim());
				
				myWSConnect.setValue("cOwnerSex", OwnerSexDataArray[OwnerSexSpinner.getSelectedItemPosition()]);
				
				myWSConnect.setValue("dOwnerDOB", OwnerDOBEditText.getText().toString().trim());
				
				
				
				myWSConnect.setValue("cOwnerZipCode", OwnerZipCodeEditText.getText().toString().trim());
				myWSConnect.setValue("cOwnerAddr", OwnerAddrEditText.getText().toString().trim());
				
				myWSConnect.setValue("cCurrentZipCode", CurrentZipCodeEditText.getText().toString().trim());
				myWSConnect.setValue("cCurrentAddr", CurrentAddrEditText.getText().toString().trim());
				
				myWSConnect.setValue("cOwnerEmail", OwnerEmailEditText.getText().toString().trim());
				myWSConnect.setValue("cOwnerPermitSendEmailFlag", YESNOArray[OwnerPermitSendEmailFlagSpinner.getSelectedItemPosition()]);
				
				myWSConnect.setValue("cOwnerTelNO1", OwnerTelNo1EditText.getText().toString().trim());
				myWSConnect.setValue("cOwnerTelNO2", OwnerTelNo2EditText.getText().toString().trim());
				//-------------
				myWSConnect.setValue("cContactID", ContactIdnEitText.getText().toString().trim());
				myWSConnect.setValue("cContactName", ContactNameEitText.getText().toString().trim());
				myWSConnect.setValue("cContactSex", ContactSexDataArray[ContactSexSpinner.getSelectedItemPosition()]);
				myWSConnect.setValue("dContactDOB", ContactDOBEditText.getText().toString().trim());
				//--------------
				myWSConnect.setValue("cContactZipCode", ContactZipCodeEditText.getText().toString().trim());
				myWSConnect.setValue("cContactAddr", ContactAddrEditText.getText().toString().trim());
				//--------------
				myWSConnect.setValue("cContactConstantZipCode", ContactConstantZipCodeEditText.getText().toString().trim());
				myWSConnect.setValue("cContactConstantAddr", ContactConstantAddrEditText.getText().toString().trim());
				//--------------
				myWSConnect.setValue("cContactEmail", ContactEmailEditText.getText().toString().trim());
				myWSConnect.setValue("cContactPermitSendEmailFlag", YESNOArray[ContactPermitSendEmailFlagSpinner.getSelectedItemPosition()]);
				//--------------
				myWSConnect.setValue("cContactTelNO1", ContactTelNo1EditText.getText().toString().trim());
				myWSConnect.setValue("cContactTelNO2", ContactTelNo2EditText.getText().toString().trim());
				
				// The reply is mapped the same way as in checkOrderTask. An exception gives
				// cResultCtg "UNKNOWN" with its text, which is shown once the progress dialog
				// closes.
				ResultString = myWSConnect.action("");

				jSONObject = new JSONObject(ResultString);
	
				isOK = jSONObject.has("OK");
				cResultCtg = "OK";
				if (jSONObject.has("OK")) {
					cStatusDesc = jSONObject.getString("OK");
				}
				else
				{
					//---------------------------------------------
					
					if (jSONObject.has("ERROR")) {
						cStatusDesc = jSONObject.getString("ERROR");
						cResultCtg = "ERROR";
					} else {
						cResultCtg = "UNKNOWN";
						cStatusDesc = getString(R.string.SystemError);
					}
					
					//---------------------------------------------
				}
				// --------------------------------------------------------
			} catch (Exception e) {
				e.printStackTrace();
				isOK = false;
				cResultCtg = "UNKNOWN";
				cStatusDesc = e.toString();
			}
			// --------------------------------------------------------
			return jSONObject;
		}

		@Override
		protected void onPreExecute() {
			// Reuses the shared myProgressDialog field. doOrderTask is started only from
			// checkOrderTask's OPTION dialog, after that task's own progress dialog was dismissed.
			myProgressDialog = new ProgressDialog(Order.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage(getResources().getString(
					R.string.Loading));
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject jJSONObject) {
			myProgressDialog.dismiss();

			Log.i(TAG, String.valueOf(jJSONObject));
			Log.i(TAG, cResultCtg);
			// An OK reply is handled as in checkOrderTask but without the OPTION step. DIALOG
			// waits for OK before finishing, TOAST finishes at once, and any other OK reply shows
			// its text and keeps the form open.
			if (cResultCtg.equals("OK")) {
				try {

					//---------------------------------------------
					if (jJSONObject.has("DIALOG")) {
						//-----------
						View messageView = LayoutInflater.from(Order.this)
					            .inflate(R.layout.mis_dialog, null);
					     
					     TextView MessageTextView = (TextView)messageView.findViewById(R.id.MessageTextView);
					     
					     String MESSAGE = jJSONObject.getString("DIALOG");
					     
					     MessageTextView.setText(MESSAGE);
					     
					     Log.i(TAG, MESSAGE);
					     //---------------------------------------------------------------------------
					     new AlertDialog.Builder(Order.this)
						 .setIcon(R.drawable.icon)
						 .setTitle(R.string.Slogan)
						 .setView(messageView)
						 
						 .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									//***********************
									setResult(RESULT_OK);
									// Both finishing paths in this task return RESULT_OK without
									// an Intent.
									finish();
									//***********************
								}
								
						 }).show();
						//-----------
					} 
					else if (jJSONObject.has("TOAST")) {
						
						ApplicationTools myTools = new ApplicationTools(
								Order.this);

						myTools.showToast(jJSONObject
								.getString("TOAST"));
				
						setResult(RESULT_OK);
						finish();
						
					} 
					else {
						ApplicationTools myTools = new ApplicationTools(
								Order.this);

						myTools.showToast(cStatusDesc);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (cResultCtg.equals("ERROR")) {
				try {

					ApplicationTools myTools = new ApplicationTools(
							Order.this);

					// A server ERROR is shown as a toast, and the form stays open for another try.
					myTools.showToast(jJSONObject.getString("ERROR"));
					Log.i(TAG,
							"----------------------------:"
									+ jJSONObject.getString("ERROR"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			else if (cResultCtg.equals("OPTION")) {

				Log.i(TAG,"------------------------------------------------");
				//------------------------------------
				new AlertDialog.Builder(Order.this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.Slogan)
				.setMessage(cStatusDesc)
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface,
									int i) {

							}
						})
				.setNegativeButton("繼續",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface,
									int i) {
							}
						})
				.show();
				//------------------------------------
				
			}
			else if (cResultCtg.equals("ERROR")||cResultCtg.equals("UNKNOWN")) {
				ApplicationTools myTools = new ApplicationTools(Order.this);
				myTools.showToast(cStatusDesc);
			}
			
		}
	}
}
