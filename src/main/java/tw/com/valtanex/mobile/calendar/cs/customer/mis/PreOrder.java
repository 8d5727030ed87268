/*
 * Shows the signed-in employee a list of orders waiting for system vehicle dispatch and lets them
 * start dispatch on each one. On creation it reads the saved login fields from the "RESTORE"
 * preferences. On every resume with a live network, getPreOrderPortalInforTask calls the
 * getPreOrderInfor web service and rebuilds the list from the returned rows. Long-pressing a row
 * or tapping its Accept swipe button asks for confirmation. doPreOrderdTask then sends that row's
 * order number to confirmPreOrderInfor while the row flips out and is hidden. The refresh menu
 * item re-runs onResume, and Home closes the activity.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewOverlay;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SwipeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.webservice.WSConnect;
import tw.com.valtanex.mobile.widget.BannerDrawable;

public class PreOrder extends Activity {
	private static String TAG = "PreOrder";

	private LinearLayout ContentLinearLayout;
	private ApplicationTools myApplicationTools = new ApplicationTools(this);

	/**
	 * Login fields that findView fills from shared preferences. Only cEmpIdn and cPassword reach
	 * the web service calls here, as credentials and as the employee parameter. cLoginStatus falls
	 * back to "NG" when nothing is stored.
	 */
	private String cCorpIdn = "", cDeptIdn = "", cSfIdn = "", cDeptFuncIdn = "", cDeptFuncSysIdn = "", cJobIdn = "",
			cJobLevel = "", cEmpName = "", cEmpIdn = "", cPassword = "", cLoginStatus = "NG";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preorder);
		// On API 14 and above the title is hidden and the Up affordance is shown. Its press
		// arrives as android.R.id.home in onOptionsItemSelected.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		findView();
	}

	private void findView() {
		ContentLinearLayout = (LinearLayout) findViewById(R.id.ContentLinearLayout);
		// Mode 0 is private mode. A missing key yields the default given, so a device with no
		// saved login ends up with empty strings and "NG".
		SharedPreferences settings = getSharedPreferences("RESTORE", 0);
		cLoginStatus = settings.getString("cLoginStatus", "NG");
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cPassword = settings.getString("cPassword", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cSfIdn = settings.getString("cSfIdn", "");
		cDeptFuncIdn = settings.getString("cDeptFuncIdn", "");
		cDeptFuncSysIdn = settings.getString("cDeptFuncSysIdn", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cJobLevel = settings.getString("cJobLevel", "");
	}

	@Override
	protected void onResume() {
		// When offline no task runs and the list is left as it was, so stale rows from an earlier
		// fetch stay on screen.
		if (hasInternet()) {
			new getPreOrderPortalInforTask().execute();
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.refreshmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refresh goes through onResume so that it gets the same network check and full list
			// rebuild.
			onResume();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	/*
	 * 判斷網路狀態
	 */
	private boolean hasInternet() {
		// True only when an active network exists, reports connected and reports available. A null
		// NetworkInfo, as with airplane mode, counts as offline.
		boolean result;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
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

	private class doPreOrderdTask extends AsyncTask<String, Void, Void> {
		/*
		 * 連線中跳出讀取精靈
		 */
		private String[][] Result;
		private String[] Column;
		boolean isOK = true;
		private String cStatusDesc = "";
		// Each task keeps its own dialog, so a fetch started by onResume meanwhile does not take
		// this one's place.
		private ProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(PreOrder.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage("執行系統配車訂單更新中...");// 程式讀取中
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the order serial number and params[1] the employee id. Both row
			// handlers pass cSNo and the activity's cEmpIdn in that order.
			try {
				// 建立物件
				WSConnect myWSConnect = new WSConnect("ws.example", ConfigManager.WebServicePort, cEmpIdn,
						cPassword);
				// 執行function: function('檔案.dat:執行物件:方法');
				myWSConnect.setFunction("IT.dat:WSOrderJob:confirmPreOrderInfor");
				// 設定所需參數
				String cOrderSNo = params[0];
				String cEmpIdn = params[1];
				Log.i(TAG, "cOrderSNo:" + cOrderSNo);
				Log.i(TAG, "cEmpIdn:" + cEmpIdn);
				myWSConnect.setValue("cOrderSNo", cOrderSNo);
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				String ResultString = myWSConnect.action("");
				JSONObject result = new JSONObject(ResultString);
				// Success is judged only by the presence of an "OK" key, whose text becomes the
				// status. Otherwise the "ERROR" text is used. If neither key exists, getString
				// throws JSONException, so the status becomes the SystemError string.
				isOK = result.has("OK") ? true : false;
				Result = myWSConnect.getResultSet(ResultString);
				Column = myWSConnect.getColumns(ResultString);

				if (isOK) {
					cStatusDesc = result.getString("OK");
				} else {
					cStatusDesc = result.getString("ERROR");
				}
			} catch (JSONException myJSONException) {
				isOK = false;
				cStatusDesc = getString(R.string.SystemError);
				Log.e(TAG, myJSONException.toString());
			} catch (Exception e) {
				e.printStackTrace();
				isOK = false;
				cStatusDesc = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setTitle("系統化配車");
			// Dismissal is guarded so a dialog already gone, or one never shown, is not dismissed
			// twice.
			if ((myProgressDialog != null) && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			// A refused or failed dispatch is told, in place of the "in progress" toast.
			if (!isOK) {
				myApplicationTools.showToast(cStatusDesc);
			}
		}
	}

	private class getPreOrderPortalInforTask extends AsyncTask<Void, Void, String[][]> {
		/*
		 * 連線中跳出讀取精靈
		 */
		private String[][] Result;
		private String[] Column;
		boolean isOK = true;
		String cStatusDesc = "";
		private ProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(PreOrder.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage("可執行系統配車訂單更新中...");// 程式讀取中
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected String[][] doInBackground(Void... arg0) {
			try {
				// 建立物件
				WSConnect myWSConnect = new WSConnect("ws.example", ConfigManager.WebServicePort, cEmpIdn,
						cPassword);
				// 執行function: function('檔案.dat:執行物件:方法');
				myWSConnect.setFunction("IT.dat:WSOrderJob:getPreOrderInfor");
				// 設定所需參數
				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				String ResultString = myWSConnect.action("");
				JSONObject result = new JSONObject(ResultString);
				// Rows are read even when the reply is an error. On a failure, onPostExecute still
				// rebuilds from whatever Result holds.
				isOK = result.has("OK") ? true : false;
				Log.i(TAG, "ResultString:" + ResultString);
				Result = myWSConnect.getResultSet(ResultString);
				Column = myWSConnect.getColumns(ResultString);
				if (isOK) {
					cStatusDesc = result.getString("OK");
				} else {
					cStatusDesc = result.getString("ERROR");
				}
			} catch (JSONException myJSONException) {
				cStatusDesc = getString(R.string.SystemError);
				Log.e(TAG, myJSONException.toString());
			} catch (Exception e) {
				e.printStackTrace();
				cStatusDesc = e.toString();
			}
			return Result;
		}

		@Override
		protected void onPostExecute(final String[][] array) {
			setTitle("系統化配車");
			Log.i(TAG, "array.length:" + (array == null ? 0 : array.length));
			if ((myProgressDialog != null) && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			// The container is cleared first so each resume or refresh replaces the rows instead
			// of appending duplicates.
			ContentLinearLayout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (array != null) {
				if (array.length != 0) {
					// Each row is read as [0] order serial number and [1] HTML body. On API 19 and
					// above it is also read as [2] banner text, so rows there need at least three
					// entries.
					for (int index = 0; index < array.length; index++) {// 由上而下依值逐一新增portal_item
						View PortalItemView = inflater.inflate(R.layout.portal_item_preorder, null);
						final SwipeLayout mySwipeLayout = (SwipeLayout) PortalItemView.findViewById(R.id.mySwipeLayout);
						final TextView OrderSNoTextView = (TextView) PortalItemView.findViewById(R.id.OrderSNoTextView);
						final TextView ContentView = (TextView) PortalItemView.findViewById(R.id.Content);
						final TextView ContentTextView = (TextView) PortalItemView.findViewById(R.id.ContentTextView);
						ContentTextView.setText(Html.fromHtml(array[index][1]));
						Log.i(TAG, index + ":" + array[index][1]);
						OrderSNoTextView.setText(array[index][0]);
						final String cSNo = OrderSNoTextView.getText().toString().trim();
						if (android.os.Build.VERSION.SDK_INT >= 19) {
							final ViewOverlay overlay = PortalItemView.getOverlay();
							// The banner sits in the view's overlay, so it is drawn above the row
							// without changing the layout.
							final BannerDrawable bannerDrawable = new BannerDrawable(PreOrder.this, array[index][2].trim());
							// Posted so the bounds use the measured size after layout. A row 800
							// by 200 px gets bounds (200, 0, 600, 100), the middle half
							// horizontally and the top half vertically. Alpha 12 out of 255 leaves
							// it faint. mutate keeps that alpha from spreading to other drawables
							// sharing its state.
							PortalItemView.post(new Runnable() {
								@Override
								public void run() {
									bannerDrawable.setBounds(PortalItemView.getWidth() / 4, 0, PortalItemView.getWidth() * 3 / 4,
											PortalItemView.getHeight() / 2);
									bannerDrawable.mutate().setAlpha(12);
									overlay.add(bannerDrawable);
								}
							});
						}
						PortalItemView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// The "取消" choice is set as the positive button and does nothing.
								// The "允許" choice is the negative button and starts the dispatch.
								new AlertDialog.Builder(PreOrder.this).setIcon(R.drawable.icon).setTitle(R.string.PreOrderConfirm)
										.setMessage("是否執行自動配車？")
										.setPositiveButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
											}
										}).setNegativeButton("允許", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// The dispatch request and the flip-out animation
												// start together. The toast appears right away, and
												// doPreOrderdTask shows a second toast only if the
												// call fails.
												new doPreOrderdTask().execute(cSNo, cEmpIdn);
												YoYo.with(Techniques.FlipOutX).duration(2000).playOn(PortalItemView);
												// The 2000 ms delay matches the animation length.
												// Setting GONE then collapses the row's space, which
												// the animation alone would leave blank.
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														PortalItemView.setVisibility(View.GONE);
													}
												}, 2000);
												Toast.makeText(PreOrder.this, "系統配車進行中,稍後將通知配對結果！！", Toast.LENGTH_LONG).show();
											}
										}).show();
								return true;
							}
						});
						mySwipeLayout.findViewById(R.id.Accept).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new AlertDialog.Builder(PreOrder.this).setIcon(R.drawable.icon).setTitle(R.string.PreOrderConfirm)
										.setMessage("是否執行自動配車？")
										.setPositiveButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
											}
										}).setNegativeButton("允許", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// The swipe drawer is closed before the row flips
												// out so the Accept button does not stay exposed
												// during the animation.
												mySwipeLayout.close();
												new doPreOrderdTask().execute(cSNo, cEmpIdn);
												YoYo.with(Techniques.FlipOutX).duration(2000).playOn(PortalItemView);
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														PortalItemView.setVisibility(View.GONE);
													}
												}, 2000);
												Toast.makeText(PreOrder.this, "系統配車進行中,稍後將通知配對結果！！", Toast.LENGTH_LONG).show();
											}
										}).show();
							}
						});

						// Rows are added in array order, so the first server row appears at the
						// top.
						ContentLinearLayout.addView(PortalItemView);
					}
				}
			}
		}
	}
}
