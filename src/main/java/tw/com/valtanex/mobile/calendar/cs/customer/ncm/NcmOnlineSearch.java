/*
 * Lets a logged-in employee look up a vehicle owner's record on a web service by owner name,
 * contact name or plate number, and shows the returned fields in edit texts. onCreate loads the
 * employee's identity and password from the "RESTORE" preferences and wires the views. A search
 * click checks connectivity and input length, then starts a background task that queries the
 * service off the UI thread and stores the rows in the shared Result field. Back on the UI thread
 * the task clears the fields and fills them from one row, or lets the user pick a row from a list,
 * and finally toasts the status text.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.ncm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.webservice.WSConnect;

/**
 * NcmOnlineSearch 顧客資料線上搜尋
 * 
 */
public class NcmOnlineSearch extends Activity implements View.OnClickListener {
    private static String TAG = "NcmOnlineSearch";
    private ArrayAdapter<String> adapter;
    private Animation myAnimation;
    private ProgressDialog myProgressDialog;
    private Spinner NcmSpinnerSearchCtg;
    /**
     * Rows returned by the service, written in doInBackground and read in onPostExecute and in the
     * list dialog's listener; each row is read at columns 0 to 9, in the order of the ten edit
     * texts filled from it.
     */
    private String[][] Result;
    private EditText cCarOwnerAddressET, cCarOwnerNameET, dDOBET, nAgeET,
            cCarOwnerTelET, cPlateNoET, dPlatedateET, cEngNoET,
            dLastServiceDateET, cLastServiceSfNameET;
    private EditText Search_ValueET;
    private Button SearchBtn;
    private String PREF = "RESTORE";
    // 員工資料
    private String cWorkCtg = "", cEmpIdn = "", cEmpName = "", cCorpIdn = "",
            cCorpName = "", cDeptIdn = "", cDeptName = "", cJobIdn = "",
            cEmpCellPhone = "", cPassword = "";
    
    /**
     * Display labels and the query category values sent to the service are parallel arrays indexed
     * by the spinner position. For example, position 1 shows "連絡人姓名" and sends "cContactName".
     * Position 2 is the plate search that onClick validates separately.
     */
    private String [] SpinnerItemList = { "車主姓名", "連絡人姓名", "牌照號碼"};
    private String [] SpinnerItemValueList = { "cOwnerName", "cContactName", "cPlateNo" };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncmonliesearch);
        // Mode 0 is MODE_PRIVATE. This first read runs before findView; the second read below also
        // loads the cell phone and password, and that password is what the background task passes
        // to WSConnect.
        SharedPreferences settings = getSharedPreferences(PREF, 0);
        cEmpIdn = settings.getString("cEmpIdn", "");
        cEmpName = settings.getString("cEmpName", "");
        cCorpIdn = settings.getString("cCorpIdn", "");
        cCorpName = settings.getString("cCorpName", "");
        cDeptIdn = settings.getString("cDeptIdn", "");
        cDeptName = settings.getString("cDeptName", "");
        cJobIdn = settings.getString("cJobIdn", "");        
		findView();
		settings = getSharedPreferences(PREF, 0);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cCorpName = settings.getString("cCorpName", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cDeptName = settings.getString("cDeptName", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		cPassword = settings.getString("cPassword", "");
	}

    private void findView() {
        NcmSpinnerSearchCtg = (Spinner) findViewById(R.id.NcmSpinnerSearchCtg);
        SearchBtn = (Button) findViewById(R.id.SearchBtn);
        Search_ValueET = (EditText) findViewById(R.id.Search_ValueET);
        cCarOwnerNameET = (EditText) findViewById(R.id.cCarOwnerNameET);
        dDOBET = (EditText) findViewById(R.id.dDOBET);
        nAgeET = (EditText) findViewById(R.id.nAgeET);
        cCarOwnerTelET = (EditText) findViewById(R.id.cCarOwnerTelET);
        cCarOwnerAddressET = (EditText) findViewById(R.id.cCarOwnerAddressET);
        cPlateNoET = (EditText) findViewById(R.id.cPlateNoET);
        cEngNoET = (EditText) findViewById(R.id.cEngNoET);
        dPlatedateET = (EditText) findViewById(R.id.dPlatedateET);
        dLastServiceDateET = (EditText) findViewById(R.id.dLastServiceDateET);
        cLastServiceSfNameET = (EditText) findViewById(R.id.cLastServiceSfNameET);
        /* Animation of Spinner */
        myAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
        /* Spinner */
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, SpinnerItemList);
        // The open spinner list uses the single-choice row layout, so the current category is
        // shown with a check mark.
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        NcmSpinnerSearchCtg.setAdapter(adapter);
        NcmSpinnerSearchCtg.setAnimation(myAnimation);
        /* Method */
        SearchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.SearchBtn:
            if (hasInternet() == false) {
                openOptionsDialog(getString(R.string.InternetError));
                /* 沒有網路 */
            } else if (NcmSpinnerSearchCtg.getSelectedItemPosition() == 2 && Search_ValueET.getText().toString().trim().length() < 5) {
                openOptionsDialog("需要完整牌照號碼");
                /* 需要完整牌照號碼 */
            } else if (NcmSpinnerSearchCtg.getSelectedItemPosition() == 0 | NcmSpinnerSearchCtg.getSelectedItemPosition() == 1 && Search_ValueET.getText().toString().trim().length() < 2) {
                openOptionsDialog("車主(連絡人)姓名至少要兩個字元");
                /* 車主(連絡人)姓名至少要兩個字元 */
            } else {
                // A fresh task is created on each click because an AsyncTask instance can be
                // executed only once.
                new getNCMOnLineData().execute();
            }
            break;
        }
    }

    /**
     * Returns true only when there is an active network that is both connected and available; a
     * null NetworkInfo, meaning no active network, counts as offline.
     */
    private boolean hasInternet() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if ((info != null) && (info.isConnected() == true)) {
            if (!info.isAvailable()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /* Exception Message */
    public void openOptionsDialog(String message) {
        // The OK button's listener is empty, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(NcmOnlineSearch.this)
                .setMessage(message)
                .setTitle(R.string.Slogan)
                .setIcon(R.drawable.icon)
                .setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface,
                                    int i) {

                            }
                        }).show();
    }
    
    /**
     * The varargs parameter is never read. execute() is called with no arguments, and the query
     * inputs come straight from the activity's views and fields.
     */
    private class getNCMOnLineData extends AsyncTask<String, Void, Void> {
        boolean isOK = true;
        String cStatusDesc = "";

        @Override
        protected Void doInBackground(final String... args) {
            try {
                // Connects with the port from ConfigManager and authenticates as the stored
                // employee id and password.
                WSConnect myWSConnect = new WSConnect(
                        "ws.service.example",
                        ConfigManager.WebServicePort, cEmpIdn, cPassword);
                myWSConnect.setFunction("IT.dat:WSNCMOnLineQuery:Query");
                myWSConnect.setValue("cEmpIdn", cEmpIdn);
                // The spinner position picks the query category from SpinnerItemValueList, and the
                // trimmed search text is sent as the value.
                myWSConnect.setValue("cQueryCtg", SpinnerItemValueList[NcmSpinnerSearchCtg.getSelectedItemPosition()]);
                myWSConnect.setValue("cValue", Search_ValueET.getText().toString().trim());
                String ResultString = myWSConnect.action("");
                JSONObject jSONObject = new JSONObject(ResultString);
                // The reply is JSON. An "OK" key marks success, and its value becomes the status
                // text. Otherwise the "ERROR" value is used; if that key is also absent, getString
                // throws JSONException and the generic system-error text is shown.
                isOK = jSONObject.has("OK");
                if (isOK) {
                    cStatusDesc = jSONObject.getString("OK");
                    // The row array is built from the same reply string only on success, so Result
                    // keeps the previous search's rows when a query fails.
                    Result = myWSConnect.getResultSet(ResultString);
                } else {
                    cStatusDesc = jSONObject.getString("ERROR");
                }
            } catch (final JSONException e) {
                isOK = false;
                cStatusDesc = getString(R.string.SystemError);
            } catch (final Exception e) {
                e.printStackTrace();
                isOK = false;
                cStatusDesc = e.toString();
            }
            return null;
        }

        // can use UI thread here
        protected void onPreExecute() {
            // The dialog is not cancelable, so the user cannot start another search or edit input
            // while the query runs.
            myProgressDialog = new ProgressDialog(NcmOnlineSearch.this);
            myProgressDialog.setTitle(R.string.Slogan);
            myProgressDialog.setIcon(R.drawable.icon);
            myProgressDialog.setMessage("顧客資料資料搜尋中...");
            myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            myProgressDialog.setCancelable(false);
            myProgressDialog.show();
        }

        // can use UI thread here
        protected void onPostExecute(final Void unused) {
            // The fields are cleared first so that a failed search leaves no data from an earlier
            // result on screen.
            myProgressDialog.dismiss();
            cCarOwnerNameET.setText("");
            dDOBET.setText("");
            nAgeET.setText("");
            cCarOwnerTelET.setText("");
            cCarOwnerAddressET.setText("");
            cPlateNoET.setText("");
            dPlatedateET.setText("");
            cEngNoET.setText("");
            dLastServiceDateET.setText("");
            cLastServiceSfNameET.setText("");
            if (isOK) {
                // A single row fills the fields directly. Any other count goes to the picker, so
                // zero rows builds an empty list and the dialog shows only its cancel button.
                if (Result.length == 1) {
                    cCarOwnerNameET.setText(Result[0][0].trim());
                    dDOBET.setText(Result[0][1].trim());
                    nAgeET.setText(Result[0][2].trim());
                    cCarOwnerTelET.setText(Result[0][3].trim());
                    cCarOwnerAddressET.setText(Result[0][4].trim());
                    cPlateNoET.setText(Result[0][5].trim());
                    dPlatedateET.setText(Result[0][6].trim());
                    cEngNoET.setText(Result[0][7].trim());
                    dLastServiceDateET.setText(Result[0][8].trim());
                    cLastServiceSfNameET.setText(Result[0][9].trim());
                } else {
                    String[] ListStr = new String[Result.length];
                    for (int i = 0; i < Result.length; i++) {
                        // Each entry is the owner name and the plate joined by a space, e.g. "王小明
                        // ABC-1234", which tells apart owners with the same name.
                        ListStr[i] = Result[i][0].trim() + " " + Result[i][5].trim();
                    }
                    AlertDialog.Builder MyListAlertDialog = new AlertDialog.Builder(NcmOnlineSearch.this);
                    MyListAlertDialog.setTitle("多筆同名車主");
                    DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped item's index, and ListStr was built in Result's
                            // order, so it selects the matching row.
                            cCarOwnerNameET.setText(Result[which][0].trim());
                            dDOBET.setText(Result[which][1].trim());
                            nAgeET.setText(Result[which][2].trim());
                            cCarOwnerTelET.setText(Result[which][3].trim());
                            cCarOwnerAddressET.setText(Result[which][4].trim());
                            cPlateNoET.setText(Result[which][5].trim());
                            dPlatedateET.setText(Result[which][6].trim());
                            cEngNoET.setText(Result[which][7].trim());
                            dLastServiceDateET.setText(Result[which][8].trim());
                            cLastServiceSfNameET.setText(Result[which][9].trim());
                        }
                    };
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    MyListAlertDialog.setItems(ListStr, ListClick);
                    // The neutral "取消" button has an empty listener and just closes the list
                    // without changing the fields.
                    MyListAlertDialog.setNeutralButton("取消", OkClick);
                    MyListAlertDialog.show();
                }
            }
            // The toast shows the status text whether the search succeeded or failed: the "OK" or
            // "ERROR" value, the system-error text, or the exception message.
            new ApplicationTools(NcmOnlineSearch.this).showToast(cStatusDesc);
        }
    }
}
