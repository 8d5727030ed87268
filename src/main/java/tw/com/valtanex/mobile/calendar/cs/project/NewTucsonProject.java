/*
 * Loads the stored employee's project job rows from a web service and shows each row as a card. A
 * recorded row is shown read-only; an unrecorded row can be saved through an update request.
 * onResume reads the login values from the preferences file and starts getTLProjectInforTask,
 * whose onPostExecute rebuilds ContentLinearLayout. A card's AddButton starts
 * doTLProjectInforTask, whose onPostExecute calls onResume again, so every save is followed by a
 * full reload. Both tasks share the single myProgressDialog field, and the refresh menu item
 * re-runs onResume when a network is available.
 */
package tw.com.valtanex.mobile.calendar.cs.project;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class NewTucsonProject extends Activity {
	private static String TAG = "NewTucsonProject";
	/**
	 * Name of the private preferences file that onResume reads; any key missing from it falls back
	 * to an empty string.
	 */
	private String PREF = "RESTORE";
	private String cWorkCtg="",cEmpIdn = "",cEmpName="",cCorpIdn= "",cCorpName= "",cDeptIdn= "",cDeptName= "",cJobIdn= "";
	/**
	 * cEmpIdn and cPassword are passed to every WSConnect as its credentials, so both must be
	 * loaded by onResume before a task runs.
	 */
	private String cEmpCellPhone = "",cPassword= "";
	private LayoutInflater inflater; 
	private LinearLayout ContentLinearLayout;
	private ScrollView myScrollView;
	/**
	 * Shared by both tasks: each onPreExecute creates and shows a new non-cancelable dialog, and
	 * each onPostExecute dismisses whichever dialog this field then holds.
	 */
	private ProgressDialog myProgressDialog;
	/**
	 * Sets the layout and caches the views that getTLProjectInforTask fills; the home-as-up
	 * setting makes the action bar send android.R.id.home to onOptionsItemSelected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tucson_project);
		// Only API 14 and up configures the action bar; older devices skip this block.
		if (Build.VERSION.SDK_INT >= 14) {
			ActionBar actionBar = this.getActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		// Used by getTLProjectInforTask to inflate one item view per result row.
		inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
		ContentLinearLayout = (LinearLayout)findViewById(R.id.ContentLinearLayout);
		myScrollView = (ScrollView)findViewById(R.id.myScrollView);
	}

	@Override
	protected void onDestroy() {
		// The progress window goes with the screen, so it does not leak when the screen is rotated
		// or closed while a task runs.
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Re-reads every login value on each call, so a changed login is picked up. It then starts a
	 * fresh query, which means the list reloads each time the screen returns to the foreground, on
	 * refresh, and after every update.
	 */
	@Override
	protected void onResume() {
		SharedPreferences settings = this.getSharedPreferences(PREF, MODE_PRIVATE);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cCorpName = settings.getString("cCorpName", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cDeptName = settings.getString("cDeptName", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cEmpCellPhone =settings.getString("cEmpCellPhone", "");
		cPassword = settings.getString("cPassword", "");
    	// Started with no arguments, because the query task ignores its params.
    	new getTLProjectInforTask().execute();
		super.onResume();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.refreshmenu, menu);
		return true;
	}

	/**
	 * Returns true for every item, handled or not.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()) {
		   case android.R.id.home:	
            	finish();
            	break;
		   // A refresh re-runs onResume, which re-reads the preferences and reloads the list;
		   // without a network it only shows a message.
		   case R.id.action_refresh:
            	if (hasInternet())
            		this.onResume();
            	else
            		this.openOptionsDialog("此查詢功能需要使用網路!!");
            	break;
		}
		return true;
	}

    /**
     * Returns true only when there is an active network that is both connected and available.
     */
    private boolean hasInternet(){
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info == null||!info.isConnected()){
            return false;//沒有連上網路
            }else{
                if(!info.isAvailable()){
                    return false;//有連上區域網路,但無法連上網際網路
                }
                else{
                    return true;//有網際網路,但不知是行動網路還是Wifi
                }
            }
    }
	
	/**
	 * Shows a single-button alert whose button only closes it; it is used for validation and
	 * status messages.
	 */
	public void openOptionsDialog(String Msg) {
		new AlertDialog.Builder(NewTucsonProject.this)
		.setTitle(R.string.Slogan)
		.setIcon(R.drawable.icon)
		.setMessage(Msg)
		.setPositiveButton(R.string.OK,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) { }
			}).show();
	}
	  
	/**
	 * Removes "-", "(" and ")" and then opens the dialer with the number filled in, without
	 * placing the call; for example "(02)1234-5678" becomes "tel:0212345678", and spaces are kept.
	 */
	public void Call(String phone) {
		//去除掉 - 及 () 等符號  
        String htm11 = phone.replaceAll("\\-","");  
        String htm13 = htm11.replaceAll("\\(","");  
        String htm14 = htm13.replaceAll("\\)","");
        Intent dial;
        dial = new Intent();
        dial.setAction(android.content.Intent.ACTION_DIAL);
        dial.setData(Uri.parse("tel:" + htm14));
        startActivity(dial);
	}
	
	/**
	 * Update task. Params must come in this order: query category, job number, contact date,
	 * change flag, work category. Fewer than five params throws inside the try block, which sets
	 * isOK to false.
	 */
	private class doTLProjectInforTask extends AsyncTask<String, Void, String[][]> {
		boolean ImageBarReflash = false;
		String[][] Result;
		String[] Column;
		/**
		 * Starts true; set to false when the response has no "OK" key or when any exception is
		 * thrown.
		 */
		boolean isOK = true;
		String cStatusDesc = "";
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(NewTucsonProject.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage("資料異動中...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}
	    protected String[][] doInBackground(String... params) { 
			try{
				WSConnect myWSConnect = new WSConnect("ws-gateway.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
				myWSConnect.setFunction("IT.dat:WSTucsonProjectJob:Query");
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				myWSConnect.setValue("cQueryCtg", params[0]);
				myWSConnect.setValue("cEngNo", params[1]);
				myWSConnect.setValue("dContactDate", params[2]);
				myWSConnect.setValue("isChangeFlag", params[3]);
				myWSConnect.setValue("cWorkCtg", params[4]);
				// Result and Column are filled before the status lookup, so a response that has
				// neither an "OK" nor an "ERROR" key still returns its rows, but ends in the
				// JSONException branch with the generic system-error text.
				String ResultString=myWSConnect.action("");			
		 		JSONObject myJSONObject = new JSONObject(ResultString);
		 		isOK = myJSONObject.has("OK");
				Result = myWSConnect.getResultSet(ResultString);
				Column = myWSConnect.getColumns(ResultString);
				if (isOK)
					cStatusDesc = myJSONObject.getString("OK");
				else
					cStatusDesc = myJSONObject.getString("ERROR");
		 	}
		    catch(JSONException myJSONException){
		    	isOK = false;
		    	cStatusDesc=getString(R.string.SystemError);
		    	Log.e(TAG, myJSONException.toString());
		    }
			catch(Exception e){
				isOK = false;
				e.printStackTrace();
				cStatusDesc=e.toString();
			}
	        return Result;   
	    }

	    /**
	     * Dismisses the dialog before the lifecycle check, so the dialog is also closed for a
	     * screen that is going away.
	     */
	    protected void onPostExecute(String[][] DATA) {     
	    	myProgressDialog.dismiss();
	    	// A screen closed or rotated away meanwhile is left alone.
	    	if (isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed()))
	    		return;
	    	// A failed update shows its status.
	    	if (!isOK)
	    		openOptionsDialog(cStatusDesc);
	    	// Reloads whether or not the update succeeded, so the cards always show the server's
	    	// state, and after a failure they appear under the error dialog.
	    	onResume();
	    }	
	}
	
	/**
	 * Query task: it always sends cQueryCtg "QUERY" and ignores its params.
	 */
	private class getTLProjectInforTask extends AsyncTask<String, Void, String[][]> {
		boolean ImageBarReflash = false;
		String[][] Result;
		String[] Column;
		boolean isOK = true;
		String cStatusDesc = "";
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(NewTucsonProject.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage("資料讀取中...");
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}
	    protected String[][] doInBackground(String... params) { 
			try{
				WSConnect myWSConnect = new WSConnect("ws-gateway.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
				myWSConnect.setFunction("IT.dat:WSTucsonProjectJob:Query");
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				myWSConnect.setValue("cQueryCtg", "QUERY");
				String ResultString=myWSConnect.action("");			
		 		JSONObject myJSONObject = new JSONObject(ResultString);
		 		isOK = myJSONObject.has("OK");
				Result = myWSConnect.getResultSet(ResultString);
				Column = myWSConnect.getColumns(ResultString);
				if (isOK)
					cStatusDesc = myJSONObject.getString("OK");
				else
					cStatusDesc = myJSONObject.getString("ERROR");
		 	}
		    catch(JSONException myJSONException){
		    	isOK = false;
		    	cStatusDesc=getString(R.string.SystemError);
		    	Log.e(TAG, myJSONException.toString());
		    }
			catch(Exception e){
				isOK = false;
				e.printStackTrace();
				cStatusDesc=e.toString();
			}
	        return Result;   
	    }

	    protected void onPostExecute(String[][] DATA) {     
	    	myProgressDialog.dismiss();
	    	// A screen closed or rotated away meanwhile is left alone.
	    	if (isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed()))
	    		return;
	    	// A failed query shows its status.
	    	if (!isOK)
	    		openOptionsDialog(cStatusDesc);
	    	// Clears the previous cards so that repeated loads replace the list instead of
	    	// appending to it.
	    	ContentLinearLayout.removeAllViews();
	    	// DATA is null when the query failed
	    	for (int i = 0 ; DATA != null && i<DATA.length ; i++)
	    	{
				// Each row is read as column 0 job number, 1 HTML content, 2 owner phone, 3
				// contact phone, 4 contact date or marker, 5 change flag, 6 work category.
				View PortalItemView =inflater.inflate(R.layout.tucson_project_item, null);
				// Gives each card its own id; the third row (i = 2) gets 6723.
				PortalItemView.setId(6721+i);
				final TextView EngTextView = (TextView)PortalItemView.findViewById(R.id.EngTextView);
				final WebView ContentWebView = (WebView)PortalItemView.findViewById(R.id.ContentWebView);
				final TextView CallOwnerPhoneTextView  = (TextView)PortalItemView.findViewById(R.id.CallOwnerPhoneTextView);
				final TextView CallContactPhoneTextView = (TextView)PortalItemView.findViewById(R.id.CallContactPhoneTextView);
				final EditText dContactEditText = (EditText)PortalItemView.findViewById(R.id.dContactEditText);
				final RadioGroup IsExchangeRadioGroup = (RadioGroup)PortalItemView.findViewById(R.id.IsExchangeRadioGroup);
				final RadioButton RadionButtonY = (RadioButton)PortalItemView.findViewById(R.id.RadionButtonY);
				final RadioButton RadionButtonN = (RadioButton)PortalItemView.findViewById(R.id.RadionButtonN);
				final RadioGroup WorkCtgRadioGroup = (RadioGroup)PortalItemView.findViewById(R.id.WorkCtgRadioGroup);
				final RadioButton WorkCtgRadionButton01 = (RadioButton)PortalItemView.findViewById(R.id.WorkCtgRadionButton01);
				final RadioButton WorkCtgRadionButton02 = (RadioButton)PortalItemView.findViewById(R.id.WorkCtgRadionButton02);
				Button AddButton = (Button)PortalItemView.findViewById(R.id.AddButton);
				Button RestoreButton = (Button)PortalItemView.findViewById(R.id.RestoreButton);
				EngTextView.setText(DATA[i][0]);
				// Column 1 is placed as-is inside the HTML body and rendered as UTF-8 in the
				// WebView.
				ContentWebView.loadDataWithBaseURL(null, "<HTML><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><BODY> "+DATA[i][1]+"</BODY></HTML>", "text/html", "UTF-8", null);
				CallOwnerPhoneTextView.setText(DATA[i][2]);
				CallContactPhoneTextView.setText(DATA[i][3]);
				dContactEditText.setText(DATA[i][4]);
				// The date field is always disabled, so an update sends the date that was loaded.
				dContactEditText.setEnabled(false);
				// The contact number is hidden when it matches the owner number after trimming.
				if (DATA[i][2].trim().equals(DATA[i][3].trim()))
					CallContactPhoneTextView.setVisibility(View.GONE);
				Log.i(TAG,DATA[i][4].trim());
				// When column 4 equals this marker string, the card stays editable with only
				// AddButton shown; any other value hides both buttons and disables the phones and
				// radios, leaving the card read-only.
				if (DATA[i][4].trim().equals("尚未登錄"))
					RestoreButton.setVisibility(View.GONE);
				else
				{
					AddButton.setVisibility(View.GONE);
					RestoreButton.setVisibility(View.GONE);
					CallOwnerPhoneTextView.setEnabled(false);
					CallContactPhoneTextView.setEnabled(false);
					IsExchangeRadioGroup.setEnabled(false);
					WorkCtgRadioGroup.setEnabled(false);
					RadionButtonY.setEnabled(false);
					RadionButtonN.setEnabled(false);
					WorkCtgRadionButton01.setEnabled(false);
					WorkCtgRadionButton02.setEnabled(false);
				}
				// A Y or N in column 5 and an 01 or 02 in column 6 preselect the radios; any other
				// value leaves the group unchecked.
				if (DATA[i][5].trim().equals("Y"))
					RadionButtonY.setChecked(true);
				else if (DATA[i][5].trim().equals("N"))
					RadionButtonN.setChecked(true);
				if (DATA[i][6].trim().equals("01"))
					WorkCtgRadionButton01.setChecked(true);
				else if (DATA[i][6].trim().equals("02"))
					WorkCtgRadionButton02.setChecked(true);

				CallOwnerPhoneTextView.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// The label prefix is stripped from the owner phone before dialing, while
		            	// the contact phone is dialed as shown.
		            	Call(CallOwnerPhoneTextView.getText().toString().replaceAll("撥打：", ""));
		        	}});
				
				CallContactPhoneTextView.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	Call(CallContactPhoneTextView.getText().toString());
		        	}});
				
				// This listener is attached after the preselection above, so a preselected Y or N
				// does not change the work-category group's visibility; only later user taps show
				// or hide it.
				IsExchangeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		    	{
		    		public void onCheckedChanged(RadioGroup group, int checkedId)
		    		{
		    			int rIndex = group.indexOfChild((RadioButton)findViewById(checkedId));
		    			switch(checkedId)
		    			{
		    				case R.id.RadionButtonY:{
		    					WorkCtgRadioGroup.setVisibility(View.VISIBLE);
		    					}
		    					break;
		    				case R.id.RadionButtonN:{
		    					WorkCtgRadioGroup.setVisibility(View.GONE);
		    					}
		    					break;
		    			}
		    		}
		    	});

		    	ContentLinearLayout.addView(PortalItemView);
		    	AddButton.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		    			// The user must choose Y or N, and when Y is chosen must also pick 01 or
		    			// 02, before anything is sent.
		    			if (!(RadionButtonY.isChecked()||RadionButtonN.isChecked()))
		            		openOptionsDialog("請選擇是否更換!!");
		    			else if ((RadionButtonY.isChecked())&&(!(WorkCtgRadionButton01.isChecked()||WorkCtgRadionButton02.isChecked())))
		        			openOptionsDialog("請選擇處理方式!!");
		    			else
		    			{
		    				String cEngNo = EngTextView.getText().toString().trim();
		    				String dContactDate = dContactEditText.getText().toString().trim();
		    				String cIsChangeFlag="Y";
		    				String cWorkCtg="";
		    				if (RadionButtonY.isChecked())
		    					cIsChangeFlag="Y";
		    				else
		    					cIsChangeFlag="N";
		    				if (WorkCtgRadionButton01.isChecked())
		    					cWorkCtg="01";
		    				else
		    					cWorkCtg="02";
		    				// For N the work category is always sent empty, even if a work button
		    				// is checked. For example, Y with 02 sends ("UPDATE", job, date, "Y",
		    				// "02"), while N sends ("UPDATE", job, date, "N", "").
		    				if (cIsChangeFlag.equals("N"))
		    					cWorkCtg="";
		    				// The argument order must match the indexes that doTLProjectInforTask
		    				// reads in doInBackground.
		    				new doTLProjectInforTask().execute("UPDATE", cEngNo,dContactDate,cIsChangeFlag,cWorkCtg);
		    			}
		            	}});
	    	}
	    	// The list scrolls back to the top after each rebuild.
	    	myScrollView.fullScroll(View.FOCUS_UP);
	    }
	}
}
