/*
 * Shows a form for adding a follow-up record to the customer source number passed in the Intent
 * extras. onCreate reads the login identity from the "RESTORE" preferences and wires the views.
 * onResume reads the extras, fills in default dates and starts MISControlListTask, which fetches
 * the option lists from a web service, fills every spinner and preselects the values passed in.
 * The action-bar add item validates the form and starts MISFollowAddTask, which sends each
 * spinner's key by position and closes the activity on success. The three date buttons share the
 * static DATE_DIALOG_ID so that updateDisplay knows which field to fill, and the saved-state
 * callbacks carry the form values through recreation into onResume.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.customer.partner.PartnerControlList;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.util.Datetime;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class MisFollowAdd extends Activity {  
    static final int WORK_DIALOG_ID   = 2    ; // 要修改的對話盒Id
    /**
     * Set only by MISControlListTask when the reply holds "OK". It is then read by that task's
     * onPostExecute, by the spinner listeners and by MISFollowAddTask to turn spinner positions
     * back into keys. Because it is static, it keeps the last loaded list across instances of this
     * activity while the process lives.
     */
    private static PartnerControlList myMISControlList ;
	private static String TAG = "MisFollowAdd";
	private ProgressDialog myProgressDialog;
	private Animation myAnimation;
	private ActionBar actionBar;  
	/**
	 * Name of the SharedPreferences file that onCreate reads the employee, company, department and
	 * password values from.
	 */
	private String PREF="RESTORE";
	/**
	 * Source number from the extras; the add action refuses to submit while it is blank after
	 * trimming.
	 */
	private String cSNo="";

	/**
	 * These four values come from the extras in onResume and are used only to preselect the
	 * status, sale model, compare brand and compare model entries once the lists load.
	 */
	private String cBuyerStatus="";
	private String cModelSaleMgtIdn="";
	private String cCompareBrandIdn="";
	private String cCompareCarModel="";
	private String	cToday="";
	private String  cEmpIdn="";
	private String  cEmpName="";
	private String  cCorpIdn="";
	private String  cCorpName="";
	private String  cDeptIdn="";
	private String  cDeptName="";
	private String  cJobIdn="";
	private String  cEmpCellPhone="";
	private String	cPassword="";
	private String[] SpinnerItemList = {""};   
    private String[] Column;
    private String[][] Result;
    private ArrayAdapter<String> adapter;
    private EditText cSNoEditText;
    private EditText dApproachDateEditText;
    private EditText dFollowUpDateEditText; 
    private EditText dEstCloseDateEditText;
    private EditText cMemoEditText;
    private TextView CompareBrandIdnTextView;
    private TextView CompareCarModelTextView;
    private Spinner SpinnerModelSaleMgt;
    private Spinner SpinnerTestDriveModel;
    private Spinner SpinnerApproachType;
    private Spinner SpinnerBuyerStatusCtg;
    private Spinner SpinnerCompareBrandCtg;
    private Spinner SpinnerCompareCarModel;
	private Spinner SpinnerFailReasonIdn;
    private Button  dApproachDateBtn;
    private Button  dFollowUpDateBtn;
    private Button  dEstCloseDateBtn;
    /**
     * Set by each date button just before showDialog (0 approach, 1 follow-up, 2 estimated close)
     * and read by updateDisplay to choose the field to write. Being static, it is shared by every
     * instance of the class.
     */
    static int          DATE_DIALOG_ID  = 0 ;
    private Button      InsertBtn;
    private RadioGroup  RadioGroupIsTestDrive;
    private RadioButton RadionButtonY;
    private RadioButton RadionButtonN;
    /**
     * Date the picker falls back to, with a zero-based month as Calendar and DatePicker use.
     * onResume sets it to today, mDateSetListener sets it to the picked date, and updateDisplay
     * adds one to the month when printing.
     */
    private int 	mYear;
    private int 	mMonth;
    private int 	mDay;
    /**
     * Captured once when the activity object is built, so onResume always takes "today" from that
     * moment.
     */
    private Calendar now = Calendar.getInstance();
	/**
	 * Spinner positions read back in onRestoreInstanceState, -1 when a key is absent; onResume
	 * passes them to setSelection.
	 */
	private int 	SpinnerModelSaleMgtIndex;
	private int 	SpinnerIsTestDriveIndex;
	private int 	SpinnerTestDriveModelIndex;
	private int 	SpinnerApproachTypeIndex;
	private int 	SpinnerBuyerStatusCtgIndex;
	private int 	SpinnerCompareBrandCtgIndex;
	private int 	SpinnerCompareCarModelIndex;
	private int 	SpinnerFailReasonIdnIndex;
	/**
	 * Field texts read back in onRestoreInstanceState; they stay null on a fresh start, and
	 * onResume then fills the two dates with defaults.
	 */
	private String	dFollowUpDate;
	private String	dEstCloseDate;
	private String	cMemo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActionBar is only called on API 14 and above; on older versions actionBar stays null
		// and no up arrow is shown.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}     
		setContentView(R.layout.mis_follow_add); 
		/* 資料還原 */
		SharedPreferences settings = getSharedPreferences(PREF, 0);
		cEmpIdn            = settings.getString("cEmpIdn", "");
		cEmpName           = settings.getString("cEmpName", ""); 
		cCorpIdn           = settings.getString("cCorpIdn", "");
		cCorpName          = settings.getString("cCorpName", ""); 
		cDeptIdn           = settings.getString("cDeptIdn", "");  
		cDeptName          = settings.getString("cDeptName", "");
		cJobIdn            = settings.getString("cJobIdn", "");
		cEmpCellPhone      = settings.getString("cEmpCellPhone", "");
		cPassword          = settings.getString("cPassword", "");
		// Must follow setContentView, because findViewById only searches the layout already
		// inflated.
		findView();
	}
	
	/**
	 * Restore the state of the UI from the 
	 * onSaveInstanceState()
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState()");
		// Restore TextView
		SpinnerModelSaleMgtIndex        = savedInstanceState.getInt("SpinnerModelSaleMgt",-1);
		// Only "N" needs handling, since findView checks Y by default. Checking N here fires the
		// group listener, which disables the test-drive model spinner.
		if("N".equals(savedInstanceState.getString("RadionButtonIsTestDrive"))) RadionButtonN.setChecked(true);
		SpinnerTestDriveModelIndex      = savedInstanceState.getInt("SpinnerTestDriveModel",-1);
		SpinnerApproachTypeIndex        = savedInstanceState.getInt("SpinnerApproachType",-1);
		SpinnerBuyerStatusCtgIndex      = savedInstanceState.getInt("SpinnerBuyerStatusCtg",-1);
		SpinnerCompareBrandCtgIndex     = savedInstanceState.getInt("SpinnerCompareBrandCtg",-1);
		SpinnerCompareCarModelIndex     = savedInstanceState.getInt("SpinnerCompareCarModel",-1);
		SpinnerFailReasonIdnIndex		= savedInstanceState.getInt("SpinnerFailReasonIdn",-1);
		// The dates and memo are kept as plain text; onResume writes them back and replaces only
		// blank dates with defaults.
		dFollowUpDate = savedInstanceState.getString("dFollowUpDateEditText");
		dEstCloseDate = savedInstanceState.getString("dEstCloseDateEditText");
		cMemo = savedInstanceState.getString("cMemoEditText");
	}

	/**
	 * Important!!! : Before the activity is destroy
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		  Log.d(TAG, "onSaveInstanceState()");
		  // Save text in the TextView
		  outState.putInt("SpinnerModelSaleMgt",      SpinnerModelSaleMgt.getSelectedItemPosition());
		  outState.putInt("SpinnerTestDriveModel",    SpinnerTestDriveModel.getSelectedItemPosition());
		  outState.putInt("SpinnerApproachType",      SpinnerApproachType.getSelectedItemPosition());
		  outState.putInt("SpinnerBuyerStatusCtg",    SpinnerBuyerStatusCtg.getSelectedItemPosition());
		  outState.putInt("SpinnerCompareBrandCtg",   SpinnerCompareBrandCtg.getSelectedItemPosition());
		  outState.putInt("SpinnerCompareCarModel",   SpinnerCompareCarModel.getSelectedItemPosition());
		  outState.putInt("SpinnerFailReasonIdn",     SpinnerFailReasonIdn.getSelectedItemPosition());
		  outState.putString("RadionButtonIsTestDrive",(RadionButtonY.isChecked() ? "Y":"N"));
		  outState.putString("dFollowUpDateEditText", dFollowUpDateEditText.getText().toString());
		  outState.putString("dEstCloseDateEditText", dEstCloseDateEditText.getText().toString());
		  outState.putString("cMemoEditText", cMemoEditText.getText().toString());
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = newConfig.orientation;
		}
	}
	
	
	/** find Activity's view */
	private void findView() {
		CompareBrandIdnTextView = (TextView) findViewById(R.id.TextViewCompareBrandIdnTitle);
		CompareCarModelTextView = (TextView) findViewById(R.id.TextViewCompareCarModelTitle);
		dApproachDateEditText   = (EditText)findViewById(R.id.dApproachDateEditText);
		dFollowUpDateEditText   = (EditText)findViewById(R.id.dFollowUpDateEditText);
		dEstCloseDateEditText   = (EditText)findViewById(R.id.dEstCloseDateEditText);
		cSNoEditText            = (EditText)findViewById(R.id.cSNoEditText);
		cMemoEditText           = (EditText)findViewById(R.id.cMemoEditText);
		SpinnerModelSaleMgt = (Spinner) findViewById(R.id.SpinnerModelSaleMgt);
		SpinnerTestDriveModel   = (Spinner) findViewById(R.id.SpinnerTestDriveModel);
		SpinnerApproachType = (Spinner) findViewById(R.id.SpinnerApproachType);
		SpinnerBuyerStatusCtg   = (Spinner) findViewById(R.id.SpinnerBuyerStatusCtg);
		SpinnerCompareBrandCtg  = (Spinner) findViewById(R.id.SpinnerCompareBrandCtg);
		SpinnerCompareCarModel  = (Spinner) findViewById(R.id.SpinnerCompareCarModel);
		SpinnerFailReasonIdn    = (Spinner) findViewById(R.id.SpinnerFailReasonIdn);  
		dApproachDateBtn        = (Button)findViewById(R.id.dApproachDateBtn);
		dFollowUpDateBtn        = (Button)findViewById(R.id.dFollowUpDateBtn);
		dEstCloseDateBtn        = (Button)findViewById(R.id.dEstCloseDateBtn);
		InsertBtn               = (Button)findViewById(R.id.InsertBtn);
		RadioGroupIsTestDrive   = (RadioGroup)findViewById(R.id.RadioGroupIsTestDrive);
		RadionButtonY           = (RadioButton)findViewById(R.id.RadionButtonY);
		RadionButtonN           = (RadioButton)findViewById(R.id.RadionButtonN);
		// Loaded once and reused as the entrance animation for every spinner the tasks and
		// listeners fill.
		myAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		/*Listener for Button selection*/
	    dApproachDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is stored before showDialog so that, when the date is set, updateDisplay
                // writes into the approach date field.
                DATE_DIALOG_ID = 0 ; 
                showDialog( DATE_DIALOG_ID );
            }
        });        

        dFollowUpDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DATE_DIALOG_ID = 1 ; 
                showDialog( DATE_DIALOG_ID );
            }
        });
        
        dEstCloseDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DATE_DIALOG_ID = 2 ; 
                showDialog( DATE_DIALOG_ID );
            }
        });

        // Y is checked before the listener is attached, so this initial check does not run it.
        RadionButtonY.setChecked(true);
        RadioGroupIsTestDrive.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                int radioButtonID = group.indexOfChild((RadioButton) findViewById(checkedId));
                // Matching on checkedId: Y enables the test-drive model spinner and N disables it;
                // a disabled spinner still keeps its position, which MISFollowAddTask sends.
                switch (checkedId) {
		        case R.id.RadionButtonY:
		        	SpinnerTestDriveModel.setEnabled(true);
		            break;
	            case R.id.RadionButtonN:
	            	SpinnerTestDriveModel.setEnabled(false);
		            break;
	            }              
            }
        });                

	}     
	
    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume(); 
    	/** 處理挑選過來的資料 */
    	Bundle  bundle = this.getIntent().getExtras();
    	// Without extras there is no source number to work on, so the activity closes.
    	if (bundle == null){
    		finish();
    	}else{ 
	    	cSNo = bundle.getString("cSNo");    		
	    	cBuyerStatus      = bundle.getString("cBuyerStatus"    );
	    	cModelSaleMgtIdn  = bundle.getString("cModelSaleMgtIdn");
	    	cCompareBrandIdn  = bundle.getString("cCompareBrandIdn");
	    	cCompareCarModel  = bundle.getString("cCompareCarModel");
	    	/* set the date to today */
	        cSNoEditText.setText(cSNo);
	    	// The picker's fallback date is reset to the creation date on each resume.
	    	mYear = now.get(Calendar.YEAR);
	        mMonth = now.get(Calendar.MONTH);
	        mDay = now.get(Calendar.DAY_OF_MONTH);   
	        // The approach date is set to today on every resume, so a date picked for it earlier
	        // is replaced whenever the activity comes back.
	        cToday = Datetime.getToday("YYYY/mm/dd");
	        SpinnerFailReasonIdn.setEnabled(false);
	        dApproachDateEditText.setText(cToday);
	    	// Defaults apply only when nothing was restored: the follow-up date is today plus 2
	    	// days and the estimated close date is today plus 1 month. Each value goes through
	    	// Datetime.dateAdd, then Convert.roc2ac, then Convert.FormatedDate with "/".
	    	if(dFollowUpDate==null||dFollowUpDate.trim().length()==0){
	    		dFollowUpDate=Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d",2)),"/");
	    	}
	    	if(dEstCloseDate==null||dEstCloseDate.trim().length()==0){
	    		dEstCloseDate=Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("m",1)),"/");
	    	}
	        /* get the spinner list from iT server */        	
        	new MISControlListTask().execute(new String[] {cSNo});
			SpinnerModelSaleMgt.setSelection(SpinnerModelSaleMgtIndex);
			SpinnerTestDriveModel.setSelection(SpinnerTestDriveModelIndex);
			SpinnerApproachType.setSelection(SpinnerApproachTypeIndex);
			SpinnerBuyerStatusCtg.setSelection(SpinnerBuyerStatusCtgIndex);
			SpinnerCompareBrandCtg.setSelection(SpinnerCompareBrandCtgIndex);
			SpinnerCompareCarModel.setSelection(SpinnerCompareCarModelIndex);
			SpinnerFailReasonIdn.setSelection(SpinnerFailReasonIdnIndex);
			dFollowUpDateEditText.setText(dFollowUpDate);
			dEstCloseDateEditText.setText(dEstCloseDate);
			cMemoEditText.setText(cMemo);
            // restore all of the UI state from the 'onSaveInstanceState()'
            Log.d(TAG, "onResume()");
        }
    }  
	
    /**
     * DatePickerDialog Listener  ;
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Stores the chosen date (month zero-based) and lets updateDisplay pick the target field
        // from DATE_DIALOG_ID.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    }; 
	
    /**
     * onCreateDialog
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Ids 1 and 2 start the picker from the text already in their field, which must be
        // year/month/day with slashes; the slashes are stripped before Datetime splits it. Any
        // other id, including 0, starts from mYear/mMonth/mDay, and so does id 1 while its field
        // is blank (持D clears it). showDialog keeps the dialog it built for each id, so this runs
        // only on the first open of that id.
        switch (id) {
        	case 1 : { //dFollowUpDate
                String dACDate=dFollowUpDateEditText.getText().toString().replaceAll("/","");
                if(dACDate.trim().length()==0) break;
        		// The month is reduced by one because DatePickerDialog counts months from zero;
        		// updateDisplay adds it back.
        		return new DatePickerDialog(this, mDateSetListener, Integer.parseInt(Datetime.getYear(dACDate)),Integer.parseInt(Datetime.getMonth(dACDate))-1  ,Integer.parseInt(Datetime.getDate(dACDate)));
        	}
        	case 2 : { //dEstCloseDate
                String dACDate=dEstCloseDateEditText.getText().toString().replaceAll("/","");
        		return new DatePickerDialog(this, mDateSetListener, Integer.parseInt(Datetime.getYear(dACDate)),Integer.parseInt(Datetime.getMonth(dACDate))-1  ,Integer.parseInt(Datetime.getDate(dACDate)));
        	}
        }
           // Fallback for id 0 and for a blank follow-up field: the picker opens at
           // mYear/mMonth/mDay.
           return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
    }   
        

    /**
     * updateDisplay
     */
    private void updateDisplay() {
    	// Builds year/month/day with slashes, the same form onCreateDialog strips and parses. The
    	// month index gets its one back and month and day each pass through
    	// Convert.replaceSpaceToZero with width 2; for example mMonth 2 and mDay 5 start as "3"
    	// and "5".
    	if (DATE_DIALOG_ID == 0 ){
    		dApproachDateEditText.setText(new StringBuilder().append(mYear).append("/").append(Convert.replaceSpaceToZero(String.valueOf(mMonth + 1),2)).append("/").append(Convert.replaceSpaceToZero(String.valueOf(mDay),2)).toString());
    	}else
    	if (DATE_DIALOG_ID == 1 ){
    		dFollowUpDateEditText.setText(new StringBuilder().append(mYear).append("/").append(Convert.replaceSpaceToZero(String.valueOf(mMonth + 1),2)).append("/").append(Convert.replaceSpaceToZero(String.valueOf(mDay),2)).toString());
    	}else
    	if (DATE_DIALOG_ID == 2 ){
    		dEstCloseDateEditText.setText(new StringBuilder().append(mYear).append("/").append(Convert.replaceSpaceToZero(String.valueOf(mMonth + 1),2)).append("/").append(Convert.replaceSpaceToZero(String.valueOf(mDay),2)).toString());
    	}
    } 
    
    /* show Dialog Message   */
    public void openOptionsDialog(String cMessge) {
        // Used for every validation message; the OK button only closes the dialog.
        new AlertDialog.Builder(this)
        .setMessage(cMessge)
        .setIcon(R.drawable.icon)
        .setTitle(getString(R.string.StatusDesc))
        .setPositiveButton(R.string.OK,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                }
            })
        .show();        
    } 

    
    /**
     * hasInternet   
     */
    private boolean hasInternet() {
        // Reports only local connectivity: false when there is no active network or it is not
        // connected or not available. It does not check that the service can be reached.
        boolean hasInternet;  
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);                    
        NetworkInfo info = manager.getActiveNetworkInfo();                      
        if (info == null || !info.isConnected()) {  
            hasInternet = false;  
        } else {  
            if (!info.isAvailable()) {  
                hasInternet = false;  
            } else {  
                hasInternet = true;  
            }  
        } 
        return hasInternet; 
    }      

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is called for its side effects and its result is ignored; each branch below
        // decides the return value itself.
        super.onOptionsItemSelected(item);
        switch(item.getItemId()) {
        // The home item is the up arrow enabled in onCreate on API 14 and above; it simply closes
        // the form.
        case android.R.id.home:
            finish();
            break;
        case R.id.action_Add:
        	// An entry made only of the "_未點選" marker counts as blank: "_未點選" trimmed and stripped
        	// is "" and fails, while "X_未點選" becomes "X" and passes. Checks run in order and only
        	// the first failure is shown. A list that never loaded counts as blank too.
        	if(SpinnerApproachType.getSelectedItem()==null||SpinnerApproachType.getSelectedItem().toString().trim().replaceAll("_未點選", "").length()==0){
				String CMessage = new StringBuilder().append(getResources().getString(R.string.cApproachType)).append("不得空白").toString();
				openOptionsDialog(CMessage);         		
        	}else
        	if(SpinnerBuyerStatusCtg.getSelectedItem().toString().trim().replaceAll("_未點選", "").length()==0){
				String CMessage = new StringBuilder().append(getResources().getString(R.string.cProtentialSrcIdn)).append("不得空白").toString();
				openOptionsDialog(CMessage); 
        	}else
            if((SpinnerBuyerStatusCtg.getSelectedItem().toString().trim().equals("持A")||SpinnerBuyerStatusCtg.getSelectedItem().toString().trim().equals("持B")||SpinnerBuyerStatusCtg.getSelectedItem().toString().trim().equals("持C"))&&dFollowUpDateEditText.getText().toString().trim().length()==0){
				String CMessage = new StringBuilder().append(getResources().getString(R.string.dFollowUpDate)).append("不得空白").toString();
				openOptionsDialog(CMessage); 
            }else	        
            if(!hasInternet()){
				openOptionsDialog(getString(R.string.InternetError));            	
            }else
            if(cSNo.trim().length()==0){
            	openOptionsDialog("無客源編號,請重新執行!!!");                	
            }else{
            	// Only the source number goes in as a parameter; every other field is read from
            	// the views inside doInBackground.
            	new MISFollowAddTask().execute(new String[] {cSNo});            	
            }	
        	break;
        default:
        	return super.onOptionsItemSelected(item); 
        }
    	return true;
    }
    
    /** ws connect WebService Task   */
    private class MISControlListTask extends AsyncTask<String, Void, Void> {
        // can use Progress.Dialog here.
        boolean isOK = true;
        /**
         * isOK and cStatusDesc carry the background result to onPostExecute. isOK starts true and
         * becomes false when the reply lacks "OK" or any exception is thrown.
         */
        String cStatusDesc = "";
        @Override
        protected Void   doInBackground(String... params) {
            // The query uses the credentials read from preferences and the port from
            // ConfigManager.
            String Host="service.example",FunctionName="IT.dat:WSMISControlC:Query",ResultString="";
            int Port=ConfigManager.WebServicePort;
            try {
            	// Overwrites cSNo with the same value onResume passed in, this time on the
            	// background thread.
            	cSNo=params[0];
                WSConnect myWSConnect = new WSConnect(Host,Port,cEmpIdn,cPassword);
                myWSConnect.setFunction(FunctionName); 
                ResultString = myWSConnect.action("Y");
                JSONObject jSONObject = new JSONObject(ResultString);
                // The reply is JSON, and success means it has an "OK" key, whose text becomes the
                // status. Otherwise the "ERROR" text is used; if neither key is present, getString
                // throws a JSONException, which the handler below catches.
                isOK = jSONObject.has("OK");
                if(isOK){
                	cStatusDesc = jSONObject.getString("OK");
                    // The whole reply string is handed to PartnerControlList, which the spinners
                    // read their sections from.
                    myMISControlList = new PartnerControlList(ResultString);
                }else{
                	cStatusDesc = jSONObject.getString("ERROR");
                }
            } catch (JSONException myJSONException) {
            	isOK = false;
            	cStatusDesc = getString(R.string.SystemError)+":"+myJSONException;
            }catch(Exception e){
            	e.printStackTrace();   
            	isOK = false;
            	cStatusDesc = e.toString();
            }
            return null;            
        }
        
        @Override
        protected void onPreExecute() {
            // before exec task to do
        }        
       
        @Override
        protected void  onPostExecute(Void  Result)  {
            // exec task result
        	if(isOK){
    			// Each spinner shows the "value" column of one section, and MISFollowAddTask later
    			// reads the "key" column at the same position. The two columns must therefore stay
    			// in step for the saved keys to match what the user saw.
    			adapter = new ArrayAdapter<String>(MisFollowAdd.this,android.R.layout.simple_spinner_item,myMISControlList.getValueArray("cModelSaleMgtIdn","value"));
    			adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);  
    			SpinnerModelSaleMgt.setAdapter(adapter);
    			SpinnerModelSaleMgt.setAnimation(myAnimation);
				// Preselects the sale model whose key equals the one passed in the extras.
				SpinnerModelSaleMgt.setSelection(myMISControlList.getValueIdex("cModelSaleMgtIdn","key",cModelSaleMgtIdn));
				// Picking a sale model moves the test-drive spinner to the same position. This
				// works because both spinners are built from the same "cModelSaleMgtIdn" section.
				SpinnerModelSaleMgt.setOnItemSelectedListener(new OnItemSelectedListener(){  
				    @Override  
				    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,  
				            long arg3) {  
				    	SpinnerTestDriveModel.setSelection(arg2);
				    }  
				 
				    @Override  
				    public void onNothingSelected(AdapterView<?> arg0) {  
				    }  
				});  	
				
    			// A second adapter over the same section, which keeps positions aligned with the
    			// sale-model spinner.
    			adapter = new ArrayAdapter<String>(MisFollowAdd.this,android.R.layout.simple_spinner_item,myMISControlList.getValueArray("cModelSaleMgtIdn","value"));
    			adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);  
    			SpinnerTestDriveModel.setAdapter(adapter);
    			SpinnerTestDriveModel.setAnimation(myAnimation);
				SpinnerTestDriveModel.setSelection(myMISControlList.getValueIdex("cModelSaleMgtIdn","key",cModelSaleMgtIdn));
    			
    			// Approach type gets no preselection; the add action treats a "_未點選" marker entry
    			// or a missing item as blank.
    			adapter = new ArrayAdapter<String>(MisFollowAdd.this,android.R.layout.simple_spinner_item,myMISControlList.getValueArray("cApproachType","value"));
    			adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);  
    			SpinnerApproachType.setAdapter(adapter);
    			SpinnerApproachType.setAnimation(myAnimation);

    			adapter = new ArrayAdapter<String>(MisFollowAdd.this,android.R.layout.simple_spinner_item,myMISControlList.getValueArray("cBuyerStatus","value"));
    			adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);  
    			SpinnerBuyerStatusCtg.setAdapter(adapter);
    			SpinnerBuyerStatusCtg.setAnimation(myAnimation);
				// Preselects the status from the extras before the listener below is attached.
				SpinnerBuyerStatusCtg.setSelection(myMISControlList.getValueIdex("cBuyerStatus","key",cBuyerStatus));
				SpinnerBuyerStatusCtg.setOnItemSelectedListener(new OnItemSelectedListener(){  
				    @Override  
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				    	// cType stays "" for every status except 敗戰, so the fail-reason list is
				    	// rebuilt from section "" in those cases. MISFollowAddTask applies the
				    	// same rule when it looks up the fail-reason key.
				    	String  cType="";
				    	String	cKEY = SpinnerBuyerStatusCtg.getSelectedItem().toString();
				    	// The labels are reset on every change, and only 敗戰 renames them.
				    	CompareBrandIdnTextView.setText("比較廠牌");
				    	CompareCarModelTextView.setText("比較機種");
				    	// Statuses are matched on the displayed value text. 持A enables both date
				    	// buttons and sets the same defaults as onResume (+2 days, +1 month). 持B
				    	// and 持C set the follow-up date to +29 and +59 days and clear the close
				    	// date. 持D clears the follow-up date, and 敗戰 clears both dates, disables
				    	// both buttons and enables the fail reason.
				    	if(cKEY.equals("持A")){
				    		dFollowUpDateBtn.setEnabled(true);
				    		dEstCloseDateBtn.setEnabled(true);
				    		SpinnerFailReasonIdn.setEnabled(false);
				    		SpinnerFailReasonIdn.setSelection(-1);
				    		Log.d(TAG,"持Ａ:" + dFollowUpDateBtn.getText().toString().trim() );				    		
				    		dFollowUpDateEditText.setText(Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d",2)),"/"));
				    		dEstCloseDateEditText.setText(Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("m",1)),"/"));
				    	}else if(cKEY.equals("持B")){
				    		dFollowUpDateBtn.setEnabled(true);
				    		dEstCloseDateBtn.setEnabled(false);
				    		dEstCloseDateEditText.setText("");
				    		SpinnerFailReasonIdn.setEnabled(false);
				    		SpinnerFailReasonIdn.setSelection(-1);
				    		dFollowUpDateEditText.setText(Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d",29)),"/"));				    		 
				    	}else if(cKEY.equals("持C")){
				    		dFollowUpDateBtn.setEnabled(true);
				    		dEstCloseDateBtn.setEnabled(false);
				    		dEstCloseDateEditText.setText("");
				    		SpinnerFailReasonIdn.setEnabled(false);
				    		SpinnerFailReasonIdn.setSelection(-1);
				    		dFollowUpDateEditText.setText(Convert.FormatedDate(Convert.roc2ac(Datetime.dateAdd("d",59)),"/"));				    		 
				    	}else if(cKEY.equals("持D")){
				    		dFollowUpDateBtn.setEnabled(true);
				    		dEstCloseDateBtn.setEnabled(false);
				    		dEstCloseDateEditText.setText("");
				    		SpinnerFailReasonIdn.setEnabled(false);
				    		dFollowUpDateEditText.setText("");
				    	}else if(cKEY.equals("敗戰")){
				    		cType      = "cFailReasonIdnForDisable";
				    		dFollowUpDateEditText.setText("");
				    		dEstCloseDateEditText.setText("");

				    		dFollowUpDateBtn.setEnabled(false);
				    		dEstCloseDateBtn.setEnabled(false);
				    		SpinnerFailReasonIdn.setEnabled(true);
				    		SpinnerCompareBrandCtg.setEnabled(true);
				    		SpinnerCompareCarModel.setEnabled(true);
				    		CompareBrandIdnTextView.setText("敗戰廠牌" );
				    		CompareCarModelTextView.setText("敗戰機種" );				    		
				    	}
				    	// The fail-reason adapter is replaced on every status change, which drops
				    	// any reason picked before.
				    	adapter = new ArrayAdapter<String>(MisFollowAdd.this,android.R.layout.simple_spinner_item,myMISControlList.getValueArray(cType,"value"));//以下是一些設定
				    	adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
						SpinnerFailReasonIdn.setAdapter(adapter); 
				    	SpinnerFailReasonIdn.setAnimation(myAnimation);
				        
				    }  
				 
				    @Override  
				    public void onNothingSelected(AdapterView<?> arg0) {  
				    }  
				});
				
    			adapter = new ArrayAdapter<String>(MisFollowAdd.this,android.R.layout.simple_spinner_item,myMISControlList.getValueArray("cCompareBrandIdn","value"));
    			adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);  
    			SpinnerCompareBrandCtg.setAdapter(adapter);
    			SpinnerCompareBrandCtg.setAnimation(myAnimation);
    			// Changing the brand rebuilds the model list for the brand key at the same
    			// position in the "key" column. It then selects the model whose trimmed text
    			// equals cCompareCarModel; the last match wins, and with no match idx stays -1.
    			SpinnerCompareBrandCtg.setOnItemSelectedListener(new OnItemSelectedListener(){  
				    @Override  
				    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				    	String cBrandIdn   = myMISControlList.getValueArray("cCompareBrandIdn","key")[position];
		    			adapter = new ArrayAdapter<String>(MisFollowAdd.this,android.R.layout.simple_spinner_item,myMISControlList.getModel(cBrandIdn));//以下是一些設定
		    			adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);  
		    			SpinnerCompareCarModel.setAdapter(adapter);
		    			SpinnerCompareCarModel.setAnimation(myAnimation);
		    			int length = myMISControlList.getModel(cBrandIdn).length;
		        		int idx=-1;
		        		for(int i=0;i<length;i++){
		        			Log.i(TAG, i+":"+myMISControlList.getModel(cBrandIdn)[i]);
		        			if(myMISControlList.getModel(cBrandIdn)[i].trim().equals(cCompareCarModel.trim()))
		        				idx=i;        				
		        		}   
		        		SpinnerCompareCarModel.setSelection(idx);	    	
				    }  
				    @Override  
				    public void onNothingSelected(AdapterView<?> arg0) {  
				    }  
    			});   			
				// Preselects the compare brand from the extras. The listener above then rebuilds
				// the model list again for whichever brand ends up selected.
				SpinnerCompareBrandCtg.setSelection(myMISControlList.getValueIdex("cCompareBrandIdn","key",cCompareBrandIdn));
    			// The model list is also built at once from the passed brand key, so it is filled
    			// before the brand listener first runs.
    			adapter = new ArrayAdapter<String>(MisFollowAdd.this,android.R.layout.simple_spinner_item,myMISControlList.getModel(cCompareBrandIdn));//以下是一些設定
    			adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);  
    			SpinnerCompareCarModel.setAdapter(adapter);
    			SpinnerCompareCarModel.setAnimation(myAnimation);
    			// Same matching as in the brand listener: the last entry equal to cCompareCarModel
    			// after trimming is selected, otherwise -1.
    			int length = myMISControlList.getModel(cCompareBrandIdn).length;
        		int idx=-1;
        		for(int i=0;i<length;i++){
        			if(myMISControlList.getModel(cCompareBrandIdn)[i].trim().equals(cCompareCarModel.trim()))
        				idx=i;        				
        		}   
        		SpinnerCompareCarModel.setSelection(idx);
        		
    			// The fail-reason spinner starts with the "cFailReasonIdnForAB" section; the
    			// status listener replaces it with section "" or "cFailReasonIdnForDisable".
    			adapter = new ArrayAdapter<String>(MisFollowAdd.this,android.R.layout.simple_spinner_item,myMISControlList.getValueArray("cFailReasonIdnForAB","value"));
    			adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);  
    			SpinnerFailReasonIdn.setAdapter(adapter);
    			SpinnerFailReasonIdn.setAnimation(myAnimation);
        	}else{
        		// On failure only a toast appears, and the spinners keep their previous adapters,
        		// or none on the first load.
        		ApplicationTools myApplicationTools = new ApplicationTools(MisFollowAdd.this);
        		myApplicationTools.showToast(cStatusDesc);
        	}
        }

    }	     
    /** add follow-up record Task   */
    private class MISFollowAddTask extends AsyncTask<String, Void, Void> {

        /**
         * isOK and cStatusDesc pass the reply to onPostExecute in the same way as in
         * MISControlListTask.
         */
        boolean isOK = true;
        String cStatusDesc = "",ResultString = "";
        @Override
        protected Void doInBackground(String... params) {
            String Host="service.example",FunctionName="IT.dat:WSMISFollow:Add";  
            int Port=ConfigManager.WebServicePort;
            try {
                WSConnect myWSConnect = new WSConnect(Host,Port,cEmpIdn,cPassword);
                myWSConnect.setFunction(FunctionName);
                // The source number comes from the parameter, while company and department come
                // from preferences. The logged-in employee is sent as both cEmpIdn and
                // cSaleEmpIdn.
                myWSConnect.setValue("cSNo",                									params[0]);
                myWSConnect.setValue("cCorpIdn",                									cCorpIdn);
                myWSConnect.setValue("cEmpIdn",                 									cEmpIdn);
                myWSConnect.setValue("cSaleDeptIdn",                								cDeptIdn);
                myWSConnect.setValue("cSaleEmpIdn",                 								cEmpIdn);
                // getKey(section, position) turns each spinner position back into the key at that
                // index of the same section its adapter was built from.
                myWSConnect.setValue("cBuyerStatus",                								myMISControlList.getKey("cBuyerStatus"    ,SpinnerBuyerStatusCtg.getSelectedItemPosition()));
                myWSConnect.setValue("cModelSaleMgtIdn",            								myMISControlList.getKey("cModelSaleMgtIdn",SpinnerModelSaleMgt.getSelectedItemPosition()));
                myWSConnect.setValue("cApproachType",               								myMISControlList.getKey("cApproachType"   ,SpinnerApproachType.getSelectedItemPosition()));
                myWSConnect.setValue("dApproachDate",               								dApproachDateEditText.getText().toString());
                myWSConnect.setValue("dFollowUpDate",               								dFollowUpDateEditText.getText().toString());
                // Sent as "Y" or "N" from the radio group.
                myWSConnect.setValue("cIsTestDrive",                								(RadionButtonY.isChecked() ? "Y":"N"));
                myWSConnect.setValue("dEstCloseDate",               								dEstCloseDateEditText.getText().toString());
                // The compare brand is sent as cFailBrandIdn by key, but the compare model below
                // is sent as its displayed text.
                myWSConnect.setValue("cFailBrandIdn",               								myMISControlList.getKey("cCompareBrandIdn",SpinnerCompareBrandCtg.getSelectedItemPosition()));
                System.out.println("cCompareBrandIdnIndex:"+SpinnerCompareBrandCtg.getSelectedItemPosition());
                System.out.println("cCompareBrandIdn:"+myMISControlList.getKey("cCompareBrandIdn",SpinnerCompareBrandCtg.getSelectedItemPosition()));
                System.out.println("cCompareCarModelIndex:"+SpinnerCompareCarModel.getSelectedItemPosition());
                myWSConnect.setValue("cFailCarModel",               								SpinnerCompareCarModel.getSelectedItem().toString());
                // The test-drive model key comes from the sale-model section, which is the list
                // that spinner shows.
                myWSConnect.setValue("cTestDriveModel",             								myMISControlList.getKey("cModelSaleMgtIdn",SpinnerTestDriveModel.getSelectedItemPosition()));
                // The section is chosen as in the status listener: "cFailReasonIdnForDisable" for
                // 敗戰 and "" for every other status.
                String cFailReasonType="";
                if(SpinnerBuyerStatusCtg.getSelectedItem().toString().trim().equals("敗戰"))
                	cFailReasonType = "cFailReasonIdnForDisable";
                
                myWSConnect.setValue("cFailReasonIdn",             									myMISControlList.getKey(cFailReasonType,SpinnerFailReasonIdn.getSelectedItemPosition()));
                myWSConnect.setValue("cRemark",             										cMemoEditText.getText().toString());
                ResultString = myWSConnect.action("");
                JSONObject jSONObject = new JSONObject(ResultString);
                // Success follows the same rule as the list query: an "OK" key holds the status
                // text, otherwise the "ERROR" text is used.
                isOK = jSONObject.has("OK");
                if(isOK){
                	cStatusDesc = jSONObject.getString("OK");
                }else{
                	cStatusDesc = jSONObject.getString("ERROR");
                }
            } catch (JSONException myJSONException) {
            	isOK = false;
            	cStatusDesc = getString(R.string.SystemError)+":"+myJSONException;
            } catch(Exception e){
            	e.printStackTrace();   
            	isOK = false;
            	cStatusDesc = e.toString();
            }
            return null;            
        }        
       
        @Override
        protected void onPreExecute() {
            // before exec task to do
            myProgressDialog = new ProgressDialog(MisFollowAdd.this);
            myProgressDialog.setIcon(R.drawable.icon);
            myProgressDialog.setTitle(R.string.Slogan);
            myProgressDialog.setMessage("作業執行中...請稍候...");
            myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            myProgressDialog.setCancelable(false);
            myProgressDialog.show();
        }
        
        @SuppressWarnings("deprecation")
        @Override
        protected void       onPostExecute  (Void  Result) {
            // exec task result
        	myProgressDialog.dismiss();
        	// On success the form closes. The toast with the server text or the error is shown in
        	// both cases.
        	if(isOK){
        		finish();
        	}
        	ApplicationTools myApplicationTools = new ApplicationTools(MisFollowAdd.this);
        	myApplicationTools.showToast(cStatusDesc);    	
        }
    }       	 
}
