/*
 * Shows the preference screen loaded from the myperf XML resource and attaches this activity as
 * the change listener of the "FontSize" list, which logs each new value and accepts it. It also
 * offers a helper that shows a one-button alert dialog.
 */
package tw.com.valtanex.mobile.calendar.cs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class SettingPreferenceActivity extends PreferenceActivity  implements
Preference.OnPreferenceChangeListener {

	private static String TAG=SettingPreferenceActivity.class.getSimpleName();
	ListPreference FontSizeList;
	private SharedPreferences settings;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.myperf);
		findView();
		init();
	}

	private void findView() {
		// The cast requires myperf to define a ListPreference with the key "FontSize"; otherwise
		// findPreference returns null and the next line fails.
		FontSizeList=(ListPreference) findPreference("FontSize");
		FontSizeList.setOnPreferenceChangeListener(this);
	}
	private void init() {
		settings=PreferenceManager.getDefaultSharedPreferences(this);
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.i(TAG, "preference.getKey():"+preference.getKey());
		Log.i(TAG, "newValue:"+newValue.toString());
		if(preference.getKey().equals("FontSize")){
			}	 
		// Returning true lets the framework save the new value; false would discard the change.
		return true;
	}
	/**
	 * Builds the dialog with the app icon, the Slogan title and the given message. Its Confirm
	 * button only dismisses it, since the listener body is empty.
	 */
	public void openOptionsDialog(String Msg) {
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(Msg)
		.setTitle(R.string.Slogan)
				.setPositiveButton(R.string.Confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}
	

}
