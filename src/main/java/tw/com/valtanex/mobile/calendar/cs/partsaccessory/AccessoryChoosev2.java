/*
 * Lets a user load the accessory list for a six-character order number, pick accessories and send
 * the choice back to a web service. A menu action starts doPartsChooseAsyncTask with "GET". Its
 * onPostExecute fills one inflated row per accessory, with a checkbox and an A/B category radio
 * pair. Checking rows fills two maps keyed by product id, and operatorPrice recomputes the price
 * totals from them. The Confirm action checks the planned date and the customer price range, then
 * runs the same task with "POST" and a JSON list of the chosen products. onResume must have loaded
 * the stored credentials before the task runs, because the task reads them.
 */
package tw.com.valtanex.mobile.calendar.cs.partsaccessory;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.util.Check;
import tw.com.valtanex.mobile.util.Format;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class AccessoryChoosev2 extends Activity {
	
	
	/**
	 * Tag for the Log.d calls made by the background task.
	 */
	private static String TAG = "AccessoryCheck";
	
	private LinearLayout        myContentLinearLayout ;
	private TableLayout         table;
	private ApplicationTools    myApplicationTools;
	private TextView            OrderSNoTextView ;
	/**
	 * onCreate leaves only CustPriceSelectEditText editable. The other fields hold totals written
	 * by operatorPrice and onPostExecute, possibly with comma grouping, so Confirm strips commas
	 * before parsing them.
	 */
	private EditText            CustRetailPriceSelectEditText ,
         						CustSalesPriceSelectEditText ,
         						CustPriceSelectEditText ,
         						SalesPayRetailPriceSelectEditText ,
         						SalesPaySalePriceSelectEditText ,
         						SalesPayPriceSelectEditText ,
         						PlanShippingDateEditText;
	private SharedPreferences   SharedPreferencesSettings;	
	/**
	 * These stay empty until onResume reads them from the private "RESTORE" preferences named by
	 * PREF. doPartsChooseAsyncTask uses cEmpIdn and cPassword to connect, and cCorpIdn and cEmpIdn
	 * as GET parameters.
	 */
	private String              cEmpIdn = "" , 
	            				cPassword = "" , 
	            				cCorpIdn = "" , 
	            			    cDeptFuncIdn = "" , 
	            			    cJobLevel = "" , 
	            			    cEmpCellPhone = "" , 
	            				PREF = "RESTORE";
	/**
	 * Default size only; onResume replaces it with the "FontSize" value from the default
	 * preferences.
	 */
	private int                 FontSize = 16;
	private ProgressDialog      myProgressDialog ;
	/**
	 * Maps a trimmed product id to "category@name". Confirm uses it to test that at least one
	 * accessory is chosen and to build the numbered summary.
	 */
	private HashMap<String, String> mHashMap;
	/**
	 * Maps the same trimmed product id to its ProductInfor. operatorPrice totals and the POST
	 * "data" array are both built from this map. Putting an id that is already present replaces
	 * the entry, so a product is counted once.
	 */
	private HashMap<String, ProductInfor> mHashMapObject;
	private ImageView ImageViewHelp;

	/**
	 * Holds the category ("A" or "B"), id, name and integer prices of one chosen accessory. The
	 * category decides which totals operatorPrice adds its prices to.
	 */
	private class ProductInfor {
		String cCtg = "" ;
		String cProductIdn = "" ;
		String cProductName= "" ;
		int nRetailPrice = 0 ;
		int nSalePrice = 0 ;
		
		/**
		 * Stores the values unchanged. Callers pass prices already parsed from comma-free text.
		 */
		ProductInfor (String cCtg , 
				String cProductIdn , 
				String cProductName , 
				int nRetailPrice , 
				int nSalePrice) {
			
			this.cCtg = cCtg ;			
			this.cProductIdn = cProductIdn ;
			this.cProductName = cProductName ;			
			this.nRetailPrice = nRetailPrice ;			
			this.nSalePrice = nSalePrice ;	
		}
		
		private void setRetailPrice (int nRetailPrice) {
			this.nRetailPrice = nRetailPrice ;
		}
		private int getRetailPrice () {
			return this.nRetailPrice ;
		}
		private void setSalePrice (int nSalePrice) {
			this.nSalePrice = nSalePrice ;
		}
		private int getSalePrice () {
			return this.nSalePrice ;
		}
		private void setCtg (String cCtg) {
			this.cCtg = cCtg ;
		}
		private String getCtg () {
			return this.cCtg ;
		}
		private void setProductIdn (String cProductIdn) {
			this.cProductIdn = cProductIdn ;
		}
		private String getProductIdn () {
			return this.cProductIdn ;
		}
		private void setProductName (String cProductName) {
			this.cProductName = cProductName ;
		}
		private String getProductName () {
			return this.cProductName ;			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.accessorychoosev2);	
		
		// The home/up button enabled here is handled in onOptionsItemSelected, which finishes the
		// activity.
		ActionBar actionBar = getActionBar();		
		actionBar.setTitle("配件選取");
		if (Build.VERSION.SDK_INT >= 14) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);            
		}
		
		myApplicationTools = new ApplicationTools(this);	

	    myContentLinearLayout = (LinearLayout)findViewById(R.id.myContentLinearLayout);
	    table = (TableLayout)findViewById(R.id.table);
	    OrderSNoTextView = (TextView)findViewById(R.id.OrderSNoTextView);
	    CustRetailPriceSelectEditText = (EditText)findViewById(R.id.CustRetailPriceSelectEditText);
	    CustSalesPriceSelectEditText = (EditText)findViewById(R.id.CustSalesPriceSelectEditText);
	    CustPriceSelectEditText = (EditText)findViewById(R.id.CustPriceSelectEditText);
	    SalesPayRetailPriceSelectEditText = (EditText)findViewById(R.id.SalesPayRetailPriceSelectEditText);
	    SalesPaySalePriceSelectEditText = (EditText)findViewById(R.id.SalesPaySalePriceSelectEditText);
	    SalesPayPriceSelectEditText = (EditText)findViewById(R.id.SalesPayPriceSelectEditText);
	    PlanShippingDateEditText = (EditText)findViewById(R.id.PlanShippingDateEditText);
	    ImageViewHelp =	(ImageView)findViewById(R.id.ImageViewHelp);
	    mHashMap = new HashMap<String, String>();
	    mHashMapObject = new HashMap<String , ProductInfor>();
	    
	    // Retail and sales totals are computed, not typed, so only the customer pay amount accepts
	    // input.
	    CustRetailPriceSelectEditText.setEnabled(false);
	    CustSalesPriceSelectEditText.setEnabled(false);
	    CustPriceSelectEditText.setEnabled(true);
	    SalesPayRetailPriceSelectEditText.setEnabled(false);
	    SalesPaySalePriceSelectEditText.setEnabled(false);
	    SalesPayPriceSelectEditText.setEnabled(false);
	    
	    // Inserts "/" automatically after the year and month while typing
	    PlanShippingDateEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Deletion keys are skipped so that backspacing over a slash does not add it
				// straight back.
				if (  (event.getKeyCode() != KeyEvent.KEYCODE_DEL) ) {

					// A length of 4 ("YYYY") gains "/", and a length of 7 ("YYYY/MM") gains a
					// second "/", giving the YYYY/MM/DD form that Confirm checks.
					switch (PlanShippingDateEditText.getText().toString().replaceAll("", "").length()) {
					  case 4:
						  PlanShippingDateEditText.setText(PlanShippingDateEditText.getText().toString().trim() + "/");
						  break;
					  case 7:
						  PlanShippingDateEditText.setText(PlanShippingDateEditText.getText().toString().trim() + "/");
						  break;
					}
					
					// setText moves the cursor, so it is put back at the end of the text to let
					// typing continue there.
					PlanShippingDateEditText.setSelection(PlanShippingDateEditText.getText().toString().trim().length());
				} 
				// Returning false leaves the key for the EditText to handle, so the typed
				// character is still entered.
				return false;
			}  	
		});
	    
	    ImageViewHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Explains that the date field reports the customer's planned delivery date, which
				// may differ from the actual delivery date.
				openOptionsDialog(
					"此欄位為通知交車中心\n" +
					"客戶 '預定計畫' 交車日期\n" +
					"可能無法為最後實際交車日");
			}
		});

	}
	
 
	@Override
	protected void onResume() {

		// Reading these in onResume rather than onCreate refreshes the identity each time the
		// screen comes back to the foreground.
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		cEmpIdn = settings.getString("cEmpIdn", "");                            
		cPassword = settings.getString("cPassword", "");                             
		cCorpIdn                   = settings.getString("cCorpIdn", "");                               
		cDeptFuncIdn               = settings.getString("cDeptFuncIdn", "");                               
		cJobLevel                  = settings.getString("cJobLevel", "");                              
		cEmpCellPhone              = settings.getString("cEmpCellPhone", "");                              
		
		
		SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);	
		// The preference is stored as a string, so it is parsed to an int with "16" as the
		// default.
		FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "16"));
		
		super.onResume(); 
	}

	 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  


		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.accessorychoosemenu, menu);
		
		return true;
	}
	
	
	@Override
	public  boolean onOptionsItemSelected(MenuItem myMenuItem) {

		// Every branch falls through to return true, so each selected item counts as handled.
		super.onOptionsItemSelected(myMenuItem);
		
		switch (myMenuItem.getItemId()) {				
		  case android.R.id.home:
			    finish();
			    break;
		  case R.id.getOrderSNo:

			    // Connectivity is checked before the order-number dialog opens, so offline users
			    // get a message and no dialog.
			    if (hasInternet()) {

			    	LinearLayout.LayoutParams mImagellp = new LinearLayout.LayoutParams(
				                                 LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    	mImagellp.gravity = Gravity.CENTER;
			    	mImagellp.setMargins(12, 12, 12, 12);

			    	LinearLayout myLinerLayout = new LinearLayout(this);
			    		     		
			    	myLinerLayout.setLayoutParams(mImagellp);

			    	final EditText OrderSNoEditText = new EditText(this);
			    						
			    	OrderSNoEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			    	OrderSNoEditText.setHint("請填入訂單號碼！！");
			    	OrderSNoEditText.setGravity(Gravity.CENTER);
					
			    	myLinerLayout.addView(OrderSNoEditText);
					new AlertDialog.Builder(AccessoryChoosev2.this)
							.setTitle("適用配件明細讀取")
							.setView(myLinerLayout)
							.setPositiveButton("確認",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int which) {
											// The trimmed number must be exactly 6 characters.
											// Otherwise a toast is shown, the dialog closes and no
											// request is made.
											if (OrderSNoEditText.getText().toString().trim().length() != 6) {
		    									Toast.makeText(AccessoryChoosev2.this, "訂單號碼 長度6碼！！", Toast.LENGTH_SHORT).show();
											} else {
												// GET parameter layout: [0] "GET", [1] corporation
												// id, [2] employee id, [3] order number.
												// doInBackground reads them by these positions.
												new doPartsChooseAsyncTask().execute(new String[]{"GET", cCorpIdn, cEmpIdn , 
	    										OrderSNoEditText.getText().toString().trim()});
		    								}
										}
									})
							.setNeutralButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int which) {
	    								}
									})
									.show();
			    } else {
					openOptionsDialog("此查詢功能需要使用網路!!");
			    }
			    
			    break;
		  case R.id.Confirm:
			    // Confirm checks run in order: date not blank, date valid, at least one accessory
			    // chosen, customer price not blank, then within range. Each failure shows a dialog and
			    // returns true, so nothing is sent.
			    final String dPlanShippingDate = PlanShippingDateEditText.getText().toString().trim();
		        if (dPlanShippingDate.length() == 0 ) {
					openOptionsDialog("計畫交車日期 不得空白");
					return true;
		        }
		        if( ! Check.isACDay(dPlanShippingDate.replaceAll("/", ""))) {
					openOptionsDialog("計畫交車日期\n格式錯誤 YYYY/MM/DD");
					return true;
		        }
		        if (mHashMap.size() == 0) {
					openOptionsDialog("請選擇欲安裝的配件");
		        	return true;
		        }
		        if (CustPriceSelectEditText.getText().toString().trim().length() == 0) {
					openOptionsDialog("客戶購買金額 不得空白");
					return true;
		        }
		        // Commas are removed because the total fields may show comma-grouped numbers
		        // written by operatorPrice.
		        final int nCustPayPrice = Integer.parseInt(CustPriceSelectEditText.getText().toString().trim().replaceAll(",", ""));
		        final int CustRetailPrice = Integer.parseInt(CustRetailPriceSelectEditText.getText().toString().trim().replaceAll(",", ""));
		        final int CustSalesPrice = Integer.parseInt(CustSalesPriceSelectEditText.getText().toString().trim().replaceAll(",", ""));
		        
		        // The pay amount must lie within the sales and retail totals, both inclusive. With
		        // sales 1,000 and retail 1,200, the value 1,100 passes, 1,300 fails here and 900
		        // fails at the next check.
		        if (nCustPayPrice > CustRetailPrice) {
					openOptionsDialog("客戶購買金額不得大於 建議售價");
					return true;
		        }
		        if (nCustPayPrice < CustSalesPrice) {
					openOptionsDialog("客戶購買金額不得小於 業務價格");
					return true;
		        }
		        Integer.parseInt(SalesPayPriceSelectEditText.getText().toString().trim().replaceAll(",", ""));
	
		        if (hasInternet()) {
		        	   
		        	// The payload lists one "category@productId" string per entry of
		        	// mHashMapObject, for example "A@P123".
		        	final JSONArray jarray = new JSONArray();
		            StringBuffer sb = new StringBuffer();
		        	int nItem = 1;
		        	for (Map.Entry<String, String> entryTem : mHashMap.entrySet()) {
		        		// Builds the confirmation text, one numbered line per chosen item, such as
		        		// "1 : A@Mat". Map iteration order decides the numbering.
		        		sb.append((nItem++) + " : " + entryTem.getValue() + "\n");
		        	}
		        	
		        	for (Map.Entry<String, ProductInfor> entry : mHashMapObject.entrySet()) {
		        		ProductInfor mProductInfor = entry.getValue();
		        		jarray.put(mProductInfor.getCtg() + "@" + mProductInfor.getProductIdn());
		        	}
		
		        	final JSONObject json = new JSONObject();
		        	try {
		        		// The order number comes from OrderSNoTextView, which onPostExecute fills
		        		// only after a successful GET.
		        		json.put("cOrderSNo", OrderSNoTextView.getText().toString().trim());
		        		json.put("data", jarray);
		        	} catch (JSONException e1) {
		        		e1.printStackTrace();
		        	}
		        	
		        	if (sb.toString().length() == 0) {
		        		sb.append("移除配件資料！");
		        	}
		        	
					new AlertDialog.Builder(this).setTitle(R.string.Slogan).setIcon(R.drawable.icon).setMessage(
			    	sb.toString()).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialoginterface, int i) {
	
			        	// POST parameter layout: [0] "POST", [1] order number, [2] customer pay,
			        	// [3] sales pay, [4] JSON payload, [5] planned date. The fields are read
			        	// again when OK is pressed.
			        	new doPartsChooseAsyncTask().execute(new String[]{"POST", OrderSNoTextView.getText().toString().trim() , 
			        			CustPriceSelectEditText.getText().toString().trim() ,
			        			SalesPayPriceSelectEditText.getText().toString().trim() , json.toString(), 
			        			PlanShippingDateEditText.getText().toString().trim()});

			        	return;
			        }
			    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialoginterface, int i)
			        {  
			        }
			    }).show();
					
		       } else {
			        openOptionsDialog("此查詢功能需要使用網路!!");		    
		       }
		       
	    	   break;
		}     

		return true;
	}	
	
	
	/**
	 * Returns false when there is no active network or it is not connected. Otherwise it returns
	 * whether that network reports itself available.
	 */
	private boolean hasInternet() {
		 ConnectivityManager connManager = (ConnectivityManager) 
 	             getSystemService(Context.CONNECTIVITY_SERVICE);
 
 	     NetworkInfo info = connManager.getActiveNetworkInfo();
 	     if (info == null || !info.isConnected()) {
 	         return false;
 	     }
 	     return info.isAvailable();
	}
	
	
	
	/**
	 * Runs one GET or POST call, chosen by params[0]. The results are kept in these fields for
	 * onPostExecute, which runs on the UI thread. A new instance is created for every request.
	 */
	private class doPartsChooseAsyncTask extends AsyncTask<String, Void, String[][]> {	
	
		boolean isOK = true ;	
		String cStatusDesc = "" ;
		String ResultString = "" ;
		String cWorkCtg = "";
		String cOrderSNo = "";
		String CustPayPrice = "";
		String SalesPayPrice = "";
		String JSON = "";
		/**
		 * These defaults apply when the response lacks the matching key. In that case
		 * onPostExecute shows "0" prices and an empty date.
		 */
		String nCustPayPrice   = "0";
		String nSalesPayPrice  = "0";
		String dPlanShippingDate = "";
		@Override
		protected String[][] doInBackground(String... params) {
			
			String[][] s = null;
			
			try {
				cWorkCtg = params[0] ;
				// Connects with the employee id and password loaded in onResume.
				WSConnect myWSConnect = new WSConnect("ws.host.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
				
				// Only "POST" and "GET" set a function. cOrderSNo records which order a GET loaded
				// so onPostExecute can display it.
				if (cWorkCtg.equals("POST")) {
					cOrderSNo = params[1];
					CustPayPrice = params[2];
					SalesPayPrice = params[3];
					JSON = params[4];
					myWSConnect.setFunction("IT.dat:WSZYsetOrderPartsInfor:Query");				 
					myWSConnect.setValue("JSON", JSON);
					myWSConnect.setValue("cOrderSNo", params[1]);
					myWSConnect.setValue("CustPayPrice", CustPayPrice);
					myWSConnect.setValue("SalesPayPrice", SalesPayPrice);
					myWSConnect.setValue("dPlanShippingDate", params[5]);
				} else if (cWorkCtg.equals("GET")) {
					cOrderSNo = params[3];
					myWSConnect.setFunction("IT.dat:WSZYgetOrderPartsInfor:Query");				 
					myWSConnect.setValue("cCorpIdn", params[1]);
					myWSConnect.setValue("cEmpIdn", params[2]);
					myWSConnect.setValue("cOrderSNo", cOrderSNo);
				}
			

				// The service reply is text that is parsed as a JSON object, and its keys decide
				// the outcome.
				ResultString = myWSConnect.action("");
				System.out.println("ResultString:" + ResultString);
				JSONObject jSONObject = new JSONObject(ResultString);
	
				// Success means the reply has an "OK" key. Otherwise the "ERROR" text becomes the
				// message, and if that key is missing too, getString throws and the JSONException
				// branch applies.
				isOK = jSONObject.has("OK") ;
				if (jSONObject.has("nCustPayPrice")) {
					nCustPayPrice  = jSONObject.getString("nCustPayPrice");
				} else {
					nCustPayPrice = "0";
				}
				
				if (jSONObject.has("nSalesPayPrice")) {
					nSalesPayPrice = jSONObject.getString("nSalesPayPrice");
				} else {
					nSalesPayPrice = "0";
				}
				
				if (jSONObject.has("dPlanShippingDate")) {
					dPlanShippingDate = jSONObject.getString("dPlanShippingDate");
				} else {
					dPlanShippingDate = "";
				}
				
				System.out.println("nCustPayPrice:" + nCustPayPrice);
				System.out.println("nSalesPayPrice:" + nSalesPayPrice);
				System.out.println("dPlanShippingDate:" + dPlanShippingDate);
				
				if (isOK) {
					cStatusDesc  = jSONObject.getString("OK");
   					Log.d(TAG, cStatusDesc);
	
					// getResultSet turns the reply into rows. onPostExecute reads column 0 as the
					// selected flag "Y", 1 as id, 2 as description, 3 as name, 4 as retail price,
					// 5 as sales price, 6 as URL and 7 as category.
					s = myWSConnect.getResultSet(ResultString);
				} else {
					cStatusDesc = jSONObject.getString("ERROR");
				}
			} catch (JSONException myJSONException) {
				isOK = false;
				cStatusDesc = getString(R.string.SystemError);
				Log.d(TAG, myJSONException.toString());
			} catch (Exception e) {
				isOK = false;
				e.printStackTrace();
				cStatusDesc = e.toString();

				Log.d(TAG, e.toString());
			}
			
			return s;
		}	
		
		
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the screen is blocked until onPostExecute
			// dismisses it.
			myProgressDialog = new ProgressDialog(AccessoryChoosev2.this);
			myProgressDialog.setTitle(R.string.Slogan);   
			myProgressDialog.setIcon(R.drawable.icon);					
			myProgressDialog.setMessage(getResources().getString(R.string.Loading));
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}
		
		
		@Override
		protected void onPostExecute(String[][] Data) {

			myProgressDialog.dismiss();
			// Every result clears the list, the order number, the price fields and both maps before
			// branching. On POST success, the screen is left empty after the toast.
			myContentLinearLayout.removeAllViews();
			final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			
			OrderSNoTextView.setText("");
			CustRetailPriceSelectEditText.setText("0");
			CustSalesPriceSelectEditText.setText("0");
			CustPriceSelectEditText.setText("0");
			SalesPayRetailPriceSelectEditText.setText("0");
			SalesPaySalePriceSelectEditText.setText("0");
			SalesPayPriceSelectEditText.setText("0");
			mHashMap.clear();
			mHashMapObject.clear();
			// On failure the error is shown and operatorPrice runs over the now-empty maps, which
			// writes zero totals.
			if (! isOK ) {
				openOptionsDialog(cStatusDesc);
				mHashMapObject.clear();
				mHashMap.clear();
				operatorPrice();
				return;
			} else 
			if (cWorkCtg.equals("POST")) {
				
				myApplicationTools.showToast("預選配件上傳完成！！");
				
				return;
				
				
			} else 
			if (cWorkCtg.equals("GET")) {
	
				// A GET that succeeds but returns no rows leaves the cleared screen and shows a
				// no-data dialog.
				if (Data == null || Data.length == 0) {
					openOptionsDialog("查無資料!!");				
	        		return;
	        	}
	
			    OrderSNoTextView.setText(cOrderSNo);
				int nCustRetailPrice = 0;
				int nCustSalesPrice = 0;
				int nSalesPayRetailPrice = 0;
				int nSalesPaySalePrice = 0;

			    
				// Adds up rows flagged "Y" by category. For example, A rows with retail 800 and
				// 400 and sales 700 and 300 give a customer retail total of 1,200 and a customer
				// sales total of 1,000. B rows feed the sales-pay totals instead.
				for (int i = 0 ; i < Data.length ; i++) {

					if (Data[i][0].equals("Y")) {

						if (Data[i][7].trim().equals("A")) {
							nCustRetailPrice += Integer.parseInt(Data[i][4].trim().replaceAll(",", ""));
					        nCustSalesPrice += Integer.parseInt(Data[i][5].trim().replaceAll(",", ""));
						} else if (Data[i][7].trim().equals("B")) {
					        nSalesPayRetailPrice += Integer.parseInt(Data[i][4].trim().replaceAll(",", ""));
					        nSalesPaySalePrice += Integer.parseInt(Data[i][5].trim().replaceAll(",", ""));
						}
						
					}
				}
				

		        CustRetailPriceSelectEditText.setText(Format.format(String.valueOf(nCustRetailPrice), "999,999"));
			    CustSalesPriceSelectEditText.setText(Format.format(String.valueOf(nCustSalesPrice), "999,999"));
			    SalesPayRetailPriceSelectEditText.setText(Format.format(String.valueOf(nSalesPayRetailPrice), "999,999"));
		    	SalesPaySalePriceSelectEditText.setText(Format.format(String.valueOf(nSalesPaySalePrice), "999,999"));
			    // The customer pay amount is the server's value exactly as received. operatorPrice
			    // never writes this field, so the value stays after the loop below.
			    CustPriceSelectEditText.setText(String.valueOf(nCustPayPrice));
			    SalesPayPriceSelectEditText.setText(Format.format(String.valueOf(nSalesPayPrice), "999,999"));
			    SalesPaySalePriceSelectEditText.setText(Format.format(String.valueOf(nSalesPayPrice), "999,999"));
			    
			    PlanShippingDateEditText.setText(dPlanShippingDate);
			    // Registers the same slash-inserting listener as onCreate, replacing it on the
			    // date field.
			    PlanShippingDateEditText.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						if (  (event.getKeyCode() != KeyEvent.KEYCODE_DEL) ) {

							switch (PlanShippingDateEditText.getText().toString().replaceAll("", "").length()) {
							  case 4:
								  PlanShippingDateEditText.setText(PlanShippingDateEditText.getText().toString().trim() + "/");
								  break;
							  case 7:
								  PlanShippingDateEditText.setText(PlanShippingDateEditText.getText().toString().trim() + "/");
								  break;
							}
							
							PlanShippingDateEditText.setSelection(PlanShippingDateEditText.getText().toString().trim().length());
						} 
						return false;
					}  	
				});
			    
			    int i = 0 ;
	          	for (i = 0 ; i < Data.length ; i++) {

				    // One view is inflated per row with no parent and appended to
				    // myContentLinearLayout at the end of the loop body.
				    View PortalItemView = inflater.inflate(R.layout.partsitemv2, null);	

				    CheckBox checkBox = (CheckBox)PortalItemView.findViewById(R.id.checkBox);
				    
				    TextView
				    SalesPriceTextView = (TextView)PortalItemView.findViewById(R.id.SalesPriceTextView),  // 商家售價
				    RetailPriceTextView = (TextView)PortalItemView.findViewById(R.id.RetailPriceTextView),   // 建議售價
				    ProductIdnTextView = (TextView)PortalItemView.findViewById(R.id.ProductIdnTextView),   // 型號
				    ProductDescTextView = (TextView)PortalItemView.findViewById(R.id.ProductDescTextView),  //  配件說明
				    ProductNameTextView = (TextView)PortalItemView.findViewById(R.id.ProductNameTextView),  //  名稱
				    PurchaseAccFlagTextView = (TextView)PortalItemView.findViewById(R.id.PurchaseAccFlagTextView);
			    
				    ImageView URLImageView = (ImageView)PortalItemView.findViewById(R.id.URLImageView);  

				    RadioGroup CtgRadioGroup = (RadioGroup)PortalItemView.findViewById(R.id.CtgRadioGroup);

				    RadioButton
				    CtgRadioButtonA = (RadioButton)PortalItemView.findViewById(R.id.CtgRadioButtonA),
				    CtgRadioButtonB = (RadioButton)PortalItemView.findViewById(R.id.CtgRadioButtonB);

				    // Clears any preset radio state before this row's category is applied.
				    CtgRadioGroup.clearCheck();
			    
					// Rows flagged "Y" go into both maps before any listener is attached.
					// operatorPrice then runs for each one, so the total fields end up recomputed
					// from the maps and replace the sums written above.
					if (Data[i][0].equals("Y")) {
						checkBox.setChecked(true);

					    mHashMap.put(Data[i][1].trim(), Data[i][7] + "@" + Data[i][3].trim());
					    mHashMapObject.put(Data[i][1].trim(), 
					    		new ProductInfor(
					    				Data[i][7].trim(), Data[i][1], Data[i][3], 
					    				Integer.parseInt(Data[i][4].replaceAll(",", "")), Integer.parseInt(Data[i][5].replaceAll(",", ""))));
					    operatorPrice();
				    } else {  
				    	checkBox.setChecked(false);
				    }
					
					SalesPriceTextView.setText(Data[i][4]);
				    ProductIdnTextView.setText(Data[i][1]);
				    ProductDescTextView.setText(Data[i][2]);
				    ProductNameTextView.setText(Data[i][3]);
				    PurchaseAccFlagTextView.setText(Data[i][7]);
				    final String cProductIdn = Data[i][1].trim();
				    final String cProductName = Data[i][3].trim() ;
				    final String cCustRetailPrice = Data[i][4].trim().replaceAll(",", "") ;
				    final String cCustSalesPrice = Data[i][5].trim().replaceAll(",", "") ;
				    final String URL  = Data[i][6].trim() ;
				    final String cCtg = Data[i][7].trim() ;
				    
				    // Prices are parsed once per row from comma-free text and captured for the
				    // listeners below.
				    final int nCustRetailPriceObject = Integer.parseInt(cCustRetailPrice);
				    final int nCustSalesPriceObject = Integer.parseInt(cCustSalesPrice);
				    
				    RetailPriceTextView.setText(cCustRetailPrice);
				    SalesPriceTextView.setText(cCustSalesPrice);
					
				    
				    // 判斷是否為空白
					if ( Data[i][2].trim().length() == 0 ) {
						ProductDescTextView.setVisibility(View.GONE);
					} 
					
					// A category other than A or B is shown as A.
					if (cCtg.trim().equals("A")) {
						CtgRadioButtonA.setChecked(true);
						CtgRadioButtonB.setChecked(false);
					} else if (cCtg.trim().equals("B")){
						CtgRadioButtonA.setChecked(false);
						CtgRadioButtonB.setChecked(true);
					} else {
						CtgRadioButtonA.setChecked(true);
					}
					
					// This is registered after setChecked, so setting the initial check state does
					// not fire it.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

						    // A newly checked row takes its category from the radio pair. The else
						    // branch defaults to A and checks its button, which also fires the
						    // radio listener.
						    if (checkBox.isChecked()) {
						    	if (CtgRadioButtonA.isChecked()) {
						    		mHashMapObject.put(cProductIdn, new ProductInfor("A" ,cProductIdn , cProductName , nCustRetailPriceObject , nCustSalesPriceObject)); 
						    		mHashMap.put(cProductIdn, "A@" + cProductName);
						    	} else
					    		if (CtgRadioButtonB.isChecked()) {
					    			mHashMapObject.put(cProductIdn, new ProductInfor("B" ,cProductIdn , cProductName , nCustRetailPriceObject , nCustSalesPriceObject)); 
						    		mHashMap.put(cProductIdn, "B@" + cProductName);
					    		} else {
					    			mHashMapObject.put(cProductIdn, new ProductInfor("A" ,cProductIdn , cProductName , nCustRetailPriceObject , nCustSalesPriceObject)); 
						    		mHashMap.put(cProductIdn, "A@" + cProductName);
						    		CtgRadioButtonA.setChecked(true);
					    		}
						    	
						    	operatorPrice();
						    } else {
						    	// Unchecking removes the product from both maps, so it leaves the
						    	// totals and the POST payload.
						    	mHashMapObject.remove(cProductIdn);
						    	mHashMap.remove(cProductIdn);						    	
						    	operatorPrice();
						    }
						}
					});
					
					// Changing the category matters only for checked rows. The ProductInfor is
					// replaced with the new category, which is the value operatorPrice and the
					// POST payload read.
					CtgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group,	int checkedId) {

							group.indexOfChild(
									(RadioButton)AccessoryChoosev2.this.findViewById(checkedId));

						    if (checkBox.isChecked()) {
					            switch(checkedId) {
					              case R.id.CtgRadioButtonA:
						            	mHashMapObject.remove(cProductIdn);
					            		mHashMapObject.put(cProductIdn, new ProductInfor("A" ,cProductIdn , cProductName , nCustRetailPriceObject , nCustSalesPriceObject)); 
					            		break;
					                case R.id.CtgRadioButtonB:
						            	mHashMapObject.remove(cProductIdn);
					                	mHashMapObject.put(cProductIdn, new ProductInfor("B" ,cProductIdn , cProductName , nCustRetailPriceObject , nCustSalesPriceObject)); 
					            	    break;
					             }     
						    	operatorPrice();
						    }
							
						}
					});
					
				    
				    // An empty URL hides the image. Otherwise tapping the image opens the URL with
				    // an ACTION_VIEW intent.
				    if (URL.trim().length() == 0) {
						URLImageView.setVisibility(View.GONE);
				    } else {
						URLImageView.setVisibility(View.VISIBLE);
						URLImageView.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								Uri  ProductUri = Uri.parse(URL); 
								startActivity(new Intent(Intent.ACTION_VIEW, ProductUri));       
							}
						});
			
				    }
				    myContentLinearLayout.addView(PortalItemView);      
			    
	          	}
			}
		}	
	}


	/**
	 * Recomputes the totals from mHashMapObject only. Category A adds to the customer sales and
	 * retail totals, and category B adds its sale price to the sales-pay total. It does not change
	 * CustPriceSelectEditText or SalesPayRetailPriceSelectEditText.
	 */
	public void operatorPrice() {
    	int nCustSalesChoosePrice = 0;
    	int nCustRetailChoosePrice = 0;
    	int nSalesPayChoosePrice = 0;
  		for (Map.Entry<String, ProductInfor> entry : mHashMapObject.entrySet()) {
        	ProductInfor mProductInfor = entry.getValue();

        	System.out.println("mProductInfor.getCtg():" + mProductInfor.getCtg());
        	System.out.println("mProductInfor.getSalePrice():" + mProductInfor.getSalePrice());
        	System.out.println("mProductInfor.getRetailPrice():" + mProductInfor.getRetailPrice());
        	
        	// Example: A (retail 1,200, sale 1,000) and B (sale 500) give customer retail 1,200,
        	// customer sales 1,000 and sales pay 500.
        	if (mProductInfor.getCtg().equals("A")) {
        		nCustSalesChoosePrice += mProductInfor.getSalePrice();
        		nCustRetailChoosePrice += mProductInfor.getRetailPrice();
        	} else 
        	if (mProductInfor.getCtg().equals("B")) {
        		nSalesPayChoosePrice += mProductInfor.getSalePrice();
        	}
        }

        // The sales-pay total is written to both the sale and the pay fields, formatted with the
        // 999,999 pattern.
        CustRetailPriceSelectEditText.setText(Format.format(String.valueOf(nCustRetailChoosePrice), "999,999"));
        CustSalesPriceSelectEditText.setText(Format.format(String.valueOf(nCustSalesChoosePrice), "999,999"));
    	SalesPaySalePriceSelectEditText.setText(Format.format(String.valueOf(nSalesPayChoosePrice), "999,999"));
	    SalesPayPriceSelectEditText.setText(Format.format(String.valueOf(nSalesPayChoosePrice), "999,999"));
	}

	
	
	
	
	/**
	 * Shows a message with an OK button that only closes the dialog. It is used for every
	 * validation and error message on this screen.
	 */
	public void openOptionsDialog(String information) {
		new AlertDialog.Builder(this).setTitle(R.string.Slogan).setIcon(R.drawable.icon).setMessage(
	    	information).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialoginterface, int i)
	        {  		        
	        }
	    }).show();	
	}
	
}
