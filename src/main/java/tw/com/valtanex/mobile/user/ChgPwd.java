/*
 * Lets a user change their password through a web service. onCreate loads the employee id and
 * current password from the "RESTORE" preferences, prefills the id field and wires two listeners:
 * one toggles plain-text display of the three password fields, the other validates input and
 * starts ChgPwdTask. The task sends the stored credentials with the old and new passwords. The
 * server's JSON reply decides the outcome, which onPostExecute shows as a toast. On success the
 * new password is saved back to the same preferences and the activity finishes.
 */
package tw.com.valtanex.mobile.user;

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
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.webservice.WSConnect;
import tw.com.valtanex.mobile.widget.BorderEditText;

public class ChgPwd extends Activity {

	/**
	 * Created in ChgPwdTask.onPreExecute and dismissed in its onPostExecute, so it is non-null
	 * only while a task is running.
	 */
	private ProgressDialog progressDialog;
	private String PREF = "RESTORE";
	/**
	 * Filled from preferences in onCreate; used as both the login id and the "ID" value of the
	 * change request.
	 */
	private String cEmpIdn = "";
	/**
	 * Filled from preferences in onCreate and sent as the credential for the request; replaced by
	 * the new password after a successful change.
	 */
	private String cPassword = "";
	private BorderEditText cEditTextEmpIdn;
	private BorderEditText cEditTextOldPassword;
	private BorderEditText cEditTextNewPassword;
	private BorderEditText cEditTextNewPasswordConfirm;
	private CheckBox ShowPassword;
	private Button ChgPwdButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.chgpwd);

		ActionBar actionBar = getActionBar();
		// Enabling the home-as-up arrow is what produces the android.R.id.home item that
		// onOptionsItemSelected handles by finishing.
		if (Build.VERSION.SDK_INT >= 14) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		cEditTextEmpIdn = (BorderEditText) findViewById(R.id.cEmpIdn);
		cEditTextOldPassword = (BorderEditText) findViewById(R.id.cOldPassword);
		cEditTextNewPassword = (BorderEditText) findViewById(R.id.cNewPassword);
		cEditTextNewPasswordConfirm = (BorderEditText) findViewById(R.id.cNewPasswordConfirm);
		ShowPassword = (CheckBox) findViewById(R.id.ShowPassword);
		ChgPwdButton = (Button) findViewById(R.id.ChgPwdButton);

		SharedPreferences settings = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		cEmpIdn = settings.getString("cEmpIdn", "");
		cPassword = settings.getString("cPassword", "");

		// Only the id is prefilled; all three password fields start empty.
		cEditTextEmpIdn.setText(cEmpIdn);

		// 選擇是否顯示密碼
		ShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// HideReturnsTransformationMethod shows the typed characters in clear text, and
				// PasswordTransformationMethod masks them again.
				if (ShowPassword.isChecked()) {
					cEditTextOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					cEditTextNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					cEditTextNewPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					cEditTextOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					cEditTextNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					cEditTextNewPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		ChgPwdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Checks run in order and only the first failure is reported. All comparisons use
				// trimmed text, so " abc" and "abc" count as equal. The id must be exactly 5
				// characters after trimming. The typed id is only checked here, because the
				// request sends the id loaded from preferences.
				if (cEditTextEmpIdn.getText().toString().trim().length() != 5) {
					cEditTextEmpIdn.setError("員工代碼長度錯誤!!!");
				} else if (cEditTextOldPassword.getText().toString().trim().length() == 0) {
					cEditTextOldPassword.setError("原始密碼不得空白!!!");
				} else if (cEditTextNewPassword.getText().toString().trim().length() == 0) {
					cEditTextNewPassword.setError("新的密碼不得空白!!!");
				} else if (cEditTextNewPasswordConfirm.getText().toString().trim().length() == 0) {
					cEditTextNewPasswordConfirm.setError("密碼確認不得空白!!!");
				} else if (!cEditTextNewPassword.getText().toString().trim().equals(cEditTextNewPasswordConfirm.getText().toString().trim())) {
					openOptionsDialog("新密碼不相符，請再次確認!!!");
				} else if (cEditTextNewPassword.getText().toString().trim().equals(cEditTextOldPassword.getText().toString().trim())) {
					openOptionsDialog("新密碼不得跟原始密碼相同，請再次確認!!!");
				} else if (!hasInternet()) {
					openOptionsDialog("目前網路尚未啟用或是無法連線");
				} else {
					// A fresh task is built on each click, since an AsyncTask instance can be
					// executed only once.
					new ChgPwdTask().execute();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

		case android.R.id.home: {
			finish();
			break;
		}

		default:
			break;
		}
		// Returns true for every item, not just home.
		return true;
	}

	public void openOptionsDialog(String xMsg) {
		new AlertDialog.Builder(this)
				.setMessage(xMsg)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.Slogan)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							// Empty handler; pressing OK just closes the dialog.
							public void onClick(DialogInterface dialog,int whichButton) {
							}
						}) 
				.show();
	}

	private boolean hasInternet() {

		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which the next check treats
		// as offline.
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}

		if (!info.isAvailable()) {
			return false;
		}

		return true;
	}

	private class ChgPwdTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
		 * thread after the background work finishes.
		 */
		boolean isOK = true;
		String cStatusDesc = "";

		@Override
		protected Void doInBackground(Void... params) {
			try {

				WSConnect myWSConnect = new WSConnect("ws.company.example",ConfigManager.WebServicePort, cEmpIdn, cPassword);
				myWSConnect.setFunction("IT.dat:WSChangePwd:Query");
				myWSConnect.setValue("ID", cEmpIdn);
				// Old and new passwords are sent exactly as typed, without trimming.
				myWSConnect.setValue("OldPWD", cEditTextOldPassword.getText().toString());
				myWSConnect.setValue("PWD", cEditTextNewPassword.getText().toString());
				String Result = myWSConnect.action("ChgEmpPassword");
				
				JSONObject result = new JSONObject(Result);
				// A reply holding an "OK" key counts as success, and its text becomes the toast.
				// Otherwise the "ERROR" text is used. If neither key is present, or the reply is
				// not JSON, a JSONException leads to the SystemError string.
				isOK = result.has("OK");
				if (isOK) {
					cStatusDesc = result.getString("OK");
				} else {
					cStatusDesc = result.getString("ERROR");
				}

			} catch (JSONException e) {
				isOK = false;
				cStatusDesc = getString(R.string.SystemError);
			} catch (Exception e) {
				isOK = false;
				e.printStackTrace();
				// Any other failure, such as a network error, is shown to the user as the
				// exception's toString text.
				cStatusDesc = e.toString();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ChgPwd.this, null, "作業執行中...請稍候", true);
		}

		@Override
		protected void onPostExecute(Void result) {

			progressDialog.dismiss();

			if (isOK) {
				// 保存新密碼
				SharedPreferences settings = getSharedPreferences(PREF, Context.MODE_PRIVATE);
				// commit writes synchronously, so the new password is stored before finish. The
				// field update keeps the in-memory copy in step with it.
				settings.edit().putString("cPassword", cEditTextNewPassword.getText().toString().trim()).commit();
				cPassword = cEditTextNewPassword.getText().toString().trim();
				cEditTextOldPassword.setText("");
				cEditTextNewPassword.setText("");
				cEditTextNewPasswordConfirm.setText("");
				finish();
			}

			// The toast runs on both paths, including after finish on success.
			new ApplicationTools(ChgPwd.this).showToast(cStatusDesc);
		}
	}
}
