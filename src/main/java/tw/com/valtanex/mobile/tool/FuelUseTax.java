/*
 * Shows a static screen: the activity only inflates the fuelusetax layout and adds no behaviour of
 * its own.
 */
package tw.com.valtanex.mobile.tool;

import android.app.Activity;
import android.os.Bundle;

import tw.com.valtanex.mobile.calendar.cs.R;

public class FuelUseTax extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fuelusetax);
	}
}
