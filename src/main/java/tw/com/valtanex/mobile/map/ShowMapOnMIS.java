/*
 * Hands the customer's address to the phone's map app as a geo: search, then closes itself at
 * once.
 */
package tw.com.valtanex.mobile.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/* 以手機的地圖程式顯示客戶地址 (extra: cAddress, 標題 cContactName) */
public class ShowMapOnMIS extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String cAddress = getIntent().getStringExtra("cAddress");
		String cContactName = getIntent().getStringExtra("cContactName");
		setTitle(cContactName == null ? "" : cContactName);
		// The address is URI-encoded so spaces and non-ASCII text survive. A missing address
		// becomes an empty query.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(cAddress == null ? "" : cAddress)));
		startActivity(intent);
		// finish() keeps this empty screen off the back stack.
		finish();
	}
}
