/*
 * Shows offline search results for NCM follow-up records from the local database and lets the user
 * act on each one. A search intent runs loadValues, which reads the signed-in employee's details,
 * then initCards, which calls getNcmData and builds one card per row under date headers sorted by
 * planned date. Each card's menu spinner can open the follow-up form in doNCMJob, which writes
 * back through MyDB.updateNCMContactInfor. It can also start getPRInforTask to query a web service
 * by engine number, or open a map of the contact address. Cards can also dial the contact's phones
 * or compose a templated SMS, and the two network actions check hasInternet first.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.ncm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.map.ShowMapOnMIS;
import tw.com.valtanex.mobile.util.Check;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.webservice.WSConnect;
import tw.com.valtanex.mobile.widget.NcmSpinnerAdapter;

public class NcmSearchResult extends Activity {
	private static String TAG = NcmSearchResult.class.getSimpleName();
	private SharedPreferences SharedPreferencesSettings;
	/**
	 * Name of the private preferences file that loadValues reads the signed-in employee's details
	 * from.
	 */
	private String PREF = "RESTORE";
	/**
	 * Employee and company details copied from preferences by loadValues; they stay empty until it
	 * runs, and getNcmData, SendSMSMessage and getPRInforTask read them.
	 */
	private String cEmpIdn = "", cEmpName = "", cCorpIdn = "", cCorpName = "";
	private String cDeptIdn = "", cDeptName = "", cJobIdn = "", cEmpCellPhone = "";
	private String cPassword = "";
	/**
	 * Search text, upper-cased in onCreate; getNcmData matches it against several columns and also
	 * tries it as a date.
	 */
	private String QUERYString = "";
	/**
	 * Base text size in sp from the default preferences; views add offsets to it, such as +4 for
	 * date headers and contact names, +2 for the category and -4 for the last-contact line.
	 */
	private int FontSize = 12;
	private LinearLayout ContentLinearLayout, myCardsLinearLayout, myCardsTitleLinearLayout, myScrollViewContentLinearLayout;
	private ActionBar actionBar;
	private LayoutInflater inflater;

	/**
	 * Builds the screen, reads the font size and sets up the action bar; result cards are built
	 * only when the activity was started by a search intent.
	 */
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ncmsearchresult);
		ContentLinearLayout = (LinearLayout)findViewById(R.id.ContentLinearLayout);
		myCardsLinearLayout = (LinearLayout)findViewById(R.id.myCardsLinearLayout);
		myCardsTitleLinearLayout = (LinearLayout)findViewById(R.id.myCardsTitleLinearLayout);
		myScrollViewContentLinearLayout = (LinearLayout)findViewById(R.id.myScrollViewContentLinearLayout);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// Integer.parseInt throws NumberFormatException if the stored FontSize is not a whole
		// number; the fallback here is 12.
		FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize","12"));
		/*
		 * make ActionBar
		 */
		actionBar = getActionBar();
 		actionBar.setTitle("NCM 離線查詢");		
		// Home-as-up is only turned on from API 14; onOptionsItemSelected treats that home button
		// as a way to close the screen.
		if(Build.VERSION.SDK_INT >= 14) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true); //標題抬頭		    
			actionBar.setDisplayHomeAsUpEnabled(true);  //向左鍵功能
		} 		
		String queryAction = getIntent().getAction();
		// 如果是搜尋
		if (Intent.ACTION_SEARCH.equals(queryAction)) {
			// Upper-casing happens before the query is built, so every comparison in getNcmData,
			// including the exact category match and both date checks, sees the upper-cased text.
			QUERYString = getIntent().getStringExtra(SearchManager.QUERY).toUpperCase();
			// loadValues must run before initCards because getNcmData filters rows by cEmpIdn.
			loadValues();
			initCards();
		}
		super.onCreate(savedInstanceState);
	}


    @Override
    protected void onResume() {
    	SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
    	// Re-reads the font size on return, with 16 as the fallback here; cards already built keep
    	// their sizes, and only views made later, such as the getPRInforTask table, use the new
    	// value.
    	FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize","16"));
        super.onResume();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Always reports the item as handled; only the home button acts, by closing this screen.
    	super.onOptionsItemSelected(item);
	    switch (item.getItemId()) {        
	        case android.R.id.home: //向左鍵
	            finish();
	            break;
	        default:
	            break;
	    }	    
	    return true;
    }
    
    /**
     * Copies the employee's identity, contact and password values from the RESTORE preferences
     * into fields, with an empty string for any missing key.
     */
    public void loadValues() {
		SharedPreferences settings = getSharedPreferences(PREF, 0);
		cEmpIdn = settings.getString("cEmpIdn","");
		cEmpName = settings.getString("cEmpName","");
		cCorpIdn = settings.getString("cCorpIdn","");
		cCorpName = settings.getString("cCorpName","");
		cDeptIdn = settings.getString("cDeptIdn","");
		cDeptName = settings.getString("cDeptName","");
		cJobIdn = settings.getString("cJobIdn","");
		cEmpCellPhone = settings.getString("cEmpCellPhone","");
		cPassword = settings.getString("cPassword","");
    }
    private String[][] getNcmData() {
		// Returns thirteen columns in this order, and getCardView reads them by index: 0 category,
		// 1 planned date, 6 to 8 phones and address, 9 engine number, 10 last contact, 11 sync
		// time, 12 insurance follow-up date. The three ifnull columns give the original phone or
		// address and fall back to the modified value when the original is NULL.
		String Columns[] = {	 "cNcmItemCtg", "dNcmPlanDate","dPlateDate","cPlateNo","cModelSaleMgtIdn",
								 "cContactName", "ifnull(cContactTelNo1,cModifyContactTelNo1)", "ifnull(cContactTelNo2,cModifyContactTelNo2)", "ifnull(cContactAddr,cModifyContactAddr)",		
								 "cEngNo", "dContactDate","dSyncDate","dInsuFollowDate"
								 };			
		String Selection;
		//單引號需跳脫，避免破壞SQL語法
		String query = QUERYString.replace("'", "''");
		StringBuffer s = new StringBuffer(); //buffer to store the array converted into string 
		// Any one alternative is enough to match: substring LIKE on plate, name, model, engine
		// number, planned date and both phones, or an exact category match. Quotes in the text
		// were doubled above, so O'NEIL becomes O''NEIL inside the literal. Hyphens are removed
		// from stored phones before matching, so a search for 0953123 finds a stored 0953-123456.
		s.append("(cPlateNo LIKE '%"+query+"%' OR cContactName LIKE '%"+query+"%' OR cModelSaleMgtIdn LIKE '%"+query+"%' OR cNcmItemCtg = '"+query+"'"
				 + " OR cEngNo LIKE '%"+query+"%' OR replace(cContactTelNo1,'-','') LIKE '%"+query+"%' OR replace(cContactTelNo2,'-','') LIKE '%"+query+"%'"
				 + " OR dNcmPlanDate LIKE '%"+query+"%'");	
		//查詢日期
		if (Check.isACDay(QUERYString)) {
			// Text that parses as a Gregorian date adds an exact match on the planned date in
			// slash format; a ROC-calendar date is first converted with Convert.roc2ac. Both
			// checks run, so text accepted by both adds two alternatives.
			s.append(" OR dNcmPlanDate = '" + Convert.FormatedDate(QUERYString,"/") + "'");
		}
		if (Check.isRocDay(QUERYString)) {
			s.append(" OR dNcmPlanDate = '" + Convert.FormatedDate(Convert.roc2ac(QUERYString),"/") + "'");
		}
		// The closing parenthesis groups all the alternatives, so the following AND restricts
		// every one of them to the signed-in employee's rows instead of binding only to the last
		// OR term.
		s.append(")");	
		s.append(" AND cNcmEmpIdn = '"+cEmpIdn.replace("'", "''")+"'");
		Selection = s.toString();			
		Log.i(TAG, Selection);
		MyDB myDB = new MyDB(this);
		// Rows come back ordered by last contact, then planned date, then category; initCards
		// regroups them by planned date but keeps this order within each date.
		String result[][] =  myDB.getData("NCMCustomer", Columns, Selection, null, null, null, "dContactDate,dNcmPlanDate,cNcmItemCtg", null);
		
		// Only a real empty array gets the no-data toast; a null result is returned without one.
		if (result!=null && result.length==0) {
			ApplicationTools tools = new ApplicationTools(this);
			tools.showToast("「"+QUERYString+"」查無資料!!");
		}
		return result; 
    }
    
    /**
     * Rebuilds the result area. It clears both containers, adds the title and fetches rows with
     * getNcmData, then for each distinct planned date in ascending order adds a date header
     * followed by the cards of that date's rows.
     */
    private void initCards() {    	
    	String [][] result = null;
			// Clearing first means that calling this again replaces the cards instead of appending
			// to them.
			myCardsTitleLinearLayout.removeAllViews();
			myScrollViewContentLinearLayout.removeAllViews();
			//
			TextView mTitle = new TextView(this);			
			mTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.portal_item_bg_shadow));
			mTitle.setTypeface(Typeface.DEFAULT_BOLD);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);		
			mTitle.setTextColor(getResources().getColor(R.color.holo_orange_dark));
			mTitle.setText("查詢結果");				
			//取得資料
			result = getNcmData();
			//
			myCardsTitleLinearLayout.addView(mTitle);			
			//------------------------------------------------------------
			//封裝查詢日期的資料結構
			final Hashtable<String, Integer> mHashtable = new Hashtable<String, Integer>();
			// Maps each planned date with slashes removed to its integer value. The date as key
			// collapses duplicates, so two rows dated 2013/05/01 share key 20130501 and get one
			// header. parseInt throws NumberFormatException when the stripped date is empty or not
			// all digits.
			for (int i=0;i<result.length;i++) {
				mHashtable.put(result[i][1].trim().replace("/",""), Integer.parseInt(result[i][1].trim().replace("/","")));
			}
			List<String> mList = new ArrayList<String>(mHashtable.keySet());
			// Sorts keys by their integer value, which for yyyyMMdd dates is calendar order, e.g.
			// 20130430 before 20130501; eight-digit values are far too small for the subtraction
			// to overflow.
			Collections.sort(mList, new Comparator<Object>() {
				public int compare(Object arg0, Object arg1) {
					return mHashtable.get(arg0) - mHashtable.get(arg1);
				}
			});
			for (int j=0;j<mList.size();j++) {
				// dWorkDate is rebuilt from the integer, so it equals a row's stripped date only
				// when that text has no leading zeros; the row match below depends on this.
				String dWorkDate = String.valueOf(mHashtable.get(mList.get(j)));
				Log.w(TAG, "dWorkDate:"+dWorkDate);	
				//加入日期的header
				LinearLayout mListTitleLayout = new LinearLayout(this);
				LinearLayout.LayoutParams mListTitleLayoutParms = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				mListTitleLayoutParms.gravity = Gravity.CENTER;
				mListTitleLayout.setLayoutParams(mListTitleLayoutParms);
				TextView mListTitle = new TextView(this);
				mListTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.portal_item_bg_shadow));
				mListTitle.setTypeface(Typeface.DEFAULT_BOLD);
				mListTitle.setGravity(Gravity.CENTER);
				mListTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize+4);
				// The header text is the date passed back through Convert.FormatedDate with a
				// slash separator.
				mListTitle.setText(Convert.FormatedDate(dWorkDate, "/"));
				mListTitle.setTextColor(getResources().getColor(R.color.holo_orange_dark));
				mListTitleLayout.addView(mListTitle);
				//
				myScrollViewContentLinearLayout.addView(mListTitleLayout);
				//
				for (int i=0;i<result.length;i++) {
					// Every row is scanned for each date, which keeps the query's order within a
					// date; the work grows with dates times rows.
					if (result[i][1].trim().replace("/", "").equals(dWorkDate)) {
						View view = getCardView(result[i]);
						myScrollViewContentLinearLayout.addView(view);
					}
				}
			}
    }
    
    /**
     * Inflates one result card for a getNcmData row and fills it field by field. The row array is
     * captured by the card's listeners, which use it later for follow-up, web lookup, map, dialing
     * and SMS. The card is inflated without a parent, so initCards attaches it.
     */
    private View getCardView(final String[] data) {

		//--------------------------------------------------
		//set view as cell
		//--------------------------------------------------
		View ncm_cell_item = inflater.inflate(R.layout.ncm_cell_item, null);
		LinearLayout myRootLineLinearLayout = (LinearLayout)ncm_cell_item.findViewById(R.id.myRootLineLinearLayout);
		LinearLayout my00LineLinearLayout = (LinearLayout)ncm_cell_item.findViewById(R.id.my00LineLinearLayout);
		LinearLayout my01LineLinearLayout = (LinearLayout)ncm_cell_item.findViewById(R.id.my01LineLinearLayout);
		LinearLayout my02LineLinearLayout = (LinearLayout)ncm_cell_item.findViewById(R.id.my02LineLinearLayout);
		LinearLayout my03LineLinearLayout = (LinearLayout)ncm_cell_item.findViewById(R.id.my03LineLinearLayout);
		my00LineLinearLayout.setVisibility(View.VISIBLE);
		//image
		ImageView StatusImage = (ImageView)ncm_cell_item.findViewById(R.id.StatusImage);		
		//Line01
		TextView cNcmItemCtgTextView = (TextView)ncm_cell_item.findViewById(R.id.cNcmItemCtgTextView);
		TextView dInsuFollowDateTextView = (TextView)ncm_cell_item.findViewById(R.id.dInsuFollowDateTextView);
		TextView dNcmPlanDateTextView = (TextView)ncm_cell_item.findViewById(R.id.dNcmPlanDateTextView);
		TextView dPlateDateTextView = (TextView)ncm_cell_item.findViewById(R.id.dPlateDateTextView);
		//Line02
		TextView cPlateNoTextView = (TextView)ncm_cell_item.findViewById(R.id.cPlateNoTextView);
		TextView cModelSaleMgtIdnTextView = (TextView)ncm_cell_item.findViewById(R.id.cModelSaleMgtIdnTextView);
		ImageView CarModelImage = (ImageView)ncm_cell_item.findViewById(R.id.CarModelImage);
		//Line03
		Spinner MenuItemSpinner = (Spinner)ncm_cell_item.findViewById(R.id.MenuItemTextView);
		final TextView cContactNameTextView = (TextView)ncm_cell_item.findViewById(R.id.cContactNameTextView);
		final TextView cContactTelNO1TextView = (TextView)ncm_cell_item.findViewById(R.id.cContactTelNO1TextView);
		ImageView SMSImage01 = (ImageView)ncm_cell_item.findViewById(R.id.SMSImage01);
		final TextView cContactTelNO2TextView = (TextView)ncm_cell_item.findViewById(R.id.cContactTelNO2TextView);
		ImageView SMSImage02 = (ImageView)ncm_cell_item.findViewById(R.id.SMSImage02);
		//Line04
		final TextView cContactAddrTextView = (TextView)ncm_cell_item.findViewById(R.id.cContactAddrTextView);
		//Line05
		TextView cEngNoTextView = (TextView)ncm_cell_item.findViewById(R.id.cEngNoTextView);
		TextView dContactDateTextView = (TextView)ncm_cell_item.findViewById(R.id.dContactDateTextView);
		TextView dSyncDateTextView = (TextView)ncm_cell_item.findViewById(R.id.dSyncDateTextView);
		//
		
		//---Line 01
		//-->>ItemCtg
		cNcmItemCtgTextView.setText(data[0].trim());
		cNcmItemCtgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize+2);
		//-->>NcmPlanDate		
		dNcmPlanDateTextView.setText(data[1].trim());
		dNcmPlanDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);	
		//-->>PlateDate
		dPlateDateTextView.setText(data[2].trim());
		dPlateDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
		//-->>PlateNo
		cPlateNoTextView.setText(data[3].trim());
		cPlateNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
		//-->>ModelSaleMgtldn
		cModelSaleMgtIdnTextView.setText(data[4].trim());
		cModelSaleMgtIdnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);	
		//
		CarModelImage.setVisibility(View.GONE);
		if (data[4].trim().equals("I10")) {
			CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.i10));
		} else {
			if (data[4].trim().equals("I30") || data[4].trim().equals("I30-5D") || data[4].trim().equals("I30-DSL")) {
				CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.i30));
			} else {
				if (data[4].trim().equals("LM2.0") || data[4].trim().equals("LM2.4") || data[4].trim().equals("LM2.0 DSL") ) {
					CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.ix35));
				} else {
					if (data[4].trim().equals("MD1.6") || data[4].trim().equals("MD1.8")) {
						CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.elantra));
					} else {
						if (data[4].trim().equals("DM2.2")) {
							CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.santafe));
						} else {
							if (data[4].trim().equals("POTR")) {
								CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.porter));
							} else {
								if(data[4].trim().equals("STX")) {
									CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.starex));
								} else {
									if (data[4].trim().equals("FS1.6")) {
										CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.veloster));
									} else {
										if (data[4].trim().equals("YF2.0") || data[4].trim().equals("YF2.4")) {
											CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.sonata));
										} else {
											CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_clear_search_api_disabled_holo_light));
										}
									}
								}
							}
						}
					}						
				}
			}
		}
		// The shake animation is loaded for each card and started at once on the model image.
		final Animation shake = AnimationUtils.loadAnimation(NcmSearchResult.this, R.anim.shake);
		CarModelImage.startAnimation(shake);
		//--- Line 03
		final NcmSpinnerAdapter mNcmSpinnerAdapter = new NcmSpinnerAdapter(this,android.R.layout.simple_spinner_item,new String[]{"","","",""},data[9].trim(),data[8].trim());
        MenuItemSpinner.setAdapter(mNcmSpinnerAdapter);
        // onItemSelected also fires when the spinner first reports its initial entry, which is why
        // position 0 must do nothing.
        MenuItemSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
    		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
    			// Position 1 opens the follow-up form, but only with a network connection;
    			// otherwise a dialog explains that the network is unavailable.
    			if (arg2==1) {
    				if (!hasInternet()) {
    					openOptionsDialog("目前網路尚未啟用或是無法連線!!");
    				} else {	        				
    					doNCMJob(data,StatusImage);
    					// Setting the adapter again puts the spinner back on its first entry, so
    					// the same action can be picked later and fire a new selection.
    					MenuItemSpinner.setAdapter(mNcmSpinnerAdapter);
    				}				        				
    			} else {
    				if (arg2==2) {
    	   				if (!hasInternet()) {
    	   					openOptionsDialog("目前網路尚未啟用或是無法連線!!");
    	   				} else {
    	   					// Position 2 queries the web service by engine number on a background
    	   					// thread; results appear in a dialog from onPostExecute.
    	   					new getPRInforTask().execute(data[9].trim()); //引擎號碼(cEngNo)
    	   					MenuItemSpinner.setAdapter(mNcmSpinnerAdapter);
    	   				}				   				
    				}else {
	    				// Position 3 does no network check and passes the shown address and
	    				// contact name to ShowMapOnMIS. It does not reset the adapter, so picking
	    				// it again straight away fires no new selection.
	    				if (arg2==3) { //顯示客戶地址座標
	    					Intent i = new Intent(NcmSearchResult.this, ShowMapOnMIS.class);
	    					i.putExtra("cAddress", cContactAddrTextView.getText().toString().trim());
	    					i.putExtra("cContactName", cContactNameTextView.getText().toString().trim());
	    					startActivity(i);
	    				}
    				}
    			}	        			
    		}
    			
    		public void onNothingSelected(AdapterView<?> arg0) {
    				
    		}
    	}); 
		//---Line 05
		cContactNameTextView.setText(data[5].trim());
		cContactNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize+4);
		
		
		//------------------------------------------------------------------------
		//
		if (data[6].trim().length()==0) {
			// An empty first phone hides both the number and its SMS icon.
			cContactTelNO1TextView.setVisibility(View.GONE);
			SMSImage01.setVisibility(View.GONE);
		} else {
			//電話聯繫
			cContactTelNO1TextView.setText(data[6].trim());
			cContactTelNO1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
			cContactTelNO1TextView.setOnClickListener(new android.view.View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Dials the shown text, which Call strips of hyphens and round brackets first.
					Call(cContactTelNO1TextView.getText().toString());
				}
			});
			// Only numbers starting with 09 get an SMS icon; SendSMSMessage checks the number
			// format again before composing.
			if (data[6].trim().startsWith("09")) {
				//簡訊發送
				SMSImage01.setVisibility(View.VISIBLE);			
				SMSImage01.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						SendSMSMessage(data[0].trim(), data[6].trim(), data[1].trim(),data[5].trim(),data[2].trim(),data[4].trim(),data[3].trim());
					}
				});
			}
		}		
		// The second phone is hidden when empty or when, after trimming, it equals the first
		// phone, so the same number is never listed twice on a card.
		if (data[7].trim().length()==0) {
			cContactTelNO2TextView.setVisibility(View.GONE);
		} else {
			if (!data[6].trim().equals(data[7].trim())) {
				cContactTelNO2TextView.setText(data[7].trim());
				cContactTelNO2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
				cContactTelNO2TextView.setOnClickListener(new android.view.View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Call(cContactTelNO2TextView.getText().toString());
					}
				});
				if (data[7].trim().startsWith("09")) {
					SMSImage02.setVisibility(View.VISIBLE);
					//
					SMSImage02.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SendSMSMessage(data[0].trim(), data[7].trim(), data[1].trim(),data[5].trim(),data[2].trim(),data[4].trim(),data[3].trim());
						}
					});
				}
			} else {
				cContactTelNO2TextView.setVisibility(View.GONE);
			}
		}
		//---Line 06
		//-->>客戶地址
		cContactAddrTextView.setText(data[8].trim());
		//--- Line 07
		//-->>引擎號碼
		cEngNoTextView.setText(data[9].trim());
		cEngNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
		cEngNoTextView.setTextColor(getResources().getColor(R.color.green_dark));
		//-->>聯絡時間
		if (data[10].trim().length()>=16) {
			// A last-contact value of at least 16 characters is cut to 16, e.g. 2013/05/01
			// 14:30:22 becomes 2013/05/01 14:30. The status image marks cards with such a value,
			// and doNCMJob turns it on after a save.
			dContactDateTextView.setText("上次聯絡："+data[10].trim().substring(0, 16));
			dContactDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize-4);
			dContactDateTextView.setVisibility(View.VISIBLE);
			StatusImage.setVisibility(View.VISIBLE);
		} else {
			StatusImage.setVisibility(View.GONE);
		}
		//同步時間
		dSyncDateTextView.setText(data[11].trim());
		dSyncDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
		//保險跟進
		if (data[12].trim().length()>=10) {
			// Characters 5 to 9 of the insurance follow-up date are shown, so 2013/06/15 gives
			// (06/15); a trimmed value under 10 characters hides the field.
			dInsuFollowDateTextView.setText("("+data[12].substring(5,10)+")");
			dInsuFollowDateTextView.setVisibility(View.VISIBLE);
		} else {
			dInsuFollowDateTextView.setVisibility(View.GONE);
		}
		
		return ncm_cell_item;
    }
    
    /**
     * Returns true only for an active network that is both connected and available; no active
     * network counts as offline.
     */
    private boolean hasInternet() {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if ((info == null) || (!info.isConnected())) {
            result = false;
        } else {
        	if (!info.isAvailable()) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Composes a customer SMS from a template for the item category, fills in its placeholders and
     * lets the user pick the app to send it; numbers that fail Check.cellPhoneCheck only show a
     * toast.
     */
    private void SendSMSMessage(String cNcmItemCtg,String cContactTelNo,String dNcmPlanDate,String cContactName,String dPlateDate,String cModelSaleMgtIdn,String cPlateNo) {   	
    	if (Check.cellPhoneCheck(cContactTelNo)) {
    		//組合簡訊內容
    		String SMSBody = "";
    		
    		// The template comes from SMSTemplateX by the first two characters of the category and
    		// type CUST, so a non-empty category needs at least two characters for substring. With
    		// no category or no template row the body stays empty, and the replacements below
    		// leave it empty.
    		if (cNcmItemCtg.trim().length()!=0) {
    			//依工作項目分類取得簡訊樣板
    			MyDB myDB = new MyDB(this);
    			String Result[][] = myDB.getData("SMSTemplateX", new String[]{"cBody"}, " cCtg = '"+cNcmItemCtg.substring(0,2).replace("'", "''")+"' AND cType = 'CUST'", null, null, null, null, null);
    			if (Result.length!=0) {
    				SMSBody = Result[0][0].trim();
    		    }
    		}
    			
    		// Only the birthday and renewal categories fill a date placeholder, using the planned
    		// date; 新車 adds nothing of its own.
    		if (cNcmItemCtg.equals("生日")) {
    			SMSBody = SMSBody.replaceAll("<生日>", ""+dNcmPlanDate);
    		} else if (cNcmItemCtg.equals("續保") || cNcmItemCtg.equals("續保追蹤")) {
    			SMSBody = SMSBody.replaceAll("<保險到期日>", ""+dNcmPlanDate);
    		} else if (cNcmItemCtg.equals("新車")) {

    		}
    		// These placeholders are filled for every category. The model placeholder gets the
    		// model followed by the plate in brackets, e.g. I30 [ABC-1234], and the salesperson's
    		// name and phone are wrapped in angle brackets.
    		SMSBody = SMSBody.replaceAll("<車主姓名>", ""+cContactName);
    		SMSBody = SMSBody.replaceAll("<領牌日期>", ""+dPlateDate);
    		SMSBody = SMSBody.replaceAll("<車型>", ""+cModelSaleMgtIdn+" ["+cPlateNo+"]");
    		SMSBody = SMSBody.replaceAll("<營業員>", "<"+cEmpName+">");
    		SMSBody = SMSBody.replaceAll("<營業員電話>", "<"+cEmpCellPhone+">");
    		
	  		// Drops the leading 0 and adds the +886 country code, so 0953123456 becomes
	  		// smsto:+886953123456.
	  		Uri uri = Uri.parse("smsto:+886"+cContactTelNo.substring(1,cContactTelNo.length()));  
	  		Intent i = new Intent(Intent.ACTION_SENDTO, uri);  
	  		// The body is put under both extras, so an app that reads either one gets the text.
	  		i.putExtra("android.intent.extra.TEXT", SMSBody);  
	  		i.putExtra("sms_body", SMSBody);
	  		startActivity(Intent.createChooser(i, "選擇寄送的程式"));  
    	} else {
    		ApplicationTools tools = new ApplicationTools(this);
    		tools.showToast(getResources().getString(R.string.invalidCellPhone));
    	}
    }
    
    
    /**
     * Removes hyphens and round brackets and opens the dialer with the result; ACTION_DIAL only
     * fills in the number and places no call. For example (02)1234-5678 becomes tel:0212345678.
     */
    public void Call(String phoneNo) {
		String s = "";
		s = phoneNo.replaceAll("-", "");
		s = s.replaceAll("\\(", "");
		s = s.replaceAll("\\)", "");
		//
		Intent dial = new Intent();
		dial.setAction("android.intent.action.DIAL");
		dial.setData(Uri.parse("tel:" + s));
		startActivity(dial);
	}
    
    /**
     * Opens the follow-up form for one card. It loads the full record by category and engine
     * number, fills the form and preselects its spinners from the stored codes. On confirm it
     * validates the input and writes it back with MyDB.updateNCMContactInfor, and the dialog stays
     * open while validation fails.
     */
    protected void doNCMJob(final String[] data,ImageView StatusImage) {
    	
    	final String cNcmItemCtg = data[0].trim(); //NCM 工作項目分類
    	final String cEngNo = data[9].trim(); //引擎號碼
		         	
		//
    	final String[] SpinnerApproachTypeValue = new String[5];
    	// Each value array maps a spinner position to the code stored in the table, so label i of
    	// a spinner must line up with index i here; for example SpinnerApproachType position 2
    	// (面訪) stores 3.
    	SpinnerApproachTypeValue[0] = "1";
    	SpinnerApproachTypeValue[1] = "2";
    	SpinnerApproachTypeValue[2] = "3";
    	SpinnerApproachTypeValue[3] = "4";
    	SpinnerApproachTypeValue[4] = "5";
    	
    	final String[] SpinnerYNValue = new String[2];
    	SpinnerYNValue[0] = "Y";
    	SpinnerYNValue[1] = "N";
    	
    	// The renewal spinner labels 續保, 外保 and 未確定 store Y, N and ?.
    	final String[] SpinnerInsuCtgValue = new String[3];
    	SpinnerInsuCtgValue[0] = "Y";
    	SpinnerInsuCtgValue[1] = "N";
    	SpinnerInsuCtgValue[2] = "?";
    	
    	final String[] SpinnerCarCustFlagValue = new String[2];
    	SpinnerCarCustFlagValue[0] = "1";
    	SpinnerCarCustFlagValue[1] = "2";    	
    	
		Animation myAnimation = AnimationUtils.loadAnimation(NcmSearchResult.this, R.anim.right_in);
		final View myView = View.inflate(this, R.layout.ncm_workspace, null);
		//========
		final LinearLayout NcmGiveupReasonLinearLayout = (LinearLayout)myView.findViewById(R.id.NcmGiveupReasonLinearLayout);
		final LinearLayout RenewalInsuFlagLayout = (LinearLayout)myView.findViewById(R.id.RenewalInsuFlagLayout);
		final LinearLayout cModifyContactTelNo1Layout = (LinearLayout)myView.findViewById(R.id.cModifyContactTelNo1Layout);
		final LinearLayout cModifyContactTelNo2Layout = (LinearLayout)myView.findViewById(R.id.cModifyContactTelNo2Layout);
		final LinearLayout cModifyContactAddrLayout = (LinearLayout)myView.findViewById(R.id.cModifyContactAddrLayout);
		final LinearLayout RenewalInsuDetailFlagLayout = (LinearLayout)myView.findViewById(R.id.RenewalInsuDetailFlagLayout);
		
		// Renewal sections are shown only for categories whose first two characters are 續保, such
		// as 續保 and 續保追蹤; the category needs at least two characters for substring.
		if (cNcmItemCtg.substring(0, 2).equals("續保")) {
			RenewalInsuFlagLayout.setVisibility(View.VISIBLE);
			RenewalInsuDetailFlagLayout.setVisibility(View.VISIBLE);
		} else {
			RenewalInsuFlagLayout.setVisibility(View.GONE);
			RenewalInsuDetailFlagLayout.setVisibility(View.GONE);
		}
		
		//
		NcmGiveupReasonLinearLayout.setVisibility(View.GONE);
		// The give-up reason and corrected-contact sections start hidden; the keep-on and
		// void-data spinners below show them again.
		cModifyContactTelNo1Layout.setVisibility(View.GONE);
		cModifyContactTelNo2Layout.setVisibility(View.GONE);
		cModifyContactAddrLayout.setVisibility(View.GONE);

		
		//----
		final EditText cContactNameEditText = (EditText)myView.findViewById(R.id.cContactNameEditText);
		final EditText cContactTelNo1 = (EditText)myView.findViewById(R.id.cContactTelNo1);
		final EditText cContactTelNo2 = (EditText)myView.findViewById(R.id.cContactTelNo2);
		final EditText cContactAddrEditText = (EditText)myView.findViewById(R.id.cContactAddr);
		final EditText cModifyContactTelNo1 = (EditText)myView.findViewById(R.id.cModifyContactTelNo1);
		final EditText cModifyContactTelNo2 = (EditText)myView.findViewById(R.id.cModifyContactTelNo2);
		final EditText cModifyContactAddr = (EditText)myView.findViewById(R.id.cModifyContactAddr);
		final EditText dInsuFollowDateEditText = (EditText)myView.findViewById(R.id.dInsuFollowDateEditText);
		//車險描述自動完成
		final AutoCompleteTextView autoCompleteInsuDescTextView = (AutoCompleteTextView)myView.findViewById(R.id.autoCompleteInsuDescTextView);
		final MyDB myDB = new MyDB(this);
		// Suggestions for the insurance description come from the cCarInsuCtgDesc column of
		// NCMCustomer through MyDB.getAutoTextUse.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, myDB.getAutoTextUse("NCMCustomer", "cCarInsuCtgDesc"));
        autoCompleteInsuDescTextView.setAdapter(adapter);

		
		final EditText cModelSaleMgtEditText = (EditText)myView.findViewById(R.id.cModelSaleMgtEditText);
		final EditText cPlateNoEditText = (EditText)myView.findViewById(R.id.cPlateNoEditText);
		final EditText cEngNoEditText = (EditText)myView.findViewById(R.id.cEngNoEditText);
		final EditText dPlateDateEditText = (EditText)myView.findViewById(R.id.dPlateDateEditText);
		final EditText dLastServiceDateEditText = (EditText)myView.findViewById(R.id.dLastServiceDateEditText);
		final EditText cLastServiceSfNameEditText = (EditText)myView.findViewById(R.id.cLastServiceSfNameEditText);
		final EditText cNcmItemCtgEditText = (EditText)myView.findViewById(R.id.cNcmItemCtgEditText);
		final CheckBox _3rdInsuFlagCheckBox = (CheckBox)myView.findViewById(R.id._3rdInsuFlagCheckBox);
		//車險級別選項
		final RadioGroup cCarInsuCtgRadioGroup = (RadioGroup)myView.findViewById(R.id.cCarInsuCtgRadioGroup);
		final RadioButton cCarInsuCtg00 = (RadioButton)myView.findViewById(R.id.cCarInsuCtg00);
		final RadioButton cCarInsuCtg01 = (RadioButton)myView.findViewById(R.id.cCarInsuCtg01);
		final RadioButton cCarInsuCtg02 = (RadioButton)myView.findViewById(R.id.cCarInsuCtg02);
		final RadioButton cCarInsuCtg03 = (RadioButton)myView.findViewById(R.id.cCarInsuCtg03);
		final RadioButton cCarInsuCtg04 = (RadioButton)myView.findViewById(R.id.cCarInsuCtg04);
		//
    	cCarInsuCtgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// The free-text insurance description is visible only while cCarInsuCtg04 (其他) is
				// checked.
				switch (checkedId) {
					case R.id.cCarInsuCtg04 :
						autoCompleteInsuDescTextView.setVisibility(View.VISIBLE);
						break;
					default :
						autoCompleteInsuDescTextView.setVisibility(View.GONE);							
						break;
				}							
			}
        });
		//
		final EditText dNcmPlanDateEditText = (EditText)myView.findViewById(R.id.dNcmPlanDateEditText);
		final EditText cContactRemarkEditText = (EditText)myView.findViewById(R.id.cContactRemarkEditText);
		final Spinner SpinnerRenewalInsuFlag = (Spinner)myView.findViewById(R.id.SpinnerRenewalInsuFlag);
		final Spinner SpinnerApproachType = (Spinner)myView.findViewById(R.id.SpinnerApproachType);
		final Spinner SpinnerContactResultCtg = (Spinner)myView.findViewById(R.id.SpinnerContactResultCtg);
		final Spinner SpinnerVoidDataFlag = (Spinner)myView.findViewById(R.id.SpinnerVoidDataFlag);
		final Spinner SpinnerKeepOnFlag = (Spinner)myView.findViewById(R.id.SpinnerKeepOnFlag);
		final Spinner SpinnerCarCustFlag = (Spinner)myView.findViewById(R.id.SpinnerCarCustFlag);
		
		// Loads the 35 columns the form needs, selecting by category plus engine number and using
		// only the first match. Indexes 13 to 17 feed the spinners and 18 to 25 the corrected
		// contact and insurance fields. Indexes 26 to 34 are passed back unchanged on save.
		final String result[][] =  myDB.getData("NCMCustomer",new String[]{"cContactName", "cContactTelNo1", "cContactTelNo2","cModelSaleMgtIdn",
														"cPlateNo", "cEngNo", "dPlateDate", "dLastServiceDate","cLastServiceSfName",
														"cNcmItemCtg","dNcmPlanDate","cContactRemark", "cContactAddr", "cApproachType",
														"cContactResultCtg", "cVoidDataFlag", "cKeepOnFlag",
														"cCarCustFlag", "cModifyContactTelNo1","cModifyContactTelNo2","cModifyContactAddr",
														"cRenewalInsuFlag","c3rdInsuFlag","cCarInsuCtg","dInsuFollowDate","cCarInsuCtgDesc",
														"cTransferPartnerFlag","cMarriage","cFamilySize","cEducation","cOccupationCategory","cJobTitle","cAnnualIncome","cCarLoanResultCtg","cCarLoanRejecIdn"},
														"cNcmItemCtg = '"+cNcmItemCtg.replace("'", "''")+"' AND cEngNo = '"+cEngNo.replace("'", "''")+"'", null, null, null, null, null);
		// Without a row the form is never built, and the user only sees a no-data dialog.
		if (result==null || result.length==0) {
			openOptionsDialog("查無資料!!!");
			return;
		} else {
			cContactNameEditText.setText(result[0][0]);
			cContactTelNo1.setText(result[0][1]);
			cContactTelNo2.setText(result[0][2]);
			cModelSaleMgtEditText.setText(result[0][3]);
			cPlateNoEditText.setText(result[0][4]);
			cEngNoEditText.setText(result[0][5]);
			dPlateDateEditText.setText(result[0][6]);
			dLastServiceDateEditText.setText(result[0][7]);
			cLastServiceSfNameEditText.setText(result[0][8]);
			cNcmItemCtgEditText.setText(result[0][9]);
			dNcmPlanDateEditText.setText(result[0][10]);
			cContactRemarkEditText.setText(result[0][11]);
			cContactAddrEditText.setText(result[0][12]);
			cModifyContactTelNo1.setText(result[0][18]);
			cModifyContactTelNo2.setText(result[0][19]);
			cModifyContactAddr.setText(result[0][20]);	
			Log.i(TAG, "dInsuFollowDate:"+result[0][24].trim());
			// The follow-up date is edited without slashes, so 2013/06/15 shows as 20130615; the
			// save handler checks it as YYYYMMDD and formats it back.
			dInsuFollowDateEditText.setText(result[0][24].trim().replaceAll("/", ""));
			//車險代碼描述欄位
			autoCompleteInsuDescTextView.setText(result[0][25]);
		}
		//-----
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, new String[]{"續保","外保","未確定"});
		adapter1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		SpinnerRenewalInsuFlag.setAdapter(adapter1);
		SpinnerRenewalInsuFlag.setAnimation(myAnimation);
		// Preselects the stored renewal code; a value that matches none of Y, N or ? leaves the
		// spinner on its first entry. The spinners below follow the same pattern.
		for (int i=0;i<SpinnerInsuCtgValue.length;i++) {
			if (result[0][21].trim().equals(SpinnerInsuCtgValue[i])) {
				SpinnerRenewalInsuFlag.setSelection(i);
				break;
			}
		}

        //-----
        SpinnerRenewalInsuFlag.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			// This listener also runs for the initial selection once the dialog is laid out, which
			// is what loads the stored compulsory-insurance flag and insurance class into the
			// form.
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// 續保 and 未確定 show the insurance details restored from the record. 外保 hides them
				// and resets the form to no compulsory insurance, class 無 and an empty
				// description.
				if (arg2==0 || arg2==2) {
					RenewalInsuDetailFlagLayout.setVisibility(View.VISIBLE);							
					
					//--- 強制險	
					if (result[0][22].trim().equals("Y")) {
						_3rdInsuFlagCheckBox.setChecked(true);
					} else {
						_3rdInsuFlagCheckBox.setChecked(false);
					}
					//car insu ctg
					cCarInsuCtgRadioGroup.clearCheck();
					autoCompleteInsuDescTextView.setVisibility(View.GONE);
					// Stored classes 甲, 乙 and 丙 check buttons 01 to 03, and 其他 checks 04 and shows
					// the description; any other stored value checks 00.
					if (result[0][23].trim().equals("甲")) {
						cCarInsuCtg00.setChecked(false);
						cCarInsuCtg01.setChecked(true);
						cCarInsuCtg02.setChecked(false);
						cCarInsuCtg03.setChecked(false);
						cCarInsuCtg04.setChecked(false);							
					} else {
						if (result[0][23].trim().equals("乙")) {
							cCarInsuCtg00.setChecked(false);
							cCarInsuCtg01.setChecked(false);
							cCarInsuCtg02.setChecked(true);
							cCarInsuCtg03.setChecked(false);
							cCarInsuCtg04.setChecked(false);							
						} else {
							if (result[0][23].trim().equals("丙")) {
								cCarInsuCtg00.setChecked(false);
								cCarInsuCtg01.setChecked(false);
								cCarInsuCtg02.setChecked(false);
								cCarInsuCtg03.setChecked(true);
								cCarInsuCtg04.setChecked(false);			
							} else {
								if (result[0][23].trim().equals("其他")) {
									cCarInsuCtgRadioGroup.clearCheck();
									cCarInsuCtg00.setChecked(false);
									cCarInsuCtg01.setChecked(false);
									cCarInsuCtg02.setChecked(false);
									cCarInsuCtg03.setChecked(false);
									cCarInsuCtg04.setChecked(true);			
									autoCompleteInsuDescTextView.setVisibility(View.VISIBLE);
								} else {
									cCarInsuCtgRadioGroup.clearCheck();
									cCarInsuCtg00.setChecked(true);
									cCarInsuCtg01.setChecked(false);
									cCarInsuCtg02.setChecked(false);
									cCarInsuCtg03.setChecked(false);
									cCarInsuCtg04.setChecked(false);
								}

							}
						}								
					}
				} else {
					RenewalInsuDetailFlagLayout.setVisibility(View.GONE);
					//
					_3rdInsuFlagCheckBox.setChecked(false);
					cCarInsuCtgRadioGroup.clearCheck();
					cCarInsuCtg00.setChecked(true);
					cCarInsuCtg01.setChecked(false);
					cCarInsuCtg02.setChecked(false);
					cCarInsuCtg03.setChecked(false);
					cCarInsuCtg04.setChecked(false);	
					autoCompleteInsuDescTextView.setText("");
					autoCompleteInsuDescTextView.setVisibility(View.GONE);
				}
				 
			}
					
			public void onNothingSelected(AdapterView<?> arg0) {
					
			}
		});
		
   	 
		//
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, new String[]{"電話聯繫","簡訊","面訪","賀卡DM","其他"});
		adapter2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
			
			SpinnerApproachType.setAdapter(adapter2);
			SpinnerApproachType.setAnimation(myAnimation);
			for (int i=0;i<SpinnerApproachTypeValue.length;i++) {
				if (result[0][13].trim().equals(SpinnerApproachTypeValue[i])) {
					SpinnerApproachType.setSelection(i);
					break;
				}
			}

		
		//
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, new String[]{"聯絡完成","聯絡不上"});
		adapter3.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
			
			SpinnerContactResultCtg.setAdapter(adapter3);
			SpinnerContactResultCtg.setAnimation(myAnimation);
			// Contact result labels 聯絡完成 and 聯絡不上 map to Y and N.
			for (int i=0;i<SpinnerYNValue.length;i++) {
				if (result[0][14].trim().equals(SpinnerYNValue[i])) {
					SpinnerContactResultCtg.setSelection(i);
					break;
				}
			}

        //
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, new String[]{"資料錯誤修正","連絡資訊正確"});
		adapter4.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		SpinnerVoidDataFlag.setAdapter(adapter4);
		SpinnerVoidDataFlag.setAnimation(myAnimation);
		for (int i=0;i<SpinnerYNValue.length;i++) {
			if (result[0][15].trim().equals(SpinnerYNValue[i])) {
				SpinnerVoidDataFlag.setSelection(i);
				break;
			}
		}
        // Choosing 資料錯誤修正 (position 0, stored as Y) shows the corrected phone and address fields,
        // which the save handler then requires.
        SpinnerVoidDataFlag.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if (arg2==0) {
					cModifyContactTelNo1Layout.setVisibility(View.VISIBLE);
					cModifyContactTelNo2Layout.setVisibility(View.VISIBLE);
					cModifyContactAddrLayout.setVisibility(View.VISIBLE);
					
				} else {
					cModifyContactTelNo1Layout.setVisibility(View.GONE);
					cModifyContactTelNo2Layout.setVisibility(View.GONE);
					cModifyContactAddrLayout.setVisibility(View.GONE);
				}
			}
					
			public void onNothingSelected(AdapterView<?> arg0) {
					
			}
		});
      

			
			ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, new String[]{"保有","放棄"});
			adapter5.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
			//
			SpinnerKeepOnFlag.setAdapter(adapter5);
			SpinnerKeepOnFlag.setAnimation(myAnimation);
			// On open, the give-up reason area follows the stored keep-on code, hidden for Y (保有)
			// and shown for N (放棄); the listener then keeps it in step with the spinner.
			for (int i=0;i<SpinnerYNValue.length;i++) {
				if (result[0][16].trim().equals(SpinnerYNValue[i])) 
				{
					SpinnerKeepOnFlag.setSelection(i);
					//預設顯示
					if (result[0][16].trim().equals("Y")) {
						NcmGiveupReasonLinearLayout.setVisibility(View.GONE);
					} else {
						NcmGiveupReasonLinearLayout.setVisibility(View.VISIBLE);						
					}
					
					
					break;
				}
			}
	        SpinnerKeepOnFlag.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					//
					if (arg2==0) {
						NcmGiveupReasonLinearLayout.setVisibility(View.GONE);
					} else {
						NcmGiveupReasonLinearLayout.setVisibility(View.VISIBLE);						
					}
                 
                }
					
                public void onNothingSelected(AdapterView<?> arg0) {
                        
                }
			});
	        
        //
	    ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, new String[]{"1. 拒絕聯絡","2. 連絡不上"});
	    adapter7.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	        
	        SpinnerCarCustFlag.setAdapter(adapter7);
	        SpinnerCarCustFlag.setAnimation(myAnimation);
	        // Customer flag labels map to codes 1 and 2.
	        for (int i=0;i<SpinnerCarCustFlagValue.length;i++) {
	        	if (result[0][17].trim().equals(SpinnerCarCustFlagValue[i])) {
	        		SpinnerCarCustFlag.setSelection(i);
	        		break;
	        	}
	        }
        //
        final AlertDialog myAlertDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.Slogan)
                .setView(myView)
                .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {										
					}
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
                })
                .create();
		// The builder's button listeners are empty, and the positive button gets its real listener
		// only after the dialog is shown. Replacing it lets a failed validation return early and
		// keep the dialog open, where the builder's listener would close it on any click.
		myAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
        public void onShow(DialogInterface dialog) {
                Button myPositiveButton = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                myPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	//資料錯誤修正
                    	if (SpinnerVoidDataFlag.getSelectedItemPosition()==0) {
                    		// With 資料錯誤修正 selected, at least one corrected phone is required and
                    		// each non-empty one must pass Check.isPhoneNo; the toast lists
                    		// accepted formats.
                    		if (cModifyContactTelNo1.getText().toString().trim().length()==0 && cModifyContactTelNo2.getText().toString().trim().length()==0) {
            					ApplicationTools tools = new ApplicationTools(NcmSearchResult.this);
            					tools.showToast("資料修正(電話一&二)不得空白"); 
            					//
            					return;
            				} else {
                           	 //==1.check telephone No is format or not
            					if (cModifyContactTelNo1.getText().toString().trim().length()!=0 && !Check.isPhoneNo(cModifyContactTelNo1.getText().toString().trim())) {
            						ApplicationTools tools = new ApplicationTools(NcmSearchResult.this);
            						tools.showToast("電話(一)不符合公司訂定的電話格式\r\n "
            							+"電話格式範例：\r\n"
                              	    	+"1.行動電話 0953-123456\r\n"
            							+"2.連絡電話 02-12345678\r\n"
            							+"3.連絡電話(有分機) 02-87654321#123");
            						return;
            					} else {
            						if (cModifyContactTelNo2.getText().toString().trim().length()==0 || Check.isPhoneNo(cModifyContactTelNo2.getText().toString().trim())) {
            						} else {                    	
            							ApplicationTools tools = new ApplicationTools(NcmSearchResult.this);
                        				tools.showToast("電話(二)不符合公司訂定的電話格式\r\n "
                        						+"電話格式範例：\r\n"
                        						+"1.行動電話 0953-123456\r\n"
                        						+"2.連絡電話 02-12345678\r\n"
                        						+"3.連絡電話(有分機) 02-87654321#123");
                        				return;
            						} 			
            					}           		               	    
            				}
                    	}
                    	
                    	// For categories other than 續保 the insurance values stay empty and the
                    	// loaded category is written back.
                    	String cRenewalInsuFlag = "";
                    	String c3rdInsuFlag = "";
                    	String cCarInsuCtg = "";
                    	String dInsuFollowDate = "";
                    	String cNcmItemCtgForInsuFollow = cNcmItemCtg;
                    	if (cNcmItemCtg.substring(0, 2).equals("續保")) {
                    		// The chosen renewal position picks Y, N or ?, and the follow-up date
                    		// is read here even if it is cleared later.
                    		cRenewalInsuFlag = SpinnerInsuCtgValue[SpinnerRenewalInsuFlag.getSelectedItemPosition()];
                    		dInsuFollowDate = dInsuFollowDateEditText.getText().toString().trim();
                    			// 外保 (position 1) rejects compulsory insurance and any class from
                    			// 甲 to 其他; 續保 (0) needs compulsory insurance or one of those
                    			// classes; 未確定 (2) needs 其他.
                    			if (SpinnerRenewalInsuFlag.getSelectedItemPosition()==1) {
    	    	    				if ((_3rdInsuFlagCheckBox.isChecked() || (cCarInsuCtgRadioGroup.getCheckedRadioButtonId()==R.id.cCarInsuCtg01
    	    	    					|| cCarInsuCtgRadioGroup.getCheckedRadioButtonId()==R.id.cCarInsuCtg02 || cCarInsuCtgRadioGroup.getCheckedRadioButtonId()==R.id.cCarInsuCtg03
    	    	    					|| cCarInsuCtgRadioGroup.getCheckedRadioButtonId()==R.id.cCarInsuCtg04))) {  	    	    					
    	    	    					ApplicationTools tools = new ApplicationTools(NcmSearchResult.this);
            	    	    			tools.showToast("續保結果為\"外保\"時 \n1.請取消勾選強制險\n2.車體險請選擇 \"無\"");
    	    	    					return;
    	    	    				}
    	    	    			} else {
    	    	    				if (SpinnerRenewalInsuFlag.getSelectedItemPosition()==0) {
    	    	    					if (!_3rdInsuFlagCheckBox.isChecked() && cCarInsuCtgRadioGroup.getCheckedRadioButtonId()!=R.id.cCarInsuCtg01
    	    	    						&& cCarInsuCtgRadioGroup.getCheckedRadioButtonId()!=R.id.cCarInsuCtg02 && cCarInsuCtgRadioGroup.getCheckedRadioButtonId()!=R.id.cCarInsuCtg03
    	    	    						&& cCarInsuCtgRadioGroup.getCheckedRadioButtonId()!=R.id.cCarInsuCtg04) {
    	    	    						ApplicationTools tools = new ApplicationTools(NcmSearchResult.this);
                	    	    			tools.showToast("續保結果為\"續保\"時 \n請勾選強制險\"或\"車體險擇一");
    	    	    						return;
    	    	    					}
    	    	    				} else {
    	    	    					if(SpinnerRenewalInsuFlag.getSelectedItemPosition()==2) {
    	    	    						if (cCarInsuCtgRadioGroup.getCheckedRadioButtonId()!=R.id.cCarInsuCtg04) {
    	    	    							ApplicationTools tools = new ApplicationTools(NcmSearchResult.this);
                        	    	    		tools.showToast("續保結果為\"未確定\"時 \n車體險請選擇 \"其他\"");
        	    	    						return;
    	    	    						}
    	    	    					}
    	    	    				}
    	    	    			}
    	                        // Insurance details are saved only when the contact result is
    	                        // 聯絡完成; otherwise class, compulsory flag and follow-up date are
    	                        // cleared. If none of buttons 01 to 04 is checked, the class stays
    	                        // empty.
    	                        if (SpinnerContactResultCtg.getSelectedItemPosition()==0) { 
    	                        	if (_3rdInsuFlagCheckBox.isChecked()) {
    	                        		c3rdInsuFlag = "Y";
    	                        	} else {
    	                        		c3rdInsuFlag = "N";
    	                        	}
    	                        	if (cCarInsuCtgRadioGroup.getCheckedRadioButtonId()==R.id.cCarInsuCtg01) {
    	                        		cCarInsuCtg = "甲";
    	                        	} 
    	                        	if (cCarInsuCtgRadioGroup.getCheckedRadioButtonId()==R.id.cCarInsuCtg02) {
    	                        		cCarInsuCtg = "乙";
    	                        	} 
    	                        	if (cCarInsuCtgRadioGroup.getCheckedRadioButtonId()==R.id.cCarInsuCtg03) {
       	                        		cCarInsuCtg = "丙";
       	                        	}
    	                        	if (cCarInsuCtgRadioGroup.getCheckedRadioButtonId()==R.id.cCarInsuCtg04) {
       	                        		cCarInsuCtg = "其他";
       	                        	}
    	                        	// A valid follow-up date changes the saved category to 續保追蹤,
    	                        	// and an empty date sets it to 續保; an invalid date stops the
    	                        	// save.
    	                        	if (dInsuFollowDate.length()!=0) {
    	                        		if (!Check.isACDay(dInsuFollowDate)) {
    	                        			ApplicationTools tools = new ApplicationTools(NcmSearchResult.this);
                    	    				tools.showToast("車體損失險跟進日期\n\r 格式：YYYYMMDD");
    	                                	return;
    	                        		} else {
    	                        			dInsuFollowDate = Convert.FormatedDate(dInsuFollowDate, "/");
    	                        			cNcmItemCtgForInsuFollow = "續保追蹤";
    	                        		}
    	                        	} else {
    	                        		cNcmItemCtgForInsuFollow = "續保";
    	                        	}
    	                        } else {
    	                        	cCarInsuCtg = "";
    	                        	c3rdInsuFlag = "";
    	                        	dInsuFollowDate = "";
    	                        }
    	                    }
	                    // The order of these values must match what updateNCMContactInfor expects.
	                    // Element 14 is the possibly changed category; 15 to 23 (partner flag,
	                    // profile, loan) keep the row's stored values, as this form does not edit them.
	                    String[] value = { 
	                    	SpinnerYNValue[SpinnerContactResultCtg.getSelectedItemPosition()],
	                    	SpinnerApproachTypeValue[SpinnerApproachType.getSelectedItemPosition()],
	                    	SpinnerYNValue[SpinnerVoidDataFlag.getSelectedItemPosition()],
	                    	SpinnerYNValue[SpinnerKeepOnFlag.getSelectedItemPosition()],
	                    	SpinnerCarCustFlagValue[SpinnerCarCustFlag.getSelectedItemPosition()],
	                    	cRenewalInsuFlag, c3rdInsuFlag, cCarInsuCtg, dInsuFollowDate,
	                    	cModifyContactTelNo1.getText().toString().trim(),
	                    	cModifyContactTelNo2.getText().toString().trim(),
	                    	cModifyContactAddr.getText().toString().trim(),
	                    	cContactRemarkEditText.getText().toString().trim(),
	                    	autoCompleteInsuDescTextView.getText().toString(),
	                    	cNcmItemCtgForInsuFollow,
	                    	result[0][26], result[0][27], result[0][28], result[0][29], result[0][30], result[0][31], result[0][32], result[0][33], result[0][34],
	                    };	                    
	                    // The where values are engine number, the planned date from the form and
	                    // the category as loaded, not the possibly changed value[14].
	                    String[] where = { 
                    		cEngNo, dNcmPlanDateEditText.getText().toString().trim(), cNcmItemCtg
                    		};//主鍵
	                    
                    	myDB.updateNCMContactInfor(value,where);
                    	// The database helper is closed after this one save; the dialog is
                    	// dismissed just below, so the form does not use it again.
                    	myDB.close();
	                    
	                    ApplicationTools tools = new ApplicationTools(NcmSearchResult.this);
	    				tools.showToast("NCM 跟進作業完成");

	                    // Marks the card as contacted without rebuilding the list.
	                    StatusImage.setVisibility(View.VISIBLE);
                    	myAlertDialog.dismiss();
                	} //onClick
            	});
        	}
		});
        //
        myAlertDialog.show();
        
    }
    
    /**
     * Shows a message in a dialog with the app icon and slogan title; its OK button only closes
     * the dialog.
     */
    public void openOptionsDialog(String message){	
		new AlertDialog.Builder(this)
		.setMessage(message)
	    .setIcon(R.drawable.icon)
	    .setTitle(R.string.Slogan)
	    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				
			}
	    })
	    .show();
	}
    
	/**************************************************************************************************************
	 | 功能：依引擎號碼呼叫Web Service查詢資料
	 **************************************************************************************************************/
	private class getPRInforTask extends AsyncTask<String,Void,String[][]> {			
		
		/**
		 * Set in doInBackground: isOK tells whether the response had an OK key, and cStatusDesc
		 * holds that key's text, the ERROR text or an exception description.
		 */
		boolean isOK =true;
		String cStatusDesc = "";
		private String cEngNo = "";
		@Override
		protected String[][] doInBackground(String... params) {
			String result[][] = null;
			
			try {
				cEngNo = params[0]; 
				WSConnect myWSConnect = new WSConnect("ws.example",ConfigManager.WebServicePort,cEmpIdn,cPassword);
				myWSConnect.setFunction("IT.dat:WSNCMJob:Query");
				myWSConnect.setValue("cEngNo", cEngNo);
				String ResultString = myWSConnect.action("getPRInfor");
				JSONObject jSONObject = new JSONObject(ResultString);
				//JSON
				isOK = jSONObject.has("OK");
				if (isOK) {
					cStatusDesc = jSONObject.getString("OK");
					result = myWSConnect.getResultSet(ResultString);
				} else {
					// A response with neither an OK nor an ERROR key makes getString throw
					// JSONException, which is handled as a system error.
					cStatusDesc = jSONObject.getString("ERROR");
				}			
			} catch(JSONException e){
				cStatusDesc = NcmSearchResult.this.getString(R.string.SystemError);
			} catch(Exception e){
				e.printStackTrace();
				cStatusDesc = e.toString();
			}
			return result;
		}
		@Override
		protected void onPreExecute() {	
			
		}
		@Override
		protected void onPostExecute(String[][] result) {	
			// Runs on the main thread after the call; a null or empty result shows a no-data
			// dialog.
			if (result==null || result.length==0) {
				openOptionsDialog("查無資料!!");
			} else {
				//
				ScrollView myScrollView = new ScrollView(NcmSearchResult.this);
				HorizontalScrollView myHorizontalScrollView = new HorizontalScrollView(NcmSearchResult.this);
				TableLayout ContentTable = new TableLayout(NcmSearchResult.this);
				//
				for(int i=0;i<result.length;i++) {
					TableRow dataRow = new TableRow(NcmSearchResult.this);
					dataRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
					//
					TextView textView = new TextView(NcmSearchResult.this);
					// Rows 0 to 2 get one colour and later rows another; only the first column of
					// each result row is shown.
					if (i<=2) {
						textView.setText(Html.fromHtml("<FONT COLOR = '#C01705'>"+result[i][0].trim()+"</FONT> "));
					} else {
						textView.setText(Html.fromHtml("<FONT COLOR = '#5C7013'>"+result[i][0].trim()+"</FONT> "));
					}
					textView.setGravity(Gravity.LEFT);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
					textView.setPadding(5, 3, 5, 3);
					//
					TextView SeqTextView = new TextView(NcmSearchResult.this);
					// The row number starts at 1 and goes through Convert.replaceSpaceToZero with
					// width 2.
					SeqTextView.setText(Convert.replaceSpaceToZero(String.valueOf((i+1)),2));
					SeqTextView.setTextColor(getResources().getColor(R.color.red));
					SeqTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
					SeqTextView.setPadding(5, 3, 5, 3);					
					
					dataRow.addView(SeqTextView,LayoutParams.WRAP_CONTENT);
					dataRow.addView(textView,LayoutParams.WRAP_CONTENT);
					ContentTable.addView(dataRow,LayoutParams.WRAP_CONTENT);
				}
				
				myHorizontalScrollView.addView(ContentTable);
				myScrollView.addView(myHorizontalScrollView);
				
				new AlertDialog.Builder(NcmSearchResult.this).setIcon(R.drawable.icon).setTitle(R.string.Slogan)
                .setView(myScrollView)
                .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
					}
                })
                .show();
			}
			
		}
	}		
}
