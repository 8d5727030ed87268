/*
 * Starts CheckInforService whenever a broadcast reaches this receiver, so the daily 08:30 alarm is
 * registered again. From Android 8.0 (API 26) on it uses startForegroundService, and on earlier
 * versions plain startService.
 */
package tw.com.valtanex.mobile.calendar.cs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class StartupIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "StartupIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "StartupIntentReceiver.onReceive()..............................BEGIN");
        Intent mBootIntent = new Intent(context, CheckInforService.class);
        mBootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(mBootIntent);
        } else {
            context.startService(mBootIntent);
        }
        Log.d(TAG, "StartupIntentReceiver.onReceive()..............................END");
    }
}
