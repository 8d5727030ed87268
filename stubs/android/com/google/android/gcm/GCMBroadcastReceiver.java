/*
 * Stand-in for the GCM client library's receiver: hands each REGISTRATION and RECEIVE intent to
 * the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(service);
		setResult(android.app.Activity.RESULT_OK, null, null);
	}
}
