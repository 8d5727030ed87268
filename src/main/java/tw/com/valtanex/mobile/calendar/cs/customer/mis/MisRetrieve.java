/*
 * Fetches a list of records from a web service and shows each row as a card, with dial and map
 * shortcuts, an expandable history row and a three-button pop-out menu. onCreate loads the user's
 * identity from the "RESTORE" preferences and the font size from the default preferences, then
 * starts getMISData with the "MIS_MisRetrieve_Query" category. When the task ends, onPostExecute
 * clears the scroll container and calls getCardView once for each returned row. The same task
 * sends "MIS_MisRetrieve_Giveup" for one serial number, but only the query category rebuilds the
 * list. All card controls share doAnimateOpen and doAnimateClose, and the first menu button's
 * visibility stands for the state of all three buttons.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.map.ShowMapOnMIS;
import tw.com.valtanex.mobile.webservice.WSConnect;
import tw.com.valtanex.mobile.widget.MyDragShadowBuilder;

public class MisRetrieve extends Activity implements OnDragListener {
	/**
	 * Tag for the button-click logs and for the animation debug lines.
	 */
	private static String 			TAG = "MisRetrieve";
	/**
	 * Id of the refresh menu item; onOptionsItemSelected matches on it.
	 */
	private static final int 		MENU_ReflashScreen = Menu.FIRST;
	private ActionBar 				actionBar;
	/**
	 * Built in a field initializer, so it receives the activity before onCreate runs; it is used
	 * for the slide-out animation when a card is given up.
	 */
	private ApplicationTools 	 	myApplicationTools = new ApplicationTools(MisRetrieve.this);
	private SharedPreferences		SharedPreferencesSettings;
	private LayoutInflater	 		inflater;
	/**
	 * onPostExecute empties this container and refills it with one card per row.
	 */
	private LinearLayout 			myScrollViewContentLinearLayout;				
	/**
	 * Each task creates a new dialog here in onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog 			myProgressDialog;	
	private Handler 				mHandler;
	/**
	 * Base text size in sp. Serial numbers are shown at FontSize + 2 and contact names at FontSize
	 * + 4.
	 */
	private int						FontSize = 12;
	/**
	 * Name of the preferences file that onCreate reads the login identity from.
	 */
	private String					PREF = "RESTORE";
	private String					cWorkCtg = "";
	private String					cEmpIdn = "";
	private String					cEmpName = "";
	private String					cCorpIdn = "";
	private String					cCorpName = "";
	private String					cDeptIdn = "";
	private String					cDeptName = "";
	private String					cJobIdn = "";
	private String					cEmpCellPhone = "";
	/**
	 * Sent to WSConnect together with cEmpIdn on every call.
	 */
	private String					cPassword = "";
	private String					cMisSNo = "";
	private String					cContactName = "";
	
	/**
	 * Any identity key missing from RESTORE comes back as an empty string. When there is no
	 * connection, only the dialog is shown and no query is started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_retrieve);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myScrollViewContentLinearLayout = (LinearLayout) findViewById(R.id.myScrollViewContentLinearLayout);
		
        actionBar = getActionBar();
		actionBar.setTitle("消Ａ客 轉回");
		// The up button comes back as android.R.id.home, and onOptionsItemSelected finishes the
		// activity on it.
		if (Build.VERSION.SDK_INT >= 14) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true); // Create a button
        }
                
        SharedPreferences	settings = getSharedPreferences(PREF, 0);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cCorpName = settings.getString("cCorpName", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cDeptName = settings.getString("cDeptName", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		cPassword = settings.getString("cPassword", "");
		
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// The font size is stored as a string, so "12" becomes 12. A value that is not a number
		// throws NumberFormatException here.
		FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "12"));
		
        // The query sends an empty serial number as its second parameter, and doInBackground
        // passes it on as cSNo.
        if (!hasInternet()) 
			openOptionsDialog(getString(R.string.InternetError));
        else
			new getMISData().execute("MIS_MisRetrieve_Query", "");
	}

	/**
	 * Re-reading FontSize only affects cards built later, for example after a refresh. Cards
	 * already on screen keep the size they were built with.
	 */
	@Override
	protected void onResume() {		
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
		FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "12"));
	    super.onResume();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ReflashScreen, 0, R.string.ReflashScreen);		
		return true;
	}
    
	/**
	 * Refresh re-runs the query and rebuilds the whole list. This returns false only when refresh
	 * is chosen with no connection; every other item, unknown ids included, returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = false;

		super.onOptionsItemSelected(item);
	    switch(item.getItemId()){
	        case MENU_ReflashScreen:
				if (!hasInternet()) {
					openOptionsDialog(getString(R.string.InternetError));
					return result;
				}
			    else
					new getMISData().execute("MIS_MisRetrieve_Query", "");
	            break;	            
			case android.R.id.home:
				finish();
				break;
	    }
	    
	    return true;
	}
	
	/**
	 * The row must have at least 11 entries (indexes 0 to 10), and each one is trimmed, so none
	 * may be null. data[0] is the serial shown in cSNoTextView, which is also used as the drag
	 * text and as the key sent on give-up. data[10] is HTML for the history row.
	 */
	private View getCardView(String[] data) {
		View mis_retrieve_cell_item = inflater.inflate(R.layout.mis_retrieve_cell_item, null );
		final LinearLayout 		myRootLineLinearLayout = (LinearLayout) mis_retrieve_cell_item.findViewById(R.id.myRootLineLinearLayout);
	    final LinearLayout 		my00LineLinearLayout = (LinearLayout) mis_retrieve_cell_item.findViewById(R.id.my00LineLinearLayout);
	    LinearLayout 			my01LineLinearLayout = (LinearLayout) mis_retrieve_cell_item.findViewById(R.id.my01LineLinearLayout);
	    LinearLayout 			my02LineLinearLayout = (LinearLayout) mis_retrieve_cell_item.findViewById(R.id.my02LineLinearLayout);
	    LinearLayout 			my03LineLinearLayout = (LinearLayout) mis_retrieve_cell_item.findViewById(R.id.my03LineLinearLayout);
	    final LinearLayout 		my061LineLinearLayout = (LinearLayout) mis_retrieve_cell_item.findViewById(R.id.my061LineLinearLayout);
	    
	    my00LineLinearLayout.setVisibility(View.VISIBLE);
	    
	    final TextView 			cSNoTextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cSNoTextView);
	    TextView 				dDefineDateTextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.dDefineDateTextView);
	    TextView 				cSaleEmpIdnTextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cSaleEmpIdnTextView);
	    TextView 				cPotentialSrcIdnTextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cPotentialSrcIdnTextView);
	    TextView 				cModelSaleMgtIdnTextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cModelSaleMgtIdnTextView);
	    ImageView 				MenuItemImageView = (ImageView) mis_retrieve_cell_item.findViewById(R.id.MenuItemImageView);
	    final Button 			mItemButton1 = (Button) mis_retrieve_cell_item.findViewById(R.id.mItemButton1);
	    final Button 			mItemButton2 = (Button) mis_retrieve_cell_item.findViewById(R.id.mItemButton2);
	    final Button 			mItemButton3 = (Button) mis_retrieve_cell_item.findViewById(R.id.mItemButton3);
	    final TextView 			cContactNameTextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cContactNameTextView);
	    final TextView 			cContactTelNO1TextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cContactTelNO1TextView);
	    final TextView 			cContactTelNO2TextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cContactTelNO2TextView);
	    final TextView 			cContactAddrTextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cContactAddrTextView);
	    TextView 				cMemoTextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cMemoTextView);
	    final ImageView 		ApproachHistoryExpanderImageView = (ImageView) mis_retrieve_cell_item.findViewById(R.id.ApproachHistoryExpanderImageView);
	    TextView 				cApproachHistoryTextView = (TextView) mis_retrieve_cell_item.findViewById(R.id.cApproachHistoryTextView);
		
	    // An UNSPECIFIED spec lets the button report its natural size before the card has been
	    // laid out.
	    final int vWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    final int vHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    mItemButton1.measure(vWidth, vHeight);
	    // nItemButtonSize is 60% of the button height. Button k (k = 1 to 3) slides down k*size+5
	    // px. For example, a height of 80 gives 48, so the offsets are 53, 101 and 149.
	    final int nItemButtonSize = (int)( mItemButton1.getMeasuredHeight() * 0.60);
	    int nItemButtonWidth = mItemButton1.getMeasuredWidth();
	    
	    
	    cSNoTextView.setText(data[0].trim());
		cSNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize + 2);
	    dDefineDateTextView.setText(data[1].trim());	    	
	    dDefineDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
	    cSaleEmpIdnTextView.setText(data[2].trim());
	    cSaleEmpIdnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
	    cPotentialSrcIdnTextView.setText(data[3].trim());
	    cPotentialSrcIdnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
	    cModelSaleMgtIdnTextView.setText(data[4].trim());
	    cModelSaleMgtIdnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);	    

	    cContactNameTextView.setText(data[5].trim());
	    cContactNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize + 4);
	    // An empty phone number hides its view. The text and click listener are still set, but a
	    // GONE view receives no taps.
	    if (data[6].trim().length() == 0)
	    	cContactTelNO1TextView.setVisibility(View.GONE);
	    cContactTelNO1TextView.setText(data[6].trim());
	    cContactTelNO1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
	    // Every tap target on the card first closes the pop-out menu if it is open, so the menu
	    // never stays over a new screen or dialog.
	    cContactTelNO1TextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if (mItemButton1.getVisibility() == View.VISIBLE){
					doAnimateClose(mItemButton1, 0, 5, nItemButtonSize * 1 + 5);
					doAnimateClose(mItemButton2, 1, 5, nItemButtonSize * 2 + 5);
					doAnimateClose(mItemButton3, 2, 5, nItemButtonSize * 3 + 5);
				}

				Call(cContactTelNO1TextView.getText().toString());
			}
		});
	    if (data[7].trim().length() == 0)
	    	cContactTelNO2TextView.setVisibility(View.GONE);
	    cContactTelNO2TextView.setText(data[7].trim());
	    cContactTelNO2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
	    cContactTelNO2TextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if (mItemButton1.getVisibility() == View.VISIBLE){
					doAnimateClose(mItemButton1, 0, 5, nItemButtonSize * 1 + 5);
					doAnimateClose(mItemButton2, 1, 5, nItemButtonSize * 2 + 5);
					doAnimateClose(mItemButton3, 2, 5, nItemButtonSize * 3 + 5);
				}			
				Call(cContactTelNO2TextView.getText().toString());
			}
		});
	    if (data[8].trim().length() == 0)
	    	cContactAddrTextView.setVisibility(View.GONE);
	    cContactAddrTextView.setText(data[8].trim());
	    // Opens the map screen, passing the trimmed address and contact name as extras.
	    cContactAddrTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if (mItemButton1.getVisibility() == View.VISIBLE){
					doAnimateClose(mItemButton1, 0, 5, nItemButtonSize * 1 + 5);
					doAnimateClose(mItemButton2, 1, 5, nItemButtonSize * 2 + 5);
					doAnimateClose(mItemButton3, 2, 5, nItemButtonSize * 3 + 5);
				}
				
				// 將資料傳送至 ShowMapOnMIS.java
				Intent inten = new Intent();
				inten.setClass(MisRetrieve.this, ShowMapOnMIS.class);
				inten.putExtra("cAddress", cContactAddrTextView.getText().toString().trim());
				inten.putExtra("cContactName", cContactNameTextView.getText().toString().trim());
				startActivity(inten);
			}
		});
	    cMemoTextView.setText(data[9].trim());
	    cMemoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
	    cMemoTextView.setTextColor(getResources().getColor(R.color.green_dark));
	    // The flag lives in this listener, so each card tracks its own expanded state, starting
	    // collapsed.
	    ApproachHistoryExpanderImageView.setOnClickListener(new OnClickListener(){
	    	boolean showApproachHistory = false;
			public void onClick(View v){
				if (showApproachHistory == false){
					ApproachHistoryExpanderImageView.setImageResource(R.drawable.expander_ic_minimized);
					my061LineLinearLayout.setVisibility(View.VISIBLE);
					showApproachHistory = true;
				}
				else{
					ApproachHistoryExpanderImageView.setImageResource(R.drawable.expander_ic_maximized);
					my061LineLinearLayout.setVisibility(View.GONE);
					showApproachHistory = false;
				}
				
				if (mItemButton1.getVisibility() == View.VISIBLE){
					doAnimateClose(mItemButton1, 0, 5, nItemButtonSize * 1 + 5);
					doAnimateClose(mItemButton2, 1, 5, nItemButtonSize * 2 + 5);
					doAnimateClose(mItemButton3, 2, 5, nItemButtonSize * 3 + 5);
				}
		    	
		    }
		});
	    cApproachHistoryTextView.setText(Html.fromHtml(data[10].trim()));
	    cApproachHistoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
	    // An empty history hides the expander, so that card's history row can never be opened.
	    if (data[10].trim().length() == 0) 
	    	ApproachHistoryExpanderImageView.setVisibility(View.GONE);
	    
		// Toggles the menu. doAnimateOpen makes the buttons VISIBLE right away, so a second tap
		// during the 500 ms open animation already takes the close branch.
		MenuItemImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if (mItemButton1.getVisibility() == View.VISIBLE){
					doAnimateClose(mItemButton1, 0, 5, nItemButtonSize * 1 + 5);
					doAnimateClose(mItemButton2, 1, 5, nItemButtonSize * 2 + 5);
					doAnimateClose(mItemButton3, 2, 5, nItemButtonSize * 3 + 5);				
				}
				else {
					doAnimateOpen(mItemButton1, 0, 5, nItemButtonSize * 1 + 5);
					doAnimateOpen(mItemButton2, 1, 5, nItemButtonSize * 2 + 5);
					doAnimateOpen(mItemButton3, 2, 5, nItemButtonSize * 3 + 5);
				}
		    }
	    });
	    
		// A tap starts a drag whose plain-text clip holds the serial number, with no local state
		// and flags set to 0.
		myRootLineLinearLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
		    	ClipData drapData = ClipData.newPlainText("XXXXXXXXXX", cSNoTextView.getText().toString());//保存要拖动的数据  

		    	MyDragShadowBuilder myDragShadowBuilder = new MyDragShadowBuilder(v);
		        v.startDrag(drapData, //the data to be dragged  
		        		myDragShadowBuilder, //the drag shadow builder  
		                    null, //no need to use local data  
		                    0 //flags (not currently used, set to 0)  
		        );
			    
				if (mItemButton1.getVisibility() == View.VISIBLE){
					doAnimateClose(mItemButton1, 0, 5, nItemButtonSize * 1 + 5);
					doAnimateClose(mItemButton2, 1, 5, nItemButtonSize * 2 + 5);
					doAnimateClose(mItemButton3, 2, 5, nItemButtonSize * 3 + 5);
				}
			}
		});
	    
	    // Handles the three menu buttons of a card, then closes them
	    OnClickListener BtnClickListener = new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent inten;

				switch(v.getId()){
					// Opens MisAdd in ADD mode. The serial is passed as both cSNo and cOldSNo, and
					// cFlag names this screen as the caller.
					case R.id.mItemButton1:	
						inten = new Intent();
						inten.setClass(MisRetrieve.this, MisAdd.class);
						inten.putExtra("cFlag", "MisRetrieve");
						inten.putExtra("WorkCtg", "ADD");
						inten.putExtra("cSNo", cSNoTextView.getText().toString().trim());
						inten.putExtra("cOldSNo", cSNoTextView.getText().toString().trim());
						startActivity(inten);
						Log.w(TAG, "mItemButton1 on Click()..........");
						break;
					case R.id.mItemButton2:
						// With no connection, the return skips the close animation below, so the
						// menu stays open. Otherwise the give-up request is sent and the card is
						// removed without waiting for the server result; a failure shows up only
						// in the toast.
						if (!hasInternet()){
							openOptionsDialog(getString(R.string.InternetError));
							return;
						}
						else
							new getMISData().execute("MIS_MisRetrieve_Giveup", cSNoTextView.getText().toString());
						
						// The slide-out takes 1500 ms and the card is disabled at once. The 2000
						// ms delay sets GONE only after the slide has finished.
						myApplicationTools.doAnimateDisappearRtoL(myRootLineLinearLayout, 1500);
						myRootLineLinearLayout.setEnabled(false);
						
						new Handler().postDelayed(new Runnable() {
								public void run() {
									myRootLineLinearLayout.setVisibility(View.GONE);							
								}
						}, 2000);
						
						Log.w(TAG, "mItemButton2 on Click()..........");
						break;
					// Button 3 only logs, but the menu still closes afterwards.
					case R.id.mItemButton3:
						Log.w(TAG, "mItemButton3 on Click()..........");
						break;
				}

				// Runs after every handled case, including ids not matched by the switch.
				doAnimateClose(mItemButton1, 0, 5, nItemButtonSize * 1 + 5);
				doAnimateClose(mItemButton2, 1, 5, nItemButtonSize * 2 + 5);
				doAnimateClose(mItemButton3, 2, 5, nItemButtonSize * 3 + 5);
		    }
	    };	    
	    mItemButton1.setOnClickListener(BtnClickListener);
	    mItemButton2.setOnClickListener(BtnClickListener);
	    mItemButton3.setOnClickListener(BtnClickListener);	    
	    
		return mis_retrieve_cell_item;
	}
	
	/**
	 * Returns false when there is no active network or when it is not connected or not available.
	 */
	private boolean hasInternet() {
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
	    if (info == null || !info.isConnected())
	    	return false;
	    if (!info.isAvailable()) 
	    	return false;
	    return true;
	}
	
 	/**
 	 * The single OK button only dismisses the dialog.
 	 */
 	public void openOptionsDialog(String message){
		new AlertDialog.Builder(this)
		.setTitle(R.string.Slogan)
		.setIcon(R.drawable.icon)
		.setMessage(message)
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		}).show();
	}
 	
 	/**
 	 * Removes dashes and parentheses, so "(02)1234-5678" becomes "0212345678"; spaces are kept.
 	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
 	 */
 	public void Call(String phoneNo){
		// 清除電話號碼沒用的符號
		phoneNo = phoneNo.replaceAll("-", "");
		phoneNo = phoneNo.replaceAll("\\(", "");
		phoneNo = phoneNo.replaceAll("\\)", "");
		
		Intent dial = new Intent();
		dial.setAction(Intent.ACTION_DIAL);
		dial.setData(Uri.parse("tel:" + phoneNo));
		startActivity(dial);		
	}
 	
	/**
	 * params[0] is the work category, which is also the action name given to WSConnect.action.
	 * params[1] is the serial number. The result is null whenever the call or parsing fails.
	 */
	private class getMISData extends AsyncTask<String, Void, String[][]> {
		boolean 	isOK = true;
		String 		cStatusDesc = "";
		String 		cWorkCtg = "";
		String[][] 	Data = null;
		
		@Override
		protected String[][] doInBackground(final String... params) {
			// Stored so that onPostExecute can tell a query from a give-up.
			cWorkCtg = params[0];
			try{
				WSConnect myWSConnect = new WSConnect("ws.service.example" ,ConfigManager.WebServicePort, cEmpIdn, cPassword);
				myWSConnect.setFunction("IT.dat" + ":" + "WSMISJob" + ":" + "Query");
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				myWSConnect.setValue("cSNo", params[1]);
				String ResultString = myWSConnect.action(params[0]);
				
				// A response with an "OK" key counts as success, and that key's value becomes the
				// toast text. Otherwise the "ERROR" value is used. If neither key is present,
				// getString throws and the SystemError message is shown.
				JSONObject jSONObject = new JSONObject(ResultString);
				isOK = jSONObject.has("OK");
				if (isOK){
					cStatusDesc = jSONObject.getString("OK");
					// Rows are taken from the same response string by WSConnect.
					Data = myWSConnect.getResultSet(ResultString); 
				}
				else 
					cStatusDesc = jSONObject.getString("ERROR");
			}
			catch (JSONException e) {  
				cStatusDesc = getString(R.string.SystemError);
			}  
			catch (Exception e) {
				e.printStackTrace();
				cStatusDesc = e.toString();
			}

			return Data;
		}

		/**
		 * A spinner that cannot be cancelled blocks the screen until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute(){
			myProgressDialog = new ProgressDialog(MisRetrieve.this);
		    myProgressDialog.setTitle(R.string.Slogan);
		    myProgressDialog.setIcon(R.drawable.icon);
		    myProgressDialog.setMessage(getResources().getString(R.string.Loading));
		    myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    myProgressDialog.setCancelable(false);
		    myProgressDialog.show(); 
		}

		@Override
		protected void onPostExecute(String[][] result){
			// Only a successful query replaces the cards. Failures and give-up responses leave the
			// list as it is, and an empty result array clears it.
			if (cWorkCtg.trim().equals("MIS_MisRetrieve_Query") && result != null){
				myScrollViewContentLinearLayout.removeAllViews();
				for(int i=0; i< result.length; i++) {
					View view = getCardView(result[i]);
					myScrollViewContentLinearLayout.addView(view);
				}
			}
			
			// The status text is toasted on success as well as on failure.
			new ApplicationTools(MisRetrieve.this).showToast(cStatusDesc);
			myProgressDialog.dismiss(); 
		}
	}
	
	/**
	 * Casts the target to Button, so a non-Button view would throw ClassCastException. Only drag
	 * locations are logged, and returning true for every event keeps delivering the drag events.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		int actionEvent = event.getAction();
				
        final Button btn = (Button)v; 

        switch(actionEvent) {
        case DragEvent.ACTION_DRAG_STARTED:
            break;
        case DragEvent.ACTION_DRAG_ENTERED:
            break;
        case DragEvent.ACTION_DRAG_EXITED:
            break;
        case DragEvent.ACTION_DRAG_LOCATION:
            Log.i("MainActivity", "X:" + event.getX() + "Y:" + event.getY());
            break;
        case DragEvent.ACTION_DROP:
            break;
        case DragEvent.ACTION_DRAG_ENDED:
            break;
        default:
            break;
        }
        return true;
	}
	
	/**
	 * Over 500 ms, the view moves down radius px from its resting spot while it scales and fades
	 * from 0 to 1. degree and translationX are only logged, because X animates from 0 to 0. For
	 * example, index 1 with total 5 gives degree = π/8 ≈ 0.39 and translationX ≈ 0.92·radius.
	 */
	private void doAnimateOpen(View view, int index, final int total, int radius) {
	    if (view.getVisibility() != View.VISIBLE)
	        view.setVisibility(View.VISIBLE);

	    double degree = Math.PI * index / ((total - 1) * 2);
	    int translationX = (int)(radius * Math.cos(degree));
	    int translationY = radius;
	    
        Log.d(TAG, String.format("degree=%f, translationX=%d, translationY=%d", degree, translationX, translationY));

        AnimatorSet set = new AnimatorSet();
	    ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "translationX", 0, 0);
	    ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "translationY", 0, translationY);
	    ObjectAnimator oa3 = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
	    ObjectAnimator oa4 = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
	    ObjectAnimator oa5 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

	    set.playTogether(oa1, oa2, oa3, oa4, oa5);
	    set.setDuration(500).start();
	}

	/**
	 * Reverses doAnimateOpen. The view becomes GONE only when the animation ends, so it still
	 * reads VISIBLE during the 500 ms close, and a tap in that time starts another close.
	 */
	private void doAnimateClose(final View view, int index, final int total, int radius) {
	    double degree = Math.PI * index / ((total - 1) * 2);
	    int translationX = (int)(radius * Math.cos(degree));
	    int translationY = radius;
	    
        Log.d(TAG, String.format("degree=%f, translationX=%d, translationY=%d", degree, translationX, translationY));

	    AnimatorSet set = new AnimatorSet();
	    ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "translationX", 0, 0);
	    ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "translationY", translationY, 0);
	    ObjectAnimator oa3 = ObjectAnimator.ofFloat(view, "scaleX", 1, 0);
	    ObjectAnimator oa4 = ObjectAnimator.ofFloat(view, "scaleY", 1, 0);
	    ObjectAnimator oa5 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
	    set.addListener(new AnimatorListener() {
	        @Override
	        public void onAnimationStart(Animator animation) {

	        }

	        @Override
	        public void onAnimationRepeat(Animator animation) {

	        }

	        @Override
	        public void onAnimationEnd(Animator animation) {
	            // GONE keeps the hidden buttons from taking taps, and it is what the callers'
	            // visibility checks read as "menu closed".
	            view.setVisibility(View.GONE);
	        }

	        @Override
	        public void onAnimationCancel(Animator animation) {

	        }
	    });
	    set.playTogether(oa1, oa2, oa3, oa4, oa5);
	    set.setDuration(500).start();
	}	
}
