/*
 * Lists one summary row per message sender for the signed-in employee, read from the local MyDB.
 * Each onResume starts getAllMsgTask, including calls from the refresh menu item and after a
 * delete. The task loads Result on a background thread, and initListView then turns Result into
 * listItems and a SimpleAdapter. A tap marks that sender's messages read and opens DisplayMessage
 * with the sender id; a long press offers to delete them. The employee id is read from the RESTORE
 * preferences in onCreate, before any load.
 */
package tw.com.valtanex.mobile.calendar.cs.gcm;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.util.Convert;

public class GetAllMsg extends ListActivity {
	private static String TAG = GetAllMsg.class.getSimpleName();
	private String PREF = "RESTORE";
	private String cEmpIdn = "";
	private String cPassword = "";
	/**
	 * Set by both click listeners; the delete listener reads it when the button is pressed, so it
	 * acts on the row that was long-pressed last.
	 */
	private String cSenderEmpIdn = "";

	private SimpleAdapter listItemAdapter;
	/**
	 * Written in doInBackground on a worker thread and read by initListView on the UI thread after
	 * onPostExecute.
	 */
	private String[][] Result;	
	private ProgressDialog myProgressDialog;
	private ArrayList<HashMap<String, Object>> listItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getallmsg);
		loadValues();

		ListView myListView = getListView();

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The adapter is built from listItems in order, so the clicked position indexes
				// the same map.
				HashMap<String, Object> map = listItems.get(arg2);
				cSenderEmpIdn = ((String) map.get("cSenderEmpIdn")).trim();
				
				// 把這變成已讀
				MyDB myDB = new MyDB(	GetAllMsg.this);
				// Marking the sender read before opening the conversation means that, on return,
				// onResume reloads the list and the row shows the read icon.
				myDB.UpdateMsgReadStatus(cSenderEmpIdn);
				
				Intent oIntent = new Intent();
				oIntent.setClass(GetAllMsg.this, DisplayMessage.class);
				oIntent.putExtra("cSenderEmpIdn", cSenderEmpIdn);
				startActivity(oIntent);
			}
		});
		
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				HashMap<String, Object> map = listItems.get(arg2);
				cSenderEmpIdn = ((String) map.get("cSenderEmpIdn")).trim();

				AlertDialog.Builder oDialog = new AlertDialog.Builder(GetAllMsg.this);
				oDialog.setIcon(R.drawable.icon);
				oDialog.setTitle(R.string.Slogan);

				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						
					}
				};

				DialogInterface.OnClickListener DeleteListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						MyDB myDB = new MyDB(GetAllMsg.this);
						myDB.deleteMsg(cSenderEmpIdn);

						// Calling onResume directly re-runs the load task, so the deleted sender's
						// row disappears.
						onResume();
					}
				};

				// The positive button carries the cancel label and does nothing; the negative
				// button carries the delete label and runs the delete.
				oDialog.setPositiveButton("取消", cancelListener);
				oDialog.setNegativeButton("刪除", DeleteListener);
				oDialog.show();

				// Returning true consumes the long press, so lifting the finger does not tap the row.
				return true;			
			}
		});


	}

	public void loadValues() {
		SharedPreferences DDCPreferences = getSharedPreferences(PREF, 0);
		cEmpIdn = DDCPreferences.getString("cEmpIdn", "");
	}

	private void initListView() {
		listItems = new ArrayList<HashMap<String, Object>>(); // 初始化List
		listItems.clear();

		// Keys pair by index with Result's columns 0 to 5; column 5 is the unread count.
		String[] aColumns = new String[] { "cSenderEmpIdn", "cSenderEmpName",
				"nMessageCount", "dDateTime", "cMessage", "nUnReadAmt" };

		if (Result != null && Result.length != 0) {
			for (int lnRow = 0; lnRow < Result.length; lnRow++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				for (int lnCol = 0; lnCol < aColumns.length; lnCol++) {
					// An unread count of "0" is stored as empty text, so the row shows nothing
					// instead of a zero.
					if (lnCol == 5 && Result[lnRow][lnCol].trim().equals("0")) {
						map.put(aColumns[lnCol], "");
					}else{
						map.put(aColumns[lnCol], Result[lnRow][lnCol]);
					}
				}
				
				// The icon is chosen from Result, not from the map. A count of "" or "0" gives the
				// read icon, and "3" gives the unread icon.
				if (Result[lnRow][5].trim().equals("") || Result[lnRow][5].trim().equals("0")) {
					map.put("MsgImage", R.drawable.content_read);
				}else{
					map.put("MsgImage", R.drawable.content_unread);
				}
				listItems.add(map);
			}
		}

		// The from keys and to view ids pair by position. MsgImage holds an int drawable id, which
		// SimpleAdapter binds to the image view.
		listItemAdapter = new SimpleAdapter(this, listItems,
				R.layout.messageitem,
				new String[] { "MsgImage", "cSenderEmpIdn", "cSenderEmpName",
						"nMessageCount", "dDateTime", "cMessage", "nUnReadAmt" },
				new int[] { R.id.MsgImage, R.id.cSenderEmpIdnTextView,
						R.id.cSenderEmpNameTextView, R.id.nMessageCountTextView,
						R.id.dDateTimeTextView, R.id.cMessageTextView,
						R.id.nUnReadAmtTextView });

		SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean bound = false; 
				// Only the date view is formatted here. Returning false for other views lets
				// SimpleAdapter apply its default binding.
				if (view.getId() == R.id.dDateTimeTextView) {
					TextView dDateTime = (TextView) view;
					dDateTime.setText(Convert.dateConvertStringDesc((String) data));
					bound = true;
				}

				return bound;
			}
		};

		// 指定自定义转换类
		listItemAdapter.setViewBinder(viewBinder);

		// 添加并且显示
		setListAdapter(listItemAdapter);
		listItemAdapter.notifyDataSetChanged();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refreshmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_refresh:
				// Refresh simply re-runs onResume, which warns if offline and reloads the list.
				onResume();
				break;
		}
		// Every menu selection is reported as handled.
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// With no network, the warning is shown; the list is still loaded from the local database.
		if (!hasInternet()) {
			Toast.makeText(this, getString(R.string.InternetError), Toast.LENGTH_LONG).show();
		}
		new getAllMsgTask().execute();
	}

	/**
	 * True only when an active network exists and is both connected and available; otherwise
	 * false, including when there is no active network.
	 */
	private boolean hasInternet() {
		Boolean bRet = false;

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			if (info.isAvailable()) {
				bRet = true;
			}
		}

		return bRet;
	}

	public void openOptionsDialog(String reason) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setMessage(reason)
				.setTitle("訊息提示")
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								
							}
						}).show();
	}
	
	/**
	 * onPreExecute shows a non-cancelable spinner on the UI thread while doInBackground queries
	 * MyDB. onPostExecute dismisses the spinner and builds the list. A null or empty result sets
	 * isOK false, shows the no-data toast and still calls initListView, which yields an empty
	 * list.
	 */
	private class getAllMsgTask extends AsyncTask<Void, Void, Void> {
		boolean isOK = true;
		String cStatusDesc = "";

		@Override
		protected Void doInBackground(Void... params) {
			MyDB myDB = new MyDB(GetAllMsg.this);
			Result = myDB.getAllMsg(cEmpIdn);

			if (Result != null && Result.length != 0) {
				isOK = true;
				cStatusDesc = "資料讀取完成";
			} else {
				isOK = false;
				cStatusDesc = "無資料";
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(GetAllMsg.this); 
			myProgressDialog.setTitle(getString(R.string.Slogan));
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage("作業執行中...請稍候...");
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			myProgressDialog.setCancelable(false);
			myProgressDialog.show(); 

		}

		@Override
		protected void onPostExecute(Void result) {
			myProgressDialog.dismiss();
			
			if (!isOK) {
				Toast.makeText(GetAllMsg.this, cStatusDesc, Toast.LENGTH_SHORT).show();
			}
			initListView();
		}

	}

	/**
	 * Downloads and decodes an image from the given address; it returns null when an IOException
	 * occurs.
	 */
	private static Bitmap getBitmapFromURL(String imageUrl) {
		Bitmap bitmap;

		try {
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * doInBackground ignores its String arguments and reloads the message summary exactly as
	 * getAllMsgTask does, with the same spinner and list rebuild.
	 */
	private class getImageTask extends AsyncTask<String, Void, Void> {
		boolean isOK = true;
		String cStatusDesc = "";

		@Override
		protected Void doInBackground(String... params) {
			MyDB myDB = new MyDB(GetAllMsg.this);
			Result = myDB.getAllMsg(cEmpIdn);

			if (Result != null && Result.length != 0) {
				isOK = true;
				cStatusDesc = "資料讀取完成";
			} else {
				isOK = false;
				cStatusDesc = "無資料";
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = new ProgressDialog(GetAllMsg.this); 
			myProgressDialog.setTitle(getString(R.string.Slogan));
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage("作業執行中...請稍候...");
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			myProgressDialog.setCancelable(false);
			myProgressDialog.show(); 

		}

		@Override
		protected void onPostExecute(Void result) {
			myProgressDialog.dismiss();
			
			if (!isOK) {
				Toast.makeText(GetAllMsg.this, cStatusDesc, Toast.LENGTH_SHORT).show();
			}
			initListView();
		}

	}

}
