/*
 * Runs the NCM follow-up calendar: a 42-cell month grid whose day cells carry per-category counts
 * read from the local NCMCustomer table. Swipes move between months, and a long press opens that
 * day's records as cards. Each card can dial, prepare an SMS from a stored template, open the
 * follow-up form that writes the contact result back through MyDB, or book a service visit through
 * a web service. Menu actions download one month's records from the server or upload contacted,
 * unsynced ones in background tasks, and a successful run rebuilds the screen. The shown month
 * lives in nYYYYMM and nYM: initScreen sets them first, and the queries, form, booking and upload
 * read them afterwards. onCreate prepares fields, onResume builds the grid, and
 * onCreateOptionsMenu creates the month label that later swipes rewrite.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.ncm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.customer.partner.PartnerAdd;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.calendar.cs.sms.ModifySMS;
import tw.com.valtanex.mobile.map.ShowMapOnMIS;
import tw.com.valtanex.mobile.util.Check;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.util.Datetime;
import tw.com.valtanex.mobile.webservice.WSConnect;
import tw.com.valtanex.mobile.widget.NcmSpinnerAdapter;

/**
 * The class is its own gesture listener and also the touch listener of every day cell, so a fling
 * that starts on a cell reaches onFling through mGestureDetector; the other gesture callbacks only
 * log and return false.
 */
public class NcmCalendar extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener {
   private static final int REQUEST_CODE_PIC = 1 ;                                   // 開啟大頭照
   /**
    * onActivityResult acts on two request codes: REQUEST_CODE_MIS rebuilds the grid through
    * onResume, and REQUEST_CODE_CAMERA shows a toast only when the result is RESULT_OK.
    */
   private static final int REQUEST_CODE_MIS = 2 ;                                   // 開啟工作紀錄
   private static final int REQUEST_CODE_CAMERA = 3 ;                                //開啟系統相機

   /**
    * Menu.FIRST plus an offset gives each added menu item its own id; onCreateOptionsMenu adds
    * these four and onOptionsItemSelected switches on them alongside android.R.id.home.
    */
   private static final int MENU_Download = Menu.FIRST+0;
   private static final int MENU_Upload = Menu.FIRST+1;
   private static final int MENU_ModifySMS = Menu.FIRST+2;
   private static final int MENU_Search = Menu.FIRST+3;

   private static String TAG = "NcmCalendar" ;
   /**
    * showDialog(ID_DATEPICKER) from the booking form makes onCreateDialog build the date picker;
    * onCreateDialog has no other case, so any other id, ID_TIMEPICKER included, yields null.
    */
   static final int ID_DATEPICKER = 0 ;                                              // DatePickerDialog
   static final int ID_TIMEPICKER = 1 ;                                              // TimePickerDialog
   private static final int SWIPE_MIN_DISTANCE = 50;                                 // GestureDetector
   private static final int SWIPE_MAX_OFF_PATH = 50;                                 // GestureDetector
   private static final int SWIPE_THRESHOLD_VELOCITY = 200;                          // GestureDetector

   private Uri mImageUri ;                                                           // Uri

   private CharSequence mTitle ;                                                     // Title
   private Handler mHandler ;                                                        // Handler
   private ActionBar actionBar;                                                      // ActionBar

   /**
    * Start date for the booking date picker, filled from today by the picker button just before
    * showDialog; myMonth is zero-based like Calendar.MONTH, which is what DatePickerDialog
    * expects.
    */
   private int myYear ;                                                              // 預約日期的年月日
   private int myMonth ;
   private int myDay ;
   private int myHour;
   private int myMinute;

   /**
    * Read once when the activity object is built; onCreate copies today's year, month and day from
    * it into nYear, nMonth and nDay, which then serve as "today" for the cell highlight and the
    * action-bar shortcuts.
    */
   private Calendar rightNow = Calendar.getInstance();                               // 取得日期
   private int nYear;                                                                // 年度
   private int nMonth;                                                               // 月分
   private int nDay;                                                                 // 日
   /**
    * Shown month as year*100+month, so year Y and month 3 give Y*100+3; nYYYYMM/100 and
    * nYYYYMM%100 recover year and month. onFling steps it, onResume passes it back to initScreen,
    * and the card and form queries filter on it.
    */
   private int nYYYYMM;                                                              // 年度+月分
   /**
    * Text form of the shown month: the year followed by the month text from
    * Convert.replaceSpaceToZero at width 2. The upload filter and the booking-status update key on
    * this string, while the calendar and form queries use nYYYYMM.
    */
   private String nYM ;

   private Vibrator myVibrator;                                                      // 取得震動器物件
   private ApplicationTools myApplicationTools = new ApplicationTools(this) ;        // 常用工具輕巧包
   /**
    * Replaced in onResume by the FontSize preference, parsed from text with default "16", so 12
    * holds only until the first resume; cell, card and dialog text sizes are this value plus or
    * minus fixed offsets.
    */
   private int FontSize = 12;                                                        // default FontSize
   private SharedPreferences SharedPreferencesSettings;                              // SharedPreferencesSettings
   /**
    * Refreshed on every onResume from ApplicationTools.checkLineInstalled; getCardView shows the
    * share icon on a card only while it is true.
    */
   private boolean isLineInstall = false;                                            // isLineInstall for default false
   /**
    * Shared database helper for doNCMJob, getNcmData, uploadNCM and both background tasks;
    * getNcmResult and SendSMSMessage each open their own MyDB instead.
    */
   private MyDB myDB = new MyDB(this) ;                                              // 我得資料庫
   private GestureDetector mGestureDetector;                                         // 手勢物件 Gesture
   /**
    * Created anew in NCMJob.onPreExecute and used by that task's progress updates and
    * onPostExecute, so it always belongs to the task started most recently.
    */
   private ProgressDialog myProgressDialog;                                          // ProgressDialog
   private LayoutInflater inflater;                                                  // inflater
   /**
    * Set each time a booking form opens, so that doSFTask can show the booking icon of the card
    * that opened the form once a booking succeeds; dBookingDateEditText and cBookingMemoEditText
    * likewise point at the latest form's fields for the date listener and the submit handler.
    */
   private ImageView myBookingStatusImage ;                                          //myBookingStatusImage
   private EditText dBookingDateEditText ;                                           //dBookingDateEditText
   private EditText cBookingMemoEditText ;                                           //cBookingMemoEditText
   /**
    * Service-centre rows from the getSFInfor call. Column 1 is compared with CarCtgList entries
    * and column 2 with CorpList entries. Column 3 is the id sent with a booking, and column 4 is
    * the name shown in the spinner. The field stays null until the first successful call and is
    * kept for later booking forms.
    */
   private String SfInforArray[][] ;                                                 //SfInforArray

   /**
    * Name of the preference file that onCreate reads for the signed-in user's fields below; any
    * missing key becomes an empty string.
    */
   private String PREF="RESTORE";                                                   // 設定檔名 (SharedPreferences)
   /**
    * cEmpIdn limits every NCMCustomer query and upload to the signed-in employee and, with
    * cPassword, logs in each WSConnect; cEmpName and cEmpCellPhone fill SMS placeholders and the
    * booking request, and cCorpIdn picks the default association in the booking form.
    */
   private String cEmpIdn = "" ;                                                     // 工號
   private String cEmpName = "" ;                                                     // 工號名稱
   private String cCorpIdn = "" ;                                                     // 公司代號
   private String cPerfCorpIdn = "" ;                                                     // 績效公司別
   private String cCorpName = "" ;                                                     // 公司名稱
   private String cDeptIdn = "" ;                                                     // 部門
   private String cDeptName = "" ;                                               // 部門名稱
   private String cJobIdn = "" ;                                               // 職務
   private String cEmpCellPhone = "" ;
   private String cPassword = "" ;

   /**
    * MainTable holds the calendar grid, and card mode hides it while filling the two card layouts.
    * Back, the home arrow, the action-bar labels and the mode spinner all test or restore
    * MainTable visibility to switch between the two modes.
    */
   private LinearLayout  ContentLinearLayout ;                                         // ContentLinearLayout - outer
   private LinearLayout  MainTable ;                                                     // Main Table
   private LinearLayout  myCardsLinearLayout ;                                         // myCardsLinearLayout - outer
   private LinearLayout  myCardsTitleLinearLayout ;                                    // myCardsTitleLinearLayout - description
   private LinearLayout  myScrollViewContentLinearLayout ;                             // myScrollViewContentLinearLayout - Content


   /**
    * Views inside the action-bar item, found in onCreateOptionsMenu; onFling and the two shortcut
    * listeners rewrite ThisYYMMActionTextView, so the menu must exist before a swipe is handled.
    */
   private TextView TodayInforActionTextView;                                          // TodayInforActionTextView
   private TextView ThisYYMMActionTextView;                                            // ThisYYMMActionTextView

   /**
    * Three months offered for download, oldest first, as six-character yyyymm texts built in
    * onCreate from today's date; the chosen entry goes to NCMJob as its second parameter.
    */
   private String YYYYMMList[];

   private LinearLayout _001, _002, _003, _004, _005, _006
         , _007, _008, _009, _010, _011, _012
         , _013, _014, _015, _016, _017, _018
         , _019, _020, _021, _022, _023, _024
         , _025, _026, _027, _028, _029, _030
         , _031, _032, _033, _034, _035, _036
         , _037, _038, _039, _040, _041, _042;

   /**
    * Six weeks of seven cells, indexed from the top-left cell, which is a Sunday. Each element is
    * the value of an assignment of null to a named field, so every entry is null until onCreate
    * fills it from indexOfDays in the same order.
    */
   private LinearLayout myLinearLayout[]                                               // 日期格子 --->page01

         = {
          _001 = null, _002 = null, _003 = null, _004 = null, _005 = null, _006 = null
         ,_007 = null, _008 = null, _009 = null, _010 = null, _011 = null, _012 = null
         ,_013 = null, _014 = null, _015 = null, _016 = null, _017 = null, _018 = null
         ,_019 = null, _020 = null, _021 = null, _022 = null, _023 = null, _024 = null
         ,_025 = null, _026 = null, _027 = null, _028 = null, _029 = null, _030 = null
         ,_031 = null, _032 = null, _033 = null, _034 = null, _035 = null, _036 = null
         ,_037 = null, _038 = null, _039 = null, _040 = null, _041 = null, _042 = null
   }; // 日期格子

   /**
    * Layout ids of the cells in grid order, matched index by index with myLinearLayout in
    * onCreate. initScreen later replaces each cell's id with a yyyymmdd number, so these resource
    * ids serve only that first lookup.
    */
   int indexOfDays[] =

      { R.id._001 , R.id._002 , R.id._003 , R.id._004 , R.id._005 , R.id._006 , R.id._007
      , R.id._008 , R.id._009 , R.id._010 , R.id._011 , R.id._012 , R.id._013 , R.id._014
      , R.id._015 , R.id._016 , R.id._017 , R.id._018 , R.id._019 , R.id._020 , R.id._021
      , R.id._022 , R.id._023 , R.id._024 , R.id._025 , R.id._026 , R.id._027 , R.id._028
      , R.id._029 , R.id._030 , R.id._031 , R.id._032 , R.id._033 , R.id._034 , R.id._035
      , R.id._036 , R.id._037 , R.id._038 , R.id._039 , R.id._040 , R.id._041 , R.id._042
   } ;

   /**
    * Day counts for the shown month from getNcmResult, one row per date and category in the form
    * date with "/", category, count; updateScreenInfor turns each row into a coloured label inside
    * the matching cell.
    */
   private String NCMData[][]  ;                                                    //NCMData

   /**
    * CarCtgList and CorpList are both the items of the booking spinners and the values compared
    * with SfInforArray columns 1 and 2, so their text must match the server's rows; the
    * association presets in doSFTask select by position in CorpList.
    */
   private String[] CarCtgList = {"乘用車","商用車"} ; // CarCtgList

   private String[] CorpList = {"台北" ,"新北" ,"桃竹" ,"中彰" ,"嘉南" ,"南誠" ,"宜花東"};      // CorpList

   private Spinner SpinnerCarCtg ;                                                     // 車種 -> SpinnerCarCtg

   private Spinner SpinnerCorpCtg ;                                                    // 公會 -> SpinnerCorpCtg

   private Spinner SpinnerSfName ;                                                     // 服務廠名稱 -> SpinnerSfName
   private Spinner SpinnerBookingTime ;                                                //預約時間
   /**
    * Writes the picked date as year/month/day with the month made one-based and no zero padding;
    * month index 2 and day 5 give "Y/3/5". The booking submit handler appends the chosen time to
    * this text.
    */
   private DatePickerDialog.OnDateSetListener myDateSetListener =  new DatePickerDialog.OnDateSetListener(){
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
         dBookingDateEditText.setText(String.valueOf(year) + "/" + String.valueOf(monthOfYear+1) + "/" + String.valueOf(dayOfMonth));
      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Wires views, today's date, the user fields and the download list, but builds no grid:
      // onResume, which follows onCreate in the lifecycle, calls initScreen for the month set
      // here.
      super.onCreate(savedInstanceState);
      // The layout must be set before the findViewById calls below, which would otherwise find
      // nothing.
      this.setContentView(R.layout.ncm_calendar);

      inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // mHandler is still null at this point; GestureDetector then creates its own handler on the
      // current thread's looper, here the UI thread.
      mGestureDetector = new GestureDetector(this, this, mHandler,false);

      // ***** 在"查詢日期"模式中
      ContentLinearLayout = (LinearLayout) this.findViewById(R.id.ContentLinearLayout) ;                                                          // ContentLinearLayout - outer
      MainTable = (LinearLayout) this.findViewById(R.id.MainTable) ;                                                                              // Main Table
      myCardsLinearLayout = (LinearLayout) this.findViewById(R.id.myCardsLinearLayout) ;                                                          // myCardsLinearLayout - outer
      myCardsTitleLinearLayout = (LinearLayout) this.findViewById(R.id.myCardsTitleLinearLayout) ;                                                // myCardsTitleLinearLayout - description
      myScrollViewContentLinearLayout = (LinearLayout) this.findViewById(R.id.myScrollViewContentLinearLayout) ;                                  // myScrollViewContentLinearLayout - Content

      // Each cell is looked up by its layout id, gets this activity as touch listener so swipes
      // reach the detector, and starts its entry animation with 60*i, a value that grows by 60 per
      // cell in grid order.
      for (int i=0; i < myLinearLayout.length; i++) {
         myLinearLayout[i] = (LinearLayout) this.findViewById(indexOfDays[i]);
         myLinearLayout[i].setOnTouchListener(this) ;
         myLinearLayout[i].setOrientation(LinearLayout.VERTICAL);
         myLinearLayout[i].clearAnimation();
         myApplicationTools.doAnimateRotationAlpha(myLinearLayout[i],60 * i);
      }

      // ***** initial OJBC
      nYear = rightNow.get(Calendar.YEAR) ;                                                       // 年度
      // Calendar.MONTH is zero-based, so one is added; the grid code below works with one-based
      // months throughout.
      nMonth = rightNow.get(Calendar.MONTH) + 1 ;                                                 // 月份
      nDay = rightNow.get(Calendar.DAY_OF_MONTH) ;                                                // 日期

      // The first shown month is the current one; onResume later passes it to initScreen. Month 3
      // of year Y gives nYYYYMM = Y*100+3.
      nYYYYMM = nYear*100+nMonth ;                                                                // 年度+月份
      nYM =  (nYYYYMM/100)+Convert.replaceSpaceToZero(String.valueOf((nYYYYMM%100)),2) ;

      actionBar = getActionBar() ;
      actionBar.setTitle("NCM 追蹤作業");
      if (Build.VERSION.SDK_INT >= 14) {
         actionBar.setDisplayShowHomeEnabled(true);
         actionBar.setDisplayShowTitleEnabled(true);
         actionBar.setDisplayHomeAsUpEnabled(true);
      } //if

      // ***** 讀取登入者資料
      SharedPreferences settings = getSharedPreferences(PREF, 0);              // 讀取記錄檔
      // Mode 0 in the call above is Context.MODE_PRIVATE. Missing keys fall back to empty strings,
      // which go unchanged into the queries and web-service logins.
      cEmpIdn =settings.getString("cEmpIdn",  "") ;                                              // 員工代號
      cEmpName =settings.getString("cEmpName",  "") ;                                      // 員工名稱
      cCorpIdn =settings.getString("cCorpIdn",  "") ;                                        // 公司
      cPerfCorpIdn =settings.getString("cPerfCorpIdn",  "") ;                              // 績效公司別
      cCorpName =settings.getString("cCorpName",  "") ;                                     // 公司名
      cDeptIdn =settings.getString("cDeptIdn",  "") ;                                       // 部門代號
      cDeptName =settings.getString("cDeptName",  "") ;                                     // 部門名稱
      cJobIdn =settings.getString("cJobIdn",  "") ;                                         // 職稱代號
      cEmpCellPhone =settings.getString("cEmpCellPhone",  "") ;
      cPassword =settings.getString("cPassword",  "") ;

      myVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

      // cDate is read as eight digits of year, month and day, since its first six characters are
      // taken as yyyymm below; cToday is the day-of-month text that Datetime.getDate extracts from
      // it.
      String cDate = Datetime.getToday("YYYYmmdd") ;
      String cToday = Datetime.getDate(cDate) ;

      // After the 25th the next month is offered too, so the list runs previous, current, next. On
      // other days it runs two months back, last month, current month; on day 10, for instance, it
      // holds the months at offsets -2, -1 and 0.
      if(Integer.parseInt(cToday)>25) {
         String cYYYYMM01 = Datetime.dateAdd(cDate,"m",1).substring(0,6) ;
         String cYYYYMM02 = cDate.substring(0,6) ;
         String cYYYYMM03 = Datetime.dateAdd(cDate,"m",-1).substring(0,6) ;
         YYYYMMList = new String[]{cYYYYMM03,cYYYYMM02,cYYYYMM01};
      }else{
         String cYYYYMM01 = cDate.substring(0,6) ;
         String cYYYYMM02 = Datetime.dateAdd(cDate,"m",-1).substring(0,6) ;
         String cYYYYMM03 = Datetime.dateAdd(cDate,"m",-2).substring(0,6) ;
         YYYYMMList = new String[]{cYYYYMM03,cYYYYMM02,cYYYYMM01};
      }
   } // onCreate

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // On the down event the detector returns onDown's false, so the clickable cell still handles
      // the touch itself and its long-click keeps working, while later move and up events still
      // pass through here. View skips touch listeners on disabled views, so neighbouring-month
      // cells, disabled by initScreen, never feed the detector.
      return mGestureDetector.onTouchEvent(event);
   } // onTouch

   /**
    * 初始畫面(日曆+顯示訊息)
    *
    * @param year : 年度
    * @param month : 月分
    */
   private void initScreen(int year, int month) {
      // Stores the shown month before anything else. updateScreenInfor, getCardView and doNCMJob
      // read nYYYYMM rather than these parameters; uploads and booking updates read nYM. The
      // month's counts are fetched before the cells are cleared.
      nYYYYMM = year*100+month;
      nYM =  (nYYYYMM/100)+Convert.replaceSpaceToZero(String.valueOf((nYYYYMM%100)),2) ;
      // The month's counts are fetched here and drawn by updateScreenInfor only after the cells
      // below have their new ids.
      NCMData = getNcmResult(year,month);

      // A local inflater shadows the field. DayLayoutParms fills the cell width and aligns each
      // day number to the right; this one instance is shared by every cell built below.
      LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      LinearLayout.LayoutParams DayLayoutParms = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT
            , LinearLayout.LayoutParams.WRAP_CONTENT);
      DayLayoutParms.gravity = Gravity.RIGHT;

      // ============================================================================================================
      // = remove all controllers
      // ============================================================================================================
      for(int i=0;i<myLinearLayout.length;i++){
         // A previous month may have disabled some cells and given them the neighbouring-month
         // background, so every cell is first emptied and restored to an enabled, clickable cell
         // with the selector background.
         myLinearLayout[i].removeAllViews();
         myLinearLayout[i].setEnabled(true);
         myLinearLayout[i].setClickable(true);
         myLinearLayout[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.mis_calendar_selector));
      } // for..

      // ============================================================================================================
      // = 設定日期
      // ============================================================================================================
      Calendar myCalendar = Calendar.getInstance();
      // The month argument is one-based and Calendar's is zero-based, hence month - 1; the day is
      // set to the 1st so DAY_OF_WEEK below describes the first day.
      myCalendar.set(year, month - 1, 1);
      // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and column 0 is Sunday, so the 1st
      // sits at index DayOfWeek - 1.
      int DayOfWeek = myCalendar.get(Calendar.DAY_OF_WEEK);

      /* ***** Last Month < +> */
      Calendar myLastMonth = Calendar.getInstance() ;
      myLastMonth.set(year,month - 1, 1);
      // Rolling back through Calendar makes January give December of the year before; nLastMonth
      // stays zero-based and gets +1 when the ids are built.
      myLastMonth.add(Calendar.MONTH,-1);
      int nLastYear = myLastMonth.get(Calendar.YEAR) ;
      int nLastMonth = myLastMonth.get(Calendar.MONTH) ;

      // When the 1st is a Sunday there are no leading cells to fill.
      if(DayOfWeek!=1) {
         int LastDayOfLastMonth = myLastMonth.getActualMaximum( Calendar.DATE);
         // First previous-month day to show. If the 1st is a Wednesday (DayOfWeek 4) after a
         // 30-day month, the formula gives 1-4+30+1 = 28. The loop then fills cells 0 to 2 with
         // 28, 29 and 30, gives each the id of the previous month's yyyymm*100+day, and disables
         // it.
         int FirstIndexLocationDate = (1 - (DayOfWeek))+LastDayOfLastMonth + 1 ;
         for (int i = 0; i<=(LastDayOfLastMonth - FirstIndexLocationDate); i++) {
            myLinearLayout[i].setId((nLastYear*10000+(nLastMonth+1)*100+FirstIndexLocationDate)+i) ;
            View PortalItemView = inflater.inflate(R.layout.mis_cell, null);
            TextView nDayOfMonthTextView = (TextView) PortalItemView.findViewById(R.id.nDayOfMonthTextView);
            nDayOfMonthTextView.setText(String.valueOf(FirstIndexLocationDate + i));
            myLinearLayout[i].setEnabled(false);
            myLinearLayout[i].setClickable(false);
            myLinearLayout[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_ab_share_pack_holo_dark));
            myLinearLayout[i].setBackgroundColor(getResources().getColor(R.color.month_bgcolor));
            PortalItemView.setLayoutParams(DayLayoutParms);
            myLinearLayout[i].addView(PortalItemView);
         } // for...
      } // if...

      /* ***** Get THis Month Data <-> */
      for (int i = DayOfWeek - 1; i < (myCalendar.getActualMaximum(Calendar.DATE) + (DayOfWeek-1)); i++) {
         // The cell id is the yyyymmdd of the day it shows, where day = i - DayOfWeek + 2;
         // DayOfWeek 4 puts day 1 at i = 3. updateScreenInfor finds cells by this id and the
         // long-click hands it to initCards, so the formula and those lookups must agree.
         myLinearLayout[i].setId(((year*10000+month*100)) + (i - ((DayOfWeek - 2)))) ;
         View PortalItemView = inflater.inflate(R.layout.mis_cell, null);
         TextView nDayOfMonthTextView = (TextView) PortalItemView.findViewById(R.id.nDayOfMonthTextView);
         nDayOfMonthTextView.setText(String.valueOf(i - ((DayOfWeek - 2))));
         myLinearLayout[i].setEnabled(true);
         myLinearLayout[i].setClickable(true);
         PortalItemView.setLayoutParams(DayLayoutParms);

         /* ***** 以閃爍的棕色字體，標出今天的日期 */
         if((nYear*10000+nMonth*100+nDay)==
            ((year*10000+month*100)) + (i - ((DayOfWeek - 2)))){
            // Only the cell whose yyyymmdd equals today's date from onCreate gets the brown day
            // number that fades in and out endlessly, reversing every two seconds.
            AlphaAnimation myAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            myAlphaAnimation.setDuration(2000);
            myAlphaAnimation.setRepeatCount(Animation.INFINITE);
            myAlphaAnimation.setRepeatMode(Animation.REVERSE);
            nDayOfMonthTextView.setAnimation(myAlphaAnimation);
            myAlphaAnimation.start();
            nDayOfMonthTextView.setTextColor( getResources().getColor(R.color.brown));
         } //if
         myLinearLayout[i].addView(PortalItemView);
         // A long press opens card mode for the day stored in the cell's yyyymmdd id; returning
         // false leaves the long press unconsumed.
         myLinearLayout[i].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               initCards(String.valueOf(v.getId()));
               return false;
            }
         });
      } // for ..


      // ============================================================================================================
      // = Get Next Month Data <+
      // ============================================================================================================
      Calendar myNextMonth = Calendar.getInstance() ;
      // Next month is found through Calendar so December rolls into January of the next year;
      // nNextMonth stays zero-based and gets +1 in the ids.
      myNextMonth.set(year,month - 1, 1);
      myNextMonth.add(Calendar.MONTH,+1);
      int nNextYear = myNextMonth.get(Calendar.YEAR) ;
      int nNextMonth = myNextMonth.get(Calendar.MONTH) ;
      int nDayOfNextMonth = 1 ;
      // Trailing cells after the last day take next-month days counting from 1. With DayOfWeek 4
      // and 31 days the month ends at index 33, so cells 34 to 41 show 1 to 8. The grid always has
      // room, as the last day lies at most at index 6+30 = 36.
      for (int i = (myCalendar.getActualMaximum(Calendar.DATE) + (DayOfWeek-1)); i < myLinearLayout.length; i++) {
         myLinearLayout[i].setId((nNextYear*10000+(nNextMonth+1)*100+nDayOfNextMonth)) ;
         View PortalItemView = inflater.inflate(R.layout.mis_cell, null);
         TextView nDayOfMonthTextView = (TextView) PortalItemView.findViewById(R.id.nDayOfMonthTextView);
         nDayOfMonthTextView.setText(String.valueOf(nDayOfNextMonth));
         myLinearLayout[i].setEnabled(false);
         myLinearLayout[i].setClickable(false);
         myLinearLayout[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_ab_share_pack_holo_dark));
         myLinearLayout[i].setBackgroundColor(getResources().getColor(R.color.month_bgcolor));
         PortalItemView.setLayoutParams(DayLayoutParms);
         myLinearLayout[i].addView(PortalItemView);
         nDayOfNextMonth++;
      } // for ..

      // Runs after every current-month cell has its yyyymmdd id, because it finds cells by that
      // id.
      updateScreenInfor();

   } //initScreen

   /**
    *
    * @param year 年
    * @param month 月
    * @return NCM 結果
    */
   public String[][] getNcmResult(int year, int month) {
      // Counts the signed-in employee's records per date and category for one month in two grouped
      // queries. The first groups by planned NCM date and counts only records not yet contacted or
      // whose contact result is "N". The second groups by insurance follow-up date and counts
      // every record. Dates are compared as text with BETWEEN, so stored dates must share the "/"
      // form built here. This MyDB is a local instance, separate from the field.
      MyDB myDB = new MyDB(NcmCalendar.this);
      String dBeginYMD = Convert.FormatedDate(String.valueOf(year) + Convert.replaceSpaceToZero(String.valueOf(month), 2) + "01", "/");
      // The end of the range is the 1st plus one month minus one day, the month's last day, so
      // months of 28 to 31 days are covered without a table of lengths.
      String dEndYMD = Convert.FormatedDate(Datetime.dateAdd(Datetime.dateAdd(String.valueOf(year) + Convert.replaceSpaceToZero(String.valueOf(month), 2) + "01", "m", 1), "d", -1), "/");
      String[] Columns01 = {
            "dNcmPlanDate"
            , "cNcmItemCtg"
            , "COUNT(cNcmItemCtg)"
      };

      String[][] Result01 = myDB.getData(
            "NCMCustomer" // 資料表名稱
            , Columns01 // 資料行名稱
            , "dNcmPlanDate BETWEEN '" + dBeginYMD + "' AND '" + dEndYMD + "' AND cNcmEmpIdn = ? AND (dContactDate = '' OR cContactResultCtg = 'N')" // WHERE func
            , new String[]{cEmpIdn} // selectionArgs
            , "dNcmPlanDate,cNcmItemCtg" // groupBy func
            , null // having filters
            , "dNcmPlanDate,cNcmItemCtg" // orderBy function
            , null// our limit func
      );

      String[] Columns02 = {
            "dInsuFollowDate"
            , "cNcmItemCtg"
            , "COUNT(cNcmItemCtg)"
      };
      String[][] Result02 = myDB.getData(
            "NCMCustomer" // 資料表名稱
            , Columns02 // 資料行名稱
            , "dInsuFollowDate BETWEEN '" + dBeginYMD + "' AND '" + dEndYMD + "' AND cNcmEmpIdn = ?" // WHERE func
            , new String[]{cEmpIdn} // selectionArgs
            , "dInsuFollowDate,cNcmItemCtg" // groupBy func
            , null // having filters
            , "dInsuFollowDate,cNcmItemCtg" // orderBy function
            , null// our limit func
      );

      // Both sets back to back, planned dates first. Each row is the query's own three-string
      // array; the 2 only sizes rows that are then replaced.
      String[][] FinalA = new String[Result01.length + Result02.length][2];

      // ===============================================================================================================
      // = 複製Array -> Result01
      // ===============================================================================================================
      for (int i = 0; i < Result01.length; i++) {
         FinalA[i] = Result01[i] ;
      }
      // ===============================================================================================================
      // = 複製Array -> Result02
      // ===============================================================================================================
      for (int i = 0; i < Result02.length; i++) {
         FinalA[Result01.length+i] = Result02[i] ;
      }
      return FinalA ;
   }

   /**
    * Adds one label per NCMData row to its day cell. A row is drawn only if its date, with "/"
    * removed and divided by 100, equals nYYYYMM. The cell is found by the yyyymmdd id initScreen
    * gave it, and several categories on one day stack vertically in that cell.
    */
   public void updateScreenInfor(){
      if(NCMData!=null){
         for (int i = 0; i < NCMData.length; i++) {
            // An eight-digit yyyymmdd fits an int, and dividing by 100 drops the day: year Y,
            // month 3, day 5 gives Y*10000+305, and /100 gives Y*100+3.
            if(nYYYYMM == (Integer.parseInt(NCMData[i][0].replaceAll("/","")))/100){
               LinearLayout myLinearLayout = (LinearLayout) findViewById(Integer.parseInt(NCMData[i][0].replaceAll("/","")));
               if(myLinearLayout!=null){
                  LinearLayout CustomerLinearLayout = new LinearLayout(NcmCalendar.this);
                  LinearLayout.LayoutParams CustomerLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                  CustomerLinearLayoutParams.gravity = Gravity.CENTER;
                  CustomerLinearLayoutParams.setMargins(2,2,2,2);

               CustomerLinearLayout.setLayoutParams(CustomerLinearLayoutParams);

               TextView CustomerInfor = new TextView(NcmCalendar.this);
               CustomerInfor.setEllipsize(TextUtils.TruncateAt.END);                     // 文字過長時省略
               CustomerInfor.setHorizontallyScrolling(false);
               CustomerInfor.setSingleLine();
               CustomerInfor.setMaxLines(100);
               CustomerInfor.setTextSize(14);
               // The second setTextSize call replaces the first, so labels are FontSize - 4 sp;
               // with the default preference of 16 that is 12 sp.
               CustomerInfor.setTextSize(TypedValue.COMPLEX_UNIT_SP,(FontSize - 4));

               // The colour follows the category; the two loan categories share the maintenance
               // colour, and any other category gets the fallback colour.
               if(NCMData[i][1].trim().equals("新車")){
                  CustomerInfor.setTextColor(getResources().getColor(R.color.holo_red_dark));
               }else
               if(NCMData[i][1].trim().equals("保養")){
                  CustomerInfor.setTextColor(getResources().getColor(R.color.holo_purple_light));
               }else
               if(NCMData[i][1].trim().equals("定聯")){
                  CustomerInfor.setTextColor(getResources().getColor(R.color.holo_blue_light));
               }else
               if(NCMData[i][1].trim().equals("生日")){
                  CustomerInfor.setTextColor(getResources().getColor(R.color.holo_green_dark));
               }else
               if(NCMData[i][1].trim().equals("續保")){
                  CustomerInfor.setTextColor(getResources().getColor(R.color.holo_orange_dark));
               }else
               if(NCMData[i][1].trim().equals("續保追蹤")){
                  CustomerInfor.setTextColor(getResources().getColor(R.color.holo_blue_bright));
               }else
               if(NCMData[i][1].trim().equals("原融") || NCMData[i][1].trim().equals("融資")){
                  CustomerInfor.setTextColor(getResources().getColor(R.color.holo_purple_light));
               }else {
                  CustomerInfor.setTextColor(getResources().getColor(R.color.holo_purple_dark));
               }

               // The label is the category's first character and its count, so a category starting
               // with "保" and a count of 3 shows "保 (3)".
               CustomerInfor.setText(NCMData[i][1].trim().substring(0,1) + " (" + NCMData[i][2].trim() + ")");
               CustomerInfor.setGravity(Gravity.CENTER_HORIZONTAL);

               CustomerLinearLayout.addView(CustomerInfor);
               myLinearLayout.addView(CustomerLinearLayout);

               } //if
            } // if...
         }
      } // if
   } // updateScreenInfor

   /**
    * 客戶資料列表模式
    * @param dDate : 日期；如果傳入"空白"則列出當月全部NCM
    */
   private void initCards(String dDate) {
      // Switches to card mode. With a yyyymmdd date it lists that day's records; with an empty
      // string it lists the whole shown month under date headers. MainTable comes back through
      // back, the home arrow, the action-bar labels or the mode spinner.
      MainTable.setVisibility(LinearLayout.GONE);
      myCardsTitleLinearLayout.removeAllViews();
      myScrollViewContentLinearLayout.removeAllViews();

      // ***** CARD Title Area
      View CardView = inflater.inflate(R.layout.card,null);

      TextView text = (TextView) CardView.findViewById(R.id.text) ;
      text.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize + 4);
      text.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
      if(dDate.trim().length()!=0)
         text.setText(Convert.FormatedDate(dDate,"/")) ;
      else
         text.setText("列表模式");

      // ***** Cards Area
      String[][] result = getNcmData(dDate);
      myCardsTitleLinearLayout.addView(CardView) ;

      // getNcmData has already limited rows to the day, by planned or follow-up date; here a row
      // is shown when either of those dates, with "/" removed, equals the yyyymmdd string.
      if(dDate.trim().length()!=0){
         for(int i=0;i<result.length;i++) {
            if (result[i][1].trim().replace("/", "").equals(dDate
            ) || result[i][12].trim().replace("/", "").equals(dDate
            )) {
               View view = getCardView(dDate, result[i]);
               myScrollViewContentLinearLayout.addView(view);
            } // if
         } // for
      }else {
         /**
          * Hashtable
          */
         Hashtable<String, Integer> mHashtable = new Hashtable<String, Integer>();
         for (int i = 0; i < result.length; i++) {
            // Each entry holds the same planned date as text key and as int value, which merges
            // duplicate dates and gives the sort a number. A record picked up only by its
            // follow-up date is still filed under its planned date, which may lie outside the
            // shown month.
            mHashtable.put(result[i][1].trim().replace("/", ""), Integer.parseInt(result[i][1].trim().replace("/", "")));
         } // for..

         List<String> mList = new ArrayList<String>(mHashtable.keySet());
         Collections.sort(mList, new Comparator<Object>() {
            @Override
            public int compare(Object arg0, Object arg1) {
               // Subtracting two eight-digit yyyymmdd ints cannot overflow, so the difference
               // sorts the dates in ascending order.
               return mHashtable.get(arg0) - mHashtable.get(arg1);
            }
         });

         for (int i = 0; i < mList.size(); i++) {
            // The int value converts back to the same eight digits as the key, so it matches the
            // planned dates below with "/" removed.
            String dWorkDate = String.valueOf(mHashtable.get(mList.get(i)));
            View CardDateView = inflater.inflate(R.layout.card, null);
            TextView textDate = (TextView) CardDateView.findViewById(R.id.text);
            textDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize + 4);
            textDate.setText(Convert.FormatedDate(dWorkDate, "/"));
            myScrollViewContentLinearLayout.addView(CardDateView);

            // Each date header is followed by the rows planned on that date, in getNcmData's
            // order.
            for (int j = 0; j < result.length; j++) {
               if (result[j][1].trim().replace("/", "").equals(dWorkDate
               )) {
                  View view = getCardView(dDate, result[j]);
                  myScrollViewContentLinearLayout.addView(view);
               } // if...
            } // for ...
         } // for
      }
   } // initCards

   /**
    * 資料表 -> View
    * @param dDate : 日期
    * @param data : String[]
    * @return View
    */
   private View getCardView(String dDate, String[] data){
      // Builds one card from a getNcmData row, reading it by column index. The columns are 0
      // category, 1 planned date, 2 plate date, 3 plate, 4 model, 5 name, 6 and 7 phones, 8
      // address and 9 engine number. They continue with 10 contact time, 11 sync time, 12
      // follow-up date, 13 and 14 next service date and mileage, 15 other items and 16 booking
      // status. Every listener captures data, so each card keeps acting on its own row.
      View ncm_cell_item = inflater.inflate(R.layout.ncm_cell_item, null);
      LinearLayout myRootLineLinearLayout = (LinearLayout) ncm_cell_item.findViewById(R.id.myRootLineLinearLayout);
      LinearLayout my00LineLinearLayout = (LinearLayout) ncm_cell_item.findViewById(R.id.my00LineLinearLayout);
      LinearLayout my01LineLinearLayout = (LinearLayout) ncm_cell_item.findViewById(R.id.my01LineLinearLayout);
      LinearLayout my02LineLinearLayout = (LinearLayout) ncm_cell_item.findViewById(R.id.my02LineLinearLayout);
      LinearLayout my03LineLinearLayout = (LinearLayout) ncm_cell_item.findViewById(R.id.my03LineLinearLayout);

      // The card's header line is shown only in list mode, where dDate is empty.
      if(dDate.trim().length()!=0){
         my00LineLinearLayout.setVisibility(LinearLayout.GONE);
      }else{
         my00LineLinearLayout.setVisibility(LinearLayout.VISIBLE);
      } // if...

      ImageView StatusImage= (ImageView) ncm_cell_item.findViewById(R.id.StatusImage) ;                 // 資料狀態
      TextView cNcmItemCtgTextView = (TextView) ncm_cell_item.findViewById(R.id.cNcmItemCtgTextView) ; // NCM項目
      TextView dInsuFollowDateTextView = (TextView) ncm_cell_item.findViewById(R.id.dInsuFollowDateTextView) ;
      TextView dNextServiceDateTextView = (TextView) ncm_cell_item.findViewById(R.id.dNextServiceDateTextView) ;
      TextView nNextServiceMileageTextView = (TextView) ncm_cell_item.findViewById(R.id.nNextServiceMileageTextView) ;

      TextView dNcmPlanDateTextView = (TextView) ncm_cell_item.findViewById(R.id.dNcmPlanDateTextView) ; // NCM日期
      TextView dPlateDateTextView = (TextView) ncm_cell_item.findViewById(R.id.dPlateDateTextView) ;         // 領牌日期
      TextView cPlateNoTextView = (TextView) ncm_cell_item.findViewById(R.id.cPlateNoTextView) ;            // 車牌號碼
      TextView cModelSaleMgtIdnTextView = (TextView) ncm_cell_item.findViewById(R.id.cModelSaleMgtIdnTextView) ;    // 車型
      ImageView LineImage = (ImageView) ncm_cell_item.findViewById(R.id.LineImage) ;                             // LineImage
      ImageView CarModelImage = (ImageView) ncm_cell_item.findViewById(R.id.CarModelImage) ;                     // 車圖
      Spinner MenuItemSpinner = (Spinner) ncm_cell_item.findViewById(R.id.MenuItemTextView) ;               // 選單

      TextView cContactNameTextView = (TextView) ncm_cell_item.findViewById(R.id.cContactNameTextView) ;         // 顧客姓名
      TextView cContactTelNO1TextView = (TextView) ncm_cell_item.findViewById(R.id.cContactTelNO1TextView) ;    // 顧客電話號碼 1
      ImageView SMSImage01 = (ImageView) ncm_cell_item.findViewById(R.id.SMSImage01) ;                          // SMSImage
      TextView cContactTelNO2TextView = (TextView) ncm_cell_item.findViewById(R.id.cContactTelNO2TextView) ;    // 顧客電話號碼 2
      ImageView SMSImage02 = (ImageView) ncm_cell_item.findViewById(R.id.SMSImage02) ;

      ImageView BookingStatusImage = (ImageView) ncm_cell_item.findViewById(R.id.BookingStatusImage) ;               // 預約狀態
      TextView cContactAddrTextView = (TextView) ncm_cell_item.findViewById(R.id.cContactAddrTextView) ;            // 顧客地址
      TextView cEngNoTextView = (TextView) ncm_cell_item.findViewById(R.id.cEngNoTextView) ;                        // 車行編號
      TextView dContactDateTextView = (TextView) ncm_cell_item.findViewById(R.id.dContactDateTextView) ;            // 聯繫日期
      TextView dSyncDateTextView = (TextView) ncm_cell_item.findViewById(R.id.dSyncDateTextView) ;                  // 上傳日期

      // ***** NCM 項目
      cNcmItemCtgTextView.setText(data[0].trim());
      cNcmItemCtgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize + 2);
      // A non-empty data[15] holds further NCM items joined by "&". The category text then turns
      // red, and a tap lists the items one per line, so "A&B" shows A and B on separate lines.
      if(data[15].trim().length()!=0){
         cNcmItemCtgTextView.setTextColor(getResources().getColor(R.color.IndianRed));
         cNcmItemCtgTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String[] otherNcmItem = data[15].trim().split("&");
               StringBuffer sb = new StringBuffer();
               for(int i=0;i<otherNcmItem.length;i++){
                  sb.append(otherNcmItem[i] + "\n");
               } // for
               openOptionsDialog("其他NCM項目：\n"+sb.toString());
            } // onClick
         });
      }

      dNcmPlanDateTextView.setText(data[1].trim());
      dNcmPlanDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
      dPlateDateTextView.setText(data[2].trim());
      dPlateDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
      cPlateNoTextView.setText(data[3].trim());
      cPlateNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
      cModelSaleMgtIdnTextView.setText(data[4].trim());
      cModelSaleMgtIdnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);

      // ***** Line Image
      if(isLineInstall){
         // The share icon sends an empty plain-text ACTION_SEND that setPackage restricts to one
         // app; it is offered only while onResume found that app installed.
         LineImage.setVisibility(LinearLayout.VISIBLE);
         LineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent sendIntent = new Intent() ;
               sendIntent.setAction(Intent.ACTION_SEND);
               sendIntent.putExtra(Intent.EXTRA_TEXT, "" );
               sendIntent.setType("text/plain");
               sendIntent.setPackage("jp.naver.line.android");
               startActivity(sendIntent);
            } //
         });
      } // if

      // ***** Car Image
      CarModelImage.setVisibility(LinearLayout.GONE);
      // Picks a picture by the model code in data[4]; several codes share one drawable and unknown
      // codes get a generic icon.
      if(data[4].trim().equals("I10")) {
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.i10));
      }else
      if(data[4].trim().equals("I30") || data[4].trim().equals("I30-5D") || data[4].trim().equals("I30-DSL")) {
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.i30));
      }else
      if(data[4].trim().equals("LM2.0") || data[4].trim().equals("LM2.4") || data[4].trim().equals("LM2.0 DSL")) {
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.ix35));
      }else
      if(data[4].trim().equals("MD1.6") || data[4].trim().equals("MD1.8")) {
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.elantra));
      }else
      if(data[4].trim().equals("DM2.2")){
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.santafe));
      }else
      if(data[4].trim().equals("POTR")){
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.porter));
      }else
      if(data[4].trim().equals("STX")){
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.starex));
      }else
      if(data[4].trim().equals("FS1.6")){
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.veloster));
      }else
      if(data[4].trim().equals("YF2.0") || data[4].trim().equals("YF2.4")){
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.sonata));
      }else{
         CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_clear_search_api_disabled_holo_light));
      }

      // ***** Group of Function Spinner
      final String data1[] = { "", "", "", "" } ;
      // The action spinner gets four blank labels, and NcmSpinnerAdapter receives the engine
      // number and address as well. Position 0 is the resting state and positions 1 to 3 start
      // actions. Setting the adapter again after each action puts the spinner back on position 0,
      // because a Spinner reports a selection only when it changes.
      final NcmSpinnerAdapter mNcmSpinnerAdapter = new NcmSpinnerAdapter(
            this
            , android.R.layout.simple_spinner_item
            , data1
            , data[9].trim()
            ,data[8].trim()) ;
      MenuItemSpinner.setAdapter(mNcmSpinnerAdapter);

      MenuItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 1 opens the follow-up form for this row, passing StatusImage so that a save
            // marks this card as contacted.
            if(position==1) {
               // ***** NCM 作業
               doNCMJob(data,StatusImage);
               MenuItemSpinner.setAdapter(mNcmSpinnerAdapter);
            } // if...

            if(position==2) {
                  // Without a network a dialog is shown instead of the lookup. Either way the
                  // spinner is reset.
                  if(!hasInternet()){
                     openOptionsDialog(getString(R.string.InternetError));
                     MenuItemSpinner.setAdapter(mNcmSpinnerAdapter);
                  } else {
                     // Asks the server for the record behind this engine number; doSFTask shows
                     // the returned rows in a dialog when they arrive.
                     new doSFTask().execute(new String[]{"getPRInfor",data[9].trim()});
                     MenuItemSpinner.setAdapter(mNcmSpinnerAdapter);
                  }
            } // if...

            if(position==3){
               // ***** 地圖
               Intent inten = new Intent(NcmCalendar.this, ShowMapOnMIS.class) ;
               // The map screen receives the address and name as shown on the card, both trimmed.
               inten.putExtra("cAddress",cContactAddrTextView.getText().toString().trim()) ;
               inten.putExtra("cContactName",cContactNameTextView.getText().toString().trim()) ;
               startActivity(inten) ;
               MenuItemSpinner.setAdapter(mNcmSpinnerAdapter);
            } // if...
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {

         }
      });

      cContactNameTextView.setText(data[5].trim());
      cContactNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize + 4);

      // ***** contact phone#1
      if(data[6].trim().length()==0) {
         // With no first phone, both the number and its SMS icon are hidden. A tap on the number
         // opens the dialer through Call, and only numbers starting with "09" get an SMS icon.
         cContactTelNO1TextView.setVisibility(LinearLayout.GONE);
         SMSImage01.setVisibility(LinearLayout.GONE);
      }else{
         cContactTelNO1TextView.setText(data[6].trim());
         cContactTelNO1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
         cContactTelNO1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Call(cContactTelNO1TextView.getText().toString());
            }
         });

         if(data[6].trim().startsWith("09")) {
            SMSImage01.setVisibility(LinearLayout.VISIBLE);
            SMSImage01.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Arguments follow SendSMSMessage's parameter order: category, phone, planned
                  // date, name, plate date, model, plate.
                  SendSMSMessage(
                        data[0].trim()
                        , data[6].trim()
                        , data[1].trim()
                        , data[5].trim()
                        , data[2].trim()
                        , data[4].trim()
                        , data[3].trim()
                        );
               } // onClick
            });// setOnClickListener
         } // if
      } // if .. contact phone#1

      // ***** contact phone#2
      if(data[7].trim().length()==0) {
         cContactTelNO2TextView.setVisibility(LinearLayout.GONE);
      }else{
         // The second phone is shown only when it is non-empty and differs from the first, so a
         // repeated number appears once.
         if(!data[6].trim().equals(data[7].trim())){
            cContactTelNO2TextView.setText(data[7].trim());
            cContactTelNO2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
            cContactTelNO2TextView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  Call(cContactTelNO2TextView.getText().toString());
               }
            });

            // The second number has its own icon, SMSImage02, beside it.
            if(data[7].trim().startsWith("09")) {
               SMSImage02.setVisibility(LinearLayout.VISIBLE);
               SMSImage02.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     SendSMSMessage(
                           data[0].trim()
                           , data[7].trim()
                           , data[1].trim()
                           , data[5].trim()
                           , data[2].trim()
                           , data[4].trim()
                           , data[3].trim()
                     );
                  } // onClick
               });// setOnClickListener
            } // if

         }else{
            cContactTelNO2TextView.setVisibility(LinearLayout.GONE);
         } // if
      } // if .. contact phone#2

      cContactAddrTextView.setText(data[8].trim());                                              // 客戶地址
      cEngNoTextView.setText(data[9].trim());                                                    // 車行編號
      cEngNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);
      cEngNoTextView.setTextColor(getResources().getColor(R.color.green_dark));

      // ***** 聯繫時間
      if(data[10].trim().length()>=16) {
         // A contact time of at least 16 characters counts as contacted: its first 16 characters
         // are shown and the status icon appears, while shorter or empty values hide the icon.
         dContactDateTextView.setText("上次聯絡：" + data[10].trim().substring(0, 16));                  // 聯繫時間
         dContactDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize - 4);
         dContactDateTextView.setVisibility(LinearLayout.VISIBLE);
         StatusImage.setVisibility(LinearLayout.VISIBLE);
      }else{
         StatusImage.setVisibility(LinearLayout.GONE);
      }
      dSyncDateTextView.setText(data[11].trim());                                                 // 同步上傳時間
      dSyncDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize);

      // ***** 保險跟進日期
      if(data[12].trim().length()>=10) {
         // From a ten-character "yyyy/MM/dd" value, characters 5 to 9 are the "MM/dd" part, shown
         // in brackets; shorter values hide the field.
         dInsuFollowDateTextView.setText("("+data[12].substring(5, 10)+")");                 // 保險跟進日期 (MM/DD)
         dInsuFollowDateTextView.setVisibility(LinearLayout.VISIBLE);
      }else{
         dInsuFollowDateTextView.setVisibility(LinearLayout.GONE);
      }

      // ***** 下次回廠保養/里程數
      String cYYYYMM = String.valueOf(nYYYYMM) ;
      // The mileage appears only when the next-service date has at least 7 characters, a mileage
      // exists, and the date's first six digits after removing "/" equal the shown month. Even
      // then the date view itself stays hidden. The blinking mileage opens the booking form.
      if(data[13].trim().length()>=7 && data[14].trim().length()!=0) {
         if(cYYYYMM.equals(data[13].trim().replaceAll("/","").substring(0,6))){
            dNextServiceDateTextView.setText(data[13]);
            dNextServiceDateTextView.setVisibility(LinearLayout.GONE);

            myApplicationTools.doAlphaAnimationReverse(nNextServiceMileageTextView,3000);
            nNextServiceMileageTextView.setText(data[14]);
            nNextServiceMileageTextView.setVisibility(LinearLayout.VISIBLE);
            nNextServiceMileageTextView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // ***** 預約保養作業
                  myBookingStatusImage = BookingStatusImage ;
                  // A fresh booking form is inflated on every tap; the card's name, phone, model
                  // and plate fill its header and the shared fields now point at its inputs.
                  View myBookingView = View.inflate(NcmCalendar.this, R.layout.booking_service_ncmwork,null);
                  TextView cBookingContactNameTextView = (TextView) myBookingView.findViewById(R.id.cContactNameTextView) ;         // 顧客姓名
                  TextView cBookingContactTelNO1TextView = (TextView) myBookingView.findViewById(R.id.cContactTelNO1TextView) ;         // 顧客電話
                  TextView cBookingModelSaleMgtIdnTextView = (TextView) myBookingView.findViewById(R.id.cModelSaleMgtIdnTextView) ;    // 車型
                  TextView cBookingPlateNoTextView = (TextView) myBookingView.findViewById(R.id.cPlateNoTextView) ;    // 車牌號碼
                  cBookingContactNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize + 8);
                  cBookingContactTelNO1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize + 4);
                  cBookingModelSaleMgtIdnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize + 4);
                  cBookingPlateNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSize + 4);

                  dBookingDateEditText = (EditText) myBookingView.findViewById(R.id.dBookingDateEditText) ;
                  ImageView dBookingDateBtn = (ImageView) myBookingView.findViewById(R.id.dBookingDateBtn) ;
                  cBookingMemoEditText = (EditText) myBookingView.findViewById(R.id.cBookingMemoEditText) ;
                  // The memo starts with the mileage text as its first item, followed by a line
                  // break.
                  cBookingMemoEditText.setText("第一項：" + data[14].trim() + "\n");

                  cBookingContactNameTextView.setText(data[5].trim());
                  cBookingContactTelNO1TextView.setText(data[6].trim());
                  cBookingModelSaleMgtIdnTextView.setText(data[4].trim());
                  cBookingPlateNoTextView.setText(data[3].trim());

                  // Tapping a filled date field offers to clear it after confirmation; new dates
                  // come only from the picker button.
                  dBookingDateEditText.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        if(dBookingDateEditText.getText().toString().trim().length()!=0){
                           new AlertDialog.Builder(NcmCalendar.this)
                                 .setIcon(R.drawable.icon)
                                 .setTitle(R.string.Slogan)
                                 .setMessage("是否清除預約日期?")
                                 .setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                       dBookingDateEditText.setText("");
                                    }
                                 })
                                 .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) { }//setNegativeButton
                                 })
                                 .show();
                        }
                     }
                  });

                  dBookingDateBtn.setOnClickListener(new View.OnClickListener(){
                     @Override
                     public void onClick(View v) {
                        final Calendar c = Calendar.getInstance();
                        myYear = c.get(Calendar.YEAR);
                        myMonth = c.get(Calendar.MONTH);
                        myDay = c.get(Calendar.DAY_OF_MONTH);
                        // The start date is reset to today on every tap, but Activity keeps
                        // managed dialogs, so onCreateDialog reads it only when the picker is
                        // first created.
                        showDialog(ID_DATEPICKER);
                     }
                  }) ;

                  // The four spinners are stored in fields because doSFTask.onPostExecute fills
                  // and presets them when the centre list arrives.
                  SpinnerCarCtg = (Spinner) myBookingView.findViewById(R.id.SpinnerCarCtg) ;
                  SpinnerCorpCtg = (Spinner) myBookingView.findViewById(R.id.SpinnerCorpCtg) ;
                  SpinnerSfName = (Spinner) myBookingView.findViewById(R.id.SpinnerSfName) ;
                  SpinnerBookingTime = (Spinner) myBookingView.findViewById(R.id.SpinnerBookingTime) ;
                  ArrayAdapter CarCtgAdapter = new ArrayAdapter(
                        NcmCalendar.this
                        , android.R.layout.simple_spinner_item
                        , CarCtgList);
                  CarCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                  SpinnerCarCtg.setAdapter(CarCtgAdapter);
                  SpinnerCarCtg.setSelection(0); // 預設値乘用車

                  ArrayAdapter CorpCtgAdapter = new ArrayAdapter(
                        NcmCalendar.this
                        , android.R.layout.simple_spinner_item
                        , CorpList);
                  CorpCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                  SpinnerCorpCtg.setAdapter(CorpCtgAdapter);

                  // The centre spinner holds a single empty item until the getSFInfor task started
                  // below returns, in the background while the form is already shown, and replaces
                  // its adapter.
                  ArrayAdapter SfCtgAdapter = new ArrayAdapter(
                        NcmCalendar.this
                        , android.R.layout.simple_spinner_item
                        , new String[]{""});
                  SfCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                  SpinnerSfName.setAdapter(SfCtgAdapter);

                  ArrayAdapter TimeCtgAdapter = new ArrayAdapter(
                        NcmCalendar.this
                        , android.R.layout.simple_spinner_item
                        , getResources().getStringArray(R.array.TimeOption));
                  TimeCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                  SpinnerBookingTime.setAdapter(TimeCtgAdapter);
                  SpinnerBookingTime.setSelection(0); // 預設値第一個時段

                  // ***** 取得服務廠資訊
                  new doSFTask().execute(new String[]{"getSFInfor"});

                  // The Booking and Cancel listeners are empty; the real Booking handler is
                  // attached in onShow so a failed check can keep the form open.
                  final AlertDialog myAlertDialog = new AlertDialog.Builder(NcmCalendar.this)
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.Slogan)
                        .setView(myBookingView)
                        .setPositiveButton(R.string.Booking,new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialoginterface, int i) { }// setPositiveButton
                        })
                        .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) { }//setNegativeButton
                        })
                        .create();

                  myAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                     @Override
                     public void onShow(DialogInterface dialog) {
                        // getButton returns the button only once the dialog is shown, which is why
                        // this runs in onShow. Replacing the button's click listener also stops
                        // the dialog from closing on its own, so it closes only through dismiss
                        // after a valid submit.
                        Button myPositiveButton = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        myPositiveButton.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                              // A booking date is required; its text comes from the picker or is
                              // empty after clearing.
                              if(dBookingDateEditText.getText().toString().trim().length()==0){
                                 myApplicationTools.showToast(getResources().getString(R.string.dBookingDate)+" 不得空白!!");
                              }else if(SfInforArray==null || SpinnerSfName.getSelectedItem()==null){
                                 // No centre list came back, so no centre can be chosen.
                                 myApplicationTools.showToast(getResources().getString(R.string.SfNamePrompt)+" 不得空白!!");
                              }else{
                                 String cPlateNo = data[3].trim() ;
                                 String cModelSaleMgtIdn = data[4].trim() ;
                                 String cCustName = data[5].trim() ;
                                 String cPhone = data[6].trim() ;
                                 // Date text "Y/3/5" and the first time option give "Y/3/5 "
                                 // followed by that option's text.
                                 String dBookingDate = dBookingDateEditText.getText().toString() + " " + SpinnerBookingTime.getSelectedItem().toString().trim() ;
                                 // Maps the shown centre name back to its id. SfInforArray exists
                                 // here, as getSFInfor succeeded, and an unknown name yields "".
                                 String cSfIdn = getSfIdnBySfName(SfInforArray,SpinnerSfName.getSelectedItem().toString().trim());
                                 String cMemo = cBookingMemoEditText.getText().toString().trim();
                                 // Parameters follow the order doSFTask reads them: mode, plate,
                                 // model, name, phone, date with time, centre id, memo.
                                 new doSFTask().execute(new String[]{"BookingService",cPlateNo,cModelSaleMgtIdn,cCustName,cPhone,dBookingDate,cSfIdn,cMemo});
                                 myAlertDialog.dismiss();
                              }
                           }
                        });
                     }
                  });
                  myAlertDialog.show();
               } // onClick
            });// setOnClickListener
         }else{
            dNextServiceDateTextView.setVisibility(LinearLayout.GONE);
            nNextServiceMileageTextView.setVisibility(LinearLayout.GONE);
         } // if
      }else{
         dNextServiceDateTextView.setVisibility(LinearLayout.GONE);
         nNextServiceMileageTextView.setVisibility(LinearLayout.GONE);
      } // if..

      // ***** 預約狀態
      if(!data[16].trim().equals("Y")){
         // Only a booking status of "Y" shows the booking icon.
         BookingStatusImage.setVisibility(LinearLayout.GONE);
      }else{
         BookingStatusImage.setVisibility(LinearLayout.VISIBLE);
      } // if

      return ncm_cell_item;
   } // getCardView

   /**
    * Prepares an SMS to the customer from a stored template and hands it to an app the user picks;
    * nothing is sent from here. A number that fails Check.cellPhoneCheck only produces a toast.
    */
   private void SendSMSMessage(String cNcmItemCtg
                                         , String cContactTelNo
                                         , String dNcmPlanDate
                                         , String cContactName
                                         ,String dPlateDate
                                         , String cModelSaleMgtIdn
                                         , String cPlateNo
                                         )
   {
      // ***** 1.Check Cell
      if (!Check.cellPhoneCheck(cContactTelNo)) {
         myApplicationTools.showToast(getResources().getString(R.string.invalidCellPhone));
      } else {

         // ***** Body
         // cType : CUST(顧客)
         String SMSBody = "";

         if(cNcmItemCtg.trim().length()!=0){
            // The template is the first cBody in SMSTemplateX whose cCtg equals the category's
            // first two characters and whose cType is 'CUST'. With no match the body stays empty
            // and the replacements below change nothing.
            MyDB myDB = new MyDB(NcmCalendar.this);
            String[][] Result = myDB.getData("SMSTemplateX"
                  ,new String[]{"cBody"}
                  ," cCtg = ? AND cType = 'CUST'"
                  ,new String[]{cNcmItemCtg.substring(0,2)}
                  ,null
                  ,null
                  ,null
                  ,null
            );
            if(Result.length!=0)
               SMSBody = Result[0][0].trim();
         } // if...

         /* ********** cSMSTemplateTitle ********** */
         if(cNcmItemCtg.equals("生日")){
            // Birthday and renewal templates each have their own placeholder, both filled with the
            // planned date passed in; other categories have no extra placeholder.
            SMSBody = SMSBody.replaceAll("<生日>",""+dNcmPlanDate);
         }else
         if(cNcmItemCtg.equals("續保") ||
            cNcmItemCtg.equals("續保追蹤")
            ) {
            SMSBody = SMSBody.replaceAll("<保險到期日>", "" + dNcmPlanDate);
         }else
         if(cNcmItemCtg.equals("新車")){
         }

         //車主姓名、領牌日期、車型、營業員、營業員電話
         SMSBody = SMSBody.replaceAll("<車主姓名>", ""+cContactName);
         // Common placeholders: owner name, plate date, and the model followed by the plate in
         // square brackets.
         SMSBody = SMSBody.replaceAll("<領牌日期>", ""+dPlateDate);
         SMSBody = SMSBody.replaceAll("<車型>", ""+cModelSaleMgtIdn+" ["+cPlateNo+"]");

         // The staff name and phone go in wrapped in angle brackets.
         SMSBody = SMSBody.replaceAll("<營業員>", "<"+cEmpName+">");
         SMSBody = SMSBody.replaceAll("<營業員電話>", "<"+cEmpCellPhone+">");

         // Drops the number's first character and prefixes +886, so "0" followed by nine digits
         // becomes +886 followed by those nine.
         final Uri uri = Uri.parse("smsto:+886"+cContactTelNo.substring(1,cContactTelNo.length()));
         final Intent i = new Intent("android.intent.action.SENDTO", uri);

         i.putExtra(Intent.EXTRA_TEXT, SMSBody);
         i.putExtra("sms_body", SMSBody);
         // A chooser lets the user pick the messaging app; the generic text extra and sms_body
         // both carry the body.
         startActivity(Intent.createChooser(i, "選擇寄送的程式"));
      } // if
   } // SendSMSMessage

   /**
    * Opens the follow-up form for the record matching this row's category and engine number in the
    * shown month. The record fills the fields, and parallel code arrays turn stored codes into
    * spinner positions and back. The Confirm handler checks the input, writes it with
    * myDB.updateNCMContactInfor and may open PartnerAdd. Without a matching record only a message
    * is shown.
    */
   protected void doNCMJob(String data[], final ImageView StatusImage) {
      final String cNcmItemCtg = data[0].trim() ;
      final String cEngNo = data[9].trim() ;

      // Each *Value array runs parallel to the labels of one spinner below: position i is loaded
      // from, and saved as, Value[i].
      final String SpinnerApproachTypeValue[] = {
              "1" // 電話聯繫
            , "2" // 簡訊
            , "3" // 面訪
            , "4" // 賀卡
            , "5"
      };

      // Shared by four spinners. Contact result uses all three codes, while data check, keep-on
      // and loan need only "Y" for position 0 and "N" for position 1.
      final String SpinnerYNValue[] = {
              "Y" // 是
            , "N" // 否
            , "R" // 未確定
      };

      // Renewal result codes for positions 0 to 2 of SpinnerRenewalInsuFlag; the Confirm handler
      // saves the selected one as cRenewalInsuFlag.
      final String SpinnerInsuCtgValue[] = {
            "Y" // 續保
            , "N" // 外保
            , "?" // 未確定
      };

      final String SpinnerCarCustFlagValue[] ={
              "1" // 拒絕聯絡
            , "2" // 連絡不上
            , "3" // 報廢失竊
            , "4" // 人車流失
      };

      // Demographic codes: position 0 is the blank entry saved as an empty string, and the rest
      // are two-digit codes in label order.
      final String SpinnerMarriageTypeValue[] = {
              "" //空白
            , "01" //未婚
            , "02" //已婚
      };

      final String SpinnerFamilySizeTypeValue[] = {
            "", "01", "02", "03", "04", "05", "06"
      };
      final String SpinnerEducationTypeValue[] = {
            "", "01", "02", "03", "04", "05", "06"
      };
      final String SpinnerOccupationCategoryTypeValue[] = {
            "", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10"
      };

      final String SpinnerJobTitleTypeValue[] = {
            "", "01", "02", "03", "04", "05", "06"
      };

      final String SpinnerAnnualIncomeTypeValue[] = {
            "", "01", "02", "03", "04", "05", "06"
      };

      // One animation object is shared by every spinner in the form.
      Animation myAnimation = AnimationUtils.loadAnimation(NcmCalendar.this, R.anim.right_in);
      // A new view per opening gives each form its own fields; the listeners below capture these
      // locals.
      View myView = View.inflate(NcmCalendar.this, R.layout.ncm_workspace,null);

      //放棄原因
      final LinearLayout NcmGiveupReasonLinearLayout = (LinearLayout) myView.findViewById(R.id.NcmGiveupReasonLinearLayout) ;
      //續保意願
      final LinearLayout RenewalInsuFlagLayout = (LinearLayout) myView.findViewById(R.id.RenewalInsuFlagLayout) ;
      final LinearLayout CarLoanLayout = (LinearLayout) myView.findViewById(R.id.CarLoanLayout) ;
      //資料更新
      final LinearLayout cModifyContactTelNo1Layout = (LinearLayout) myView.findViewById(R.id.cModifyContactTelNo1Layout) ;
      final LinearLayout cModifyContactTelNo2Layout = (LinearLayout) myView.findViewById(R.id.cModifyContactTelNo2Layout) ;
      final LinearLayout cModifyContactAddrLayout = (LinearLayout) myView.findViewById(R.id.cModifyContactAddrLayout) ;
      final LinearLayout RenewalInsuDetailFlagLayout = (LinearLayout) myView.findViewById(R.id.RenewalInsuDetailFlagLayout) ;

      // Categories starting with "續保", both the plain and the follow-up kind, show the renewal
      // sections.
      if(cNcmItemCtg.substring(0,2).equals("續保")){
         RenewalInsuFlagLayout.setVisibility(LinearLayout.VISIBLE);
         RenewalInsuDetailFlagLayout.setVisibility(LinearLayout.VISIBLE);
      }else{
         RenewalInsuFlagLayout.setVisibility(LinearLayout.GONE);
         RenewalInsuDetailFlagLayout.setVisibility(LinearLayout.GONE);
      }

      // The loan section appears only for the two loan categories.
      if(cNcmItemCtg.substring(0,2).equals("原融") || cNcmItemCtg.substring(0,2).equals("融資")){
         CarLoanLayout.setVisibility(LinearLayout.VISIBLE);
      }else{
         CarLoanLayout.setVisibility(LinearLayout.GONE);
      }


      // These start hidden; the keep-on and data-check listeners reveal them when needed.
      NcmGiveupReasonLinearLayout.setVisibility(LinearLayout.GONE);
      cModifyContactTelNo1Layout.setVisibility(LinearLayout.GONE);
      cModifyContactTelNo2Layout.setVisibility(LinearLayout.GONE);
      cModifyContactAddrLayout.setVisibility(LinearLayout.GONE);

      final EditText cContactNameEditText = (EditText) myView.findViewById(R.id.cContactNameEditText) ;
      final EditText cContactTelNo1EditText = (EditText) myView.findViewById(R.id.cContactTelNo1) ;
      final EditText cContactTelNo2EditText = (EditText) myView.findViewById(R.id.cContactTelNo2) ;
      final EditText cContactAddrEditText = (EditText) myView.findViewById(R.id.cContactAddr) ;
      final EditText cModifyContactTelNo1 = (EditText) myView.findViewById(R.id.cModifyContactTelNo1) ;
      final EditText cModifyContactTelNo2 = (EditText) myView.findViewById(R.id.cModifyContactTelNo2) ;
      final EditText cModifyContactAddr = (EditText) myView.findViewById(R.id.cModifyContactAddr) ;
      final EditText dInsuFollowDateEditText = (EditText) myView.findViewById(R.id.dInsuFollowDateEditText) ;

      final AutoCompleteTextView autoCompleteInsuDescTextView = (AutoCompleteTextView) myView.findViewById(R.id.autoCompleteInsuDescTextView);
      // Suggestions come from myDB.getAutoTextUse over existing cCarInsuCtgDesc values.
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(
            this
            , android.R.layout.simple_spinner_item
            , myDB.getAutoTextUse("NCMCustomer","cCarInsuCtgDesc"));
      autoCompleteInsuDescTextView.setAdapter(adapter);


      final EditText cModelSaleMgtEditText = (EditText) myView.findViewById(R.id.cModelSaleMgtEditText) ;
      final EditText cPlateNoEditText = (EditText) myView.findViewById(R.id.cPlateNoEditText) ;
      final EditText cEngNoEditText = (EditText) myView.findViewById(R.id.cEngNoEditText) ;
      final EditText dPlateDateEditText = (EditText) myView.findViewById(R.id.dPlateDateEditText) ;
      final EditText dLastServiceDateEditText = (EditText) myView.findViewById(R.id.dLastServiceDateEditText) ;
      final EditText cLastServiceSfNameEditText = (EditText) myView.findViewById(R.id.cLastServiceSfNameEditText) ;
      final EditText cNcmItemCtgEditText = (EditText) myView.findViewById(R.id.cNcmItemCtgEditText) ;
      final EditText cNcmItemRemarkEditText = (EditText) myView.findViewById(R.id.cNcmItemRemarkEditText) ;

      final CheckBox _3rdInsuFlagCheckBox = (CheckBox) myView.findViewById(R.id._3rdInsuFlagCheckBox);
      final CheckBox NcmPartnerCheckBox = (CheckBox) myView.findViewById(R.id.NcmPartnerCheckBox);

      final RadioGroup cCarInsuCtgRadioGroup = (RadioGroup) myView.findViewById(R.id.cCarInsuCtgRadioGroup);
      final RadioButton cCarInsuCtg00 = (RadioButton) myView.findViewById(R.id.cCarInsuCtg00) ;
      final RadioButton cCarInsuCtg01 = (RadioButton) myView.findViewById(R.id.cCarInsuCtg01) ;
      final RadioButton cCarInsuCtg02 = (RadioButton) myView.findViewById(R.id.cCarInsuCtg02) ;
      final RadioButton cCarInsuCtg03 = (RadioButton) myView.findViewById(R.id.cCarInsuCtg03) ;
      final RadioButton cCarInsuCtg04 = (RadioButton) myView.findViewById(R.id.cCarInsuCtg04) ;

      // Only the last body-insurance choice, cCarInsuCtg04, shows the free-text description.
      cCarInsuCtgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup arg0, int checkedId) {
            switch(checkedId) {
               case R.id.cCarInsuCtg04:
                  autoCompleteInsuDescTextView.setVisibility(AutoCompleteTextView.VISIBLE);
                  break;
               default:
                  autoCompleteInsuDescTextView.setVisibility(AutoCompleteTextView.GONE);
                  break;
            }
         }//
      });

      final EditText dNcmPlanDateEditText = (EditText) myView.findViewById(R.id.dNcmPlanDateEditText) ;
      final EditText cContactRemarkEditText = (EditText) myView.findViewById(R.id.cContactRemarkEditText) ;

      final Spinner SpinnerRenewalInsuFlag = (Spinner) myView.findViewById(R.id.SpinnerRenewalInsuFlag);
      final Spinner SpinnerCarLoanResultCtg = (Spinner) myView.findViewById(R.id.SpinnerCarLoanResultCtg);
      final Spinner SpinnerCarLoanRejecIdn = (Spinner) myView.findViewById(R.id.SpinnerCarLoanRejecIdn);
      final Spinner SpinnerApproachType = (Spinner) myView.findViewById(R.id.SpinnerApproachType);
      final Spinner SpinnerContactResultCtg = (Spinner) myView.findViewById(R.id.SpinnerContactResultCtg);
      final Spinner SpinnerVoidDataFlag = (Spinner) myView.findViewById(R.id.SpinnerVoidDataFlag);
      final Spinner SpinnerKeepOnFlag = (Spinner) myView.findViewById(R.id.SpinnerKeepOnFlag);
      final Spinner SpinnerCarCustFlag = (Spinner) myView.findViewById(R.id.SpinnerCarCustFlag);

      final Spinner SpinnerMarriageType = (Spinner) myView.findViewById(R.id.SpinnerMarriageType);
      final Spinner SpinnerFamilySizeType = (Spinner) myView.findViewById(R.id.SpinnerFamilySizeType);
      final Spinner SpinnerEducationType = (Spinner) myView.findViewById(R.id.SpinnerEducationType);
      final Spinner SpinnerOccupationCategoryType = (Spinner) myView.findViewById(R.id.SpinnerOccupationCategoryType);
      final Spinner SpinnerJobTitleType = (Spinner) myView.findViewById(R.id.SpinnerJobTitleType);
      final Spinner SpinnerAnnualIncomeType = (Spinner) myView.findViewById(R.id.SpinnerAnnualIncomeType);

      // Loads the record with this category and engine number that belongs to the shown month:
      // either its nYM equals nYYYYMM or its follow-up date falls in that year and month. strftime
      // needs a dash-separated date, hence the replace of "/". The month is compared as
      // two-character text, "03" for month 3. Columns 34 and 35 are loan status and refusal
      // reason.
      final String[][] Result = myDB.getData("NCMCustomer"
            ,new String[]{"cContactName" // 0
                  ,"cContactTelNo1" // 1
                  ,"cContactTelNo2" // 2
                  ,"cModelSaleMgtIdn" // 3
                  ,"cPlateNo" // 4
                  ,"cEngNo" // 5
                  ,"dPlateDate" // 6
                  ,"dLastServiceDate" // 7
                  ,"cLastServiceSfName" // 8
                  ,"cNcmItemCtg" // 9
                  ,"dNcmPlanDate" // 10
                  ,"cContactRemark" // 11
                  ,"cContactAddr" // 12
                  ,"cApproachType" // 13
                  ,"cContactResultCtg" // 14
                  ,"cVoidDataFlag" // 15
                  ,"cKeepOnFlag" // 16
                  ,"cCarCustFlag" // 17
                  // ***** 修正區
                  ,"cModifyContactTelNo1" // 18
                  ,"cModifyContactTelNo2" // 19
                  ,"cModifyContactAddr" // 20
                  // ***** 續保
                  ,"cRenewalInsuFlag" // 21
                  ,"c3rdInsuFlag" // 22
                  ,"cCarInsuCtg" // 23
                  ,"dInsuFollowDate" // 24
                  ,"cCarInsuCtgDesc" // 25
                  ,"cTransferPartnerFlag" // 26
                  ,"cNcmItemRemark" // 27
                  ,"cMarriage" // 28
                  ,"cFamilySize" // 29
                  ,"cEducation" // 30
                  ,"cOccupationCategory" // 31
                  ,"cJobTitle" // 32
                  ,"cAnnualIncome" // 33
                  , "cCarLoanResultCtg" // 原融意願狀態
                  , "cCarLoanRejecIdn" // 拒絕原因
            }
            ,"(nYM = "+nYYYYMM+" OR (strftime('%Y', replace(dInsuFollowDate,'/','-')) = '"+nYYYYMM/100+"' AND strftime('%m', replace(dInsuFollowDate,'/','-')) =  '"+ Convert.replaceSpaceToZero(String.valueOf(nYYYYMM%100),2) +"')) AND cNcmItemCtg = ? AND cEngNo = ?"// WHERE func
            ,new String[]{cNcmItemCtg, cEngNo} // selectionArgs
            ,null // groupBy func
            ,null // having filters
            ,null  // orderBy function
            ,null// our limit func
      );
      Log.i(TAG,"nYYYYMM:"+nYYYYMM);
      Log.i(TAG,"cEngNo:"+cEngNo);
      Log.i(TAG,"cNcmItemCtg:"+cNcmItemCtg);

      final String[][] Result2 =  myDB.getData("NCMCustomer"
            ,new String[]{"cContactName" // 0
                  ,"cContactTelNo1" // 1
                  ,"cContactTelNo2" // 2
                  ,"cModelSaleMgtIdn" // 3
                  ,"cPlateNo" // 4
                  ,"cEngNo" // 5
                  ,"dPlateDate" // 6
                  ,"dLastServiceDate" // 7
                  ,"cLastServiceSfName" // 8
                  ,"cNcmItemCtg" // 9
                  ,"dNcmPlanDate" // 10
                  ,"cContactRemark" // 11
                  ,"cContactAddr" // 12
                  ,"cApproachType" // 13
                  ,"cContactResultCtg" // 14
                  ,"cVoidDataFlag" // 15
                  ,"cKeepOnFlag" // 16
                  ,"cCarCustFlag" // 17
                  // ***** 修正區
                  ,"cModifyContactTelNo1" // 18
                  ,"cModifyContactTelNo2" // 19
                  ,"cModifyContactAddr" // 20
                  // ***** 續保
                  ,"cRenewalInsuFlag" // 21
                  ,"c3rdInsuFlag" // 22
                  ,"cCarInsuCtg" // 23
                  ,"dInsuFollowDate" // 24
                  ,"cCarInsuCtgDesc" // 25
                  ,"cTransferPartnerFlag" // 26
                  ,"cNcmItemRemark" // 27
                  ,"cMarriage" // 28
                  ,"cFamilySize" // 29
                  ,"cEducation" // 30
                  ,"cOccupationCategory" // 31
                  ,"cJobTitle" // 32
                  ,"cAnnualIncome" // 33
                  , "cCarLoanResultCtg" // 原融意願狀態
                  , "cCarLoanRejecIdn" // 拒絕原因
                  , "nYM"
                  , "cNcmItemCtg"
            }
            ,"cEngNo = ?"// WHERE func
            ,new String[]{cEngNo} // selectionArgs
            ,null // groupBy func
            ,null // having filters
            ,null // orderBy function
            ,null// our limit func
      );

      if(Result2!=null&&Result2.length!=0) {
         for(int i=0;i<Result2[0].length;i++)
            Log.i(TAG,"Result2[0]["+i+"].trim():"+Result2[0][i].trim());
      }

      // Only the first matching row is used; with none a message is shown and the form is not
      // built.
      if(Result!=null && Result.length!=0){
         Log.i(TAG,"Result[0][0].trim():"+Result[0][0].trim());
         cContactNameEditText.setText(Result[0][0]) ;
         cContactTelNo1EditText.setText(Result[0][1]) ;
         cContactTelNo2EditText.setText(Result[0][2]) ;
         cModelSaleMgtEditText.setText(Result[0][3]) ;
         cPlateNoEditText.setText(Result[0][4]) ;
         cEngNoEditText.setText(Result[0][5]) ;
         dPlateDateEditText.setText(Result[0][6]) ;
         dLastServiceDateEditText.setText(Result[0][7]) ;
         cLastServiceSfNameEditText.setText(Result[0][8]) ;
         cNcmItemCtgEditText.setText(Result[0][9]) ;
         dNcmPlanDateEditText.setText(Result[0][10]) ;
         cContactRemarkEditText.setText(Result[0][11]) ;
         cContactAddrEditText.setText(Result[0][12]) ;
         // ***** 原資料更新，再次呼叫
         cModifyContactTelNo1.setText(Result[0][18]);
         cModifyContactTelNo2.setText(Result[0][19]);
         cModifyContactAddr.setText(Result[0][20]);

         // ***** 續保
         dInsuFollowDateEditText.setText(Result[0][24].trim().replaceAll("/",""));
         autoCompleteInsuDescTextView.setText(Result[0][25]);
         if(Result[0][26].trim().equals("Y"))
            NcmPartnerCheckBox.setChecked(true);
         else
            NcmPartnerCheckBox.setChecked(false);


         cNcmItemRemarkEditText.setText(Result[0][27]);
         // The item remark is shown only when it has text.
         if(Result[0][27].trim().length()==0){
            cNcmItemRemarkEditText.setVisibility(EditText.GONE);
         }else{
            cNcmItemRemarkEditText.setVisibility(EditText.VISIBLE);
         }

      }else{
         openOptionsDialog("查無資料!!!");
         return;
      }


      ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"有需求", "無需求"});
      adapter1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerCarLoanResultCtg.setAdapter(adapter1);
      SpinnerCarLoanResultCtg.setAnimation(myAnimation);
      // Loan status "Y" selects "有需求" and any other value selects the second entry. The reason
      // spinner starts hidden, and the listener shows it whenever position 1 is selected, the
      // starting selection included.
      SpinnerCarLoanResultCtg.setSelection(Result[0][34].trim().equals("Y")?0:1);
      SpinnerCarLoanRejecIdn.setVisibility(Spinner.GONE);
      SpinnerCarLoanResultCtg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(position==0)
               SpinnerCarLoanRejecIdn.setVisibility(Spinner.GONE);
            else
            if(position==1)
               SpinnerCarLoanRejecIdn.setVisibility(Spinner.VISIBLE);
         }
         @Override
         public void onNothingSelected(AdapterView<?> parent) {}
      });

      // The refusal reason is stored as the spinner position and saved back the same way through
      // value[23]; an empty value means position 0.
      int CarLoanRejecIdnPosition = Integer.parseInt(Result[0][35].trim().length()==0?"0":Result[0][35].trim());
      ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"無意願", "已向同業貸款", "車輛已賣"});
      adapter2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerCarLoanRejecIdn.setAdapter(adapter2);
      SpinnerCarLoanRejecIdn.setAnimation(myAnimation);
      SpinnerCarLoanRejecIdn.setSelection(CarLoanRejecIdnPosition);

      // SpinnerRenewalInsuFlag
      // 0 -> 續保、
      // 1 -> 外保、
      // 2 -> 未確定
      ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"續保", "外保", "未確定"});
      adapter3.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      // No saved value is selected here, so the spinner opens on position 0, and its first report
      // loads the saved insurance details through the listener below.
      SpinnerRenewalInsuFlag.setAdapter(adapter3);
      SpinnerRenewalInsuFlag.setAnimation(myAnimation);

      Log.i(TAG, "SpinnerInsuCtgValu.length:" + SpinnerInsuCtgValue.length);
      for (int i = 0; i < SpinnerInsuCtgValue.length; i++) {
         Log.i(TAG, "SpinnerInsuCtgValue[" + i + "]:" + SpinnerInsuCtgValue[i]);
      }

      SpinnerRenewalInsuFlag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 and 2 show the detail section and load the saved compulsory flag from
            // column 22 and body class from column 23. The three named classes select buttons 01
            // to 03, "其他" selects 04 and shows the free text, and anything else selects 00.
            // Position 1 resets everything to 00 and empties the text.
            if(position==0 || position==2 ) {  // 續保或未確定時，顯示續保明細
               RenewalInsuDetailFlagLayout.setVisibility(LinearLayout.VISIBLE);
               if (Result[0][22].trim().equals("Y"))
                  _3rdInsuFlagCheckBox.setChecked(true);
               else
                  _3rdInsuFlagCheckBox.setChecked(false);

               cCarInsuCtgRadioGroup.clearCheck();
               autoCompleteInsuDescTextView.setVisibility(AutoCompleteTextView.GONE);
               if (Result[0][23].trim().equals("甲")) {
                  cCarInsuCtg00.setChecked(false);
                  cCarInsuCtg01.setChecked(true);
                  cCarInsuCtg02.setChecked(false);
                  cCarInsuCtg03.setChecked(false);
                  cCarInsuCtg04.setChecked(false);
               } else if (Result[0][23].trim().equals("乙")) { // 乙式
                  cCarInsuCtg00.setChecked(false);
                  cCarInsuCtg01.setChecked(false);
                  cCarInsuCtg02.setChecked(true);
                  cCarInsuCtg03.setChecked(false);
                  cCarInsuCtg04.setChecked(false);
               } else if (Result[0][23].trim().equals("丙")) { // 丙式
                  cCarInsuCtg00.setChecked(false);
                  cCarInsuCtg01.setChecked(false);
                  cCarInsuCtg02.setChecked(false);
                  cCarInsuCtg03.setChecked(true);
                  cCarInsuCtg04.setChecked(false);
               } else if (Result[0][23].trim().equals("其他")) {
                  cCarInsuCtgRadioGroup.clearCheck();
                  cCarInsuCtg00.setChecked(false);
                  cCarInsuCtg01.setChecked(false);
                  cCarInsuCtg02.setChecked(false);
                  cCarInsuCtg03.setChecked(false);
                  cCarInsuCtg04.setChecked(true);
                  autoCompleteInsuDescTextView.setVisibility(AutoCompleteTextView.VISIBLE);
               } else {
                  cCarInsuCtgRadioGroup.clearCheck();
                  cCarInsuCtg00.setChecked(true);
                  cCarInsuCtg01.setChecked(false);
                  cCarInsuCtg02.setChecked(false);
                  cCarInsuCtg03.setChecked(false);
                  cCarInsuCtg04.setChecked(false);
               } // if
            }else{ // 外保時
               RenewalInsuDetailFlagLayout.setVisibility(LinearLayout.GONE);
               _3rdInsuFlagCheckBox.setChecked(false);
               cCarInsuCtgRadioGroup.clearCheck();
               cCarInsuCtg00.setChecked(true);
               cCarInsuCtg01.setChecked(false);
               cCarInsuCtg02.setChecked(false);
               cCarInsuCtg03.setChecked(false);
               cCarInsuCtg04.setChecked(false);
               autoCompleteInsuDescTextView.setText("");
               autoCompleteInsuDescTextView.setVisibility(AutoCompleteTextView.GONE);
            } // if
         }

         @Override
         public void onNothingSelected(AdapterView<?> arg0) {

         }
      });

      // 婚姻狀況 "cMarriage" // 28
      ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"空白", "未婚", "已婚"});
      adapter4.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerMarriageType.setAdapter(adapter4);
      SpinnerMarriageType.setAnimation(myAnimation);
      // Finds the stored code in the parallel array; with no match the spinner keeps position 0,
      // the blank entry. The loops that follow work the same way.
      for (int i = 0; i < SpinnerMarriageTypeValue.length; i++) {
         if (Result[0][28].trim().equals(SpinnerMarriageTypeValue[i])) {
            SpinnerMarriageType.setSelection(i);
            break;
         } // if...
      }

      // 家庭人口數 "cFamilySize" // 29
      ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"空白", "1人", "2人", "3人", "4人", "5人", "6人以上"});
      adapter5.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerFamilySizeType.setAdapter(adapter5);
      SpinnerFamilySizeType.setAnimation(myAnimation);
      for (int i = 0; i < SpinnerFamilySizeTypeValue.length; i++) {
         if (Result[0][29].trim().equals(SpinnerFamilySizeTypeValue[i])) {
            SpinnerFamilySizeType.setSelection(i);
            break;
         } // if...
      }

      // 教育程度 "cEducation" // 30
      ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"空白", "小學以下", "國中", "高中職", "大專", "大學", "研究所以上"});
      adapter6.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerEducationType.setAdapter(adapter6);
      SpinnerEducationType.setAnimation(myAnimation);
      for (int i = 0; i < SpinnerEducationTypeValue.length; i++) {
         if (Result[0][30].trim().equals(SpinnerEducationTypeValue[i])) {
            SpinnerEducationType.setSelection(i);
            break;
         } // if...
      }

      // 職業類別 "cOccupationCategory" // 31
      ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"空白", "軍", "公", "教", "工", "商", "農林漁牧", "自由業", "學生", "家管", "其他"});
      adapter7.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerOccupationCategoryType.setAdapter(adapter7);
      SpinnerOccupationCategoryType.setAnimation(myAnimation);
      for (int i = 0; i < SpinnerOccupationCategoryTypeValue.length; i++) {
         if (Result[0][31].trim().equals(SpinnerOccupationCategoryTypeValue[i])) {
            SpinnerOccupationCategoryType.setSelection(i);
            break;
         } // if...
      }

      // 職稱 "cJobTitle" // 32
      ArrayAdapter<String> adapter8 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"空白", "一般職員", "基層主管", "中階經理人", "高階經理人", "公司負責人", "其它"});
      adapter8.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerJobTitleType.setAdapter(adapter8);
      SpinnerJobTitleType.setAnimation(myAnimation);
      for (int i = 0; i < SpinnerJobTitleTypeValue.length; i++) {
         if (Result[0][32].trim().equals(SpinnerJobTitleTypeValue[i])) {
            SpinnerJobTitleType.setSelection(i);
            break;
         } // if...
      }

      // 年收入 "cAnnualIncome" // 33
      ArrayAdapter<String> adapter9 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"空白", "20萬以下", "21-40萬", "41-60萬", "61-100萬", "101-150萬", "151萬以上"});
      adapter9.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerAnnualIncomeType.setAdapter(adapter9);
      SpinnerAnnualIncomeType.setAnimation(myAnimation);
      for (int i = 0; i < SpinnerAnnualIncomeTypeValue.length; i++) {
         if (Result[0][33].trim().equals(SpinnerAnnualIncomeTypeValue[i])) {
            SpinnerAnnualIncomeType.setSelection(i);
            break;
         } // if...
      }


      //"電話聯繫" "簡訊", "面訪", "賀卡DM", "其他"
      ArrayAdapter<String> adapter10 = new ArrayAdapter<String>(this
            , android.R.layout.simple_spinner_item
            , new String[]{"電話聯繫", "簡訊", "面訪", "賀卡DM", "其他"});
      adapter10.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerApproachType.setAdapter(adapter10);
      SpinnerApproachType.setAnimation(myAnimation);
      for (int i = 0; i < SpinnerApproachTypeValue.length; i++) {
         if (Result[0][13].trim().equals(SpinnerApproachTypeValue[i])) {
            SpinnerApproachType.setSelection(i);
            break;
         } // if...
      }

      //"聯絡完成", "聯絡不上", "客戶拒絕"
      ArrayAdapter<String> adapter11 = new ArrayAdapter<String>(this
            ,android.R.layout.simple_spinner_item
            ,new String[]{"聯絡完成", "聯絡不上", "客戶拒絕"});
      adapter11.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerContactResultCtg.setAdapter(adapter11);
      SpinnerContactResultCtg.setAnimation(myAnimation);
      // Contact result codes load as "Y" to position 0, "N" to 1 and "R" to 2.
      for(int i=0;i<SpinnerYNValue.length;i++){
         if(Result[0][14].trim().equals(SpinnerYNValue[i])){
            SpinnerContactResultCtg.setSelection(i);
            break;
         } // if...
      }

      //"資料錯誤修正", "連絡資訊正確"
      ArrayAdapter<String> adapter12 = new ArrayAdapter<String>(this
            , android.R.layout.simple_spinner_item
            , new String[]{"資料錯誤修正", "連絡資訊正確"});
      adapter12.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerVoidDataFlag.setAdapter(adapter12);
      SpinnerVoidDataFlag.setAnimation(myAnimation);
      for(int i=0;i<SpinnerYNValue.length;i++){
         if(Result[0][15].trim().equals(SpinnerYNValue[i])){
            SpinnerVoidDataFlag.setSelection(i);
            break;
         } // if...
      }
      // Position 0 asks for a data correction: the correction fields appear, pre-filled with the
      // current phones and address. Any other choice hides and empties them, so those values save
      // as empty. The Spinner also reports its starting selection once laid out, so this listener
      // runs when the form first appears.
      SpinnerVoidDataFlag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(position==0) {
               cModifyContactTelNo1Layout.setVisibility(LinearLayout.VISIBLE);
               cModifyContactTelNo2Layout.setVisibility(LinearLayout.VISIBLE);
               cModifyContactAddrLayout.setVisibility(LinearLayout.VISIBLE);
               cModifyContactTelNo1.setText(cContactTelNo1EditText.getText().toString());
               cModifyContactTelNo2.setText(cContactTelNo2EditText.getText().toString());
               cModifyContactAddr.setText(cContactAddrEditText.getText().toString());
            }else {
               cModifyContactTelNo1Layout.setVisibility(LinearLayout.GONE);
               cModifyContactTelNo2Layout.setVisibility(LinearLayout.GONE);
               cModifyContactAddrLayout.setVisibility(LinearLayout.GONE);
               cModifyContactTelNo1.setText("");
               cModifyContactTelNo2.setText("");
               cModifyContactAddr.setText("");
            }
         }

         @Override
         public void onNothingSelected(AdapterView<?> arg0) {

         }
      });

      //"保有", "放棄"
      ArrayAdapter<String> adapter13 = new ArrayAdapter<String>(this
            , android.R.layout.simple_spinner_item
            , new String[]{"保有", "放棄"});
      adapter13.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerKeepOnFlag.setAdapter(adapter13);
      SpinnerKeepOnFlag.setAnimation(myAnimation);
      // Keeping the record ("Y") hides the give-up reason and any other saved code shows it; the
      // listener below repeats this for later choices.
      for(int i=0;i<SpinnerYNValue.length;i++){
         if(Result[0][16].trim().equals(SpinnerYNValue[i])){
            SpinnerKeepOnFlag.setSelection(i);
            if(Result[0][16].trim().equals("Y"))
               NcmGiveupReasonLinearLayout.setVisibility(LinearLayout.GONE);
            else
               NcmGiveupReasonLinearLayout.setVisibility(LinearLayout.VISIBLE);

            break;
         } // if...
      }
      SpinnerKeepOnFlag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(position==0) {
               NcmGiveupReasonLinearLayout.setVisibility(LinearLayout.GONE);
            }else {
               NcmGiveupReasonLinearLayout.setVisibility(LinearLayout.VISIBLE);
            }
         }
         @Override
         public void onNothingSelected(AdapterView<?> arg0) {}
      });

      //"1. 拒絕聯絡", "2. 連絡不上", "3. 報廢失竊", "4. 人車流失"
      ArrayAdapter<String> adapter14 = new ArrayAdapter<String>(this
            , android.R.layout.simple_spinner_item
            , new String[]{
            "1. 拒絕聯絡", "2. 連絡不上", "3. 報廢失竊", "4. 人車流失"});
      adapter14.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
      SpinnerCarCustFlag.setAdapter(adapter14);
      SpinnerCarCustFlag.setAnimation(myAnimation);
      for(int i=0;i<SpinnerCarCustFlagValue.length;i++){
         if(Result[0][17].trim().equals(SpinnerCarCustFlagValue[i])){
            SpinnerCarCustFlag.setSelection(i);
            break;
         } // if...
      }

      // Confirm and Cancel start with empty listeners; Confirm's real handler is set in onShow, so
      // a failed check simply returns and the form stays open.
      final AlertDialog myAlertDialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.Slogan)
            .setView(myView)
            .setPositiveButton(R.string.Confirm,new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialoginterface, int i) { }// setPositiveButton
            })
            .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) { }//setNegativeButton
            })
            .create();



      myAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface dialog) {
            Button myPositiveButton = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            myPositiveButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                  // A contact remark is required before anything else is checked.
                  if (cContactRemarkEditText.getText().toString().trim().length() == 0) {
                     myApplicationTools.showToast(getResources().getString(R.string.cContactRemark) + "不得空白");
                  } else {
                     // 如果是資料修正
                     if (SpinnerVoidDataFlag.getSelectedItemPosition() == 0) {
                        // For a correction, at least one phone is needed. Something must also
                        // differ from the current phones and address, and each non-empty phone
                        // must pass Check.isPhoneNo.
                        if (cModifyContactTelNo1.getText().toString().trim().length() == 0 &&
                              cModifyContactTelNo2.getText().toString().trim().length() == 0
                              ) {
                           myApplicationTools.showToast("資料修正(電話一&二)不得空白");
                           return;
                        } else if(cContactTelNo1EditText.getText().toString().trim().equals(cModifyContactTelNo1.getText().toString().trim()) &&
                              cContactTelNo2EditText.getText().toString().trim().equals(cModifyContactTelNo2.getText().toString().trim()) &&
                              cModifyContactAddr.getText().toString().trim().equals(cContactAddrEditText.getText().toString().trim())
                              ){
                           myApplicationTools.showToast("顧客資料無變更");
                           return;
                        }else if(cModifyContactTelNo1.getText().toString().trim().length()!=0 && !Check.isPhoneNo(cModifyContactTelNo1.getText().toString().trim())){
                           myApplicationTools.showToast(
                                 "電話(一)不符合公司訂定的電話格式\r\n"+
                                       " 電話格式範例：\r\n" +
                                       "1.行動電話 0953-123456\r\n" +
                                       "2.連絡電話 02-23456789\r\n" +
                                       "3.連絡電話(有分機) 02-23456780#123"
                           );

                           return;
                        }else if(cModifyContactTelNo2.getText().toString().trim().length()!=0 && !Check.isPhoneNo(cModifyContactTelNo2.getText().toString().trim())){
                           myApplicationTools.showToast(
                                 "電話(二)不符合公司訂定的電話格式\r\n"+
                                       " 電話格式範例：\r\n" +
                                       "1.行動電話 0953-123456\r\n" +
                                       "2.連絡電話 02-23456789\r\n" +
                                       "3.連絡電話(有分機) 02-23456780#123"
                           );
                           return;
                        } //if..
                     }//if

                     // Categories starting with "拜訪" are saved only when the approach is position
                     // 2, "面訪"; otherwise a toast appears and nothing is written.
                     if(cNcmItemCtg.substring(0,2).equals("拜訪") && SpinnerApproachType.getSelectedItemPosition()!=2) {
                        myApplicationTools.showToast("NCM項目為\"專案\"時 \n在執行完成後\n選取\"面訪\"選項");
                     } else {

                        String cRenewalInsuFlag = "";
                        String c3rdInsuFlag = "";
                        String cCarInsuCtg = "";
                        String dInsuFollowDate = "";
                        // The category saved in value[14]; for renewals it becomes "續保" or "續保追蹤"
                        // depending on the follow-up date.
                        String cNcmItemCtgForInsuFollow = cNcmItemCtg;

                        // Renewal checks depend on the result. Outside insurance (position 1)
                        // needs the compulsory box cleared and body class 00. Renewal (position 0)
                        // needs the box or one of classes 01 to 04. Undecided (position 2) needs
                        // class 04.
                        if (cNcmItemCtg.substring(0, 2).equals("續保")) {
                           cRenewalInsuFlag = SpinnerInsuCtgValue[SpinnerRenewalInsuFlag.getSelectedItemPosition()];
                           // The field was loaded with "/" removed, matching the YYYYMMDD form
                           // Check.isACDay is asked to accept below.
                           dInsuFollowDate = dInsuFollowDateEditText.getText().toString().trim();

                           if (SpinnerRenewalInsuFlag.getSelectedItemPosition() == 1) {
                              if (_3rdInsuFlagCheckBox.isChecked()
                                    || cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg01
                                    || cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg02
                                    || cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg03
                                    || cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg04
                                    ) {
                                 myApplicationTools.showToast("續保結果為\"外保\"時 \n1.請取消勾選強制險\n2.車體險請選擇 \"無\"");
                                 return;
                              }
                           } else if(SpinnerRenewalInsuFlag.getSelectedItemPosition() == 0){
                              if(!(_3rdInsuFlagCheckBox.isChecked()
                                    || cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg01
                                    || cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg02
                                    || cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg03
                                    || cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg04
                              )){
                                 myApplicationTools.showToast("續保結果為\"續保\"時 \n請勾選強制險\"或\"車體險擇一");
                                 return;
                              } // if...
                           }else if(SpinnerRenewalInsuFlag.getSelectedItemPosition() == 2){  // 未確定時，車體險沒有選其他，則提出訊息
                              if(!(cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg04)
                                 ){
                                 myApplicationTools.showToast("續保結果為\"未確定\"時 \n車體險請選擇 \"其他\"");
                                 return;
                              } // if
                           }// if

                           // Insurance details are kept only when the contact result is position
                           // 0. A non-empty follow-up date must pass Check.isACDay; it is then
                           // reformatted with "/" and turns the category into "續保追蹤", while an
                           // empty date makes it "續保". Other contact results clear all three
                           // values.
                           if (SpinnerContactResultCtg.getSelectedItemPosition() == 0) {
                              if (_3rdInsuFlagCheckBox.isChecked()) {
                                 c3rdInsuFlag = "Y";
                              } else {
                                 c3rdInsuFlag = "N";
                              } // if..

                              if (cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg01) {
                                 cCarInsuCtg = "甲";
                              } else if (cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg02) {
                                 cCarInsuCtg = "乙";
                              } else if (cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg03) {
                                 cCarInsuCtg = "丙";
                              } else if (cCarInsuCtgRadioGroup.getCheckedRadioButtonId() == R.id.cCarInsuCtg04) {
                                 cCarInsuCtg = "其他";
                              } // if ..

                              if(dInsuFollowDate.length()!=0) {
                                 if(!Check.isACDay(dInsuFollowDate)){
                                    myApplicationTools.showToast("車體損失險跟進日期\n\r 格式：YYYYMMDD");
                                    return;
                                 }
                                 dInsuFollowDate = Convert.FormatedDate(dInsuFollowDate, "/");
                                 cNcmItemCtgForInsuFollow = "續保追蹤";

                              } else {
                                 cNcmItemCtgForInsuFollow = "續保";
                              } // if...

                           } else {
                              cCarInsuCtg = "";
                              c3rdInsuFlag = "";
                              dInsuFollowDate = "";
                           } // if...
                        } // if

                        // The 24 values follow a fixed order that myDB.updateNCMContactInfor reads
                        // by index, so positions here and there must stay in step; spinner
                        // positions become codes through the parallel arrays.
                        final String value[] = new String[24];
                        value[0] = SpinnerYNValue[SpinnerContactResultCtg.getSelectedItemPosition()];
                        value[1] = SpinnerApproachTypeValue[SpinnerApproachType.getSelectedItemPosition()];
                        value[2] = SpinnerYNValue[SpinnerVoidDataFlag.getSelectedItemPosition()];
                        value[3] = SpinnerYNValue[SpinnerKeepOnFlag.getSelectedItemPosition()];
                        value[4] = SpinnerCarCustFlagValue[SpinnerCarCustFlag.getSelectedItemPosition()];

                        value[5] = cRenewalInsuFlag;
                        value[6] = c3rdInsuFlag;
                        value[7] = cCarInsuCtg;
                        value[8] = dInsuFollowDate;

                        value[9] = cModifyContactTelNo1.getText().toString().trim();
                        value[10] = cModifyContactTelNo2.getText().toString().trim();
                        value[11] = cModifyContactAddr.getText().toString().trim();
                        value[12] = cContactRemarkEditText.getText().toString().trim();

                        value[13] = autoCompleteInsuDescTextView.getText().toString();
                        value[14] = cNcmItemCtgForInsuFollow;
                        value[15] = NcmPartnerCheckBox.isChecked()?"Y":"N";

                        value[16] = SpinnerMarriageTypeValue[SpinnerMarriageType.getSelectedItemPosition()];
                        value[17] = SpinnerFamilySizeTypeValue[SpinnerFamilySizeType.getSelectedItemPosition()];
                        value[18] = SpinnerEducationTypeValue[SpinnerEducationType.getSelectedItemPosition()];
                        value[19] = SpinnerOccupationCategoryTypeValue[SpinnerOccupationCategoryType.getSelectedItemPosition()];
                        value[20] = SpinnerJobTitleTypeValue[SpinnerJobTitleType.getSelectedItemPosition()];
                        value[21] = SpinnerAnnualIncomeTypeValue[SpinnerAnnualIncomeType.getSelectedItemPosition()];

                        value[22] = SpinnerYNValue[SpinnerCarLoanResultCtg.getSelectedItemPosition()];
                        value[23] = String.valueOf(SpinnerCarLoanRejecIdn.getSelectedItemPosition());

                        // The record is found by engine number, the planned date shown in the form
                        // and the original category, not the category that may have changed in
                        // value[14].
                        final String where[] = new String[3];
                        where[0] = cEngNo;
                        where[1] = dNcmPlanDateEditText.getText().toString().trim();
                        where[2] = cNcmItemCtg;
                        for(int i=0;i<value.length;i++) Log.i(TAG,"for update value["+i+"]:"+value[i]);
                        myDB.updateNCMContactInfor(value, where);
                        myApplicationTools.showToast("NCM 跟進作業完成");

                        // A checked partner box opens PartnerAdd in add mode with the customer's
                        // name, engine number, phones and address from the form.
                        if(NcmPartnerCheckBox.isChecked()) {
                           Intent intentPartnerAdd = new Intent(NcmCalendar.this, PartnerAdd.class);
                           Bundle bundle = new Bundle();

                           bundle.putString("cPartnerName", cContactNameEditText.getText().toString().trim());
                           bundle.putString("cEngNo", cEngNo);
                           bundle.putString("cContactTelNo1", cContactTelNo1EditText.getText().toString().trim());
                           bundle.putString("cContactTelNo2", cContactTelNo2EditText.getText().toString().trim());
                           bundle.putString("cContactAddr", cContactAddrEditText.getText().toString().trim());
                           bundle.putString("WorkCtg", "ADD");
                           bundle.putString("cSNo", "");
                           intentPartnerAdd.putExtras(bundle);
                           startActivity(intentPartnerAdd);
                        } // if..

                        // Marks the card as contacted and closes the form; the calendar counts are
                        // recalculated at the next initScreen.
                        StatusImage.setVisibility(ImageView.VISIBLE);
                        myAlertDialog.dismiss();
                     } // if..
                  }//if
               } // onClick
            });
         }
      });
      myAlertDialog.show();

   } // doNCMJob


   @Override
   public void setTitle(CharSequence title) {
      // Keeps the title and shows it in the action bar.
      mTitle = title;
      getActionBar().setTitle(mTitle);
   } // setTitle

   @Override
   protected void onResume() {
      SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
      // FontSize is stored as text and parsed on every resume, with "16" as the default.
      FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "16"));

      isLineInstall = myApplicationTools.checkLineInstalled();
      // Rebuilds the grid for the shown month on every resume, so coming back from another screen
      // shows current counts; onActivityResult and NCMJob call onResume directly for the same
      // rebuild.
      initScreen(nYYYYMM/100,nYYYYMM%100);

      super.onResume();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   } // onDestroy

   @Override
   public void onBackPressed() {
      // In card mode back returns to the calendar and clears the cards; on the calendar it closes
      // the activity.
      if(!MainTable.isShown()) {
         MainTable.setVisibility(LinearLayout.VISIBLE);
         myCardsTitleLinearLayout.removeAllViews();
         myScrollViewContentLinearLayout.removeAllViews();
      }else{
         finish();
      } // if...
   } // onBackPressed

   @Override
   public boolean onSearchRequested() {
      Log.d(TAG, "onSearchRequested()");
      return super.onSearchRequested();
   } // onSearchRequested

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
         // ***** 離開工作紀錄畫面
         case REQUEST_CODE_MIS:
            // Calling onResume directly reruns its preference reads and the grid rebuild.
            onResume();
            break;
         // ***** 離開拍照畫面
         case REQUEST_CODE_CAMERA:
            if (resultCode == Activity.RESULT_OK) {
               myApplicationTools.showToast("顧客照片記錄成功!!");
            } // if..
            break;
         default:
            break;
      } // switch..
      super.onActivityResult(requestCode, resultCode, data);
   } // onActivityResult

   private boolean checkDataExists(String[][] data,String date){
      boolean result = false ;
      for(int i=0;i<data.length;i++) {
         if(data[i][5].trim().equals(date.trim())){
            result = true ;
            break;
         } // if
      } // for ..
      return result;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      // The action-bar item's custom view holds today's label, the shown-month label and the mode
      // spinner; all three are wired below.
      getMenuInflater().inflate(R.menu.mis_calendar_actionbar,menu);

      TodayInforActionTextView = (TextView) menu.findItem(R.id.actionBarItem).getActionView().findViewById(R.id.TodayInforActionTextView) ;
      // The day number is the one stored in onCreate, while the weekday is read from a new
      // Calendar at this moment.
      TodayInforActionTextView.setText("今日，" + String.valueOf(nDay) + "號 " + Convert.getChineseWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
      TodayInforActionTextView.setTextColor(getResources().getColor(R.color.com_facebook_blue));
      TodayInforActionTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Both labels return to the current month, rebuilding the grid only when another month
            // is shown, and then leave card mode.
            if(nYear*100+nMonth!=nYYYYMM){
               for(int i=0;i<myLinearLayout.length;i++){
                  myApplicationTools.doAnimateRotationToptoButtom(myLinearLayout[i], 80 * i);
               }//if
               initScreen(nYear,nMonth);
               ThisYYMMActionTextView.setText(String.valueOf(nYear) + "年" + Convert.replaceSpaceToZero(String.valueOf(nMonth),2) + "月");
            } // if...
            MainTable.setVisibility(LinearLayout.VISIBLE);
            myCardsTitleLinearLayout.removeAllViews();
            myScrollViewContentLinearLayout.removeAllViews();
         } // onClick
      });
      // ***** ActionBarItem-2
      ThisYYMMActionTextView = (TextView) menu.findItem(R.id.actionBarItem).getActionView().findViewById(R.id.ThisYYMMActionTextView) ;
      ThisYYMMActionTextView.setText(String.valueOf(nYear) + "年" + Convert.replaceSpaceToZero(String.valueOf(nMonth),2) + "月");
      ThisYYMMActionTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(nYear*100+nMonth!=nYYYYMM){
               for(int i=0;i<myLinearLayout.length;i++){
                  myApplicationTools.doAnimateRotationToptoButtom(myLinearLayout[i], 80 * i);
               }//if
               initScreen(nYear,nMonth);
               ThisYYMMActionTextView.setText(String.valueOf(nYear) + "年" + Convert.replaceSpaceToZero(String.valueOf(nMonth), 2) + "月");
            } // if
            MainTable.setVisibility(LinearLayout.VISIBLE);
            myCardsTitleLinearLayout.removeAllViews();
            myScrollViewContentLinearLayout.removeAllViews();
         } // onClick
      });

      // ***** ActionBarItem-1
      Spinner ActionSpinner = (Spinner) menu.findItem(R.id.actionBarItem).getActionView().findViewById(R.id.ActionSpinner) ;

      ArrayAdapter adapter = new ArrayAdapter(
            this
            ,android.R.layout.simple_spinner_item
            ,new String[]{"日曆模式","列表模式"});
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      ActionSpinner.setAdapter(adapter);
      // Position 0 shows the calendar and position 1 the month list; the starting position 0,
      // reported after layout, only shows the calendar.
      ActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if(position==0){
               // runOnUiThread runs the Runnable at once here, because this listener already runs
               // on the UI thread.
               runOnUiThread(
                     new Runnable() {
                        @Override
                        public void run() {
                           MainTable.setVisibility(LinearLayout.VISIBLE);
                           myCardsTitleLinearLayout.removeAllViews();
                           myScrollViewContentLinearLayout.removeAllViews();
                        } // run
                     }// Runnable
               ) ;
            } // if

            // List mode is refused above 10,000 rows; getNcmData("") runs once for this count and
            // again inside initCards.
            if(position==1){
               // ***** 資料超過10,000筆時，不使用列表模式
               if(getNcmData("").length>10000){
                  myApplicationTools.showToast("當月NCM筆數超過10,000筆時，無法使用\"列表模式\"");
               }else{
                  runOnUiThread(
                        new Runnable() {
                           @Override
                           public void run() {
                              initCards("");
                           } // run
                        }// Runnable
                  ) ;
               }// if
            } // if
         }

         @Override
         public void onNothingSelected(AdapterView adapterView) {
            myApplicationTools.showToast("您沒有選擇任何項目");
         }
      });


      menu.add(Menu.NONE, MENU_Download, 1, R.string.NCMDataDownload);
      menu.add(Menu.NONE, MENU_Upload, 1, R.string.NCMDataUpload);
      menu.add(Menu.NONE, MENU_ModifySMS, 2, R.string.ModifySMS);
      menu.add(Menu.NONE, MENU_Search, 3, R.string.NCMOffLineSearch);

      return true;
   } // onCreateOptionsMenu

   // ***** 選單項目被選取時觸發
   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      super.onOptionsItemSelected(menuItem);
      switch (menuItem.getItemId()) {
         // Download needs a network; the user picks one of YYYYMMList's months, and the tapped
         // index selects the month sent to NCMJob.
         case MENU_Download:
            if(!hasInternet()){
               openOptionsDialog(getString(R.string.InternetError));
               return false;
            }else {
               new AlertDialog.Builder(this)
                     .setIcon(R.drawable.icon)
                     .setTitle(R.string.Slogan)
                     .setItems(YYYYMMList, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           new NCMJob().execute(new String[]{"DOWNLOAD",YYYYMMList[which]});
                        }// setItems
                     })//setItems
                     .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {} //setNegativeButton
                     })//setNegativeButton
                     .show();
            }
            break;
         // Upload needs a network; uploadNCM counts pending rows and asks before starting NCMJob.
         case MENU_Upload:
            if(!hasInternet()){
               openOptionsDialog(getString(R.string.InternetError));
               return false;
            }else {
               uploadNCM();
            } // if...
            break;
         case MENU_ModifySMS:
            Intent modifySMSIntent = new Intent(this, ModifySMS.class);
            startActivity(modifySMSIntent);
            break;
         case MENU_Search: // 搜尋CARD
            onSearchRequested();
            break;
         // The home arrow behaves like back: it leaves card mode first and only closes the
         // activity from the calendar.
         case android.R.id.home:
            if(!MainTable.isShown()) {
               MainTable.setVisibility(LinearLayout.VISIBLE);
               myCardsTitleLinearLayout.removeAllViews();
               myScrollViewContentLinearLayout.removeAllViews();
            }else{
               finish();
            } // if...
            break;

      } // switch...
      return true;
   }//onOptionsItemSelected

   @Override
   protected Dialog onCreateDialog(int id) {
      // Only ID_DATEPICKER builds a dialog, starting at myYear, myMonth and myDay.
      DatePickerDialog dialog = null;
      switch (id) {
         case ID_DATEPICKER:
            dialog = new DatePickerDialog(
                  this
                  , myDateSetListener
                  , myYear
                  , myMonth
                  ,myDay);
            break;
      }
      return dialog;
   }

   /**
    * getNcmData
    * @param dDate : 日期；空白則取當月全部
    * @return String[][]，將所有回應資料傳回給你
    */
   private String[][] getNcmData(String dDate){
      // Reads the signed-in employee's records for one day, with dDate as yyyymmdd, or for the
      // whole shown month when dDate is empty. A record qualifies if its planned date or its
      // follow-up date lies in the range. getCardView and initCards read rows by column index, so
      // the column order is fixed. ifnull picks a correction value only when the original column
      // is NULL. Ordering by contact date first puts empty, uncontacted values ahead of filled
      // ones.
      String[] Columns = {
            "cNcmItemCtg" // 0
            , "dNcmPlanDate" // 1
            , "dPlateDate" // 2
            , "cPlateNo" // 3
            , "cModelSaleMgtIdn" // 4
            , "cContactName" // 5
            , "ifnull(cContactTelNo1,cModifyContactTelNo1)" // 6
            , "ifnull(cContactTelNo2,cModifyContactTelNo2)" // 7
            , "ifnull(cContactAddr,cModifyContactAddr)" // 8
            , "cEngNo" // 9
            , "dContactDate" // 10
            , "dSyncDate" // 11
            , "dInsuFollowDate" // 12
            , "dNextServiceDate" // 13
            , "nNextServiceMileage" // 14
            , "cNcmItemRemark" // 15
            , "cBookingStatus" // 16
      };

      String dBeginDate ;
      String dEndDate ;

      if(dDate.trim().length()==0) {
         // For the month, the range runs from the 1st to the 1st plus one month minus one day, the
         // same way getNcmResult builds it.
         dBeginDate = String.valueOf(nYYYYMM/100) + "/" +Convert.replaceSpaceToZero(String.valueOf(nYYYYMM%100),2) + "/" + "01";
         dEndDate = Convert.FormatedDate(
               Datetime.dateAdd(Datetime.dateAdd(
                     String.valueOf(nYYYYMM/100) + Convert.replaceSpaceToZero(String.valueOf(nYYYYMM%100),2) +"01"
                     , "m", 1), "d", -1
               ),"/");
      }else{
         // A single date gives a range that starts and ends on that day.
         dBeginDate = Convert.FormatedDate(dDate, "/");
         dEndDate = Convert.FormatedDate(dDate, "/");
      }

      // ============================================================================================================
      // = 取得資料庫內容
      // ============================================================================================================
      return myDB.getData(
            "NCMCustomer" // 資料表名稱
            , Columns // 資料行名稱
            , "(dNcmPlanDate BETWEEN '" + dBeginDate + "' AND '" + dEndDate + "' OR dInsuFollowDate BETWEEN '" + dBeginDate + "' AND '" + dEndDate + "')  " +
                  "AND cNcmEmpIdn = ?" // WHERE func
            , new String[]{cEmpIdn} // selectionArgs
            , null // groupBy func
            , null // having filters
            , "dContactDate,dNcmPlanDate,cNcmItemCtg"  // orderBy function
            , null// our limit func
      );
   } // getNcmData


   private void uploadNCM() {
      String[] columns = {"cEngNo"};
      // Pending means a contact date but no sync date for this employee, over every month; only
      // the count is used here, for the prompt.
      String where = " dContactDate <> '' AND dSyncDate = '' AND cNcmEmpIdn = ?";

      String[][] RESULT = myDB.getData(
            "NCMCustomer" // FROM syntax
            , columns // SELECT syntax
            , where // WHERE syntax
            , new String[]{cEmpIdn} // String selectionArgs[]
            , null // GROUP BY
            , null // HAVING
            , null // ORDER BY
            , null // TOP 幾筆
      ); // myDB.getResultList -> end

      // With nothing pending a message replaces the prompt.
      if(RESULT.length==0){
         openOptionsDialog("無資料可供上傳!!");
      }else {
         new AlertDialog.Builder(this)
               .setIcon(R.drawable.icon)
               .setTitle(R.string.Slogan)
               .setMessage("是否將" + RESULT.length + "筆NCM資料上傳至伺服器?")
               .setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialoginterface, int i) {
                     // **** 與NCM伺服器進行同步
                     new NCMJob().execute(new String[]{"UPLOAD"});
                  } // onClick
               })
               .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) { }//setNegativeButton
               })
               .show();
      }
   }
   /**
    * NCM 資料下載/上傳
    */
   private class NCMJob extends AsyncTask<String, Integer, Void> {
      /**
       * Moves data between the server and NCMCustomer in the background, in download or upload
       * mode as params[0] selects. isOK starts true and is set from whether each JSON reply has an
       * "OK" key. cStatusDesc holds the message shown at the end.
       */
      boolean isOK = true ;
      String[][] RESULT ;
      String cStatusDesc = "" ;

      @Override
      protected void onPreExecute() {
         // A new non-cancelable horizontal progress dialog is created for each run; its maximum is
         // set once the row count is known.
         myProgressDialog = new ProgressDialog(NcmCalendar.this);
         myProgressDialog.setIcon(R.drawable.icon);
         myProgressDialog.setTitle(R.string.Slogan);
         myProgressDialog.setMessage("NCM 資料同步中...");
         myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
         myProgressDialog.setCancelable(false);
         myProgressDialog.show();
      } // onPreExecute


      @Override
      protected Void doInBackground(String... params) {
         String ResultString = "" ;
         try {
            // params[0] : DOWNLOAD, params[1] : yyyymm
            if(params[0].equals("DOWNLOAD")) {
               // Download sends the chosen month as nYM together with the user and department. The
               // reply's rows are written one by one through myDB.syncNCMData, and each row index,
               // counting from 0, is published as progress.
               WSConnect myWSConnect =
               new WSConnect("wan.example",ConfigManager.WebServicePort,cEmpIdn,cPassword) ;
               myWSConnect.setFunction("IT.dat:WSNCMJob:Query");
               myWSConnect.setValue("cEmpIdn",cEmpIdn);
               myWSConnect.setValue("cDeptIdn",cDeptIdn);
               myWSConnect.setValue("nYM",params[1]);
               ResultString = myWSConnect.action("NCMDownload") ;
               JSONObject jSONObject = new JSONObject(ResultString) ;

               // Without "OK", getString("ERROR") supplies the message; if that key is missing
               // too, the JSONException is caught below.
               isOK = jSONObject.has("OK");
               if(isOK)   {
                  // ***** 將下載的 NCM 資料寫入資料庫
                  cStatusDesc = jSONObject.getString("OK") ;
                  this.RESULT = myWSConnect.getResultSet(ResultString) ;
                  myProgressDialog.setMax(this.RESULT.length);
                  for(int i=0;i<this.RESULT.length;i++){
                     myDB.syncNCMData(this.RESULT[i]);
                     publishProgress(i);
                  } // for
                  return null;
               }else{
                  cStatusDesc = jSONObject.getString("ERROR") ;
               } // if
            }else
            if(params[0].equals("UPLOAD")){
               // ***** 同步資料上載
               WSConnect myWSConnect =
               new WSConnect("wan.example",ConfigManager.WebServicePort,cEmpIdn,cPassword);
               // For upload, the columns are read back by index when each request is built, so
               // this list and the indexes below must stay in step.
               myWSConnect.setFunction("IT.dat:WSNCMUpload:Query");
               final String[] columns = {
                           "cNcmEmpIdn" // 0
                     , "cEngNo" // 1
                     , "dContactDate" // 2
                     , "cContactResultCtg" // 3
                     , "cApproachType" // 4
                     , "cVoidDataFlag" // 5
                     , "cKeepOnFlag" // 6
                     , "cCarCustFlag" // 7
                     , "cContactRemark" // 8

                     // ***** 續保
                     , "cRenewalInsuFlag" // 9
                     , "c3rdInsuFlag" // 10
                     , "cCarInsuCtg" // 11

                     // ***** 修正區
                     , "cModifyContactTelNo1" // 電話一        12
                     , "cModifyContactTelNo2" // 電話二        13
                     , "cModifyContactAddr" // 地址            14

                     , "cCarInsuCtgDesc" // 15
                     , "dInsuFollowDate" // 16
                     , "cBookingStatus" // 預約狀態           17
                     , "cTransferPartnerFlag" // 18

                     , "nYM" // 19
                     , "dNcmPlanDate" // 日期                 20
                     , "cNcmItemCtg" // 資料類別             21

                     , "cMarriage" // 婚姻                   22
                     , "cFamilySize" // 家庭人口數           23
                     , "cEducation" // 教育程度              24
                     , "cOccupationCategory" // 職業類別     25
                     , "cJobTitle" // 職稱                   26
                     , "cAnnualIncome" // 年收入             27

                     , "cContactName" // 28
                     , "cCarLoanResultCtg" // 原融意願狀態    29
                     , "cCarLoanRejecIdn" // 拒絕原因        30

               } ;

               // Only the shown month's rows, with nYM compared as text, that have a contact date
               // but no sync date are sent.
               String where = "nYM = '"+nYM+"' AND dContactDate <> '' AND dSyncDate = '' AND cNcmEmpIdn = ?";

               String[][] RESULT = myDB.getData(
                     "NCMCustomer" // FROM syntax
                     ,columns // SELECT syntax
                     , where // WHERE syntax
                     , new String[]{cEmpIdn} // String selectionArgs[]
                     , null // GROUP BY
                     , null // HAVING
                     , null // ORDER BY
                     , null // TOP 幾筆
               ); // myDB.getResultList -> end

               for(int i=0;i<RESULT.length;i++){
                  for(int j=0;j<RESULT[i].length;j++) Log.i(TAG,"for Syn to server RESULT["+i+"]["+j+"]:"+RESULT[i][j]);
               } // for...


               myProgressDialog.setMax(RESULT.length);

               // One WSConnect is reused, and each row's values are set again before
               // action("UPLOAD").
               for(int i=0;i<RESULT.length;i++){
                  // nYM is sent from the field, which equals the row's nYM by the filter above;
                  // cSaleEmpIdn takes the row's cNcmEmpIdn.
                  myWSConnect.setValue("nYM",nYM);
                  myWSConnect.setValue("cSaleEmpIdn",RESULT[i][0]);
                  myWSConnect.setValue("cEngNo",RESULT[i][1]);
                  myWSConnect.setValue("dContactDate",RESULT[i][2]);

                  myWSConnect.setValue("cContactResultCtg",RESULT[i][3]);
                  myWSConnect.setValue("cApproachType",RESULT[i][4]);
                  myWSConnect.setValue("cVoidDataFlag",RESULT[i][5]);
                  myWSConnect.setValue("cKeepOnFlag",RESULT[i][6]);
                  myWSConnect.setValue("cCarCustFlag",RESULT[i][7]);

                  myWSConnect.setValue("cContactRemark",RESULT[i][8]);

                  myWSConnect.setValue("cRenewalInsuFlag",RESULT[i][9]);
                  myWSConnect.setValue("c3rdInsuFlag",RESULT[i][10]);
                  myWSConnect.setValue("cCarInsuCtg",RESULT[i][11]);

                  // The correction columns go out under the contact field names.
                  myWSConnect.setValue("cContactTelNo1",RESULT[i][12]);
                  myWSConnect.setValue("cContactTelNo2",RESULT[i][13]);
                  myWSConnect.setValue("cContactAddr",RESULT[i][14]);

                  myWSConnect.setValue("cCarInsuCtgDesc",RESULT[i][15]);
                  myWSConnect.setValue("dInsuFollowDate",RESULT[i][16]);

                  myWSConnect.setValue("cBookingStatus",RESULT[i][17]);
                  myWSConnect.setValue("cTransferPartnerFlag",RESULT[i][18]);

                  myWSConnect.setValue("cNcmItemCtg",RESULT[i][21]);

                  myWSConnect.setValue("cMarriage",RESULT[i][22]);
                  myWSConnect.setValue("cFamilySize",RESULT[i][23]);
                  myWSConnect.setValue("cEducation",RESULT[i][24]);
                  myWSConnect.setValue("cOccupationCategory",RESULT[i][25]);
                  myWSConnect.setValue("cJobTitle",RESULT[i][26]);
                  myWSConnect.setValue("cAnnualIncome",RESULT[i][27]);

                  myWSConnect.setValue("cContactName",RESULT[i][28]);
                  myWSConnect.setValue("cCarLoanResultCtg",RESULT[i][29]);
                  myWSConnect.setValue("cCarLoanRejecIdn",RESULT[i][30]);

                  ResultString = myWSConnect.action("UPLOAD") ;
                  // Progress is published before the reply is checked, so a failing row still
                  // advances the bar.
                  publishProgress(i) ;
                  JSONObject jSONObject = new JSONObject(ResultString) ;
                  // A row answered with "OK" gets its sync date set, found by employee, engine
                  // number, nYM, planned date and category. The first reply without "OK" ends the
                  // task, so later rows stay pending for the next upload and isOK is false, which
                  // means no refresh follows.
                  isOK = jSONObject.has("OK");
                  if(isOK){
                     final String whereForSync[] = new String[5];
                     whereForSync[0] = RESULT[i][0] ;
                     whereForSync[1] = RESULT[i][1] ;
                     whereForSync[2] = RESULT[i][19] ;
                     whereForSync[3] = RESULT[i][20] ;
                     whereForSync[4] = RESULT[i][21] ;
                     myDB.updateNCMSyncDate(whereForSync);
                     cStatusDesc = jSONObject.getString("OK") ;
                  }else{
                     cStatusDesc = jSONObject.getString("ERROR") ;
                     return null ;
                  } // if
               }// for
               // After all rows succeed, a final SendSynSignal call is made for the user and
               // month; its reply is not read.
               myWSConnect.setValue("cSaleEmpIdn",cEmpIdn);
               myWSConnect.setValue("nYM",nYM);
               myWSConnect.action("SendSynSignal") ;
            } // if
         } catch (final JSONException myJSONException) {
            // A reply that is not valid JSON reports the generic system error; isOK keeps its last
            // value, so onPostExecute may still refresh.
            cStatusDesc = getString(R.string.SystemError);
            Log.d(TAG, "myJSONException:" + myJSONException.toString());
         } catch (Exception e) {
            // Any other exception is logged and its text becomes the message shown.
            Log.d(TAG, "Exception:" + e.toString());
            e.printStackTrace();
            cStatusDesc = e.toString() ;
         } //
         return null;
      } // doInBackground


      @Override
      protected void onPostExecute(Void result) {
         // Closes the progress dialog, rebuilds the grid through onResume when isOK is true, and
         // shows cStatusDesc.
         myProgressDialog.dismiss();
         if(isOK) onResume();
         myApplicationTools.showToast(cStatusDesc);
      } // onPostExecute

      @Override
      protected void onProgressUpdate(Integer... progresses) {
         myProgressDialog.setProgress(progresses[0]);
         super.onProgressUpdate(progresses);
      } // onProgressUpdate
   } // NCMJob


   /**
    * 檢查網路狀態（無線網路、2G/3G網路）
    * @return boolean true：Internet網路正常，false:Internet網路異常。
    */
   private boolean hasInternet()
   {
      // True only when an active network exists and reports itself both connected and available;
      // no active network gives false.
      boolean hasConnected = false;
      ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connManager.getActiveNetworkInfo();

      if(info != null && info.isConnected()){
         if(info.isAvailable()){
            hasConnected = true;
         }else{
            hasConnected = false;
         }
      }
      return hasConnected;
   }

   /**
    * Shows Info in a dialog whose single OK button just closes it.
    */
   public void openOptionsDialog(String Info){
      new AlertDialog.Builder(this)
            .setTitle(R.string.Slogan)
            .setIcon(R.drawable.icon)
            .setMessage(Info)
            .setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialoginterface, int i) {
               }//onClick
            })
            .show();
   } // openOptionsDialog


   /**
    * Strips "-", "(" and ")", with the brackets escaped for the regex, and opens the dialer with
    * the number filled in; ACTION_DIAL does not place the call itself. Other characters, such as
    * "#", stay in the number.
    */
   public void Call(String phoneNo){
      phoneNo = phoneNo.replaceAll("-","") ;
      phoneNo = phoneNo.replaceAll("\\(","") ;
      phoneNo = phoneNo.replaceAll("\\)","") ;
      Intent dial = new Intent();
      dial.setAction("android.intent.action.DIAL");
      dial.setData(Uri.parse("tel:" + phoneNo));
      startActivity(dial);
   }

   @Override
   public boolean onDown(MotionEvent e) {
      Log.i(TAG, "-----------------onDown()");
      // Returning false leaves the touch to the cell's own handling, while GestureDetector still
      // sees the later events through onTouch and can report a fling.
      return false;
   }

   @Override
   public void onShowPress(MotionEvent e) {
      Log.i(TAG, "-----------------onShowPress()");
   }

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      Log.i(TAG, "-----------------onSingleTapUp()");
      return false;
   } // onSingleTapUp

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                           float distanceY) {
      Log.i(TAG, "-----------------onScroll()");
      return false;
   } // onScroll

   @Override
   public void onLongPress(MotionEvent e) {
      Log.i(TAG, "-----------------onLongPress()");
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX,
                          final float velocityY) {
      // Only the sign of the horizontal velocity matters, whatever the distance or vertical speed.
      // A negative value, a finger moving left, goes forward a month, and a positive one goes
      // back. Zero keeps the month but still rebuilds it.
      Log.i(TAG, "-----------------onFling()");
      Log.i(TAG, "velocityY:"+velocityY);
      // Left/Right Direction
      if (velocityX < 0) {
         // December rolls into January of the next year: (Y*100+12)/100+1 gives Y+1, then *100+1.
         if(nYYYYMM%100 == 12){
            nYYYYMM = (nYYYYMM/100+1)*100+1 ;
         }else{
            nYYYYMM++;
         } // if
         // nYM is recomputed so uploads and booking updates follow the new month.
         nYM =  (nYYYYMM/100)+Convert.replaceSpaceToZero(String.valueOf((nYYYYMM%100)),2) ;
         for (int i = 0; i < myLinearLayout.length; i++) {
            myApplicationTools.doAnimateRotationRtoL(myLinearLayout[i], 80 * i);
         } // if
      } // if ..
      else if (velocityX > 0) {
         if(nYYYYMM%100 == 1){
            // January rolls back to December: (Y*100+1)/100-1 gives Y-1, then *100+12.
            nYYYYMM = (nYYYYMM/100-1)*100+12 ;
         }else{
            nYYYYMM--;
         } // if
         nYM =  (nYYYYMM/100)+Convert.replaceSpaceToZero(String.valueOf((nYYYYMM%100)),2) ;
         for (int i = 0; i < myLinearLayout.length; i++) {
            myApplicationTools.doAnimateRotationLtoR(myLinearLayout[i], 80 * i);
         } // if
      } // if ..

      // Rebuilds the grid and rewrites the month label; runOnUiThread runs the Runnable at once,
      // since gesture callbacks arrive on the UI thread.
      runOnUiThread(
            new Runnable() {
               @Override
               public void run() {
                  initScreen(nYYYYMM/100,nYYYYMM%100);
                  ThisYYMMActionTextView.setText(String.valueOf(nYYYYMM/100) + "年" + Convert.replaceSpaceToZero(String.valueOf(nYYYYMM%100),2) + "月");
               } // run
            }// Runnable
      ) ;

      return false;
   }

   /***
    *
    * @param SfInforArray 服務廠資料
    * @param cCorpName 公會名稱(例："台北")
    * @param cCarCtg 車種名稱(例："乘用車")
    * @return 服務廠名稱
    */
   private String[] getSfNameArrayByCorpNameAndCarCtg(String[][] SfInforArray, String cCorpName,String cCarCtg){
      // Collects, in SfInforArray order, the names from column 4 of centres whose column 1 equals
      // the car category and whose column 2 equals the association. No match gives an empty array,
      // which leaves the centre spinner empty so the submit check refuses the booking.
      Vector<String> vec = new Vector<String>();

      for(int i=0;i<SfInforArray.length;i++){
         if(SfInforArray[i][1].trim().equals(cCarCtg) && SfInforArray[i][2].trim().equals(cCorpName)){
            vec.add(SfInforArray[i][4]) ;
         } // if
      } // for

      String[] data = new String[vec.size()] ;
      Enumeration e = vec.elements();
      for(int i=0;e.hasMoreElements();i++) {
         data[i] = (String) e.nextElement();
      }
      return data;
   } // getSfNameArrayByCorpNameAndCarCtg


   private class doSFTask extends AsyncTask<String, Void, String[][]> {
      /**
       * Makes one web-service call for the card menu or the booking form, with params[0] as the
       * mode. The modes are getPRInfor (engine number in params[1]), BookingService (params[1] to
       * [7] as built by the submit handler) and getSFInfor (no further parameters). onPostExecute
       * reads cWorkCtg to decide what to do with the rows.
       */
      boolean isOK = true ;
      String cStatusDesc = "" ;
      String cEngNo = "" ;
      String ResultString = "" ;
      String cWorkCtg = "";
      String cPlateNo = "";

      @Override
      protected void onPreExecute() {
      } // onPreExecute
      @Override
      protected String[][] doInBackground(String... params) {
         String resultSet[][] = null;
         try {
            cWorkCtg = params[0] ; // ***** cWorkCtg

            // A new connection per task, logged in as the current user.
            WSConnect myWSConnect =
                  new WSConnect("wan.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
            if(cWorkCtg.trim().equals("getPRInfor")) {
               cEngNo = params[1]; // ***** cEngNo
               myWSConnect.setFunction("IT.dat:WSNCMJob:Query");
               myWSConnect.setValue("cEngNo", cEngNo);
               ResultString = myWSConnect.action("getPRInfor");
            }else
            if(cWorkCtg.trim().equals("BookingService")) {
               // cEmpIdn,cPlateNo,cModelSaleMgtIdn,cCustName,cPhone,dBookingDate,cSfIdn
               cPlateNo = params[1].trim() ;
               myWSConnect.setFunction("IT.dat:WSBookingCarService:Query");
               myWSConnect.setValue("cEmpIdn", cEmpIdn);
               myWSConnect.setValue("cEmpPhone", cEmpCellPhone);
               myWSConnect.setValue("cPlateNo", params[1]);
               myWSConnect.setValue("cModelSaleMgtIdn", params[2]);
               myWSConnect.setValue("cCustName", params[3]);
               myWSConnect.setValue("cPhone", params[4]);
               myWSConnect.setValue("dBookingDate", params[5]);
               myWSConnect.setValue("cSfIdn", params[6]);
               myWSConnect.setValue("cMemo", params[7]);
               // The booking call and the centre list both use action with an empty name; the
               // function set just before selects the service.
               ResultString = myWSConnect.action("");
            }else
            if(cWorkCtg.trim().equals("getSFInfor")) {
               myWSConnect.setFunction("linkinedge.dat:getNYSfInfor:Query");
               ResultString = myWSConnect.action("");
            } // if...

            // An unknown mode leaves ResultString empty, which does not parse as JSON and ends in
            // the JSONException branch with isOK false.
            JSONObject jSONObject = new JSONObject(ResultString);
            // Rows are parsed only from an "OK" reply; otherwise resultSet stays null and the
            // "ERROR" text becomes the status.
            isOK = jSONObject.has("OK");
            if (isOK) {
               cStatusDesc = jSONObject.getString("OK");

               // ***** 解析資料內容
               resultSet = myWSConnect.getResultSet(ResultString);
            } else {
               cStatusDesc = jSONObject.getString("ERROR");
            } // if...
         } catch (final JSONException myJSONException) {
            isOK = false;
            cStatusDesc = getString(R.string.SystemError);
         } catch (final Exception e) {
            e.printStackTrace();
            isOK = false;
            cStatusDesc = e.toString();
         }
         return resultSet;
      } // doInBackground


      @Override
      protected void onPostExecute(String[][] result) {
         // A booking is handled whatever rows came back, as its outcome lives in isOK and
         // cStatusDesc; the other modes need at least one row, or a no-data dialog appears.
         if(cWorkCtg.trim().equals("BookingService") ||  (result!=null && result.length!=0)) {
            if(cWorkCtg.trim().equals("getPRInfor")) {
               ScrollView myScrollView = new ScrollView(NcmCalendar.this);
               HorizontalScrollView myHorizontalScrollView = new HorizontalScrollView(NcmCalendar.this);
               TableLayout ContentTable = new TableLayout(NcmCalendar.this);
               TextView textView;

               // Each row's first column becomes a table row with a sequence number; rows 0 to 2
               // use one colour and later rows another.
               for (int i = 0; i < result.length; i++) {
                  TableRow dataRow = new TableRow(NcmCalendar.this);
                  dataRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                  textView = new TextView(NcmCalendar.this);
                  if (i <= 2) {
                     textView.setText(Html.fromHtml("<FONT COLOR = '#C01705'>" + result[i][0].trim() + "</FONT> "));
                  } else {
                     textView.setText(Html.fromHtml("<FONT COLOR = '#5C7013'>" + result[i][0].trim() + "</FONT> "));
                  }
                  textView.setGravity(Gravity.LEFT);
                  textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_shape));
                  textView.setTextSize(FontSize);
                  textView.setPadding(5, 3, 5, 3);

                  TextView SeqTextView = new TextView(NcmCalendar.this);
                  // The sequence is one-based and passed through Convert.replaceSpaceToZero at
                  // width 2.
                  SeqTextView.setText(Convert.replaceSpaceToZero(String.valueOf(i + 1), 2));
                  SeqTextView.setTextColor(getResources().getColor(R.color.red));
                  SeqTextView.setTextSize(FontSize);
                  SeqTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell_shape));
                  SeqTextView.setPadding(5, 3, 5, 3);

                  dataRow.addView(SeqTextView, ViewGroup.LayoutParams.WRAP_CONTENT);
                  dataRow.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT);
                  ContentTable.addView(dataRow, ViewGroup.LayoutParams.WRAP_CONTENT);

               } // for...
               myHorizontalScrollView.addView(ContentTable);
               myScrollView.addView(myHorizontalScrollView);
               new AlertDialog.Builder(NcmCalendar.this)
                     .setIcon(R.drawable.icon)
                     .setTitle(R.string.Slogan)
                     .setView(myScrollView)
                     .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) { }// setPositiveButton
                     })
                     .show();
            }else
            if(cWorkCtg.trim().equals("getSFInfor")) {
               // Stored in the field so the submit handler can turn the chosen centre name into
               // its id.
               SfInforArray = result;

                  // 依公司別預設公會
                  if(cCorpIdn.equals("B") || cCorpIdn.equals("G")) {
                     // Presets the association from the user's company code: B or G select
                     // position 0, L 2, N 3, R 4, V 5, and anything else 0. The same mapping runs
                     // again below once the centre list is filled.
                     SpinnerCorpCtg.setSelection(0) ;
                  }else

                  if(cCorpIdn.equals("L")){
                     SpinnerCorpCtg.setSelection(2) ;
                  }else
                  if(cCorpIdn.equals("N")){
                     SpinnerCorpCtg.setSelection(3) ;
                  }else
                  if(cCorpIdn.equals("R")){
                     SpinnerCorpCtg.setSelection(4) ;
                  }else
                  if(cCorpIdn.equals("V")){
                     SpinnerCorpCtg.setSelection(5) ;
                  }
                  else {
                     SpinnerCorpCtg.setSelection(0) ;
                  }

                  // 改變廠商選取結果(車種/公司別)
                  SpinnerCarCtg.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                           @Override
                           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                              // Changing the car category rebuilds the centre list from
                              // SfInforArray for that category and the association currently
                              // selected.
                              ArrayAdapter SfNameAdapter = new ArrayAdapter<String>(
                                    NcmCalendar.this
                                    , android.R.layout.simple_spinner_item
                                    , getSfNameArrayByCorpNameAndCarCtg(SfInforArray,CorpList[SpinnerCorpCtg.getSelectedItemPosition()],parent.getSelectedItem().toString()));
                              SpinnerSfName.setAdapter(SfNameAdapter);
                              SfNameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                           } // onItemSelected

                           @Override
                           public void onNothingSelected(AdapterView<?> parent) {} // onNothingSelected
                        }
                  );

                  // Changing the association rebuilds the centre list for it and the car category
                  // currently selected.
                  SpinnerCorpCtg.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                           @Override
                           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                              ArrayAdapter SfNameAdapter = new ArrayAdapter<String>(
                                    NcmCalendar.this
                                    , android.R.layout.simple_spinner_item
                                    , getSfNameArrayByCorpNameAndCarCtg(SfInforArray,parent.getSelectedItem().toString(),CarCtgList[SpinnerCarCtg.getSelectedItemPosition()]));
                              SpinnerSfName.setAdapter(SfNameAdapter);
                              SfNameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                           } // onItemSelected

                           @Override
                           public void onNothingSelected(AdapterView<?> parent) {} // onNothingSelected
                        }
                  );


               // The first list uses the first entries of CorpList and CarCtgList, matching both
               // spinners' position 0. When the preset picks another association, the listener
               // above rebuilds the list once the Spinner reports that change.
               String SFList[] =
                     getSfNameArrayByCorpNameAndCarCtg(SfInforArray, "台北", "乘用車");

               ArrayAdapter SfCtgAdapter = new ArrayAdapter(
                     NcmCalendar.this
                     , android.R.layout.simple_spinner_item
                     , SFList);
               SfCtgAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
               SpinnerSfName.setAdapter(SfCtgAdapter);

               if(cCorpIdn.equals("B") || cCorpIdn.equals("G")) {
                  SpinnerCorpCtg.setSelection(0) ;
               }else
               if(cCorpIdn.equals("L")){
                  SpinnerCorpCtg.setSelection(2) ;
               }else
               if(cCorpIdn.equals("N")){
                  SpinnerCorpCtg.setSelection(3) ;
               }else
               if(cCorpIdn.equals("R")){
                  SpinnerCorpCtg.setSelection(4) ;
               }else
               if(cCorpIdn.equals("V")){
                  SpinnerCorpCtg.setSelection(5) ;
               }
               else {
                  SpinnerCorpCtg.setSelection(0) ;
               }

            } else
            if(cWorkCtg.trim().equals("BookingService")) {
               // 預約成功，則進行資料更新
               myApplicationTools.showToast(cStatusDesc);
               if (isOK) {
                    // On success the booking status is set for this user, plate and shown month,
                    // and the icon of the card that opened the form becomes visible.
                    myDB.updateNCMBookingStatus(new String[]{cEmpIdn, cPlateNo, nYM});
                    myBookingStatusImage.setVisibility(ImageView.VISIBLE);
               } // if ..
            } // if
         }else{ // !!
            openOptionsDialog("查無資料!!");
         }
      } // onPostExecute

   } // doSFTask
   
   /**
    * Returns the id from column 3 of the first centre whose column-4 name equals SfName, or ""
    * when none matches; with repeated names the first row wins.
    */
   private String getSfIdnBySfName(String[][] SfInforArray, String SfName){
      String data = "";
      for (int i=0;i<SfInforArray.length;i++) {
         if(SfInforArray[i][4].trim().equals(SfName)){
            data = SfInforArray[i][3].trim() ;
            break;
         } // if .. if
      } // for
      return data; 
   } // getSfIdnBySfName
} // Main
