/*
 * Shows the messages exchanged with one sender as a vertical list of inflated rows. onCreate reads
 * the sender id from the launching Intent and the signed-in employee id from the RESTORE
 * preferences. onResume then asks MyDB for that pair's conversation and rebuilds the body layout
 * from the returned rows.
 */
package tw.com.valtanex.mobile.calendar.cs.gcm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;

public class DisplayMessage extends Activity {
	private static String TAG = DisplayMessage.class.getSimpleName();
	private String PREF = "RESTORE";
	private String cEmpIdn = "";
	private String cPassword = "";
	private String cSenderEmpIdn = "";

	private String[][] Result;
	private LinearLayout body;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageconv);
		body = (LinearLayout) findViewById(R.id.body);
		
		Intent oIntent = getIntent();
		cSenderEmpIdn = oIntent.getStringExtra("cSenderEmpIdn");
		// onCreate always runs before onResume, so cEmpIdn is set before the first conversation
		// query.
		loadValues();
	}

	@Override
	public void onResume() {
		super.onResume();

		MyDB myDB = new MyDB(this);
		Result = myDB.getMsgConversation(cSenderEmpIdn, cEmpIdn);

		// Rebuild the conversation so earlier resumes are not shown twice
		body.removeAllViews();

		for (int i = 0; i < Result.length; i++) {
			View convertView = View.inflate(this, R.layout.messageitem2, null);
			
			TextView cMessageTextView = (TextView) convertView.findViewById(R.id.cMessageTextView);
			// Column 1 of each result row holds the message text and column 2 holds its date-time
			// string.
			cMessageTextView.setText(Result[i][1]);

			TextView dDateTimeTextView = (TextView) convertView.findViewById(R.id.dDateTimeTextView);
			// Drops the first five and last three characters of the stored date-time; a
			// 19-character value keeps characters 5 to 15. Values shorter than 8 characters make
			// substring throw.
			dDateTimeTextView.setText(Result[i][2].substring(5, Result[i][2].length() -3));

			body.addView(convertView);
		}
	}

	public void loadValues() {
		SharedPreferences DDCPreferences = getSharedPreferences(PREF, 0);
		// An empty string is used when no employee id has been stored yet.
		cEmpIdn = DDCPreferences.getString("cEmpIdn", "");
	}

}
