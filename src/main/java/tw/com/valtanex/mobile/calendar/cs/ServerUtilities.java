/*
 * Sends a device's push registration record to the web service. register reads the phone's line
 * number and queues an INSERT, and unregister queues a DELETE with an empty phone number. Both
 * pass four strings to GCMTask in a fixed order: employee id, work category, registration id,
 * phone number. GCMTask makes the call on a worker thread and only prints any error, so neither
 * caller learns whether the server accepted it.
 */
package tw.com.valtanex.mobile.calendar.cs;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.webservice.WSConnect;

public final class ServerUtilities extends Application {
	private static String TAG = "ServerUtilities" ;

    public ServerUtilities() {
    }

    /**
     * Returns true as soon as the task is queued, before the server call has run or failed.
     */
    public boolean register(final Context context, final String regId, String cEmpIdn) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs READ_PHONE_STATE and may return null; GCMTask sends null as an empty string.
        String myPhoneNumber = telManager.getLine1Number();
        new GCMTask().execute(cEmpIdn,"INSERT",regId,myPhoneNumber);
		Log.i(TAG, "Register....");
		return true;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public void unregister(final Context context, String regId, String cEmpIdn) {
        // A DELETE sends an empty phone number; the server is identified only by employee id and
        // registration id.
        new GCMTask().execute(cEmpIdn,"DELETE",regId,"");
		Log.i(TAG, "Unregister....");
    }

    private class GCMTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params) {
            //Return values configuration
            //doInBackground (input parameters)
            //onProgressUpdate (if you never use publishProgress(Progress...values) it ignores the type)
            //onPostExecute (output parameter)
            try{
                // The array indices follow the order register and unregister use: 0 is the
                // employee id, 1 the work category, 2 the registration id and 3 the phone number.
                WSConnect myWSConnect = new WSConnect("ws.example",ConfigManager.WebServicePort,"YOUR_WS_USER","YOUR_WS_PASSWORD");
                myWSConnect.setFunction("IT.dat:WSGCMRegister:Query");
                myWSConnect.setValue("cWorkCtg", params[1]);
                myWSConnect.setValue("cEmpIdn", params[0]);
                myWSConnect.setValue("RegisterID", params[2]);
                // A null phone number is sent as an empty string.
                myWSConnect.setValue("PhoneNumber", (params[3] == null?"":params[3]));
                myWSConnect.action("WSGCMRegister");
            }catch(Exception e2)
            {
                e2.printStackTrace();
            }
            return null;
        }
        /* Preparation */
        @Override
        protected void onPreExecute()
        {
        }

        protected void onPostExecute(Void result)
        {
        }

    }

}
