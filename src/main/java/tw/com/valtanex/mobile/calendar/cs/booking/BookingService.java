/*
 * Screen for booking a scheduled car service. On each resume it loads the stored user id, password
 * and font size, then runs doAsyncTask to fetch a table of service staff rows from a web service.
 * Once those rows arrive, the car-category and region spinners filter them into the staff-name
 * spinner, and a date picker fills the booking date field. doAsyncTask picks one of three remote
 * queries by its first parameter, parses a JSON reply keyed by OK or ERROR, and hands the row set
 * to onPostExecute on the main thread. A successful booking reply also marks the plate in the
 * local database.
 */
package tw.com.valtanex.mobile.calendar.cs.booking;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class BookingService extends Activity{
	/**
	 * Shared by the activity and doAsyncTask: created in onPreExecute, dismissed in onPostExecute
	 * and, if still showing, in onDestroy.
	 */
	private ProgressDialog myProgressDialog;
	private SharedPreferences SharedPreferencesSettings;
	
	private ApplicationTools myApplicationTools = new ApplicationTools(this);
	private MyDB myDB = new MyDB(this);

	/**
	 * Name of the private preferences file that onResume reads the login values from; the font
	 * size comes from the default preferences instead.
	 */
	private String PREF = "RESTORE";

	/**
	 * Filled in onResume and read by doAsyncTask on its worker thread. cEmpIdn and cPassword go to
	 * WSConnect, and cEmpIdn with cEmpCellPhone go into a booking request; each stays empty if its
	 * preference is missing.
	 */
	private String cEmpIdn = "";
	private String cPassword = "";
	private String cCorpIdn = "";
	private String cDeptFuncIdn = "";
	private String cJobLevel = "";
	private String cEmpCellPhone = "";
	
	/**
	 * Text size for the rows of the getPRInfor result table; replaced in onResume from the
	 * FontSize preference.
	 */
	private int FontSize = 16;
	
	private	EditText	dBookingDateEditText;
	private	ImageView	dBookingDateBtn;
	private	TextView	cContactNameTextView;
	private	TextView	cContactTelNO1TextView;
	private	TextView	cModelSaleMgtIdnTextView;
	private	TextView	cPlateNoTextView;
	private	Spinner		SpinnerCarCtg;
	private	Spinner		SpinnerCorpCtg;
	private	Spinner		SpinnerSfName;
	private	Spinner		SpinnerBookingTime;

	/**
	 * Index-aligned with SpinnerCarCtg and SpinnerCorpCtg. The listeners turn a selected position
	 * back into its label through these arrays, and that label must equal the trimmed column 1 or
	 * column 2 of an SfInforArray row to match.
	 */
	private	String[]	CarCtgList	= {"乘用車","商用車"};
	private	String[]	CorpList	= {"台北", "新北", "桃竹", "中彰", "嘉南", "南誠", "宜花東" };
	
	
	/**
	 * Rows from getSFInfor, read by column: 1 car category, 2 region label, 3 staff id, 4 staff
	 * name. Null until that call succeeds; the spinner listeners that read it are only installed
	 * after it is set.
	 */
	private String[][]	SfInforArray;
	
	private static String TAG = "BookingService";
	
	/**********************************DatePicker************************************/
	static final int ID_DATEPICKER = 0;
	static final int ID_TIMEPICKER = 1;
	
	/**
	 * Starting date for the picker. The button sets these to today just before showDialog, so
	 * onCreateDialog reads them.
	 */
	private int myYear;
	private int myMonth;
	private int myDay;
	private int myHour;
	private int myMinute;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_service);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("定期保養預約");
		if (Build.VERSION.SDK_INT >= 14) {
           actionBar.setDisplayShowHomeEnabled(true);
           actionBar.setDisplayShowTitleEnabled(true);
           actionBar.setDisplayHomeAsUpEnabled(true);
		}
        
        //components
        dBookingDateEditText = (EditText)findViewById(R.id.dBookingDateEditText);
        cContactNameTextView = (TextView)findViewById(R.id.cContactNameTextView);
        cContactTelNO1TextView = (TextView)findViewById(R.id.cContactTelNO1TextView);
        cModelSaleMgtIdnTextView = (TextView)findViewById(R.id.cModelSaleMgtIdnTextView);
        cPlateNoTextView = (TextView)findViewById(R.id.cPlateNoTextView);
        
        SpinnerCarCtg = (Spinner)findViewById(R.id.SpinnerCarCtg);
        SpinnerCorpCtg = (Spinner)findViewById(R.id.SpinnerCorpCtg);
        SpinnerSfName = (Spinner)findViewById(R.id.SpinnerSfName);
        SpinnerBookingTime = (Spinner)findViewById(R.id.SpinnerBookingTime);
        dBookingDateBtn = (ImageView)findViewById(R.id.dBookingDateBtn);
        
        //Spinner Option
        ArrayAdapter<String> CarCtgAdapter = new ArrayAdapter<String>(BookingService.this, android.R.layout.simple_spinner_item, CarCtgList);
        CarCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        SpinnerCarCtg.setAdapter(CarCtgAdapter);
        SpinnerCarCtg.setSelection(0);
        
        //Spinner Option
        ArrayAdapter<String> CorpCtgAdapter = new ArrayAdapter<String>(BookingService.this, android.R.layout.simple_spinner_item, CorpList);
        CorpCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        SpinnerCorpCtg.setAdapter(CorpCtgAdapter);
        SpinnerCorpCtg.setSelection(0);
        
        //Spinner Option
        ArrayAdapter<String> SfCtgAdapter = new ArrayAdapter<String>(BookingService.this, android.R.layout.simple_spinner_item, new String[] {""});
        SfCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        SpinnerSfName.setAdapter(SfCtgAdapter);
        SpinnerSfName.setSelection(0);
        
        //Spinner Option
        ArrayAdapter<String> TimeCtgAdapter = new ArrayAdapter<String>(BookingService.this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.TimeOption));
        TimeCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        SpinnerBookingTime.setAdapter(TimeCtgAdapter);
        SpinnerBookingTime.setSelection(0);
        
		dBookingDateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 final Calendar c = Calendar.getInstance();
				 myYear = c.get(Calendar.YEAR);
				 myMonth = c.get(Calendar.MONTH);
				 myDay = c.get(Calendar.DAY_OF_MONTH);
				 showDialog(ID_DATEPICKER);
			}
        });
	}

	@Override
	protected void onResume(){
		// Runs on every resume, not only on first start, so the login values and the staff list
		// are reloaded each time the screen comes back to the front.
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cPassword = settings.getString("cPassword", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cDeptFuncIdn = settings.getString("cDeptFuncIdn", "");
		cJobLevel = settings.getString("cJobLevel", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string; a value that is not a whole number makes parseInt
		// throw NumberFormatException here.
		FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "16")); 
		
		// Each resume starts a fresh staff query, which shows the progress dialog and later
		// rebuilds the staff-name spinner.
		new doAsyncTask().execute("getSFInfor");

	    super.onResume();
	}

	@Override
	protected void onDestroy(){
		// The progress window goes with the screen, so it does not leak when the screen is rotated
		// or closed while a call runs.
		if(myProgressDialog != null && myProgressDialog.isShowing()) myProgressDialog.dismiss();
		super.onDestroy();
	}
  
	/**********************************DatePicker************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
	 DatePickerDialog dateDlg = null;
	 // Only ID_DATEPICKER yields a dialog; any other id returns null.
	 switch (id) {
	    case ID_DATEPICKER:
	    	dateDlg = new DatePickerDialog(this,
	 		   		myDateSetListener, myYear, myMonth, myDay);
	    return dateDlg;
	 }
	 return null;
	}
	
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener myDateSetListener = new        DatePickerDialog.OnDateSetListener() {
	 	@Override
	 	public void onDateSet(DatePicker view, int myNEW_Year, int monthOfYear,
	 		int dayOfMonth) {
		 	// monthOfYear is zero-based, hence the +1. Nothing is padded, so month index 0 with
		 	// day 5 is written as year/1/5.
		 	dBookingDateEditText.setText(new StringBuilder().append(String.valueOf(myNEW_Year))
		 		.append("/").append(String.valueOf((monthOfYear+1)))
		 		.append("/").append(String.valueOf(dayOfMonth)));
	 	}
	};
	
	public void openOptionsDialog(String message) {
	 // Plain message box; the OK handler is empty because pressing the dialog button already
	 // closes it.
	 new AlertDialog.Builder(this)
	 	.setTitle(R.string.Slogan)
	 	.setIcon(R.drawable.icon)
	 	.setMessage(message)
	 	.setPositiveButton(R.string.OK,
		 	new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialoginterface, int i) {//button_ok
	 			}
	 	}).show();
	 }
	
	/**
	 * Keeps rows whose trimmed column 1 equals cCarCtg and whose trimmed column 2 equals
	 * cCorpName. It collects column 4 untrimmed, in row order. Duplicates are kept, and no match
	 * gives a zero-length array. Every row needs at least five non-null columns.
	 */
	private String[] getSfNameArrayByCorpNameAndCarCtg(String[][] SfInforArray, String cCorpName, String cCarCtg){
		Vector<String> vec = new Vector<String>();
		for(int i=0; i < SfInforArray.length; i++){
			if(SfInforArray[i][1].trim().equals(cCarCtg) && SfInforArray[i][2].trim().equals(cCorpName))
				vec.add(SfInforArray[i][4]);
		}
		
		// Copies the Vector into an array of exactly its size for ArrayAdapter.
		String[] data = new String[vec.size()];
        int index = 0;
        Enumeration<String> e = vec.elements();
        while (e.hasMoreElements()) 
        {
        	data[index] = e.nextElement();
        	index++;
        }
        
        return data;
	}
	
	/**
	 * Returns the trimmed column 3 of the first row whose trimmed column 4 equals SfName, or an
	 * empty string when none matches.
	 */
	private String getSfIdnBySfName(String[][] SfInforArray, String SfName){
		String data = "";
		for(int i=0; i < SfInforArray.length; i++){
			if(SfInforArray[i][4].trim().equals(SfName)){
				data = SfInforArray[i][3].trim();
				break;
			}
		}
		
		return data;
	}
	
	/**
	 * params[0] picks the query. getPRInfor needs an engine number in params[1]. BookingService
	 * needs params[1] to params[7] in the order plate, cModelSaleMgtIdn, customer name, phone,
	 * booking date, staff id, memo. getSFInfor needs nothing more. The fields hold per-run state
	 * that onPostExecute reads.
	 */
	private class doAsyncTask extends AsyncTask<String, Void, String[][]>{
		
		/**
		 * Starts true; a parsed reply sets it, and a failed call clears it.
		 */
		boolean	isOK = true;
		String	cStatusDesc = "";
		String	cEngNo = "";
		/**
		 * Raw JSON reply. It stays empty for an unknown work name, which then fails parsing and
		 * ends as a system error.
		 */
		String	ResultString = "";
		String	cWorkCtg = "";
		String	cPlateNo = "";
		
		@Override
		protected String[][] doInBackground(String... params){
		String[][] ss = null;
		JSONObject jObject;
		
			try{
				cWorkCtg = params[0];
				WSConnect myWSConnect = new WSConnect(
						"wan.service.example",
						ConfigManager.WebServicePort,
						cEmpIdn,
						cPassword
				);
				
				if(cWorkCtg.trim().equals("getPRInfor")){
					cEngNo = params[1];
					myWSConnect.setFunction("IT.dat:WSNCMJob:Query");
					myWSConnect.setValue("cEngNo", cEngNo);
					
					ResultString = myWSConnect.action("getPRInfor");
				}else if(cWorkCtg.trim().equals("BookingService")){
					// The trimmed plate is kept for the local status update, while the request
					// sends params[1] as given.
					cPlateNo		= params[1].trim();
					
					myWSConnect.setFunction("IT.dat:WSBookingCarService:Query");
					myWSConnect.setValue("cEmpIdn", cEmpIdn);
					myWSConnect.setValue("cEmpPhone", cEmpCellPhone);
					myWSConnect.setValue("cPlateNo", params[1]);
					myWSConnect.setValue("cModelSaleMgtIdn", params[2]);
					myWSConnect.setValue("cCustName", params[3]);
					myWSConnect.setValue("cPhone", params[4]);
					myWSConnect.setValue("dBookingDate", params[5]);
					myWSConnect.setValue("cSfIdn", params[6]);
					myWSConnect.setValue("cMemo", params[7]);
					
					ResultString = myWSConnect.action("");
				}else if(cWorkCtg.trim().equals("getSFInfor")){
					myWSConnect.setFunction("linkinedge.dat:getNYSfInfor:Query");
					ResultString = myWSConnect.action("");
				}
								
				// A reply holding OK yields the row set from WSConnect.getResultSet. Otherwise the
				// ERROR text becomes the status, and a reply with neither key throws
				// JSONException, which is caught below.
				jObject = new JSONObject(ResultString);
				isOK = jObject.has("OK");
				if(isOK){
					cStatusDesc = jObject.getString("OK");
					ss = myWSConnect.getResultSet(ResultString);
				}else{
					cStatusDesc = jObject.getString("ERROR");
				}
				
			}catch(JSONException e){
				isOK = false;
				cStatusDesc = getString(R.string.SystemError);
			}catch(Exception e){
				isOK = false;
				e.printStackTrace();
				cStatusDesc = e.toString();
			}
			
			return ss;
		}
		
		protected void onPreExecute(){
			myProgressDialog = new ProgressDialog(BookingService.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage(getResources().getString(R.string.Loading));
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		protected void onPostExecute(String[][] result){
			myProgressDialog.dismiss();
			// A screen closed or rotated away meanwhile shows nothing more; a booking is still marked.
			if((isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed())) && !cWorkCtg.trim().equals("BookingService")) return;
			
			// Booking replies skip the empty check because their row set may be null, and the
			// status toast must still appear.
			if(cWorkCtg.trim().equals("BookingService")){
			}else{
				if(result == null || result.length == 0){
					openOptionsDialog("查無資料!!");
					return;
				}
			}
			
			if(cWorkCtg.trim().equals("getPRInfor")){
				ScrollView myScrollView = new ScrollView(BookingService.this);
				HorizontalScrollView myHorizontalScrollView = new HorizontalScrollView(BookingService.this);
				TableLayout ContentTable = new TableLayout(BookingService.this);
				
				// One row per result entry, showing only column 0 beside its sequence number i+1.
				for(int i=0; i < result.length; i++){
					TableRow dataRow = new TableRow(BookingService.this);
					dataRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					
					TextView textView = new TextView(BookingService.this);
					
					// Rows 0 to 2 get one colour and later rows another.
					if(i <= 2)
						textView.setText(Html.fromHtml("<FONT COLOR = '#C01705'>"+result[i][0].trim()+"</FONT> "));
					else
						textView.setText(Html.fromHtml("<FONT COLOR = '#5C7013'>"+result[i][0].trim()+"</FONT> "));
					
					textView.setGravity(Gravity.LEFT);
					textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_shape));
					textView.setTextSize(FontSize);
					textView.setPadding(5, 3, 5, 3);
					
					TextView SeqTextView = new TextView(BookingService.this);
					SeqTextView.setText(Convert.replaceSpaceToZero(String.valueOf(i+1), 2));
					SeqTextView.setTextColor(getResources().getColor(R.color.red));
					SeqTextView.setTextSize(FontSize);
					SeqTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_shape));
					SeqTextView.setPadding(5, 3, 5, 3);
					// a negative index appends the view
					dataRow.addView(SeqTextView, ViewGroup.LayoutParams.WRAP_CONTENT);//add Seq
					dataRow.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT);
					ContentTable.addView(dataRow, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				
				myHorizontalScrollView.addView(ContentTable);
				myScrollView.addView(myHorizontalScrollView);
				
	     		// The table sits inside a vertical and a horizontal scroll view, so long or wide
	     		// content can scroll within the dialog.
	     		new AlertDialog.Builder(BookingService.this)
				 .setIcon(R.drawable.icon)
				 .setTitle(R.string.Slogan)
				 .setView(myScrollView)
				 .setPositiveButton(R.string.Confirm,
				 	new DialogInterface.OnClickListener() {
				 		@Override
				 			public void onClick(DialogInterface dialoginterface, int i) {
				 		}
				 	}).show();
			}else if(cWorkCtg.trim().equals("getSFInfor")){			
				SfInforArray = result;
		        // A change in either spinner rebuilds the staff-name adapter from both current
		        // selections, reading the other spinner's label from its array by position.
		        SpinnerCarCtg.setOnItemSelectedListener(
						new android.widget.AdapterView.OnItemSelectedListener() {
		        			@Override
		        			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        				String[] SFList = getSfNameArrayByCorpNameAndCarCtg(SfInforArray, CorpList[SpinnerCorpCtg.getSelectedItemPosition()], parent.getSelectedItem().toString());
		        		        ArrayAdapter<String> SfNameAdapter = new  ArrayAdapter<String>(BookingService.this, android.R.layout.simple_spinner_item, SFList);
		        		        
								Log.i(TAG,"------:"+CorpList[SpinnerCorpCtg.getSelectedItemPosition()]);
								Log.i(TAG,"------:"+parent.getSelectedItem().toString());
		        		        
		        		        SpinnerSfName.setAdapter(SfNameAdapter);
		        				SfNameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		        			}
		        			@Override
		        			public void onNothingSelected(AdapterView<?> parent) {
		        			}
		                } 
		        );
				
		        SpinnerCorpCtg.setOnItemSelectedListener(
						new android.widget.AdapterView.OnItemSelectedListener() {
		        			@Override
		        			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {				        				
		        				ArrayAdapter SfNameAdapter = new  ArrayAdapter<String>(BookingService.this, android.R.layout.simple_spinner_item, getSfNameArrayByCorpNameAndCarCtg(SfInforArray, parent.getSelectedItem().toString(), CarCtgList[SpinnerCarCtg.getSelectedItemPosition()]));
				
								Log.i(TAG,"------:"+CarCtgList[SpinnerCarCtg.getSelectedItemPosition()]);
								Log.i(TAG,"------:"+parent.getSelectedItem().toString());
								
		        				SpinnerSfName.setAdapter(SfNameAdapter);
		        				SfNameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		        			}
		        			@Override
		        			public void onNothingSelected(AdapterView<?> parent) {
		        			}
		                } 
		        );
				// Built from both spinners' selections, so the list agrees with them also when the
				// screen comes back.
				String[] SFList = getSfNameArrayByCorpNameAndCarCtg(SfInforArray, CorpList[SpinnerCorpCtg.getSelectedItemPosition()], CarCtgList[SpinnerCarCtg.getSelectedItemPosition()]);
		        ArrayAdapter<String> SfCtgAdapter = new ArrayAdapter<String>(BookingService.this, android.R.layout.simple_spinner_item, SFList);
		        SfCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		        SpinnerSfName.setAdapter(SfCtgAdapter);
		        SpinnerSfName.setSelection(0);
			}else if(cWorkCtg.trim().equals("BookingService")){
				// Shows the OK or ERROR text, or the failure message; only a parsed OK reply marks
				// the employee and plate in the local database.
				myApplicationTools.showToast(cStatusDesc);
				if(isOK)	
					myDB.updateNCMBookingStatus(new String[] {cEmpIdn, cPlateNo});
			}
		}
	}
	
}
