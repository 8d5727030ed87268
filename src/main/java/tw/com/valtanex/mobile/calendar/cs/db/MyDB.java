/*
 * Keeps the app's local SQLite store. It builds and migrates the schema for SMS templates, images,
 * location records, chat messages and the NCMCustomer follow-up table, and offers the reads and
 * writes that the rest of the app calls. NCMCustomer rows arrive through syncNCMData, which first
 * asks NCMDataWorkFlow whether to insert, update or skip the row. updateNCMContactInfor records a
 * contact locally and blanks dSyncDate, and updateNCMSyncDate stamps that column again;
 * getNCMRecordCount's nNotFollow and nNotSync counts read these two columns. Chat rows are added
 * by InsertMsg, marked read by UpdateMsgReadStatus and summarised per sender by getAllMsg, which
 * uses getLastMsg and getUnReadMsgAmt.
 */
package tw.com.valtanex.mobile.calendar.cs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.util.Datetime;

/**
 *  MyDB<p>
 *   以SQLiteOpenHelper管理本機SQLite資料庫的建立、升級與存取。
 *
 */
public class MyDB extends SQLiteOpenHelper {
	private static String TAG = "MyDB";
	//資料庫名
	private static final String DB_NAME = "CALENDAR";
	//資料庫版本
	private static final int DB_VERSION = 9;
	
	/**
	 * Read only by getMISImage, which uses it to load the fallback drawable when no stored image
	 * exists.
	 */
	private Context mContext;

	public MyDB(Context context) 
	{
		// Passes a null cursor factory, so plain cursors are used. SQLiteOpenHelper compares
		// DB_VERSION with the stored version to decide whether onCreate or onUpgrade runs.
		super(context, DB_NAME, null,DB_VERSION);
		mContext = context;
	}
	
	/**
	 * Runs only for a brand-new database. It executes every queued statement in order, so each
	 * ALTER must come after the CREATE TABLE of the table it changes.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		//建立資料庫需要使用的交易
		Vector Transaction = new Vector();
		
		//簡訊樣板設定
		Transaction.add("CREATE TABLE SMSTemplateX("+
				" _id INTEGER primary key autoincrement,"+
				"cType                   TEXT,"+
				"cCtg                   TEXT,"+
				"cBody                  TEXT)"
				);
		// Seeds six template rows: SYS and CUST each get a 生日, 新車 and 續保 body, and the bodies are
		// identical across the two types. The angle-bracket placeholders are stored as literal
		// text.
		Transaction.add("INSERT INTO SMSTemplateX(cType,cCtg,cBody)VALUES('SYS','生日','親愛的車主 <車主姓名>你好,<生日>是你的生日,在此祝你事事順心、生日快樂,如有疑問請撥打<營業員><營業員電話>')");
		Transaction.add("INSERT INTO SMSTemplateX(cType,cCtg,cBody)VALUES('SYS','新車','親愛的車主 <車主姓名>你好,你的<車型>新車領牌<領牌日期>至今已有一段時間,如有疑問請撥打<營業員><營業員電話>')");
		Transaction.add("INSERT INTO SMSTemplateX(cType,cCtg,cBody)VALUES('SYS','續保','親愛的車主 <車主姓名>你好,你的<車型>車輛強制險將於<保險到期日>到期,請速加保避免受罰，如有疑問請撥打<營業員><營業員電話>')");
		Transaction.add("INSERT INTO SMSTemplateX(cType,cCtg,cBody)VALUES('CUST','生日','親愛的車主 <車主姓名>你好,<生日>是你的生日,在此祝你事事順心、生日快樂,如有疑問請撥打<營業員><營業員電話>')");
		Transaction.add("INSERT INTO SMSTemplateX(cType,cCtg,cBody)VALUES('CUST','新車','親愛的車主 <車主姓名>你好,你的<車型>新車領牌<領牌日期>至今已有一段時間,如有疑問請撥打<營業員><營業員電話>')");
		Transaction.add("INSERT INTO SMSTemplateX(cType,cCtg,cBody)VALUES('CUST','續保','親愛的車主 <車主姓名>你好,你的<車型>車輛強制險將於<保險到期日>到期,請速加保避免受罰，如有疑問請撥打<營業員><營業員電話>')");

		
		//圖片資料表
		Transaction.add("CREATE TABLE MISInfor("+
				" _id INTEGER primary key autoincrement,"+
				"cSNo                   TEXT,"+
				"bImage                 BLOB,"+
				"cMemo                  TEXT)"
				);

		//定位資訊記錄表
		Transaction.add("CREATE TABLE EmpLoyeeLocationX("+
				" _id INTEGER primary key autoincrement,"+
				"cCorpIdn               TEXT,"+   //公司代碼
				"cDeptIdn               TEXT,"+   //部門代碼
				"cDeptName              TEXT,"+   //部門名稱
				"cEmpIdn                TEXT,"+   //員工工號
				"cEmpName               TEXT,"+   //員工姓名
				"cJobIdn                TEXT,"+   //職務代號
				"cJobName               TEXT,"+   //職務名稱
				"dLocationDate          DATE,"+   //定位日期
				"nLatitude              TEXT,"+   //緯度
				"nLongitude             TEXT,"+   //經度
				"cAddress               TEXT,"+   //地址
				"dTransDate             DATE)"   //新增日期時間
				);
		
		//及時通迅記錄表
		Transaction.add("CREATE TABLE MessageHistory("+   //及時通迅記錄表
				" _id INTEGER primary key autoincrement,"+
				"cSenderEmpIdn          TEXT,"+           //訊息發送者員工工號
				"cSenderEmpName         TEXT,"+           //訊息發送者員工姓名
				"cReceiverEmpIdn        TEXT,"+           //訊息接收者員工編號
				"cMessage               TEXT,"+           //訊息
				"dDateTime              TEXT,"+           //發送時間
				"cReadStatus            TEXT)"            //讀取狀態
				);	
		//新保養及車主訪問
		Transaction.add(""+
				"CREATE TABLE NCMCustomer("+
				" _id INTEGER primary key autoincrement,"+
				"nYM                    TEXT DEFAULT '',"+ //計劃月份
				"dNcmPlanDate           TEXT DEFAULT '',"+ //計劃保養日期
				"cEngNo                 TEXT DEFAULT '',"+ //引擎號碼
				"dPlateDate             TEXT DEFAULT '',"+ //領牌日期
				"cPlateNo               TEXT DEFAULT '',"+ //牌照號碼
				"cNcmDeptIdn            TEXT DEFAULT '',"+ //保養部門代碼
				"cNcmEmpIdn             TEXT DEFAULT '',"+ //保養營業員員工編號
				"cNcmItemCtg            TEXT DEFAULT '',"+ //保養類別:新車保養,保養,續保
				"cContactName           TEXT DEFAULT '',"+ //聯絡人
				"cModifyContactName     TEXT DEFAULT '',"+ //現在聯絡人
				"cContactTelNo1         TEXT DEFAULT '',"+ //聯絡人電話號碼1
				"cContactTelNo2         TEXT DEFAULT '',"+ //聯絡人電話號碼2
				"cModifyContactTelNo1   TEXT DEFAULT '',"+ //現在聯絡人電話號碼1
				"cModifyContactTelNo2   TEXT DEFAULT '',"+ //現在聯絡人電話號碼2
				"cContactAddr           TEXT DEFAULT '',"+ //聯絡人地址
				"cModifyContactAddr     TEXT DEFAULT '',"+ //現在聯絡人地址
				"cDriverName            TEXT DEFAULT '',"+ //主要駕駛人姓名
				"cDriverTelNo           TEXT DEFAULT '',"+ //主要駕駛人電話號碼
				"dLastServiceDate       TEXT DEFAULT '',"+ //最後保養日期
				"cLastServiceSfName     TEXT DEFAULT '',"+ //上次保養員工姓名
				"nMileage               TEXT DEFAULT '',"+ //總里程
				"cModelSaleMgtIdn       TEXT DEFAULT '',"+ //車型代碼
				"dNewCustVisitDate      TEXT DEFAULT '',"+ //新車戶訪日期
				"dVisitPer3monthsDate   TEXT DEFAULT '',"+ //每3個月訪問日期
				"dInsuWillExpireDate    TEXT DEFAULT '',"+ //保險到期日
				"dDobDate               TEXT DEFAULT '',"+ //生日
				
				"cContactResultCtg      TEXT DEFAULT '',"+ //保養結果分類
				"cApproachType          TEXT DEFAULT '1',"+ //接觸方式:1.電話 2.簡訊 3.Email 4.親訪 5.其他
				"dInsuFollowDate        TEXT DEFAULT '',"+ //追保日期
				
				"cRenewalInsuFlag       TEXT DEFAULT '',"+ //續約險投保狀態:Y.已投保 N.未投保 W.待確認
				"c3rdInsuFlag           TEXT DEFAULT 'N',"+//第三責任投保狀態:Y.已投保 N.未投保 W.待確認
				"cCarInsuCtg            TEXT DEFAULT '',"+ //汽車險投保狀態:Y.已投保 N.未投保 W.待確認
				
				"cVoidDataFlag          TEXT DEFAULT 'N',"+ //是否為無效資料:Y.Yes N.No
				"cKeepOnFlag            TEXT DEFAULT 'Y',"+ //是否聯絡後持續存在:Y.Yes N.No
				"cCarCustFlag           TEXT DEFAULT '1',"+ //車主是否在本:1.本人開車 2.家人開車 3.他人開車 4.借給他人 5.其他
				
				"cContactRemark         TEXT DEFAULT '',"+ //聯絡結果
				"dContactDate           TEXT DEFAULT '',"+ //聯絡日期
				"dSyncDate              TEXT DEFAULT '')"); //同步日期
		// This ALTER and the ones at the end of the list apply the same column additions that
		// _2Version and _4Version through _9Version make. A fresh install therefore ends with the
		// same NCMCustomer columns as a database upgraded one step at a time.
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cCarInsuCtgDesc TEXT DEFAULT ''");
		
		//員工圖片
		Transaction.add("CREATE TABLE EmpImage("+
				" _id INTEGER primary key autoincrement,"+
				"cEmpIdn                TEXT,"+
				"bImage                 BLOB,"+
				"cMemo                  TEXT)"
				);
		
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN dNextServiceDate TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN nNextServiceMileage TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cNcmItemRemark TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cBookingStatus TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cTransferPartnerFlag TEXT DEFAULT 'N'");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cMarriage TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cFamilySize TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cEducation TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cOccupationCategory TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cJobTitle TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cAnnualIncome TEXT DEFAULT ''");
		
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cCarLoanResultCtg TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cCarLoanRejecIdn TEXT DEFAULT ''");
		
		//資料表與樣板資料
		for(Enumeration e = Transaction.elements();e.hasMoreElements();)
			db.execSQL((String) e.nextElement());
		Transaction.clear();
	}

	/**
	 * Each _NVersion method holds only the change that version N brought, and every step after
	 * oldVersion runs in turn. The same statements already appear in onCreate, so the two lists
	 * must be kept in step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For example, a database at version 6 opened with DB_VERSION 9 fails the first five tests
		// and runs _7Version, _8Version and _9Version, in that order.
		if(oldVersion < 2 && newVersion >= 2)
			_2Version(db);
		
		if(oldVersion < 3 && newVersion >= 3)
			_3Version(db);
		
		if(oldVersion < 4 && newVersion >= 4)
			_4Version(db);
		
		if(oldVersion < 5 && newVersion >= 5)
			_5Version(db);
		
		if(oldVersion < 6 && newVersion >= 6)
			_6Version(db);
		
		if(oldVersion < 7 && newVersion >= 7)
			_7Version(db);
		
		if(oldVersion < 8 && newVersion >= 8)
			_8Version(db);
		
		if(oldVersion < 9 && newVersion >= 9)
			_9Version(db);

	}
	/**
	 * SQLite rejects an ALTER that adds a column that already exists, so each step must only run
	 * against a database older than its version. The oldVersion checks in onUpgrade keep to this.
	 */
	public  void _2Version(SQLiteDatabase db){
		//建立資料庫需要使用的交易
		Vector Transaction = new Vector();
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cCarInsuCtgDesc TEXT DEFAULT ''");
		//資料表與樣板資料
		for(Enumeration e = Transaction.elements();e.hasMoreElements();)
			db.execSQL((String) e.nextElement());
		Transaction.clear();
	}
	
	//員工個人照片
	public  void _3Version(SQLiteDatabase db){
		//建立資料庫需要使用的交易
		Vector Transaction = new Vector();
		// EmpImage has the same layout as MISInfor but is looked up by cEmpIdn, through
		// RecordEmpImage and getEmpImage.
		Transaction.add("CREATE TABLE EmpImage("+
				" _id INTEGER primary key autoincrement,"+
				"cEmpIdn                TEXT,"+
				"bImage                 BLOB,"+
				"cMemo                  TEXT)"
				);
		//資料表與樣板資料
		for(Enumeration e = Transaction.elements();e.hasMoreElements();)
			db.execSQL((String) e.nextElement());
		Transaction.clear();
	}	
	
	public  void _4Version(SQLiteDatabase db){
		//建立資料庫需要使用的交易
		Vector Transaction = new Vector();
		
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN dNextServiceDate TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN nNextServiceMileage TEXT DEFAULT ''");
		
		//資料表與樣板資料
		for(Enumeration e = Transaction.elements();e.hasMoreElements();)
			db.execSQL((String) e.nextElement());
		Transaction.clear();
	}
	
	public  void _5Version(SQLiteDatabase db){
		//建立資料庫需要使用的交易
		Vector Transaction = new Vector();
		
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cNcmItemRemark TEXT DEFAULT ''");
		
		//資料表與樣板資料
		for(Enumeration e = Transaction.elements();e.hasMoreElements();)
			db.execSQL((String) e.nextElement());
		Transaction.clear();
	}	
	
	public  void _6Version(SQLiteDatabase db){
		//建立資料庫需要使用的交易
		Vector Transaction = new Vector();
		
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cBookingStatus TEXT DEFAULT ''");
		
		//資料表與樣板資料
		for(Enumeration e = Transaction.elements();e.hasMoreElements();)
			db.execSQL((String) e.nextElement());
		Transaction.clear();
	}	
	
	public  void _7Version(SQLiteDatabase db){
		//建立資料庫需要使用的交易
		Vector Transaction = new Vector();
		
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cTransferPartnerFlag TEXT DEFAULT 'N'");
		
		//資料表與樣板資料
		for(Enumeration e = Transaction.elements();e.hasMoreElements();)
			db.execSQL((String) e.nextElement());
		Transaction.clear();
	}		
	
	public  void _8Version(SQLiteDatabase db){
		//建立資料庫需要使用的交易
		Vector Transaction = new Vector();
		
		// All six profile columns default to ''. NCMDataWorkFlow and syncNCMData fill them from
		// Value[42] through Value[47].
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cMarriage TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cFamilySize TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cEducation TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cOccupationCategory TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cJobTitle TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cAnnualIncome TEXT DEFAULT ''");
		
		//資料表與樣板資料
		for(Enumeration e = Transaction.elements();e.hasMoreElements();)
			db.execSQL((String) e.nextElement());
		Transaction.clear();
	}	
	
	public  void _9Version(SQLiteDatabase db){
		//建立資料庫需要使用的交易
		Vector Transaction = new Vector();
		// NCMDataWorkFlow and syncNCMData fill these two car-loan columns from Value[48] and
		// Value[49].
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cCarLoanResultCtg TEXT DEFAULT ''");
		Transaction.add("ALTER TABLE NCMCustomer ADD COLUMN cCarLoanRejecIdn TEXT DEFAULT ''");
		
		//資料表與樣板資料
		for(Enumeration e = Transaction.elements();e.hasMoreElements();)
			db.execSQL((String) e.nextElement());
		Transaction.clear();
	}	
	
	/**
	 * Returns true when at least one NCMCustomer row matches Selection and Arg; Columns only
	 * shapes the cursor. Unlike checkDataExists, it leaves the database open.
	 */
	public boolean checkNCMDataExists(String[] Columns,String Selection,String[] Arg){
		boolean Status;
		
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor = 
        		db.query("NCMCustomer", 
        				Columns, 
        				Selection, 
        				Arg, 
        				null, 
        				null, 
        				null);
        
        if(cursor.getCount()==0)
        	Status = false;
        else
        	Status = true;
        
        cursor.close();
        return Status;
	}
	
	/**
	 * Value must hold at least 50 entries, because index 49 is read, and every entry used is
	 * trimmed. Returns "0" (nothing to write), "1" (the row is missing, insert it) or "2" (local
	 * data is older, update it); syncNCMData acts on this code.
	 */
	public String NCMDataWorkFlow(
			        String[] Value){
		
		ContentValues contentValues = new ContentValues();
        // These eight profile and car-loan fields are written before any decision is made. Rows
        // matching the engine number and employee get them even when the result turns out to be
        // "0".
        contentValues.put("cMarriage"    		,Value[42].trim());
        contentValues.put("cFamilySize"  		,Value[43].trim());
        contentValues.put("cEducation"   		,Value[44].trim());
        contentValues.put("cOccupationCategory"	,Value[45].trim());
        contentValues.put("cJobTitle"    		,Value[46].trim());
        contentValues.put("cAnnualIncome"		,Value[47].trim());
        contentValues.put("cCarLoanResultCtg"		,Value[48].trim());
        contentValues.put("cCarLoanRejecIdn"		,Value[49].trim());
        
        SQLiteDatabase DBForCustomerInfor = getWritableDatabase();
        
        int result = DBForCustomerInfor.update("NCMCustomer", 
        	    contentValues, 
        	    "cEngNo=? AND cNcmEmpIdn=?", 
        	    new String[]{Value[1].trim(),Value[5].trim()});
        
        // The count is 0 when no row exists yet. In that case the "1" path later inserts these
        // same values with the full row.
        Log.i(TAG,"更新筆數:"+result);
		
		String cWorkCtg = "0";
		String nYM 	     = Value[0].trim();//計畫年月
		String cEngNo    = Value[1].trim();//引擎號碼
        String cNcmEmpIdn = Value[5].trim();//保養員工代碼
        String cNcmItemCtg = Value[6].trim();//保養類別
        String dContactDate = Value[36].trim();//連絡日期
        
        // This lookup adds nYM to the key, so a row for the same engine and employee in another
        // plan month still counts as missing here.
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = 
        		db.query("NCMCustomer", 
        				new String[]{"cEngNo","dContactDate","dSyncDate"}, 
        				"nYM=? AND cEngNo=? AND cNcmEmpIdn=?", 
        				new String[]{nYM,cEngNo,cNcmEmpIdn}, 
        				null, 
        				null, 
        				null);
        
        // When no row matches plan month, engine and employee, the result is "1".
        if(cursor.getCount()==0){
        	cWorkCtg = "1";//該戶不存在資料庫中需要將資料新增回去中
        	Log.i(TAG,"引擎號碼:"+cEngNo+",資料不存在需要新增") ;
        	
        }else{
            // Only the first matching row is compared; column 1 of the cursor is its dContactDate.
            cursor.moveToNext();
			//SQLITE裡面沒有連絡日期，但是MSSQL裡面有連絡日期
			//說明:
			//需要執行更新的動作
			if(cursor.getString(1).trim().length()==0
					&& 
					dContactDate!=null && dContactDate.trim().length() != 0){
				cWorkCtg = "2";
				Log.i(TAG,"引擎號碼:"+cEngNo+",SQLITE.dContactDate:"+
									cursor.getString(1).trim()+",MSSQL.dContactDate:"+ 
								    ((dContactDate==null)?"IS NULL ":""+dContactDate)+
								    ",需要更新");
			}else if(cursor.getString(1).trim().length()!=0
					&& 
					dContactDate!=null && dContactDate.trim().length() != 0){
				// Both stored and incoming dates must use this exact pattern, or parse throws and
				// the row is skipped.
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
				
				try {
					Date SQLITE = df.parse(cursor.getString(1).trim());
					Date MSSQL  = df.parse(dContactDate);
					
					// The update happens only when the local date is strictly earlier. For
					// example, a local 09:00:00 against an incoming 10:00:00 on the same day gives
					// "2"; equal or later local times leave "0".
					if(SQLITE.before(MSSQL) == true){
						cWorkCtg = "2";
						Log.i(TAG,"引擎號碼:"+cEngNo+
								  ",SQLITE.dContactDate:"+cursor.getString(1).trim()+
								  ",MSSQL.dContactDate:"+((dContactDate==null)?"IS NULL ":""+dContactDate)+
								  ",SQLITE 資料比較舊需要更新");
						
					}
				
				} catch (ParseException myParseException) {
					// The cursor is closed here because this return skips the close further down.
					// "0" makes syncNCMData write nothing.
					cursor.close();
					Log.e(TAG,myParseException.toString());
					return "0";
				}
			}
        }
        
        cursor.close();
        
		
		return cWorkCtg;
	}
	
	/**
	 * Writes the full row only when NCMDataWorkFlow asks for it. With "0" nothing more is written,
	 * and with "2" the update matches the plan month, engine and employee, as that lookup does.
	 */
	public void syncNCMData(String[] Value){
		// Value uses the same 50-entry layout as NCMDataWorkFlow, and that call has already
		// written indexes 42 to 49 before this method writes anything.
		String cWorkCtg  = NCMDataWorkFlow(Value);//工作流程 0:不需要  1:新增完整的資料  2:執行部分更新的動作 
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("nYM"              ,Value[0].trim());
        contentValues.put("cEngNo"           ,Value[1].trim());//引擎號碼
        contentValues.put("cPlateNo"         ,Value[2].trim());//車主車牌號碼
        contentValues.put("dNcmPlanDate"     ,Value[3].trim());//計畫保養日期
        contentValues.put("cNcmDeptIdn"      ,Value[4].trim());//保養業單位代號
        contentValues.put("cNcmEmpIdn"       ,Value[5].trim());//保養營業員工工號
        //續保且已有追保日期時，類別改為續保追蹤
        if(Value[6].trim().equals("續保") && Value[27].trim().length() != 0){
			// The stored category can differ from Value[6]. Later matches on cNcmItemCtg, in
			// updateNCMContactInfor, updateNCMSyncDate and updateNCMBookingStatus's '保養' filter,
			// must use the stored value.
			contentValues.put("cNcmItemCtg"      ,"續保追蹤");
        }else{
			contentValues.put("cNcmItemCtg"      ,Value[6].trim());
        }
        
        contentValues.put("dPlateDate"       ,Value[7].trim());//領牌日期
        contentValues.put("dLastServiceDate" ,Value[8].trim());//更新上次保養日期
        contentValues.put("cLastServiceSfName" ,Value[9].trim());//上次保養從事人姓名
        contentValues.put("nMileage"         ,Value[10].trim());//目前里程數
        contentValues.put("cContactName"     ,Value[11].trim());//聯絡人姓名
        contentValues.put("cContactTelNo1"   ,Value[12].trim());//聯絡人電話1
        contentValues.put("cContactTelNo2"   ,Value[13].trim());//聯絡人電話2
        contentValues.put("cContactAddr"     ,Value[14].trim());//聯絡人地址
        contentValues.put("cDriverName"      ,Value[15].trim());//車主駕駛人姓名
        contentValues.put("cDriverTelNo"     ,Value[16].trim()); //車主駕駛人電話
        contentValues.put("dNewCustVisitDate",Value[17].trim());//新車戶訪日期
        contentValues.put("dVisitPer3monthsDate",Value[18].trim());//3個月訪問日期
        contentValues.put("dInsuWillExpireDate" ,Value[19].trim());//保險到期日
        contentValues.put("dDobDate"         ,Value[20].trim());//車主生日
        
        contentValues.put("cModelSaleMgtIdn" ,Value[21].trim());//車型代碼
        contentValues.put("cModifyContactTelNo1" ,Value[22].trim());//現在聯絡人電話1
        contentValues.put("cModifyContactTelNo2" ,Value[23].trim());//現在聯絡人電話2
        contentValues.put("cModifyContactAddr"   ,Value[24].trim());//現在聯絡人地址
        contentValues.put("cContactResultCtg"    ,Value[25].trim());//保養結果分類
        contentValues.put("cApproachType"        ,Value[26].trim());//接觸管道:1. 電話 2.簡訊 3.Email 4.親訪 5.其他
        contentValues.put("dInsuFollowDate"      ,Value[27].trim());//追保日期
        contentValues.put("cRenewalInsuFlag"     ,Value[28].trim());//續約險投保狀態:Y. N.
        contentValues.put("c3rdInsuFlag"         ,Value[29].trim());//第三責任投保狀態:Y. N.
        contentValues.put("cCarInsuCtg"          ,Value[30].trim());//汽車險投保狀態:Y. N.
        // A blank or all-space Value[31] is stored as an empty string.
        if(Value[31].trim().length() != 0){
			contentValues.put("cCarInsuCtgDesc"          ,Value[31].trim());//汽車險投保公司名稱	
		}else{
			contentValues.put("cCarInsuCtgDesc"          ,"");//汽車險投保公司名稱	
		}
        
        contentValues.put("cVoidDataFlag"        ,Value[32].trim());//是否為無效資料:Y. N.
        contentValues.put("cKeepOnFlag"          ,Value[33].trim());//是否聯絡後持續存在:Y. N.
        contentValues.put("cCarCustFlag"         ,Value[34].trim());//車主是否在本:1.本人開車 2.家人開車 3.他人開車4.借給他人 5.其 它
        contentValues.put("cContactRemark"       ,Value[35].trim());//聯絡結果
        contentValues.put("dContactDate"         ,Value[36].trim());//聯絡日期
        
        // The incoming sync date overwrites the local one on insert or update, so a row's unsynced
        // state follows the incoming data.
        contentValues.put("dSyncDate"            ,Value[37].trim()); //異動日期
        
        contentValues.put("dNextServiceDate"     ,Value[38].trim()); //下次保養日期
        contentValues.put("nNextServiceMileage"  ,Value[39].trim()); //下次保養里程
        contentValues.put("cNcmItemRemark"       ,Value[40].trim()); //保養備註
        
        contentValues.put("cBookingStatus"       ,Value[41].trim()); //是否訂廠
        
        contentValues.put("cMarriage"    		,Value[42].trim());
        contentValues.put("cFamilySize"  		,Value[43].trim());
        contentValues.put("cEducation"   		,Value[44].trim());
        contentValues.put("cOccupationCategory"	,Value[45].trim());
        contentValues.put("cJobTitle"    		,Value[46].trim());
        contentValues.put("cAnnualIncome"		,Value[47].trim());
        contentValues.put("cCarLoanResultCtg"		,Value[48].trim());
        contentValues.put("cCarLoanRejecIdn"		,Value[49].trim());

        SQLiteDatabase DBForCustomerInfor = getWritableDatabase();
        
        // "1" inserts the whole row. "2" overwrites every column, with the key columns set to the
        // same values they are matched on. "0" builds the values but writes nothing.
        if(cWorkCtg.trim().equals("1")){
        	DBForCustomerInfor.insert("NCMCustomer", null, contentValues);//新增完整資料
        }else if(cWorkCtg.trim().equals("2")){
	        int result = DBForCustomerInfor.update("NCMCustomer", 
	        	    contentValues, 
	        	    "nYM=? AND cEngNo=? AND cNcmEmpIdn=?", 
	        	    new String[]{Value[0].trim(),Value[1].trim(),Value[5].trim()});
	        
	        Log.i(TAG,"更新筆數:"+result);
        }
    }
	
	/**
	 * 更新新保養和車主關係裏面的聯絡資訊,
	 * 聯絡日期記為現在時間並清除同步日期
	 *  cWhere[0-2]: cEngNo,dNcmPlanDate,cNcmItemCtg
	 * */
	public boolean updateNCMContactInfor(String[] Value,String[] cWhere){
		 // Value needs at least 24 entries, stored untrimmed, unlike syncNCMData. cWhere needs
		 // three entries, which are trimmed.
		 boolean status = false; 
		 SQLiteDatabase DBForCustomerInfor = getWritableDatabase();
		 
		 ContentValues myContentValues = new ContentValues();
		 
		 myContentValues.put("cContactResultCtg"        ,Value[0]);
		 myContentValues.put("cApproachType"            ,Value[1]);
		 myContentValues.put("cVoidDataFlag"            ,Value[2]);
		 myContentValues.put("cKeepOnFlag"              ,Value[3]);
		 myContentValues.put("cCarCustFlag"             ,Value[4]);
		 myContentValues.put("cRenewalInsuFlag"         ,Value[5]);
		 myContentValues.put("c3rdInsuFlag"             ,Value[6]);
		 myContentValues.put("cCarInsuCtg"              ,Value[7]);
		 myContentValues.put("dInsuFollowDate"          ,Value[8]);
		 myContentValues.put("cModifyContactTelNo1"     ,Value[9]);
		 myContentValues.put("cModifyContactTelNo2"     ,Value[10]);
		 myContentValues.put("cModifyContactAddr"       ,Value[11]);
		 myContentValues.put("cContactRemark"           ,Value[12]);
		 myContentValues.put("cCarInsuCtgDesc"          ,Value[13]);
		 myContentValues.put("cNcmItemCtg"            	,Value[14]);
		 myContentValues.put("cTransferPartnerFlag"  ,Value[15]);
		 
		 myContentValues.put("cMarriage"    		,Value[16]);
	     myContentValues.put("cFamilySize"  		,Value[17]);
	     myContentValues.put("cEducation"   		,Value[18]);
	     myContentValues.put("cOccupationCategory"	,Value[19]);
	     myContentValues.put("cJobTitle"    		,Value[20]);
	     myContentValues.put("cAnnualIncome"		,Value[21]);
	     myContentValues.put("cCarLoanResultCtg"		,Value[22]);
	     myContentValues.put("cCarLoanRejecIdn"		,Value[23]);
		 
		 // Stamps the contact time from Datetime.getTime. After this, the row no longer has an
		 // empty dContactDate, so it drops out of getNCMRecordCount's nNotFollow count.
		 myContentValues.put("dContactDate"         ,Datetime.getTime("YYYY/mm/dd h:m:s"));
		 
		 // Blanking dSyncDate makes the row count under nNotSync again until updateNCMSyncDate
		 // stamps it.
		 myContentValues.put("dSyncDate"            ,"");
		 
		 int result = DBForCustomerInfor.update("NCMCustomer", 
	        	    myContentValues, 
	        	    "cEngNo=? AND dNcmPlanDate = ? AND cNcmItemCtg = ?", 
	        	    new String[]{cWhere[0].trim(), cWhere[1].trim(), cWhere[2].trim()});
		 
		 // True when at least one row changed; a key that matches nothing gives false.
		 if(result >0)
			 status = true;
		 
		 return status;
	}
	
	/**
	 * cWhere must hold five entries, in the order employee, engine, plan month, plan date,
	 * category. True when any row received the new sync time.
	 */
	public boolean updateNCMSyncDate(String[] cWhere){
		 boolean status = false; 
		 
		 SQLiteDatabase DBForCustomerInfor = getWritableDatabase();
		 ContentValues myContentValues = new ContentValues();
		 
		 myContentValues.put("dSyncDate"            ,Datetime.getTime("YYYY/mm/dd h:m:s"));
		 
		 int result = DBForCustomerInfor.update("NCMCustomer", 
	        	    myContentValues, 
	        	    "cNcmEmpIdn = ? AND cEngNo=? AND nYM = ? AND dNcmPlanDate = ? AND cNcmItemCtg = ?", 
	        	    new String[]{cWhere[0].trim(), cWhere[1].trim(), cWhere[2].trim(),
	        	    		cWhere[3].trim(), cWhere[4].trim()});
		 
		 if(result>0){
			 status = true; 
		 }
		 
		 return  status;
	}
	
	/**
	 * 將新保養和車主關係裏面符合條件的保養資料
	 * 註記為已訂廠
	 *  cWhere[0-2]: cNcmEmpIdn,cPlateNo[,nYM]
	 * */
	public boolean updateNCMBookingStatus(String[] cWhere){
		 boolean status = false; 
		 SQLiteDatabase DBForCustomerInfor = getWritableDatabase();
		 
		 ContentValues myContentValues = new ContentValues();
		 myContentValues.put("cBookingStatus"         ,"Y");
		 
		 int result = 0;
		 
		 // Three keys limit the match to one plan month, and two keys match across all months. Any
		 // other length writes nothing and returns false. Only rows whose category is exactly 保養
		 // are marked.
		 if(cWhere.length == 3){
			 result = DBForCustomerInfor.update("NCMCustomer", 
		        	    myContentValues, 
		        	    "cNcmEmpIdn = ? AND cPlateNo=? AND nYM = ? AND cNcmItemCtg = '保養'", 
		        	    new String[]{cWhere[0].trim(), cWhere[1].trim(), cWhere[2].trim()});
		 }else if(cWhere.length == 2){
			 result = DBForCustomerInfor.update("NCMCustomer", 
		        	    myContentValues, 
		        	    "cNcmEmpIdn = ? AND cPlateNo=? AND cNcmItemCtg = '保養'", 
		        	    new String[]{cWhere[0].trim(), cWhere[1].trim()});
		 }
		 
		 
		 
		 if(result >0)
			 status = true;
		 
		 return status;
	}

	
	/**
	 * A general form of checkNCMDataExists for any table. It closes the database after the count,
	 * and a later getReadableDatabase or getWritableDatabase call opens it again.
	 */
	public boolean checkDataExists(String TABLE_NAME,String[] Columns,String Selection,String[] Arg){
		boolean Status;
		
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor = 
        		db.query(TABLE_NAME, 
        				Columns, 
        				Selection, 
        				Arg, 
        				null, 
        				null, 
        				null);
        
        if(cursor.getCount()==0)
        	Status = false;
        else
        	Status = true;
        
        cursor.close();
        db.close();
        return Status;
	}
	
	/**
	 * Runs a DISTINCT query, so identical result rows collapse into one. Returns rows by columns
	 * as strings; when nothing matches, the outer array is empty. The database is closed
	 * afterwards.
	 */
	public String[][] getData(String Table,String[] Columns,String Selection,
							  String[] SelectionArgs,String GroupBy,String Having,
							  String OrderBy,String Limit){
		SQLiteDatabase db = getReadableDatabase();
		
        Cursor cursor = 
        		db.query(true,Table, Columns, Selection, SelectionArgs, GroupBy,
						 Having, OrderBy, Limit);

        int nTotal = cursor.getCount();
        int nColumnCount = cursor.getColumnCount();
        
        String[][] Result = new String[nTotal][nColumnCount];
        
        int nRowIndex = 0;
        
        while(cursor.moveToNext()){
        	for(int i=0;i<nColumnCount;i++){
        		Result[nRowIndex][i] = cursor.getString(i);
        	}
        	nRowIndex++;
        }
        
        cursor.close();
        db.close();
        
        return Result;
	}
	
	public int getNCMRecordCount(String cEmpIdn,String nYear,String nMonth,String cType){
		int nTotal = 0;
		String cWhere = "";
		String[] cWhereArgs = null;
		
		// The start of the range is the given year, the month text from Convert.replaceSpaceToZero
		// and "01", formatted with "/" by Convert.FormatedDate.
		String FromDate = Convert.FormatedDate(nYear + Convert.replaceSpaceToZero(nMonth,2) + "01", "/");
		// The end of the range is built from the same first day by asking Datetime.dateAdd for +1
		// on "m" and then -1 on "d".
		String ToDate   = Convert.FormatedDate(Datetime.dateAdd(Datetime.dateAdd(nYear + Convert.replaceSpaceToZero(nMonth,2) + "01", "m",1),"d",-1), "/");
	
		// The range bounds are concatenated into the SQL, and only the employee is bound as an
		// argument. BETWEEN on TEXT columns compares strings, so dNcmPlanDate must be stored in
		// the same format as FromDate and ToDate. Any other cType leaves cWhere empty and
		// cWhereArgs null, so every NCMCustomer row is counted.
		if (cType.equals("nTotal")) {
			cWhere = "dNcmPlanDate BETWEEN '" + FromDate
					+ "' AND '" + ToDate
					+ "' AND cNcmEmpIdn = ?";
			cWhereArgs = new String[]{cEmpIdn};
		} else if (cType.equals("nNotFollow")) {
			cWhere = "dNcmPlanDate BETWEEN '" + FromDate
					+ "' AND '" + ToDate
					+ "' AND dContactDate = '' AND cNcmEmpIdn = ?";
			cWhereArgs = new String[]{cEmpIdn};
		} else if (cType.equals("nNotSync")) {
			cWhere = "dNcmPlanDate BETWEEN '" + FromDate
					+ "' AND '" + ToDate
					+ "' AND cNcmEmpIdn = ? AND dSyncDate = ''";
			cWhereArgs = new String[]{cEmpIdn};
		}
		
		SQLiteDatabase db = getReadableDatabase();
		
        Cursor cursor = 
        		db.query("NCMCustomer", 
        				 new String[]{"_id"},
        				 cWhere, 
        				 cWhereArgs, 
        				 null, 
        				 null, 
        				 null, 
        				 null);
		
        nTotal = cursor.getCount();
        
        cursor.close();
        
        return nTotal;
	}
	
	    
   		/**
   		 * Returns messages in both directions between the two employees, newest first, with
   		 * columns sender, message and time. dDateTime is TEXT, so ordering is by string
   		 * comparison.
   		 */
   		public String[][] getMsgConversation(String cSenderEmpIdn,String cReceiverEmpIdn){
		
		SQLiteDatabase db = getReadableDatabase();
		
        Cursor cursor = 
        		db.query("MessageHistory",new String[]{
	    		    "cSenderEmpIdn",
	    		    "cMessage",
	    		    "dDateTime"},
	    		    "(cSenderEmpIdn=? AND cReceiverEmpIdn=?) OR (cSenderEmpIdn=? AND cReceiverEmpIdn=?)",
	    		    new String[]{
							               cSenderEmpIdn,
							               cReceiverEmpIdn,
							               cReceiverEmpIdn,
							               cSenderEmpIdn
							               }, 
							               null, 
							               null, 
							               "dDateTime DESC", 
							               null);

        int nTotal = cursor.getCount();
        int nColumnCount = cursor.getColumnCount();
        
        String[][] Result = new String[nTotal][nColumnCount];
        
        int nRowIndex = 0;
        
        while(cursor.moveToNext()){
        	for(int i=0;i<nColumnCount;i++){
        		Result[nRowIndex][i] = cursor.getString(i);
        	}
        	nRowIndex++;
        }
        
        cursor.close();
        
        return Result;
	}

	/**
	 * cCtg is used as the projected column name, so it must be a MessageHistory column; getAllMsg
	 * passes "dDateTime" and "cMessage". The row is chosen by sender alone, newest first, limited
	 * to one. Returns "" when that sender has no messages.
	 */
	public String getLastMsg(String cCtg,String cEmpIdn){
			
			SQLiteDatabase db = getReadableDatabase();
			
	        Cursor cursor = 
	        		db.query("MessageHistory",new String[]{
	        				      cCtg},
								    "cSenderEmpIdn=?",
					    		    new String[]{
										               cEmpIdn,
										               }, 
										               null, 
										               null, 
										               "dDateTime DESC", 
										               "1");
	
	        int nTotal = cursor.getCount();
	        int nColumnCount = cursor.getColumnCount();
	        
	        String[][] Result = new String[nTotal][nColumnCount];
	        
	        int nRowIndex = 0;
	        
	        while(cursor.moveToNext()){
	        	for(int i=0;i<nColumnCount;i++){
	        		Result[nRowIndex][i] = cursor.getString(i);
	        	}
	        	nRowIndex++;
	        }
	        
	        cursor.close();
	        String cRetData = "";
	        if(Result.length > 0){
	        	if(Result[0].length > 0)
	        		cRetData = Result[0][0].trim();
	        }
	        
	        return cRetData;
		}
	
	/**
	 * Every unread message from this sender is marked read, whatever its receiver. Returns false
	 * when none were unread.
	 */
	public boolean UpdateMsgReadStatus(String cSenderEmpIdn){
		 boolean status = false; 
		 
		 SQLiteDatabase DBForCustomerInfor = getWritableDatabase();
		 ContentValues myContentValues = new ContentValues();
		 
		 myContentValues.put("cReadStatus"            ,"Y");
		 
		 int result = DBForCustomerInfor.update("MessageHistory", 
	        	    myContentValues, 
	        	    "cSenderEmpIdn=? AND cReadStatus = 'N'", 
	        	    new String[]{cSenderEmpIdn.trim()});
		 
		 if(result>0){
			 status = true; 
		 }
		 
		 return  status;
	}
	
    /**
     * Removes every message the sender sent, to any receiver. Returns true when at least one row
     * was deleted.
     */
    public boolean deleteMsg(String cSenderEmpIdn){
    	boolean status = false;
        SQLiteDatabase db = getWritableDatabase();

        int result = db.delete("MessageHistory", "cSenderEmpIdn=?", new String[]{cSenderEmpIdn});
       
        if(result > 0){
        	status = true;
        }

        return status;
    }
	
	/**
	 * Returns one row per sender who wrote to this receiver. The three literal projections "1",
	 * "1" and "0" only reserve columns 3 to 5, which the loop further down fills.
	 */
	public String[][] getAllMsg(String cReceiverEmpIdn){
		
		SQLiteDatabase db = getReadableDatabase();
		
        Cursor cursor = 
        		db.query("MessageHistory",new String[]{
	    		    "cSenderEmpIdn",
	    		    "cSenderEmpName",
	    		    "COUNT(cMessage)",
	    		    "1",
	    		    "1",
	    		    "0"},
	    		    "cReceiverEmpIdn=?",
	    		    new String[]{
				               cReceiverEmpIdn,
				               }, 
				               "cSenderEmpIdn,cSenderEmpName", 
				               null, 
				               "dDateTime DESC", 
				               null);

        int nTotal = cursor.getCount();
        int nColumnCount = cursor.getColumnCount();
        
        String[][] Result = new String[nTotal][nColumnCount];
        
        int nRowIndex = 0;
        
        while(cursor.moveToNext()){
        	for(int i=0;i<nColumnCount;i++){
        		// Column 2 is the message count, shown in brackets; a count of 3 becomes "(3)".
        		if(i==2)//訊息數量加上括號
        			Result[nRowIndex][i] = "("+cursor.getString(i)+")";
        		else
        			Result[nRowIndex][i] = cursor.getString(i);
        	}
        	nRowIndex++;
        }
        
        cursor.close();
        
        // Each sender costs three more queries: the last message time, the last message text and
        // the unread count.
        for(int i=0;i<Result.length;i++){
        	Result[i][3] = getLastMsg("dDateTime",Result[i][0]);
        	Result[i][4] = getLastMsg("cMessage",Result[i][0]);
        	Result[i][5] = getUnReadMsgAmt(Result[i][0],cReceiverEmpIdn);
        }
        
        
    	
		return Result;
	}

    /**
     * The query is grouped by sender, so when there are no unread messages it returns no row. The
     * result is then "" rather than "0"; with two unread messages it is "2".
     */
    public String getUnReadMsgAmt(String cSenderEmpIdn,String cRecceiverEmpIdn){
		
		SQLiteDatabase db = getReadableDatabase();
		
        Cursor cursor = 
        		db.query("MessageHistory",new String[]{
	        				      "COUNT(cSenderEmpIdn)"},
								    "cSenderEmpIdn=? AND cReceiverEmpIdn=? AND cReadStatus=?",
					    		    new String[]{
										               cSenderEmpIdn,
										               cRecceiverEmpIdn,
										               "N"
										               },
										               "cSenderEmpIdn", 
														null, 
														null, 
														null);
	
	        int nTotal = cursor.getCount();
	        int nColumnCount = cursor.getColumnCount();
	        
	        String[][] Result = new String[nTotal][nColumnCount];
	        
	        int nRowIndex = 0;
	        
	        while(cursor.moveToNext()){
	        	for(int i=0;i<nColumnCount;i++){
	        		Result[nRowIndex][i] = cursor.getString(i);
	        	}
	        	nRowIndex++;
	        }
	        
	        cursor.close();
	        
	        String cRetData = "";
	        if(Result.length > 0){
	        	if(Result[0].length > 0)
	        		cRetData = Result[0][0].trim();
	        }
	        
	        
	        return cRetData;
		}
	
		
		/**
		 * Each field is trimmed, and the row starts unread ('N'). getUnReadMsgAmt counts it until
		 * UpdateMsgReadStatus marks it read.
		 */
		public void InsertMsg(String cSenderEmpIdn,
				           String cSenderEmpName,
				           String cReceiverEmpIdn,
				           String Msg){
			SQLiteDatabase DBForMessageHistory = getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("cSenderEmpIdn"   ,cSenderEmpIdn.trim());
			contentValues.put("cSenderEmpName"  ,cSenderEmpName.trim());
			contentValues.put("cReceiverEmpIdn" ,cReceiverEmpIdn.trim());
			contentValues.put("cMessage"        ,Msg.trim());
			contentValues.put("dDateTime"       ,Datetime.getTime("YYYY/mm/dd h:m:s"));
			contentValues.put("cReadStatus"     ,"N"); //Y.已讀 N.未讀
			DBForMessageHistory.insert("MessageHistory", null, contentValues);
		}

	public void RecordImage(String TABLE_NAME,String cSNo,String cContactName,byte[] image) {
		// The size is logged in whole kilobytes by integer division; for example, 1500 bytes logs
		// "1k".
		Log.i(TAG, "Image Size : " + image.length / 1024 + "k");
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows with the trimmed cSNo are removed from MISInfor before the insert into TABLE_NAME.
        // When TABLE_NAME is MISInfor, each serial number therefore keeps a single image.
        db.execSQL("DELETE FROM MISInfor WHERE cSNo = ?", new Object[]{cSNo.trim()});//delete same image
        ContentValues values = new ContentValues();
        values.put("bImage", image);
        values.put("cSNo",cSNo);
        values.put("cMemo",cContactName);
        db.insert(TABLE_NAME, null, values);
        db.close();
        Log.i(TAG, "DB INSERT IMAGE");
    }
	
	public void RecordEmpImage(String TABLE_NAME,String cEmpIdn,byte[] image) {
		Log.i(TAG, "Image Size : " + image.length / 1024 + "k");
        SQLiteDatabase db = this.getWritableDatabase();
        // Same replace-then-insert pattern as RecordImage, keyed by the trimmed cEmpIdn in
        // EmpImage.
        db.execSQL("DELETE FROM EmpImage WHERE cEmpIdn = ?", new Object[]{cEmpIdn.trim()});//delete same image
        ContentValues values = new ContentValues();
        values.put("bImage", image);
        values.put("cEmpIdn", cEmpIdn);
        db.insert(TABLE_NAME, null, values);
        db.close();
        Log.i(TAG, "DB INSERT IMAGE");
    }

    /**
     * Never returns null on a miss. When no row matches, the cart_address_icon drawable is
     * converted to bytes and returned instead.
     */
    public byte[] getMISImage(String cSNo) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT cSNo,bImage,cMemo FROM MISInfor WHERE cSNo = ?", new String[]{cSNo.trim()});
        
        byte[] image;
        //if the image exists, put it on the variable image. 
        if(cursor.getCount()>0){
        	cursor.moveToNext();
        	// When several rows share the cSNo, only the first row's blob is used.
        	image = cursor.getBlob(cursor.getColumnIndex("bImage"));
        	cursor.close();
            db.close();
        }else{//if not, the image is set to cart_address_icon as default
        	cursor.close();
        	Drawable drawable = mContext.getResources().getDrawable(R.drawable.cart_address_icon);
        	Bitmap  bitmap    = Convert.drawableToBitmap(drawable);
        	image             = Convert.Bitmap2Bytes(bitmap);
        }
        
        return image;
    }
    
    /**
     * Returns null when the employee has no stored image, unlike getMISImage.
     */
    public byte[] getEmpImage(String cEmpIdn) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT cEmpIdn,bImage FROM EmpImage WHERE cEmpIdn = ?", new String[]{cEmpIdn.trim()});
        
        byte[] image = null;
        //if the image exists, put it on the variable image. 
        if(cursor.getCount()>0){
        	cursor.moveToNext();
        	image = cursor.getBlob(cursor.getColumnIndex("bImage"));
        }

        cursor.close();
        db.close();
        
        return image;
    }
    
    /**
     * 由SQLite資料庫中取得Spinner的資料<p>
     * @return String[]
     * */
	public String[] getSpinnerData(String Query){
		// The query runs raw, with no bound arguments. The inner loop overwrites the entry for
		// each column, so a row yields its last column; a two-column query returns the second
		// column.
		String[] Result= null;
		
		SQLiteDatabase db = getReadableDatabase();
		
        Cursor cursor = db.rawQuery(Query,null);

        int nTotal = cursor.getCount();
        int nColumnCount = cursor.getColumnCount();
        
        Result = new String[nTotal];
        
        int nRowIndex = 0;
        
        while(cursor.moveToNext()){
        	for(int i=0;i<nColumnCount;i++){
        		Result[nRowIndex] = cursor.getString(i);
        	}
        	nRowIndex++;
        }
        
        cursor.close();
    	
		return Result;
	}
	
	
	/**
	 * 更新備註Spinner下拉選單(AutoTextView)<p>
	 * 為已經使用過的欄位內容<p>
	 * @return String[] <p>
	 * */
	public String[] getAutoTextUse(String table_name,String column) {
		// Returns the distinct values of one column, sorted by that column. The table and column
		// names go into the SQL as given, and null values may appear in the array.
		boolean distinct = true;
    	
		SQLiteDatabase db = getReadableDatabase();
    	
        Cursor cursor = db.query(
        		distinct, 
        		table_name,
        		new String[]{column},
        		null, 
        		null, 
        		null, 
        		null, 
        		 column, 
        		null);

        int nTotal = cursor.getCount();
        
        String[] array = new String[nTotal];
        
        int i = 0;
        while(cursor.moveToNext()){
        	
        	array[i] = cursor.getString(0);
        	
        	Log.i(TAG, array[i]);
        	
        	i++;
        }
        
        cursor.close();

    	return array;
	}
	
	/**
	 * 判斷Spinner下拉選單項目<p>
	 * 之Index為何？以便進行判斷<p>
	 * */
	public int getSpinnerDataIndex(String Query,String cValue){
		// Returns 0 when cValue is not found, which cannot be told apart from a match on the first
		// item. The query must match the one given to getSpinnerData for the index to line up with
		// the spinner.
		int Index = 0;
		String[] Result= null;
		
		SQLiteDatabase db = getReadableDatabase();
		
        Cursor cursor = db.rawQuery(Query,null);

        int nTotal = cursor.getCount();
        int nColumnCount = cursor.getColumnCount();
        
        Result = new String[nTotal];
        
        int nRowIndex = 0;
        
        while(cursor.moveToNext()){
        	for(int i=0;i<nColumnCount;i++){
        		Result[nRowIndex] = cursor.getString(i);
        	}
        	nRowIndex++;
        }
        
        cursor.close();

        for(int i=0;i<Result.length;i++){
        	if(Result[i].equals(cValue)){
        		Index = i;
        		break;
        	}
        }
		
		return Index;
	}
	
	
	
	/**
	 * Returns the first column of the first row, or "" when the query returns no rows or no
	 * columns. A NULL cell comes back as null.
	 */
	public String getValue(String SQL){
		String Value = "";		
    	
		SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(SQL,null);
        if(cursor.getCount() != 0 && cursor.getColumnCount() != 0){
        	cursor.moveToNext();
        	Value = cursor.getString(0);
        }

        cursor.close();

    	return Value;
	}
    
    
   
}
