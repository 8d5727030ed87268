/*
 * Shows live freeway conditions for a route picked from a spinner. Picking a route or pressing
 * refresh runs a background web-service query, and each row of its result becomes one card in a
 * scroll view. onResume reads the credentials from the RESTORE preferences and each query sends
 * them, so queries rely on onResume having run first. getCardView turns a SPEED row into a card
 * with a speed for each direction and camera buttons taken from the CCTV rows within its kilometre
 * span. Tapping a card can save its vertical offset for that route, and every finished query
 * scrolls back to the saved offset.
 */
package tw.com.valtanex.mobile.freeway;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.freeway.camera.MjpegCamera;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class FreewayInfor extends Activity {
    private static String TAG = "FreewayInfor";
    /**
     * Used here only to show the query's status text as a toast.
     */
    private ApplicationTools myApplicationTools = new ApplicationTools(this);

	/*自定進度對話框*/
	private ProgressDialog progressDialog;
	
	private Spinner spinner;
	private ArrayAdapter<String> adapter;

	//自訂一個元件
	private ScrollView myScrollView;
	private LinearLayout myScrollViewContentLinearLayout;
	
	private LayoutInflater inflater;
	
	/**
	 * Name of the private preference file that holds both the login values and the saved scroll
	 * offset for each route.
	 */
	private String PREF = "RESTORE";
 	/**
 	 * Login identity and password, loaded in onResume and passed to WSConnect by each query.
 	 */
 	private String cEmpIdn = "";
 	private String cPassword = "";
 	private String cCorpIdn = "";
 	private String cDeptFuncIdn = "";
 	private String cJobLevel = "";

    //字形大小
    private int FontSize = 16;

    //設定檔
    private SharedPreferences SharedPreferencesSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.freewayinfor);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle("即時路況");
        if (Build.VERSION.SDK_INT >= 14) {
        	actionBar.setDisplayShowHomeEnabled(true);
        	actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        myScrollView = (ScrollView) this.findViewById(R.id.myScrollView);
        myScrollViewContentLinearLayout = (LinearLayout) findViewById(R.id.myScrollViewContentLinearLayout);
        spinner = (Spinner) findViewById(R.id.FreewaySpinner);
        
		// The spinner shows ConfigManager.FreewayName, and the selected position indexes
		// ConfigManager.FreewayIdn, so the two arrays must line up index by index.
		adapter = new ArrayAdapter<String>(this,
									android.R.layout.simple_spinner_item,
									ConfigManager.FreewayName);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		spinner.setAdapter(adapter);
	    
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is treated as a placeholder with no route, so selecting it, including
				// the spinner's first selection, starts no query.
				if(position != 0) {
					if(hasInternet())
						new getFreewayInforTask().execute(ConfigManager.FreewayIdn[position]);
					else        
						openOptionsDialog("此查詢功能需要使用網路!!");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
	    });
    }
	
    @Override
    protected void onResume() {
    	// Read again on every resume, so values changed elsewhere reach the next query.
    	SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
        cEmpIdn = settings.getString("cEmpIdn", "");
        cPassword = settings.getString("cPassword", "");
        cCorpIdn = settings.getString("cCorpIdn", "");
        cDeptFuncIdn = settings.getString("cDeptFuncIdn", "");
        cJobLevel = settings.getString("cJobLevel", "");

        SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(FreewayInfor.this);
        //字形預設大小
        FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "16")); 
    	super.onResume();
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	this.getMenuInflater().inflate(R.menu.refreshmenu, menu);
    	return true;
    }

    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
    protected void onDestroy () {
    	super.onDestroy();
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_refresh:
			if(hasInternet()) {
				// Refresh repeats the query for the route now shown in the spinner and, like the
				// selection listener, requires a real route rather than position 0.
				if(spinner.getSelectedItemPosition() == 0) {
					openOptionsDialog("請點選要查詢的路線!!");
				} else {
					new getFreewayInforTask().execute(ConfigManager.FreewayIdn[spinner.getSelectedItemPosition()]);
				}
			} else
				openOptionsDialog("此查詢功能需要使用網路!!");
		default:
			break;
		}
		return(true);
	}
    
    /*檢查是否連上網路*/
	private boolean hasInternet() {
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);//网络管理器
        NetworkInfo info = connManager.getActiveNetworkInfo();//获取网络信息
        if(info != null && info.isConnected()) { //判断是否有可用的网络
            if(!info.isAvailable())
                return false;
            return true;
        }
        return false;
    }

    /**
     * Shows a message dialog with one button, which only closes it.
     */
    public void openOptionsDialog(String message) {
        new AlertDialog.Builder(this)
			.setMessage(message)
			.setIcon(R.drawable.icon)
			.setTitle("訊息提示!!!")
			.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			.show();
    }
    
	/**
	 * Builds the card for row index of the result table. The columns used are 0 row type, 1 area
	 * name, 2 and 3 the two directions' values, and 4 the kilometre mark. A row whose type is not
	 * SPEED still returns a card, hidden with GONE, so each row adds exactly one view.
	 */
	private View getCardView(String[][] data, int index) {
		View freeway_cell_item = inflater.inflate(R.layout.freewayinfor_item, null);
		TextView AreaTV = (TextView) freeway_cell_item.findViewById(R.id.AreaTV);
		TextView SEImage = (TextView) freeway_cell_item.findViewById(R.id.SEImage);
		TextView SECamera = (TextView) freeway_cell_item.findViewById(R.id.SECamera);
		TextView NWImage = (TextView) freeway_cell_item.findViewById(R.id.NWImage);
		TextView NWCamera = (TextView) freeway_cell_item.findViewById(R.id.NWCamera);
		
		if(data[index][0].trim().equals("SPEED")) {
			AreaTV.setText(data[index][1].trim() + "\n" + data[index][4].trim() + "KM");
			SEImage.setText(data[index][2].trim());
			NWImage.setText(data[index][3].trim());
			
			// A full-width X in the SE column marks no data and hides both direction arrows; the
			// NW column is not checked.
			if(data[index][2].trim().equals("Ｘ")) {
				SEImage.setVisibility(View.GONE);
				NWImage.setVisibility(View.GONE);
			} else {
				// A speed of 60 or less gets a red arrow, in each direction on its own.
				if(Float.parseFloat(data[index][2].trim()) <= 60) {
					SEImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_down_red));
				}
				if(Float.parseFloat(data[index][3].trim()) <= 60) {
					NWImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_up_red));
				}
			}
			
			// The camera span runs from this row's kilometre to the next row's, inclusive. For
			// example, a row at 12.5 followed by a row at 15.0 picks up a CCTV row at 13.2 but not
			// one at 15.3. The last row's span is a single point, so only a camera at exactly its
			// kilometre matches.
			float nBeginKM = Float.parseFloat(data[index][4].trim());
			float nEndKM;
			if(index == (data.length - 1)) 
				nEndKM = nBeginKM;
			else
				nEndKM = Float.parseFloat(data[index + 1][4].trim());
			
			// Every CCTV row in the table is scanned, not just the neighbours. When several fall
			// in the span, the last one's URL ends up on the listener.
			for(int i = 0; i < data.length; i++) {
				if(data[i][0].trim().equals("CCTV")) {
					if((Float.parseFloat(data[i][4].trim()) >= nBeginKM) && (Float.parseFloat(data[i][4].trim()) <= nEndKM)) {
						if(data[i][2].trim().length() != 0) {
							SECamera.setVisibility(View.VISIBLE);
							final String url = data[i][2].trim();
							SECamera.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(FreewayInfor.this, MjpegCamera.class);
									intent.putExtra("url", url);
									startActivity(intent);
								}
							});
						} else if(data[i][3].trim().length() != 0) {
							NWCamera.setVisibility(View.VISIBLE);
							final String url = data[i][3].trim();
							NWCamera.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(FreewayInfor.this, MjpegCamera.class);
									intent.putExtra("url", url);
									startActivity(intent);
								}
							});
						}
					}
				}
			}
		} else {
			freeway_cell_item.setVisibility(View.GONE);
		}
		
		return freeway_cell_item;
	}
	
	/**
	 * Runs one route query. onPreExecute shows a blocking progress dialog, doInBackground calls
	 * the web service off the UI thread and keeps its results in fields, and onPostExecute
	 * rebuilds the cards from those fields.
	 */
	private class getFreewayInforTask extends AsyncTask<String, Void, Void> {
		/**
		 * Row table from WSConnect.getResultSet. It stays null when the call fails before this is
		 * set, and then no cards are drawn.
		 */
		String[][] Result;
		
		String FreewayNo;
		String updateTime;
		
		boolean isOK = true;
		String cStatusDesc = "";
	
		@Override
		protected Void doInBackground(String... params) {
			try {
			    WSConnect myWSConnect = new WSConnect("ws.company.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
			    myWSConnect.setFunction("IT.dat:WSFreewayInfor:Query");
			    myWSConnect.setValue("cFreewayCode", params[0]);
			    // FreewayNo is also the preference key for this route's saved scroll offset.
			    FreewayNo = params[0].trim();
			    
			    String ResultString = myWSConnect.action("");
			    // The reply is read twice: once as a JSON object for the status keys, and once by
			    // WSConnect into the row table.
			    JSONObject result = new JSONObject(ResultString);
			    Result = myWSConnect.getResultSet(ResultString);
			    // updateTime is set only when the reply has an OK key. Otherwise it stays null
			    // and the title is kept.
			    isOK = result.has("OK");
			    if(isOK) {
			    	cStatusDesc = result.getString("OK");
			    	updateTime = result.getString("updateTime");
			    } else
			    	cStatusDesc = result.getString("ERROR");
			} catch (JSONException myJSONException) {
				// A failure only sets the status text, which is shown as a toast after the dialog
				// closes.
				cStatusDesc = getString(R.string.SystemError);
				Log.e(TAG, myJSONException.toString());
			} catch (Exception e) {
				e.printStackTrace();
				cStatusDesc = e.toString();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(FreewayInfor.this);
			progressDialog.setTitle(R.string.Slogan);
			progressDialog.setIcon(R.drawable.icon);
			progressDialog.setMessage("作業執行中...請稍候...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 	// Not cancelable, so the user cannot act until onPostExecute dismisses it.
		 	progressDialog.setCancelable(false);
			progressDialog.show();
		}
	
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			
			// A failed call has no update time, so the title stays.
			if(updateTime != null)
				setTitle(updateTime);
			
			//清空所有元件
			myScrollViewContentLinearLayout.removeAllViews();

			// The old cards were removed even when Result is null, so a failed query leaves the
			// list empty.
			if(Result != null) {
				for(int i = 0; i < Result.length; i++) {
					View view = getCardView(Result, i);
					myScrollViewContentLinearLayout.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							new AlertDialog.Builder(FreewayInfor.this)
						        .setTitle("個人化設定")
						        .setMessage("是否要將此交流道設為查詢結果的預設位置?")
						        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
										// Stores the card's top offset within the content layout
										// under this route's key; this is the same coordinate
										// scrollTo uses later.
										settings.edit().putInt(FreewayNo, (int) v.getY()).commit();
									}
								})
						        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) { }
								})
						        .show();
						}
					});
				}
			}

			SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
			// A route with no saved offset defaults to 0, which scrolls to the top.
			final int DefaultFreewayLocation = settings.getInt(FreewayNo, 0);
			
			//捲軸定位到自己的資料列
			myScrollView.post(new Runnable() {  
				// Posted so the scroll runs after the newly added cards are laid out; scrolling at
				// once would use the old content height.
				@Override
				public void run() {  
					myScrollView.scrollTo(0, DefaultFreewayLocation);
				}  
			});

			// The toast shows the reply's OK or ERROR text, or the message from a failure.
			myApplicationTools.showToast(cStatusDesc);
		}
	}

}
