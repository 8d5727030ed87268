/*
 * Lets the user pick a car category, a corp and an SF from linked spinners and a date, then asks a
 * web service for the booking quota of that SF and draws the reply as tables. Each resume starts a
 * background getSFInfor call. Its rows fill SfInforArray and set both upper spinners to refill the
 * SF spinner with the names that match their current pair. The query menu item maps the chosen SF
 * name back to its id in that array and starts a getBookingQuota call with the picked date. Both
 * calls go through doAsyncTask, which stores the reply's columns and rows in shared fields that
 * onPostExecute passes to setMainTableLayoutWithColumnName.
 */
package tw.com.valtanex.mobile.calendar.cs.booking;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import tw.com.valtanex.mobile.webservice.WSConnect;

/**
 * Holds the session values read in onResume and the latest server reply, which the background task
 * writes and the UI thread draws.
 */
public class BookingQuota extends Activity{
    private static String TAG = "BookingService";
    private ApplicationTools           	myApplicationTools     = new ApplicationTools(this);
    private MyDB                        myDB                   = new MyDB(this);
    private SharedPreferences           SharedPreferencesSettings;
    private ProgressDialog              myProgressDialog;
    /**
     * L1Table holds the first column of a drawn reply and ContentTable holds the other columns;
     * both are cleared and refilled each time a reply is drawn.
     */
    private TableLayout					L1Table, ContentTable;
    private ImageView					dBookingDateBtn;
    private Spinner                     SpinnerCarCtg, SpinnerCorpCtg, SpinnerSfName;
    private EditText                    dBookingDateEditText;
    /**
     * Name of the private preferences file that onResume reads the login values from.
     */
    private String                      PREF    = "RESTORE"; 
    /**
     * Filled in onResume. cEmpIdn and cPassword are the credentials each doAsyncTask call connects
     * with, and they are empty when nothing was stored.
     */
    private String                      cEmpIdn = "", cPassword = "", cCorpIdn = "", cDeptFuncIdn = "", cJobLevel = "", cEmpCellPhone = "";
    /**
     * Result holds the rows of the latest reply and is written on the task's background thread. In
     * SfInforArray, the lookup methods read index 1 as the car category, 2 as the corp name, 3 as
     * the SF id and 4 as the SF name.
     */
    private String[][]					Result, SfInforArray;
    /**
     * Column holds the column names of the latest reply. The order of CarCtgList and CorpList must
     * match the spinner positions, because the listeners index these arrays by the selected
     * position.
     */
    private String[] 					Column, CarCtgList,CorpList;
    private int[]						columnWidth;
    /**
     * Text size in sp for every table cell; each resume replaces it with the FontSize setting.
     */
    private int 						FontSize = 16;
    /**
     * The id that showDialog passes to onCreateDialog for the date picker.
     */
    static final int					ID_DATEPICKER   = 0;
    static final int					ID_TIMEPICKER   = 1;
    /**
     * myYear, myMonth and myDay hold the picker's starting date, with myMonth zero-based as
     * Calendar returns it.
     */
    private int							myYear, myMonth, myDay, myHour, myMinute;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the fixed spinner choices and the date button; the SF list is filled later by
		// the task that onResume starts.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_quota);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("可預約時段查詢");
		if (Build.VERSION.SDK_INT >= 14){
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
        CarCtgList = new String[] {"乘用車", "商用車"};
        CorpList   = new String[] {"台北", "新北", "桃竹", "中彰", "嘉南", "南誠", "宜花東"};

		dBookingDateEditText = (EditText)findViewById(R.id.dBookingDateEditText);
		dBookingDateBtn      = (ImageView)findViewById(R.id.dBookingDateBtn);

		SpinnerCarCtg  = (Spinner) findViewById(R.id.SpinnerCarCtg);
		SpinnerCorpCtg = (Spinner) findViewById(R.id.SpinnerCorpCtg);
		SpinnerSfName  = (Spinner) findViewById(R.id.SpinnerSfName);

        ContentTable = (TableLayout)findViewById(R.id.ContentTable);
        L1Table = (TableLayout)findViewById(R.id.L1Table);
		
        ArrayAdapter<String> CarCtgAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,CarCtgList);
        CarCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        SpinnerCarCtg.setAdapter(CarCtgAdapter);
        SpinnerCarCtg.setSelection(0);
        
        ArrayAdapter<String> CorpCtgAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,CorpList);
        CorpCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        SpinnerCorpCtg.setAdapter(CorpCtgAdapter);
        SpinnerCorpCtg.setSelection(0);

        // The SF spinner starts with one empty entry until getSFInfor returns and replaces its
        // adapter.
        ArrayAdapter<String> SfCtgAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,new String[]{""});
        SfCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        SpinnerSfName.setAdapter(SfCtgAdapter);
        SpinnerSfName.setSelection(0);
        
        
        dBookingDateBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                // Each click resets the picker's starting value to the current date before the
                // dialog is requested.
                final Calendar c = Calendar.getInstance();
                myYear  = c.get(Calendar.YEAR);
                myMonth = c.get(Calendar.MONTH);
                myDay   = c.get(Calendar.DAY_OF_MONTH);
                showDialog(ID_DATEPICKER);
			}});
	}

	@Override
	protected void onResume() {
		// The values are read again on every resume, so the list request below always uses the
		// login values stored most recently.
		SharedPreferences prefs = this.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		cEmpIdn            = prefs.getString("cEmpIdn",      "");
		cPassword          = prefs.getString("cPassword",    "");
		cCorpIdn           = prefs.getString("cCorpIdn",     "");
		cDeptFuncIdn       = prefs.getString("cDeptFuncIdn", "");
		cJobLevel          = prefs.getString("cJobLevel",    "");
		cEmpCellPhone      = prefs.getString("cEmpCellPhone","");
		
        SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // The setting is stored as a string, so a value that is not a whole number makes parseInt
        // throw here.
        FontSize  = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "16"));
		// Because this runs on every resume, coming back to the screen reloads the SF list and
		// resets the SF spinner to match the two upper spinners.
		new doAsyncTask().execute("getSFInfor");
		super.onResume();
	}
	
    /**
     * Only ID_DATEPICKER builds a dialog, seeded with the date the button click stored; any other
     * id returns null.
     */
    protected Dialog onCreateDialog(int id){
        Dialog dialog = null;
        switch(id){
            case ID_DATEPICKER:
              dialog = new DatePickerDialog(this, myDateSetListener, myYear, myMonth, myDay);
              break;
        }
        return dialog;
    }
    
    private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener(){
    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		// monthOfYear is zero-based, so it is shifted by one, and no part is padded: year Y
    		// with monthOfYear 2 and dayOfMonth 5 gives "Y/3/5".
    		dBookingDateEditText.setText(new StringBuilder().append(String.valueOf(year)).append("/").append(String.valueOf(monthOfYear + 1)).append("/").append(String.valueOf(dayOfMonth)));
    	}
    };
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
    	// Adds the query action from the menu resource; returning true lets the menu show.
    	super.onCreateOptionsMenu(menu);
    	getMenuInflater().inflate(R.menu.actionquerymenu, menu);
    	return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem menuItem){
		// Home closes the screen and the query action validates the input before starting a
		// request; every item returns true.
		super.onOptionsItemSelected(menuItem);
        switch(menuItem.getItemId()) {
	        case android.R.id.home:
				finish();
	        	break;
	        case R.id.action_query:	        	
	        	String dBookingDate = dBookingDateEditText.getText().toString().trim();
	        	// Without a loaded SF list or an SF to pick there is nothing to query.
	        	if(SfInforArray == null || SpinnerSfName.getSelectedItem() == null) {
	        		openOptionsDialog("查無服務廠資料!!");
	        		break;
	        	}
	        	String cSfName      = SpinnerSfName.getSelectedItem().toString().trim();
	        	// The id comes from the first row whose trimmed name equals the selection. If no
	        	// row matches, an empty id is passed on.
	        	String cSfIdn       = getSfIdnBySfName(SfInforArray, cSfName);
	        	
				System.out.println("dBookingDate:"  + dBookingDate);
				System.out.println("cSfName:"       + cSfName);
				System.out.println("cSfIdn:"        + cSfIdn);
				// Only an empty date is refused here; otherwise the text is sent exactly as the
				// picker wrote it or as the user typed it.
				if(dBookingDate.trim().length() == 0) {
					openOptionsDialog("預約日期\n格式錯誤 YYYY/MM/DD");
					break;
				}
	            if (hasInternet()) {
	                // The parameter order must match doInBackground, which reads the SF id from
	                // params[1] and the date from params[2].
	                new doAsyncTask().execute("getBookingQuota", cSfIdn, dBookingDate);
	            }else{
	                openOptionsDialog("此查詢功能需要使用網路!!");
	            }
	            break;
		}
		return true;
    }
    
    /**
     * Counts as online only when an active network exists and is both connected and available;
     * with no active network the result is false.
     */
    private boolean hasInternet(){
		ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = conn.getActiveNetworkInfo();
    	if (info == null || !info.isConnected()){
    		return false;
    	}else{
    		return info.isAvailable();
    	}
    }
    
	/**
	 * Shows the message in a dialog with the app title and icon; the OK button only closes it.
	 */
	public void openOptionsDialog(String message){
		new AlertDialog.Builder(this).setTitle(R.string.Slogan).setIcon(R.drawable.icon)
		.setMessage(message)
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
			}
		})
		.show();
	}
	
    /**
     * Runs one web-service call per execute, chosen by params[0]. Its fields carry the call name
     * and status text from the background thread to onPostExecute. AsyncTask allows each instance
     * to be executed only once, so every request creates a new one.
     */
    private class doAsyncTask extends AsyncTask<String, Void, String[][]>{
    	boolean isOK          = true;
		String cStatusDesc    = "";
		String cEngNo         = "";
		String ResultString   = "";
		String cWorkCtg       = "";
		String cPlateNo       = "";
		@Override
		protected String[][] doInBackground(String... params){
			String[][] ss = null;
			// A failed call leaves no rows of an earlier call to be drawn.
			Result = null;
			Column = null;
            try {
            	// Kept in a field because onPostExecute receives only the rows and needs this
            	// value to know which call finished.
            	cWorkCtg    = params[0];
                WSConnect myWSConnect = new WSConnect("ws.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
                System.out.println("cWorkCtg:" + cWorkCtg);
                if(cWorkCtg.trim().equals("getBookingQuota")) {
                    myWSConnect.setFunction("IT.dat:WSBookingBarInfor:Query");
                    myWSConnect.setValue("cSfIdn",         params[1]);
                    myWSConnect.setValue("dBookingDate",   params[2]);
                    ResultString = myWSConnect.action("");
                    System.out.println("ResultString:" + ResultString);
                } else if(cWorkCtg.trim().equals("getSFInfor")) {
                    myWSConnect.setFunction("linkinedge.dat:getNYSfInfor:Query");
                    ResultString = myWSConnect.action("");
                }

                // A call name other than the two above leaves ResultString empty, which fails to
                // parse as JSON and ends with the SystemError message.
                JSONObject jSONObject = new JSONObject(ResultString);
                // An "OK" key marks success and holds the status text. Otherwise the text is read
                // from "ERROR", and a reply with neither key throws and ends with the SystemError
                // message.
                isOK       = jSONObject.has("OK");
                // Rows and columns reach the activity fields even on an error reply; onPostExecute
                // draws the quota from these fields, not from the returned array.
                Result     = myWSConnect.getResultSet(ResultString);
                Column     = myWSConnect.getColumns(ResultString);
                // ss stays null unless the response has an "OK" key, so a failed getSFInfor keeps
                // the SfInforArray it had.
                if(isOK){
                    cStatusDesc  = jSONObject.getString("OK");
                    ss           = myWSConnect.getResultSet(ResultString);
                }else{
                    cStatusDesc  = jSONObject.getString("ERROR");
                }
              
        	}catch(JSONException e){
				// Invalid JSON or a missing status key ends here with ss still null.
				cStatusDesc = getString(R.string.SystemError);
            }catch(Exception e){
				e.printStackTrace();
				// Any other exception becomes the status text that is shown to the user.
				cStatusDesc = e.toString();
            }
			return ss;
		}
		
		@Override
		protected void onPreExecute(){
			myProgressDialog = new ProgressDialog(BookingQuota.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage(getResources().getString(R.string.Loading));
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}
		
		@Override
		protected void onPostExecute(final String[][] result){
			myProgressDialog.dismiss();
			System.out.println("cWorkCtg:" + cWorkCtg);
			if(cWorkCtg.trim().equals("getBookingQuota")){
				System.out.println("result.length:" + (result == null ? 0 : result.length));
	    		// Draws from the shared fields. When they are null the draw method returns early,
	    		// and the table already on screen stays unchanged.
	    		setMainTableLayoutWithColumnName(Column, Result);
				myApplicationTools.showToast(cStatusDesc);
			} else if(cWorkCtg.trim().equals("getSFInfor")) {
				// A failed fetch shows its status and keeps the list already loaded, if any.
				if(result == null) {
					myApplicationTools.showToast(cStatusDesc);
					return;
				}
				// Stored in the field so the listeners below and the query action read the newest
				// list.
				SfInforArray = result;

				// Each listener rebuilds the SF list from the corp and car category chosen at that
				// moment, reading SfInforArray when it fires. A later load sets the listener again
				// and replaces this one.
				SpinnerCarCtg.setOnItemSelectedListener(new OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                    // The car category comes from the spinner that fired, and the corp comes
	                    // from the other spinner's position in CorpList.
	                    final ArrayAdapter<String> SfNameAdapter = new ArrayAdapter<String>(BookingQuota.this, android.R.layout.simple_spinner_item , getSfNameArrayByCorpNameAndCarCtg(SfInforArray, CorpList[SpinnerCorpCtg.getSelectedItemPosition()], parent.getSelectedItem().toString()));
	                    Log.i(TAG, "------:" + CorpList[SpinnerCorpCtg.getSelectedItemPosition()]);
	                    Log.i(TAG, "------:" + parent.getSelectedItem().toString());
		                SpinnerSfName.setAdapter(SfNameAdapter);
		                SfNameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	                }
	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {
	                }
	            });

				SpinnerCorpCtg.setOnItemSelectedListener(new OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                    // Mirror of the car listener: the corp comes from this spinner and the car
	                    // category from the other spinner's position.
	                    final ArrayAdapter<String> SfNameAdapter = new ArrayAdapter<String>(BookingQuota.this, android.R.layout.simple_spinner_item , getSfNameArrayByCorpNameAndCarCtg(SfInforArray, parent.getSelectedItem().toString(), CarCtgList[SpinnerCarCtg.getSelectedItemPosition()]));
	                    Log.i(TAG, "------:" + CarCtgList[SpinnerCarCtg.getSelectedItemPosition()]);
	                    Log.i(TAG, "------:" + parent.getSelectedItem().toString());
	                    SpinnerSfName.setAdapter(SfNameAdapter);
		                SfNameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	                }
	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {
	                }
	            });

		        // The list is built from both spinners' selections, so it agrees with them before
		        // either listener fires, also when the screen comes back.
		        String[] SFList = getSfNameArrayByCorpNameAndCarCtg(SfInforArray, CorpList[SpinnerCorpCtg.getSelectedItemPosition()], CarCtgList[SpinnerCarCtg.getSelectedItemPosition()]);
		        // An empty list leaves the spinner with no selected item, which the query action
		        // reports as missing SF data.
		        ArrayAdapter<String> SfCtgAdapter = new ArrayAdapter<String>(BookingQuota.this, android.R.layout.simple_spinner_item ,SFList);
		        SfCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		        SpinnerSfName.setAdapter(SfCtgAdapter);
		        SpinnerSfName.setSelection(0);
			} else if(cWorkCtg.trim().equals(TAG)) {
				myApplicationTools.showToast(cStatusDesc);
				if(isOK) myDB.updateNCMBookingStatus(new String[] {cEmpIdn, cPlateNo});
			}
		}
	}

    /**
     * Draws a reply as a first column in L1Table and the other columns in ContentTable, each
     * headed by its column names and followed by one row per data row. Nothing is cleared or drawn
     * when either input is null or there are no columns. Every data row must have at least one
     * cell.
     */
    public void setMainTableLayoutWithColumnName(String[] column, String[][]data){
        if(column == null || data == null || column.length == 0) return;
        columnWidth = new int[column.length];
        L1Table.setVisibility(View.VISIBLE);
        L1Table.removeAllViews();
        ContentTable.setVisibility(View.VISIBLE);
        ContentTable.removeAllViews();
        
        // The loop runs once, so only column[0] becomes the header of L1Table.
        for(int columnIndex = 0; columnIndex < 1; columnIndex++){
            TableRow dataRow = new TableRow(this);
            dataRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            TextView textView = new TextView(this);
            // Html.fromHtml turns markup and entities into text, and concatenating with "" keeps
            // only the plain characters.
            textView.setText(""+Html.fromHtml(column[columnIndex].trim()));
            textView.setGravity(Gravity.LEFT);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.base_line));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
            textView.setPadding(5, 8, 5, 8);
            dataRow.addView(textView, LayoutParams.WRAP_CONTENT);
            L1Table.addView(dataRow, LayoutParams.WRAP_CONTENT);
        }
        // Each row's first cell goes to L1Table in bold, in the same order as the rows that
        // ContentTable gets below.
        for(int mData01Index = 0; mData01Index < data.length; mData01Index++){
            TableRow dataRow = new TableRow(this);
            dataRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            TextView textView = new TextView(this);
            textView.setText(""+Html.fromHtml(data[mData01Index][0].trim()));
            textView.setGravity(Gravity.LEFT);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.base_line));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
            textView.setPadding(5, 8, 5, 8);
            dataRow.addView(textView, LayoutParams.WRAP_CONTENT);
            L1Table.addView(dataRow, LayoutParams.WRAP_CONTENT);
        }
        TableRow DataTitleaRow = new TableRow(this);
        DataTitleaRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Header cells for columns 1 onward, with wide left padding to separate them.
        for(int columnIndex = 1; columnIndex < column.length; columnIndex++){
            TextView textView = new TextView(this);
            textView.setText(""+Html.fromHtml(column[columnIndex].trim()));
            if(columnIndex == 0){
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }else{
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                try{
                    // A header that parses as a number once % signs and commas are removed is
                    // aligned right; anything else is aligned left. For example, "12.5%" becomes
                    // "12.5" and goes right.
                    Float.parseFloat(column[columnIndex].trim().replace("%","").replace(",",""));
                    textView.setGravity(Gravity.RIGHT);
                }catch(Exception e){
                    textView.setGravity(Gravity.LEFT);
                }
            }
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.base_line));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
            textView.setPadding(50, 8, 5, 8);
            DataTitleaRow.addView(textView, LayoutParams.WRAP_CONTENT);
        }
        ContentTable.addView(DataTitleaRow, LayoutParams.WRAP_CONTENT);
		
        for(int mData01Index = 0; mData01Index < data.length; mData01Index++){
            TableRow dataRow = new TableRow(this);
            dataRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            // Starts at 1 because cell 0 was already drawn in L1Table. A row shorter than the
            // header simply gets fewer cells.
            for(int mData02Index = 1; mData02Index < data[mData01Index].length; mData02Index++){
                TextView textView = new TextView(this);
                textView.setText(""+Html.fromHtml(data[mData01Index][mData02Index].trim()));
                try{
                    // Same rule as the headers: "1,200" becomes "1200", parses, and is aligned
                    // right.
                    Float.parseFloat(data[mData01Index][mData02Index].trim().replace("%","").replace(",",""));
                    textView.setGravity(Gravity.RIGHT);
                }catch(Exception e){
                    textView.setGravity(Gravity.LEFT);
                }
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.base_line));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
                textView.setPadding(50, 8, 5, 8);
                dataRow.addView(textView, LayoutParams.WRAP_CONTENT);
            }
            ContentTable.addView(dataRow, LayoutParams.WRAP_CONTENT);
        }
    }

	/**
	 * Keeps the row order of SfInforArray and collects index 4 untrimmed. The category and corp
	 * fields are trimmed before an exact, case-sensitive comparison. When nothing matches, the
	 * result is an empty array. The array must not be null; callers use it only after a successful
	 * load.
	 */
	private String[] getSfNameArrayByCorpNameAndCarCtg(String[][]SfInforArray, String cCorpName, String cCarCtg){
	    Vector<String> vec = new Vector<String>();
	    for(int i = 0; i < SfInforArray.length ; i++){
	        if (SfInforArray[i][1].trim().equals(cCarCtg) && SfInforArray[i][2].trim().equals(cCorpName)){
	            vec.add(SfInforArray[i][4]);
	        }
	    }
	    String[] data = new String[vec.size()];
	    int index = 0;
	    for (Enumeration<String> e = vec.elements();e.hasMoreElements();){
	        data[index++] = e.nextElement();
	    }
	    return data;
	}

	/**
	 * Compares trimmed names and returns the trimmed id at index 3 of the first match. With
	 * duplicate names the first row wins; with no match the result is the empty string.
	 */
	private String getSfIdnBySfName(String[][]SfInforArray, String SfName){
	    String data = "";
	    for(int i = 0; i < SfInforArray.length ; i++){
	        if (SfInforArray[i][4].trim().equals(SfName)){
	            data = SfInforArray[i][3].trim();
	            break;
	        }
	    }
	    return data;
	}

}
