/*
 * Shows the follow-up records of the consultant whose number arrives in the launching intent extra
 * "cSNo". onCreate stores that number and loads the employee profile from shared preferences, and
 * every onResume starts a "Query" background task against the web service. The task sends the
 * function name plus corporation, department and employee fields, then reads the JSON reply, where
 * an "OK" key means success and "ERROR" carries the message. On a successful query the rows fill
 * the list. Tapping a row checks connectivity and asks for confirmation, then runs a "Cancel" task
 * for that row, after which the activity closes.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.partner;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.webservice.WSConnect;

public class PartnerFollowDisplay  extends ListActivity{
	
	private static String TAG = PartnerFollowDisplay.class.getSimpleName();
	/**
	 * Name of the preference file loadValues reads; a missing key yields an empty string.
	 */
	private String PREF = "RESTORE";
	/**
	 * Set to "Query" in getData, but the task's own field of the same name decides what
	 * onPostExecute does.
	 */
	private String cWorkCtg = "";
	private String cEmpIdn="";
	private String cEmpName="";
	private String cCorpIdn="";
	private String cCorpName="";
	private String cDeptIdn="";
	private String cDeptName="";
	private String cJobIdn="";
	private String cEmpCellPhone="";
	private String cPassword="";
	
	//查詢條件
	private String cSNo="";
	private String cModelSaleMgtIdn="";
	private String cCompareBrandIdn="";
	private String cCompareCarModel="";
	//明細資訊
	private String nSeq="";
	private String cBuyerStatus = "";
	private String dApproachDate = "";
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of whichever task is running.
	 */
	private ProgressDialog myProgressDialog;	
	private static final int MENU_PartnerFollowAdd =Menu.FIRST;
    private static final int MENU_PartnerFollowReflash =Menu.FIRST+1;
    /**
     * Rows in the same order as the adapter, so a click position indexes straight into this list.
     */
    private ArrayList<HashMap<String,Object>> listItems;	           // 建立List集合
    private SimpleAdapter listItemAdapter;
    private int selectIndex = -1;
	
    /**
     * Loading is left to onResume, which follows onCreate, so the list is fetched again each time
     * the activity comes back to the front.
     */
    public void onCreate(Bundle savedInstanceState) {
  	    super.onCreate(savedInstanceState);
  	    
  	    setContentView(R.layout.mis_follow_display);
  	   	Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        //接收顧問編號
        this.cSNo = bundle.getString("cSNo");  
  	 
  	   	loadValues();
  	       
    }
    
	//--區域參數初始化--//
	public void loadValues()
	 {
		 SharedPreferences settings = getSharedPreferences(PREF, 0);
		 this.cEmpIdn = settings.getString("cEmpIdn", "");
		 this.cEmpName = settings.getString("cEmpName", "");	 
		 this.cCorpIdn = settings.getString("cCorpIdn", "");		  		 
		 this.cCorpName = settings.getString("cCorpName", "");	
		 this.cDeptIdn = settings.getString("cDeptIdn", "");
		 this.cDeptName = settings.getString("cDeptName", "");	
		 this.cJobIdn = settings.getString("cJobIdn", "");
		 this.cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		 this.cPassword = settings.getString("cPassword", "");
	 }
    
   
    
    //--Activity操控事件區--//
    protected void onResume() 
    {

   	  super.onResume();
   	
      // Runs on every resume, so returning from another screen refreshes the records.
      getData();
     
      
    }
  //--釋放使用的物件--// 
    protected void onPause() {     
    	super.onPause();    	
    }
    /**
     * 取得相關資料
     */
    private void getData(){
    	
    	cWorkCtg  = "Query";
    	//主要展現頁面資料連線 - 查詢
    	new PartnerFollowJobTask().execute(new String[] {"Query",this.cSNo });
    }
    /**
     * 判斷網路是否存在
     */
    private boolean hasInternet(){
  	  // Returns true only when an active network exists, is connected and is available.
  	  boolean isNotNull=true;

        ConnectivityManager mgrConn = 
          (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = mgrConn.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {

          if (netInfo.isAvailable()) isNotNull=true;
          else                       isNotNull=false;
        }else{
      	  isNotNull=false;
        }
          return isNotNull;
    } 
    
    /**
     * The OK button only closes the dialog.
     */
    public void openOptionsDialog(String Info) {
      	new AlertDialog.Builder(this)
      	      .setTitle(R.string.Slogan)
      		  .setIcon(R.drawable.icon)
      		  .setMessage(Info)
      		  .setPositiveButton(R.string.OK, 
      		  new DialogInterface.OnClickListener() {
      		  @Override
      		  public void onClick(DialogInterface dialog, int which) {
      		  }
      		  }).show();
              
      }
    
    /**
     * Takes "Query" with the consultant number, or "Cancel" with the consultant number and
     * sequence. Returns parsed rows on success, an empty table on an ERROR reply, and null when an
     * exception occurs.
     */
    private class PartnerFollowJobTask extends AsyncTask<String, Void, String[][]>
	{
    	   /**
    	    * Starts true and is only updated after the reply parses, so an exception leaves it
    	    * true with a null result; initListView then skips the null.
    	    */
    	   boolean isOK=true;
    	   String  cStatusDesc = "";     //判斷訊息
    	   String  ResultString = "";
    	   String  cWorkCtg  = "Query";
		   @Override
		   protected  String[][]  doInBackground(String... params) { 
		   		   	   
			 try {
			 	WSConnect myWSConnect=null; 
		 		myWSConnect = new WSConnect("ws.company.example", ConfigManager.WebServicePort, cEmpIdn,cPassword);
		 		// Any category other than "Query" or "Cancel" sets no function but still sends the
		 		// common fields below.
		 		cWorkCtg     = params[0].trim();
			 	if ( cWorkCtg.equals("Query"))
			 	{
			 		myWSConnect.setFunction("IT.dat:WSPartnerFollow:Query");
			 		myWSConnect.setValue("cSNo", params[1]);
			 	}
			 	else	if ( cWorkCtg.trim().equals("Cancel"))
				 	{
				 		myWSConnect.setFunction("IT.dat:WSPartnerFollow:Cancel");
				 		myWSConnect.setValue("cSNo", params[1]);	 		 
				 		myWSConnect.setValue("nSeq", params[2]);	 
				 	}
			 	
				// Sent for both calls; the employee id goes under two names.
				myWSConnect.setValue("cCorpIdn", cCorpIdn);	
				myWSConnect.setValue("cEmpIdn", cEmpIdn);	 		 
				myWSConnect.setValue("cSaleDeptIdn", cDeptIdn);  
				myWSConnect.setValue("cSaleEmpIdn", cEmpIdn);	 
				// action sends the request and returns the reply text, which is parsed as JSON
				// below.
				ResultString = myWSConnect.action("");		 	 	
		   		 	
				//Check Result status
				JSONObject myJSONObject  = new JSONObject(ResultString);
			 	isOK = myJSONObject.has("OK");
				
			 	if (isOK) 
				 {	                		 		
					cStatusDesc =myJSONObject.getString("OK");		 		
				      return   ( myWSConnect.getResultSet(ResultString));
				 }
				 else{                  		 	
					cStatusDesc=myJSONObject.getString("ERROR");
				    return new String[0][0];
				 }
		   
			 }catch (JSONException  myJSONException) {
		   		// Parse failures are prefixed with the SystemError text, and the method falls
		   		// through to return null.
		   		cStatusDesc=getString(R.string.SystemError)+":"+myJSONException;
		     	
		     }
		  catch  (Exception e) {
			e.printStackTrace();
			Log.d(TAG,"Exception:" + e.toString());
			cStatusDesc = e.toString();	
		  }	   
		  return null;
		   
		    }
		   
		   @Override
		   protected void onPreExecute() {
	
			   myProgressDialog =new ProgressDialog(PartnerFollowDisplay.this);
		       myProgressDialog.setIcon(R.drawable.icon); 
		       myProgressDialog.setTitle(R.string.Slogan); 
		       myProgressDialog.setMessage("作業執行中...");    
		       myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		       // Not cancelable, so the user cannot interact with the screen until the task
		       // finishes.
		       myProgressDialog.setCancelable(false);
		       myProgressDialog.show();      
		   }
		   
		  @Override
		  protected void onPostExecute(String[][] result) {

			 myProgressDialog.dismiss();		    
			 // The toast shows the OK text, the ERROR text or the exception message, whichever was
			 // stored.
			 new ApplicationTools(PartnerFollowDisplay.this).showToast(cStatusDesc);   
			 if (cWorkCtg.equals("Query"))
			 {
				 if (isOK) 
				 {
				    initListView(result);
				 }				   
			 }
			 else  if (cWorkCtg.trim().equals("Cancel"))
			 {
				    // Closes the screen after any Cancel reply, whether it succeeded or not.
				    finish();
				   
			 }
		  
		   }		   
	   
	}
    
    /**
     * Each result row needs at least seven columns, read by position into the names below, which
     * the adapter binds to the item view ids in the same order.
     */
    private void initListView(String[][] result) {
    	
   if (result!=null) 
    {
	  ListView myListView  = getListView();   
	 
      listItems = new ArrayList<HashMap<String,Object>>();	
      
      String[] Columns = new String[]{"nSeq", "cSNo", "cPartnerFlag","dApproachDate","cApproachType","dFollowUpDate","cRemark"}; 
     
	  for (int i = 0; i < result.length; ++i)	
      {
		  HashMap<String,Object> map = new HashMap<String,Object>();
		  for (int j = 0; j < Columns.length; j++) {
			map.put(Columns[j], result[i][j]);
		  }		
	      listItems.add(map);
     }	   
	      
	      //生成適配器，item和動態數組對應的元素    
     listItemAdapter =new SimpleAdapter(PartnerFollowDisplay.this,listItems,R.layout.partner_follow_item,    
		      //動態數組與ImageItem對應的子項            
        new String[] {"nSeq", "cSNo", "cPartnerFlag","dApproachDate","cApproachType","dFollowUpDate","cRemark"}, 
		      //item的XML文件裡面的id 
        new int[] {R.id.nSeq,R.id.cSNo,R.id.cPartnerFlag,R.id.dApproachDate,R.id.cApproachType,R.id.dFollowUpDate,R.id.cRemark} 
         );
	      
		//最後的步驟
     myListView.setAdapter(listItemAdapter);
	  
     // Registered again on every refresh, replacing the previous listener.
     myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {
	       public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
	 	  { 
	 	       // Checked before the dialog opens so no cancel request starts without a connection.
	 	       if (!hasInternet()) 
			    {
				   openOptionsDialog("目前網路尚未啟用或是無法連線");
				   return;
			    }
	 	         
	 	       selectIndex=arg2; 
	 	       // Declared final so the confirm callback below can read the tapped row.
	 	       final HashMap<String,Object> map = listItems.get(arg2);
	 	      //---準備選擇---//
		       new AlertDialog.Builder(PartnerFollowDisplay.this)
			 		.setMessage("是否要作廢此筆跟進資料")
			 		.setIcon(R.drawable.icon)
			 		.setTitle(R.string.Slogan)
			 		.setPositiveButton(R.string.OK, 
				        new DialogInterface.OnClickListener() 
				              {
					           public void onClick(DialogInterface dialog, int whichButton) 
					               {
					                 
	 							     String cSNo=((String)map.get("cSNo")).trim();
	 							     String nSeq=((String)map.get("nSeq")).trim();
					                 
	 							     // Both values come from the server row and are refused when
	 							     // blank after trimming.
	 							     if (cSNo.trim().length()==0) 
	 								 {
	 									openOptionsDialog("無顧問編號,請先使用載入畫面!!!");
	 								    return;
	 								 } 
					                 
	 							     if (nSeq.trim().length()==0) 
	 								 {
	 									openOptionsDialog("顧問跟進<接觸紀錄>尚未點選!!!");
	 								    return;
	 								 } 
	 							   //執行作廢
	 							 new PartnerFollowJobTask().execute(new String[] {"Cancel",cSNo,nSeq });
	 						  
					                }}
				               )
			 		.setNegativeButton(R.string.Cancel, 
				        new DialogInterface.OnClickListener() 
					          {
					                public void onClick(DialogInterface dialog, int whichButton) 
					                {
					     	 
					                }}
			 		    )
			 		    .show();  
	 	    }
	      });
     
     // Tells the newly set adapter to draw the rows built above.
     listItemAdapter.notifyDataSetChanged();
    }
    	
     }

}
