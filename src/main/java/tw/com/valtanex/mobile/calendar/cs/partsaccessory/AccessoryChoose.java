/*
 * Shows the accessories that can be fitted to one vehicle order, lets the user tick which to
 * install, and sends that choice back with a planned delivery date. The "get order" menu item asks
 * for a six-character order number and runs doPartsChooseAsyncTask with GET. That task fills the
 * list, the running totals and HM from the web service reply. Ticking a box updates HM and the
 * totals on the spot. The Confirm item checks the date and HM, then runs the same task with POST.
 * Every finished task clears the screen and HM, so the user loads an order again to keep working.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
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

public class AccessoryChoose extends Activity {

	private static String TAG = "AccessoryCheck";

	/**
	 * Built with this activity as its context; used here only to show the upload-complete toast.
	 */
	private ApplicationTools myApplicationTools = new ApplicationTools(this);
	private SharedPreferences SharedPreferencesSettings;

	private ProgressDialog myProgressDialog;

	private ImageView ImageViewHelp;

	private TableLayout table;

	private LinearLayout myContentLinearLayout;

	/**
	 * Name of the private preferences file that onResume reads the signed-in user's fields from.
	 */
	private String PREF = "RESTORE";
	/**
	 * The credential and identity fields below are reloaded from the RESTORE preferences on every
	 * onResume. An absent key yields an empty string rather than null.
	 */
	private String cEmpIdn = "";
	private String cPassword = "";
	private String cCorpIdn = "";
	private String cDeptFuncIdn = "";
	private String cJobLevel = "";
	private String cEmpCellPhone = "";
	// 字體設定
	private int FontSize = 16;

	private TextView OrderSNoTextView;
	private EditText AccessoryAmtSelectEditText;
	private EditText PartsAmtEditText;
	private EditText BalanceAmtEditText;

	private EditText PurchaseAccAmtEditText;
	private EditText PurchaseAccAmtSelectEditText;
	private EditText BalancePurchaseAccAmtEditText;

	private EditText PlanShippingDateEditText;

	/**
	 * Maps product id to product name for every accessory currently ticked. It is filled from the
	 * "Y" rows of a GET reply and kept in step by each checkbox listener. On Confirm its keys
	 * become the JSON "data" array, and its values are listed in the confirmation message.
	 * onPostExecute clears it after every request.
	 */
	private HashMap<String, String> HM = new HashMap<String, String>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accessorychoose);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("配件選取");

		if (Build.VERSION.SDK_INT >= 14) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		myContentLinearLayout = (LinearLayout) findViewById(R.id.myContentLinearLayout);
		table = (TableLayout) findViewById(R.id.table);

		OrderSNoTextView = (TextView) findViewById(R.id.OrderSNoTextView);
		AccessoryAmtSelectEditText = (EditText) findViewById(R.id.AccessoryAmtSelectEditText);
		PartsAmtEditText = (EditText) findViewById(R.id.PartsAmtEditText);
		BalanceAmtEditText = (EditText) findViewById(R.id.BalanceAmtEditText);

		PurchaseAccAmtSelectEditText = (EditText) findViewById(R.id.PurchaseAccAmtSelectEditText);
		PurchaseAccAmtEditText = (EditText) findViewById(R.id.PurchaseAccAmtEditText);
		BalancePurchaseAccAmtEditText = (EditText) findViewById(R.id.BalancePurchaseAccAmtEditText);

		PlanShippingDateEditText = (EditText) findViewById(R.id.PlanShippingDateEditText);

		ImageViewHelp = (ImageView) findViewById(R.id.ImageViewHelp);

		// All six amount fields are disabled because the code computes them; only the date field
		// is typed in.
		AccessoryAmtSelectEditText.setEnabled(false);
		PartsAmtEditText.setEnabled(false);
		BalanceAmtEditText.setEnabled(false);

		PurchaseAccAmtSelectEditText.setEnabled(false);
		PurchaseAccAmtEditText.setEnabled(false);
		BalancePurchaseAccAmtEditText.setEnabled(false);

		// Adds the separators for the YYYY/MM/DD format while the user types. Returning false lets
		// the key event carry on to the EditText as usual.
		PlanShippingDateEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// 刪除鍵以外的按鍵: 輸入到年、月後自動補上 "/"
				if (event.getKeyCode() != KeyEvent.KEYCODE_DEL) {

					// When the text is 4 characters (a year) or 7 (year, "/", month), a "/" is
					// appended, giving for example YYYY/ and then YYYY/MM/.
					switch (PlanShippingDateEditText.getText().toString()
							.replaceAll("", "").length()) {
					case 4:
					case 7:
						PlanShippingDateEditText
								.setText(PlanShippingDateEditText.getText()
										.toString().trim()
										+ "/");
						break;
					}

					// setText puts the cursor at the start, so it is moved to the end to let
					// typing continue after the added "/".
					PlanShippingDateEditText
							.setSelection(PlanShippingDateEditText.getText()
									.toString().trim().length());
				}
				return false;
			}
		});

		ImageViewHelp.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
				openOptionsDialog("此欄位為通知交車中心\n客戶 '預定計畫' 交車日期\n可能無法為最後實際交車日");
			}
		});
	}

	@Override
	protected void onResume() {

		// Read on each resume rather than in onCreate, so values saved while this screen was in
		// the background are picked up.
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cPassword = settings.getString("cPassword", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cDeptFuncIdn = settings.getString("cDeptFuncIdn", "");
		cJobLevel = settings.getString("cJobLevel", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");

		SharedPreferencesSettings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Integer.parseInt throws NumberFormatException if the stored FontSize is not a whole
		// number; "16" is the value used when the key is absent.
		FontSize = Integer.parseInt(SharedPreferencesSettings.getString(
				"FontSize", "16"));

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.accessorychoosemenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		super.onOptionsItemSelected(menuItem);
		switch (menuItem.getItemId()) {
		// The action bar's up arrow, enabled in onCreate on API 14 and above, just closes this
		// screen.
		case android.R.id.home:
			finish();
			break;
		// Asks for an order number in a dialog and loads its accessories. Without a network
		// connection only a message is shown.
		case R.id.getOrderSNo:
			if (hasInternet() == true) {
				LinearLayout.LayoutParams mImagellp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				mImagellp.gravity = Gravity.CENTER;
				mImagellp.setMargins(12, 12, 12, 12);

				LinearLayout myLinerLayout = new LinearLayout(this);
				myLinerLayout.setLayoutParams(mImagellp);

				final EditText OrderSNoEditText = new EditText(this);
				OrderSNoEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						26);
				OrderSNoEditText.setHint("請填入訂單號碼！！");
				OrderSNoEditText.setGravity(Gravity.CENTER);
				myLinerLayout.addView(OrderSNoEditText);

				AlertDialog.Builder OrderSNoDialog = new AlertDialog.Builder(
						AccessoryChoose.this);
				// 設定Dialog 標題
				OrderSNoDialog.setTitle("適用配件明細讀取").setView(myLinerLayout);

				OrderSNoDialog.setPositiveButton(
						"確認",
						new DialogInterface.OnClickListener() {
							// 執行[確定]Button 後的動作
							public void onClick(DialogInterface dialog,
									int which) {

								// Any trimmed length other than 6 shows a toast and starts no
								// request; the dialog still closes.
								if (OrderSNoEditText.getText().toString()
										.trim().length() != 6) {
									Toast toast = Toast.makeText(
											AccessoryChoose.this, "訂單號碼 長度6碼！！",
											Toast.LENGTH_SHORT);
									toast.show();

								} else {
									// GET parameter order is action, corp id, employee id, order
									// number; doInBackground reads the order number from
									// params[3].
									new doPartsChooseAsyncTask()
											.execute("GET",
													cCorpIdn,
													cEmpIdn,
													OrderSNoEditText
															.getText()
															.toString().trim());
								}
							}
						});
				OrderSNoDialog.setNeutralButton(
						"取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

			} else {
				openOptionsDialog("此查詢功能需要使用網路!!");
			}

			break;
		// Validation runs in order: empty date, then date format, then at least one ticked
		// accessory, then network. Only the first failing check is reported.
		case R.id.Confirm: {
			final String dPlanShippingDate = PlanShippingDateEditText
					.getText().toString().trim();

			if (dPlanShippingDate.length() == 0) {
				openOptionsDialog("計畫交車日期 不得空白");
			} else {

				// Slashes are removed before the date is passed to Check.isACDay, so YYYY/MM/DD is
				// checked as YYYYMMDD.
				if (Check.isACDay(dPlanShippingDate.replaceAll("/", "")) != true) {
					openOptionsDialog("計畫交車日期\n格式錯誤 YYYY/MM/DD");
				} else {

					if (HM.size() == 0) {
						openOptionsDialog("請選擇欲安裝的配件");
					} else {

						if (hasInternet() == true) {

							// One pass over HM builds both the JSON array of product ids and a
							// numbered list of names for the user, for example "1 : name\n2 :
							// name\n".
							JSONArray jarray = new JSONArray();
							StringBuffer sb = new StringBuffer();
							int nItem = 1;
							for (Iterator<Map.Entry<String, String>> iterator = HM
									.entrySet().iterator(); iterator.hasNext();) {
								final Map.Entry<String, String> entry = iterator
										.next();
								sb.append(nItem + " : " + entry.getValue()
										+ "\n");
								nItem++;
								jarray.put(entry.getKey());
							}

							// The request body has the shape {"cOrderSNo": order shown on screen,
							// "data": [product ids]}.
							final JSONObject json = new JSONObject();
							try {
								json.put("cOrderSNo", OrderSNoTextView
										.getText().toString().trim());
								json.put("data", jarray);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (sb.toString().length() == 0) {
								sb.append("移除配件資料！");
							}

							// Nothing is uploaded until the user accepts this dialog listing the
							// chosen accessories.
							new AlertDialog.Builder(this)
									.setTitle(R.string.Slogan)
									.setIcon(R.drawable.icon)
									.setMessage(sb.toString())
									.setPositiveButton(
											R.string.OK,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialoginterface,
														int i) {
													// POST parameter order is action, order number, JSON
													// body, planned date; doInBackground reads them as
													// params[1] to params[3].
													new doPartsChooseAsyncTask()
															.execute(
																	"POST",
																	OrderSNoTextView
																			.getText()
																			.toString()
																			.trim(),
																	json.toString(),
																	PlanShippingDateEditText
																			.getText()
																			.toString()
																			.trim());

												}
											})
									.setNegativeButton(
											R.string.Cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialoginterface,
														int i) {
												}
											}).show();

						} else {
							openOptionsDialog("此查詢功能需要使用網路!!");
						}
					}
				}
			}
		}
			break;
		}
		return true;
	}

	/**
	 * Reports true only when an active network exists and is both connected and available. A null
	 * active network counts as offline.
	 */
	private boolean hasInternet() {
		boolean hasInternet = false;
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) { // 沒有網路連結
			hasInternet = false;
		} else if (!info.isAvailable()) { // 連結無法使用
			hasInternet = false;
		} else {
			hasInternet = true;
		}
		return hasInternet;
	}

	// 顯示訊息對話框
	public void openOptionsDialog(String ErrorMessage) {
		new AlertDialog.Builder(this).setTitle(R.string.Slogan)
				.setIcon(R.drawable.icon).setMessage(ErrorMessage)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {

					}
				}).show();
	}

	/**
	 * Runs one web-service call off the UI thread and draws the result. The mode ("GET" or "POST")
	 * comes from params[0]. The fields below carry the outcome from doInBackground to
	 * onPostExecute, so a fresh instance is needed for every call.
	 */
	private class doPartsChooseAsyncTask extends
			AsyncTask<String, Void, String[][]> {

		boolean isOK = true;

		String cStatusDesc = "";
		String ResultString = "";

		String cWorkCtg = "";
		String cOrderSNo = "";

		String JSON = "";

		/**
		 * Both totals default to "0" so the balance arithmetic in onPostExecute still works when
		 * the reply leaves them out.
		 */
		String nAccessoryAmt = "0";
		String nPurchaseAccAmt = "0";

		protected String[][] doInBackground(String... params) {

			String[][] s = null;

			try {
				// The connection authenticates with the employee id and password loaded in
				// onResume.
				cWorkCtg = params[0];
				WSConnect myWSConnect = new WSConnect("ws.dealer.example",
						ConfigManager.WebServicePort, cEmpIdn, cPassword);

				if (cWorkCtg.equals("POST")) {
					cOrderSNo = params[1];
					JSON = params[2];
					myWSConnect
							.setFunction("IT.dat:WSsetOrderPartsInfor:Query");

					myWSConnect.setValue("JSON", JSON);
					myWSConnect.setValue("cOrderSNo", params[1]);
					myWSConnect.setValue("dPlanShippingDate", params[3]);

				} else if (cWorkCtg.equals("GET")) {
					cOrderSNo = params[3];
					myWSConnect
							.setFunction("IT.dat:WSgetOrderPartsInfor:Query");

					myWSConnect.setValue("cCorpIdn", params[1]);
					myWSConnect.setValue("cEmpIdn", params[2]);
					myWSConnect.setValue("cOrderSNo", cOrderSNo);
				}

				ResultString = myWSConnect.action("");
				System.out.println("ResultString:" + ResultString);

				JSONObject jSONObject = new JSONObject(ResultString);
				// Success is signalled by an "OK" key in the reply. Without it the "ERROR" text is
				// read, and getString throws JSONException if that key is missing too, which ends
				// in the generic system-error message.
				isOK = jSONObject.has("OK");

				// The reply's nAllowanceAmt becomes nAccessoryAmt, the allowance that the
				// ordinary-accessory balance is measured against.
				if (jSONObject.has("nAllowanceAmt") == true) {
					nAccessoryAmt = jSONObject.getString("nAllowanceAmt");
				} else {
					nAccessoryAmt = "0";
				}

				if (jSONObject.has("nPurchaseAccAmt") == true) {
					nPurchaseAccAmt = jSONObject.getString("nPurchaseAccAmt");
				} else {
					nPurchaseAccAmt = "0";
				}
				System.out.println("nAllowanceAmt:" + nAccessoryAmt);
				System.out.println("nPurchaseAccAmt:" + nPurchaseAccAmt);

				if (isOK == true) {
					cStatusDesc = jSONObject.getString("OK");
					Log.d(TAG, cStatusDesc);
					// The row data is taken from the raw reply only on success, so s stays null on
					// any error.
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

		/**
		 * Runs on the UI thread before doInBackground. The spinner cannot be cancelled, which
		 * blocks the screen until onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(AccessoryChoose.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage(getResources().getString(
					R.string.Loading));
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		protected void onPostExecute(String[][] Data) {

			myProgressDialog.dismiss();

			// The list, the order number, every amount and HM are reset before the outcome is
			// checked. A failed call or a finished POST therefore leaves an empty screen.
			myContentLinearLayout.removeAllViews();

			OrderSNoTextView.setText("");
			AccessoryAmtSelectEditText.setText("0");
			PartsAmtEditText.setText("0");
			BalanceAmtEditText.setText("0");

			PurchaseAccAmtSelectEditText.setText("0");
			PurchaseAccAmtEditText.setText("0");
			BalancePurchaseAccAmtEditText.setText("0");

			HM.clear();

			if (isOK != true) {
				openOptionsDialog(cStatusDesc);
			} else {

				if (cWorkCtg.equals("POST")) {
					myApplicationTools.showToast("預選配件上傳完成！！");

				} else if (cWorkCtg.equals("GET")) {

					// A successful GET with no rows is reported as no data, and the fields stay at
					// the values just reset.
					if (Data == null || Data.length == 0) {
						openOptionsDialog("查無資料!!");
					} else {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						OrderSNoTextView.setText(cOrderSNo);
						PartsAmtEditText.setText(Format.format(nAccessoryAmt,
								"999,999"));

						PurchaseAccAmtEditText
								.setText(Format.format(nPurchaseAccAmt,
										"999,999"));

						// Pre-ticked rows (column 0 equal to "Y") are added up in two buckets.
						// Column 6 empty adds the price to the ordinary total; any text there adds
						// it to the purchase-accessory total. Commas are stripped from the price
						// in column 4 before parsing.
						int nPartsAmt = 0;
						int nPurchaseAccPartsAmt = 0;

						for (int i = 0; i < Data.length; i++) {
							if (Data[i][0].equals("Y")) {

								if (Data[i][6].trim().length() == 0) {
									nPartsAmt += Integer
											.parseInt(Data[i][4].trim()
													.replaceAll(",", ""));
								} else {

									nPurchaseAccPartsAmt += Integer
											.parseInt(Data[i][4].trim()
													.replaceAll(",", ""));
								}

							}
						}
						AccessoryAmtSelectEditText.setText(Format.format(
								String.valueOf(nPartsAmt), "999,999"));

						PurchaseAccAmtSelectEditText.setText(Format.format(
								String.valueOf(nPurchaseAccPartsAmt),
								"999,999"));

						// The balance is the selected total minus the allowance, shown as 0 when
						// not positive. For example, a total of 6,500 against an allowance of
						// 5,000 shows 1,500, while a total of 4,000 shows 0.
						int nBalanceAmt = nPartsAmt
								- Integer.parseInt(nAccessoryAmt);

						if (nBalanceAmt <= 0) {
							BalanceAmtEditText.setText("0");
						} else {
							BalanceAmtEditText.setText(Format.format(
									String.valueOf(nBalanceAmt), "999,999"));
						}

						int nPurchaseAccBalanceAmt = nPurchaseAccPartsAmt
								- Integer.parseInt(nPurchaseAccAmt);

						if (nPurchaseAccBalanceAmt <= 0) {
							BalancePurchaseAccAmtEditText.setText("0");
						} else {
							BalancePurchaseAccAmtEditText
									.setText(Format.format(
											String.valueOf(nPurchaseAccBalanceAmt),
											"999,999"));
						}

						// Each row is inflated into its own view. Its values are copied into final
						// locals so the listeners below keep that row's data.
						for (int i = 0; i < Data.length; i++) {
							View PortalItemView = inflater.inflate(
									R.layout.partsitem, null);

							final CheckBox checkBox = (CheckBox) PortalItemView
									.findViewById(R.id.checkBox);
							final TextView PriceTextView = (TextView) PortalItemView
									.findViewById(R.id.PriceTextView);
							final TextView ProductIdnTextView = (TextView) PortalItemView
									.findViewById(R.id.ProductIdnTextView);
							final TextView ProductDescTextView = (TextView) PortalItemView
									.findViewById(R.id.ProductDescTextView);
							final TextView ProductNameTextView = (TextView) PortalItemView
									.findViewById(R.id.ProductNameTextView);
							final ImageView URLImageView = (ImageView) PortalItemView
									.findViewById(R.id.URLImageView);

							final TextView PurchaseAccFlagTextView = (TextView) PortalItemView
									.findViewById(R.id.PurchaseAccFlagTextView);

							if (Data[i][0].equals("Y")) {
								checkBox.setChecked(true);
								// Pre-ticked rows are put into HM here, before the listener is
								// attached, so setChecked above does not fire the listener.
								HM.put(Data[i][1].trim(), Data[i][3].trim());
							} else {
								checkBox.setChecked(false);
							}

							PriceTextView.setText(Data[i][4]);
							ProductIdnTextView.setText(Data[i][1]);
							ProductDescTextView.setText(Data[i][2]);
							ProductNameTextView.setText(Data[i][3]);
							PurchaseAccFlagTextView.setText(Data[i][6]);

							final String cProductIdn = Data[i][1].trim();
							final String cProductName = Data[i][3].trim();
							final String cPartsAmt = Data[i][4].trim();
							final String URL = Data[i][5].trim();
							final String PurchaseAccFlag = Data[i][6].trim();

							checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// The new totals start from the displayed selected amounts
									// (commas removed) and add or subtract this row's price. The
									// running totals therefore depend on the screen text staying
									// in step with HM.
									int nPartsChooseAmt = Integer
											.parseInt(AccessoryAmtSelectEditText
													.getText().toString()
													.trim()
													.replaceAll(",", ""));

									int nPurchaseAccChooseAmt = Integer
											.parseInt(PurchaseAccAmtSelectEditText
													.getText().toString()
													.trim()
													.replaceAll(",", ""));

									if (checkBox.isChecked() == true) {

										if (PurchaseAccFlag.trim().length() == 0) {
											nPartsChooseAmt += Integer
													.parseInt(cPartsAmt
															.replaceAll(",", ""));
										} else {
											nPurchaseAccChooseAmt += Integer
													.parseInt(cPartsAmt
															.replaceAll(",", ""));
										}

										// HM is keyed by product id, so ticking the same row twice
										// leaves one entry, and unticking removes it.
										HM.put(cProductIdn, cProductName);
									} else {

										if (PurchaseAccFlag.trim().length() == 0) {
											nPartsChooseAmt -= Integer
													.parseInt(cPartsAmt
															.replaceAll(",", ""));
										} else {
											nPurchaseAccChooseAmt -= Integer
													.parseInt(cPartsAmt
															.replaceAll(",", ""));
										}
										HM.remove(cProductIdn);

									}

									AccessoryAmtSelectEditText
											.setText(Format
													.format(String
															.valueOf(nPartsChooseAmt),
															"999,999"));

									PurchaseAccAmtSelectEditText
											.setText(Format
													.format(String
															.valueOf(nPurchaseAccChooseAmt),
															"999,999"));

									BalanceAmtEditText
											.setText(Format
													.format(String
															.valueOf(Integer
																	.parseInt(nAccessoryAmt)
																	- nPartsChooseAmt),
															"999,999"));

									BalancePurchaseAccAmtEditText
											.setText(Format
													.format(String
															.valueOf(Integer
																	.parseInt(nPurchaseAccAmt)
																	- nPurchaseAccChooseAmt),
															"999,999"));

									// The value that stays on screen is the clamped one, computed
									// like the load-time balance: the selected total minus the
									// allowance, or 0 when that is not positive.
									int nBalanceAmt = nPartsChooseAmt
											- Integer.parseInt(nAccessoryAmt);

									if (nBalanceAmt <= 0) {
										BalanceAmtEditText.setText("0");
									} else {
										BalanceAmtEditText.setText(Format
												.format(String
														.valueOf(nBalanceAmt),
														"999,999"));
									}

									// Same rule for the purchase-accessory bucket: the selected
									// total minus nPurchaseAccAmt, shown as 0 when not positive.
									int nPurchaseAccBalanceAmt = nPurchaseAccChooseAmt
											- Integer.parseInt(nPurchaseAccAmt);

									if (nPurchaseAccBalanceAmt <= 0) {
										BalancePurchaseAccAmtEditText
												.setText("0");
									} else {
										BalancePurchaseAccAmtEditText
												.setText(Format
														.format(String
																.valueOf(nPurchaseAccBalanceAmt),
																"999,999"));
									}
								}
							});

							// A row with an empty URL in column 5 has its image hidden. Otherwise
							// tapping the image opens that URL with an ACTION_VIEW intent.
							if (Data[i][5].trim().length() == 0) {
								URLImageView.setVisibility(View.GONE);
							} else {
								URLImageView.setVisibility(View.VISIBLE);

								URLImageView.setOnClickListener(new ImageView.OnClickListener() {
									public void onClick(View v) {
										Uri ProductUri = Uri.parse(URL);
										startActivity(new Intent(
												Intent.ACTION_VIEW,
												ProductUri));
									}
								});
							}

							// Rows are appended in reply order beneath the summary fields.
							myContentLinearLayout.addView(PortalItemView);
						}

					}
				}
			}
		}

	};

}
