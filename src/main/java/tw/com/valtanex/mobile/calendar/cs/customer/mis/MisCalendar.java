/*
 * Shows a month calendar of follow-up rows fetched from a web service, lets the user move between
 * months by flinging, and opens detail cards for one day or for every loaded date. onResume starts
 * the getMISData task, which fills MISData; its onPostExecute redraws the grid with initScreen,
 * which gives the 42 day cells view ids in yyyymmdd form, and updateScreenInfor then finds cells
 * by those ids to add customer names. Long-pressing a day or picking list mode calls initCards,
 * which hides the grid and builds cards with getCardView. Each card's spinner leads to contact
 * sync, other screens and a photo flow whose result comes back through onActivityResult, while the
 * options menu changes the category filter, runs a keyword search or adds a record.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
import android.view.ViewOverlay;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valtanex.mobile.calendar.cs.ApplicationTools;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.calendar.cs.customer.order.Order;
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.map.ShowMapOnMIS;
import tw.com.valtanex.mobile.tool.Contact;
import tw.com.valtanex.mobile.tool.ContactsManager;
import tw.com.valtanex.mobile.util.Check;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.webservice.WSConnect;
import tw.com.valtanex.mobile.widget.BannerDrawable;
import tw.com.valtanex.mobile.widget.MisSpinnerAdapter;

public class MisCalendar extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener {
	
    private final static String TAG = "MisCalendar";
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on them to tell the
	 * add, order, camera and image-pick results apart.
	 */
	private static final int REQUEST_CODE_PIC = 1;
	private static final int REQUEST_CODE_CAMERA = 3;
	private static final int REQUEST_CODE_PICKIMAGE = 4;
	private static final int REQUEST_CODE_MISADD = 2;
	private static final int REQUEST_CODE_ORDER = 5;
    /**
     * Ids for the three items added in onCreateOptionsMenu, matched again in
     * onOptionsItemSelected; Menu.FIRST plus an offset keeps them distinct.
     */
    private static final int MENU_ReflashScreen = Menu.FIRST;
    private static final int MENU_Query = Menu.FIRST + 1;
    private static final int MENU_misAdd = Menu.FIRST + 2;
	/**
	 * Every day cell forwards its touches here through onTouch; of the gesture callbacks, only
	 * onFling does any work, and it changes the shown month.
	 */
	private GestureDetector mGestureDetector;
    private static final int SWIPE_MIN_DISTANCE = 50;//滑動的距離
    private static final int SWIPE_MAX_OFF_PATH = 50;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;//滑動的速度
    private Handler mHandler;
    private ApplicationTools myApplicationTools = new ApplicationTools(MisCalendar.this);
    /**
     * Captured once when the activity object is built; onCreate derives nYear, nMonth and nDay
     * from it, so "today" stays fixed for the life of this instance even across midnight.
     */
    private Calendar rightNow =  Calendar.getInstance();
    private ProgressDialog myProgressDialog;
    /**
     * Base text size in sp. onResume overwrites it from the default preferences key "FontSize",
     * and the views use offsets from it, from FontSize-4 in grid cells up to FontSize+8 for the
     * list-mode title.
     */
    private int FontSize = 12;//預設字型大小
    private LinearLayout ContentLinearLayout,MainTable;
    private LinearLayout myCardsLinearLayout;
    private LinearLayout myCardsTitleLinearLayout;
    private LinearLayout myScrollViewContentLinearLayout;
    private TextView ThisYYMMActionTextView,TodayInforActionTextView;
    /**
     * Refreshed in every onResume; getCardView reads it to decide whether the share icon on each
     * card is shown and wired.
     */
    private boolean isLineInstall = false;//是否安裝Line
    public static final int REQUEST_CODE_PERMISSION = 1;
    public static final int REQUEST_CODE_PERMISSION_SETTING = 2;
    private SharedPreferences SharedPreferencesSettings;
    private ActionBar actionBar;
    private MyDB myDB = new MyDB(MisCalendar.this);
    private CharSequence mTitle;
    /**
     * Name of the private preferences file that holds the login values read in onCreate and the
     * four category-filter flags written by the refresh dialog.
     */
    private String PREF = "RESTORE";//暫存檔
    private LayoutInflater inflater;
    /**
     * nYear, nMonth and nDay hold today's date and are set only in onCreate.
     */
    private int nYear;
    private int nMonth;
    private int nDay;
    /**
     * Month currently drawn, packed as year*100+month; initScreen sets it, onFling steps it, and
     * getMISData's onPostExecute redraws whatever month it holds when the reply arrives.
     */
    private int nYYYYMM;
    // 工作類別、員工識別碼、員工名稱、客戶分店識別碼、客戶分店名稱、部門識別碼、部門名稱、職務識別碼
    private String cWorkCtg = "";
    /**
     * Filled from the PREF preferences in onCreate, with "" when a key is absent; cEmpIdn,
     * cPassword and cDeptIdn are what getMISData sends to the web service.
     */
    private String cEmpIdn = "";
    private String cEmpName = "";
    private String cCorpIdn = "";
    private String cCorpName = "";
    private String cDeptIdn = "";
    private String cDeptName = "";
    private String cJobIdn = "";
    private String cEmpCellPhone = "";
    private String cPassword = "";
    /**
     * Set by a card's spinner listener just before any action runs, so they hold the last card
     * whose menu was used; the photo dialog builds the picture file name from them as
     * cMisSNo_cContactName.jpg.
     */
    private String cMisSNo = "";
    private String cContactName = "";

	/**
	 * RenewImageForCAMERA and RenewImagePath remember which card's image view and picture path to
	 * refresh once the camera or picker returns to onActivityResult, because the card's local
	 * variables are out of reach there.
	 */
	private ImageView RenewImageForCAMERA;
	private String RenewImagePath;
	/**
	 * Name only, no folder; onActivityResult joins it to ConfigManager.vPath when saving the
	 * picked image.
	 */
	private String cPickFilePath;//從檔案選取的照片存檔名稱
    /**
     * Output location handed to the camera through EXTRA_OUTPUT; the picture is written there
     * rather than read from the result intent.
     */
    private Uri mImageUri;

    //潛客類型篩選
    private boolean CustomerTypeA = true;
    private boolean CustomerTypeB = true;
    private boolean CustomerTypeC = false;
    private boolean CustomerTypeD = false;
    /**
     * Quoted, comma-separated category list sent as cCtg by every onResume load; the refresh
     * dialog replaces it, for example with "'持A','持C',''". The four booleans above mirror the
     * dialog's check boxes and are saved to PREF, while QueryKey is a plain field and starts at
     * this default in each new instance.
     */
    private String QueryKey = "'持A','持B'";
    /**
     * The 42 day cells in six rows of seven. Index 0 is the Sunday of the first row, because
     * initScreen places day 1 of the month at DAY_OF_WEEK-1 and Calendar.SUNDAY is 1.
     */
    private LinearLayout[] myLinearLayout;
    private LinearLayout _001,_002,_003,_004,_005,_006,_007;
    private LinearLayout _008,_009,_010,_011,_012,_013,_014;
    private LinearLayout _015,_016,_017,_018,_019,_020,_021;
    private LinearLayout _022,_023,_024,_025,_026,_027,_028;
    private LinearLayout _029,_030,_031,_032,_033,_034,_035;
    private LinearLayout _036,_037,_038,_039,_040,_041,_042;
     /**
      * Layout ids in the same order as myLinearLayout. They are used only in onCreate to look the
      * cells up, since initScreen then replaces each cell's id with a yyyymmdd number.
      */
     int[] indexOfDays = new int[] {
        R.id._001,R.id._002,R.id._003,R.id._004,R.id._005,R.id._006,R.id._007,
        R.id._008,R.id._009,R.id._010,R.id._011,R.id._012,R.id._013,R.id._014,
        R.id._015,R.id._016,R.id._017,R.id._018,R.id._019,R.id._020,R.id._021,
        R.id._022,R.id._023,R.id._024,R.id._025,R.id._026,R.id._027,R.id._028,
        R.id._029,R.id._030,R.id._031,R.id._032,R.id._033,R.id._034,R.id._035,
        R.id._036,R.id._037,R.id._038,R.id._039,R.id._040,R.id._041,R.id._042
        };
    private Vibrator myVibrator;
    /**
     * Rows from the web service, one String array per follow-up record. Columns read here: 0 case
     * number, 1 category such as 持A, 3 contact count, 4 model code, 5 date as slash-separated
     * yyyy/mm/dd, 6 contact name, 7 and 13 phones, 8 and 9 test drive, 10 remark, 12 address, 14
     * visit history HTML, 16 and 17 compared brand and model.
     */
    private String[][] MISData;

	/**
	 * Sets up views and gesture handling, draws the current month while no data exists yet, and
	 * loads login values. The data request itself is left to onResume, which runs next.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_calendar);
        // The _001 to _042 fields have not been assigned at this point, so this array starts as 42
        // nulls; it fixes the length at 42 and the loop below fills every slot from indexOfDays.
        myLinearLayout = new LinearLayout[]{
                _001,_002,_003,_004,_005,_006,_007,
                _008,_009,_010,_011,_012,_013,_014,
                _015,_016,_017,_018,_019,_020,_021,
                _022,_023,_024,_025,_026,_027,_028,
                _029,_030,_031,_032,_033,_034,_035,
                _036,_037,_038,_039,_040,_041,_042
                };
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The activity is its own OnGestureListener, so the detector calls back into onDown,
        // onFling and the other callbacks below.
        mGestureDetector = new GestureDetector(this, MisCalendar.this, mHandler, false);
        ContentLinearLayout = (LinearLayout) findViewById(R.id.ContentLinearLayout);
        MainTable = (LinearLayout) findViewById(R.id.MainTable);         
        myCardsLinearLayout = (LinearLayout) findViewById(R.id.myCardsLinearLayout);
        myCardsTitleLinearLayout = (LinearLayout) findViewById(R.id.myCardsTitleLinearLayout);
        myScrollViewContentLinearLayout = (LinearLayout) findViewById(R.id.myScrollViewContentLinearLayout);
        // Each cell gets this activity as its touch listener so a fling over any cell reaches the
        // detector; vertical orientation stacks the day number above the customer lines that
        // updateScreenInfor appends.
        for( int i = 0 ; i < myLinearLayout.length ; i++ ){
            myLinearLayout[i] = (LinearLayout) findViewById(indexOfDays[i]);
            myLinearLayout[i].setOnTouchListener(MisCalendar.this);
            myLinearLayout[i].setOrientation(LinearLayout.VERTICAL);
            myLinearLayout[i].clearAnimation();
        }
        //====================取得當前日期====================
        nYear = rightNow.get(Calendar.YEAR);  //年
        nMonth = rightNow.get(Calendar.MONTH)+1;  //月
        nDay = rightNow.get(Calendar.DAY_OF_MONTH); //日
        // Calendar.MONTH is 0-based, hence the +1 above; with month 7 of year Y this packs to
        // Y*100+7.
        nYYYYMM = nYear*100+nMonth;
        // The action bar and its up arrow are set only from API 14 on; setTitle and the menu code
        // call getActionBar directly.
        if( Build.VERSION.SDK_INT >= 14 ){
            actionBar = getActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            //自定的返回目錄及左選取紐
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The grid is drawn before any data exists. MISData is still null here, so only empty
        // cells appear. The rows arrive through getMISData, which onResume starts.
        initScreen(nYear, nMonth);
        // Mode 0 is a private file; every key falls back to "" when the login screen has not
        // stored it.
        SharedPreferences settings = getSharedPreferences(PREF, 0);
        cEmpIdn = settings.getString("cEmpIdn", "");
        cEmpName = settings.getString("cEmpName", "");
        cCorpIdn = settings.getString("cCorpIdn", "");
        cCorpName = settings.getString("cCorpName", "");
        cDeptIdn = settings.getString("cDeptIdn", "");
        cDeptName = settings.getString("cDeptName", "");
        cJobIdn = settings.getString("cJobIdn", "");
        cEmpCellPhone = settings.getString("cEmpCellPhone", "");
        cPassword = settings.getString("cPassword", "");
        myVibrator = (Vibrator) this.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Without a network only the warning dialog appears and no permissions are requested;
        // onResume still starts getMISData, which then reports its own error text.
        if(!hasInternet()){openOptionsDialog(getString(R.string.InternetError));}
        else{
            requestPermission(Manifest.permission.READ_CONTACTS);
            requestPermission(Manifest.permission.WRITE_CONTACTS);
        }
	}//End of onCreate()

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's return value decides whether the cell's own click handling still sees the
        // event; onDown returns false, so a press is not claimed here.
        return mGestureDetector.onTouchEvent(event);

    }

    /**
     * Asks only when the permission is not already granted; the contact permissions and the camera
     * permission all use REQUEST_CODE_PERMISSION.
     */
    private void requestPermission(String requestPermission) {
        int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(this, requestPermission);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{requestPermission},REQUEST_CODE_PERMISSION);
        }
	}

    private void initScreen(int YYYY,int MM){
        // Stored first so the long-press check, updateScreenInfor's month filter and the label
        // updates all agree on the month being drawn.
        nYYYYMM = YYYY*100+MM;
        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams DayLayoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        DayLayoutParms.gravity = Gravity.RIGHT; 
        // Every cell is reset before refilling: old day and customer views removed, re-enabled and
        // clickable, normal selector restored, and an entrance animation staggered by i*60 so
        // cells appear one after another.
        for( int i = 0 ; i < myLinearLayout.length ; i++ ){
            myLinearLayout[i].removeAllViews();
            myLinearLayout[i].setEnabled(true);
            myLinearLayout[i].setClickable(true);
            myLinearLayout[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.mis_calendar_selector));
            myApplicationTools.doAnimateRotationAlpha(myLinearLayout[i], (i*60));
        }
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(YYYY, MM-1, 1);
        // DAY_OF_WEEK of the first of the month, 1 for Sunday through 7 for Saturday; DayOfWeek-1
        // is the index of the cell holding day 1.
        int DayOfWeek = myCalendar.get(Calendar.DAY_OF_WEEK);
        //上個月的年、月
        Calendar myLastMonth = Calendar.getInstance();
        // Set to the first of the shown month before stepping back, so the step never overflows
        // into another month, and the year rolls back for January.
        myLastMonth.set(YYYY, MM-1, 1);
        myLastMonth.add(Calendar.MONTH, -1);
        int nLastYear = myLastMonth.get(Calendar.YEAR);
        // 0-based month, which is why the cell id below adds 1.
        int nLastMonth = myLastMonth.get(Calendar.MONTH);
        // A month that starts on Sunday has no trailing days of the previous month in the first
        // row.
        if( DayOfWeek != Calendar.SUNDAY ){
            int LastDayOfLastMonth = myLastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Example: the month starts on a Tuesday (DayOfWeek 3) and the previous month has 31
            // days, so this is 1-3+31+1 = 30; the loop runs i = 0 and 1, filling cells 0 and 1
            // with days 30 and 31.
            int FirstIndexLocationDate = 1-DayOfWeek+LastDayOfLastMonth+1;
            for( int i = 0 ; i <= LastDayOfLastMonth-FirstIndexLocationDate ; i++ ){
                // Gives the cell a yyyymmdd id for the previous month's day, so its id stays
                // unique and matches the date format of the rows.
                myLinearLayout[i].setId(nLastYear*10000+(nLastMonth+1)*100+FirstIndexLocationDate+i);
               //將XML檔轉成View物件,DayLayout內的物件
                View PortalItemView = inflater.inflate(R.layout.mis_cell, null);
                TextView nDayOfMonthTextView = (TextView)PortalItemView.findViewById(R.id.nDayOfMonthTextView);
                nDayOfMonthTextView.setText(String.valueOf(FirstIndexLocationDate+i));
                // Days of neighbouring months are shown greyed and cannot be pressed; only cells
                // of the shown month get the long-press listener below.
                myLinearLayout[i].setEnabled(false);//不可領用「上個月」、「下個月」
                myLinearLayout[i].setClickable(false);
                myLinearLayout[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_ab_share_pack_holo_dark));
                myLinearLayout[i].setBackgroundColor(getResources().getColor(R.color.month_bgcolor));
                PortalItemView.setLayoutParams(DayLayoutParms);
                myLinearLayout[i].addView(PortalItemView);
            }//of for
        }//of if( DayOfWeek != Calendar.SUNDAY ){     
        //中間區塊始末
        for( int i=(DayOfWeek-1) ; i<myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)+(DayOfWeek-1) ; i++ ){
            // Day number is i-(DayOfWeek-2). With a Tuesday start (DayOfWeek 3) the loop covers
            // cells 2 up to 2+days-1, and cell 2 becomes day 1 with id yyyymm01; updateScreenInfor
            // later looks cells up by exactly this id.
            myLinearLayout[i].setId(YYYY*10000+MM*100+(i-(DayOfWeek-2)));
            View PortalItemView = inflater.inflate(R.layout.mis_cell, null);
            TextView nDayOfMonthTextView = (TextView)PortalItemView.findViewById(R.id.nDayOfMonthTextView);
            nDayOfMonthTextView.setText(String.valueOf(i-(DayOfWeek-2)));
			myLinearLayout[i].setEnabled(true);
			myLinearLayout[i].setClickable(true);
            PortalItemView.setLayoutParams(DayLayoutParms);
            // Compares today's yyyymmdd with this cell's date, so the pulsing brown number appears
            // only while the current month is drawn.
            if( ((nYear*10000)+(nMonth*100)+(nDay)) == (YYYY*10000+MM*100+(i-(DayOfWeek-2))) ){//是否為今天?          
    			AlphaAnimation myAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
    			myAlphaAnimation.setDuration(2000);
    			myAlphaAnimation.setRepeatCount(Animation.INFINITE);
    			myAlphaAnimation.setRepeatMode(Animation.REVERSE);
    			nDayOfMonthTextView.setAnimation(myAlphaAnimation);
    			myAlphaAnimation.start();
    			nDayOfMonthTextView.setTextColor(getResources().getColor(R.color.brown));
            }
            myLinearLayout[i].addView(PortalItemView);
            // Opens the cards for this day only when MISData has at least one row whose date,
            // slashes removed, equals the cell id; empty days and a not-yet-loaded MISData do
            // nothing.
            myLinearLayout[i].setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    boolean checkTodayMisDataStatus = false;
                    if( MISData != null ){
                        for(int i=0 ; i<MISData.length ; i++){//日期、客戶代碼
                            if( MISData[i][5].trim().replace("/", "").equals(String.valueOf(v.getId())) ){//此日是否有巡檢資料？
                                checkTodayMisDataStatus = true;
                                break;
                            }//of if( MISData[i][5].trim().replace("/", "").equals(String.valueOf(v.getId())) )
                        }//of for
                    }//of if( MISData != null )
                    if( checkTodayMisDataStatus ){
                        initCards(String.valueOf(v.getId()));
                    }
                    // Returning false leaves the long click unconsumed, so the view's normal
                    // long-click handling still runs.
                    return false;
                }});
        }           
        //下個月
        Calendar myNextMonth = Calendar.getInstance();
        // Same first-of-month anchoring as above; adding a month after December rolls into January
        // of the next year.
        myNextMonth.set(YYYY, MM-1, 1);
        myNextMonth.add(Calendar.MONTH, 1);
        int nNextYear = myNextMonth.get(Calendar.YEAR);
        int nNextMonth = myNextMonth.get(Calendar.MONTH);
        int nDayOfNextMonth = 1;
        // Fills whatever cells remain after the shown month with days 1, 2, 3 and so on. With a
        // Tuesday start and 31 days this loop starts at cell 33 and fills cells 33 to 41 with days
        // 1 to 9. Six leading cells plus 31 days use at most 37 cells, so the 42-cell grid is
        // always enough.
        for( int i=myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)+(DayOfWeek-1) ; i<myLinearLayout.length ; i++ ){
            myLinearLayout[i].setId(nNextYear*10000+(nNextMonth+1)*100+nDayOfNextMonth);
            View PortalItemView = inflater.inflate(R.layout.mis_cell, null);
            TextView nDayOfMonthTextView = (TextView)PortalItemView.findViewById(R.id.nDayOfMonthTextView);
            nDayOfMonthTextView.setText(String.valueOf(nDayOfNextMonth));
            myLinearLayout[i].setEnabled(false);//不可領用「上個月」、「下個月」
            myLinearLayout[i].setClickable(false);
            myLinearLayout[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_ab_share_pack_holo_dark));
            myLinearLayout[i].setBackgroundColor(getResources().getColor(R.color.month_bgcolor));
            PortalItemView.setLayoutParams(DayLayoutParms);
            myLinearLayout[i].addView(PortalItemView);
            nDayOfNextMonth++;
        }//of for
        // Must run after the ids above are set, because it finds cells with findViewById on
        // yyyymmdd numbers.
        updateScreenInfor();//update MIS Data
    }//of initScreen(final int YYYY,final int MM){

	/**
	 * Appends one short coloured name line to a day cell for each row of the shown month, so one
	 * day can get several lines. With MISData still null it adds nothing.
	 */
	public void updateScreenInfor(){
	    if( MISData != null ){
            for(int i=0 ; i<MISData.length ; i++){//日期、客戶代碼
                // With slashes removed the date becomes yyyymmdd, and dividing by 100 leaves
                // yyyymm, for example a row dated yyyy/07/15 matches only when nYYYYMM is yyyy07.
                // A date that is not digits once the slashes are gone makes parseInt throw.
                if( nYYYYMM == Integer.parseInt(MISData[i][5].replaceAll("/",""))/100 ){
                    // Cell ids were set to yyyymmdd by initScreen, so this finds the cell of the
                    // row's day; the null check below skips a row whose id matches no view.
                    LinearLayout myLinearLayout = (LinearLayout)findViewById(Integer.parseInt(MISData[i][5].replaceAll("/","")));
                    if( myLinearLayout != null ){
                        LinearLayout CustomerLinearLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams CustomerLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        CustomerLinearLayoutParams.gravity = Gravity.CENTER; 
                        CustomerLinearLayoutParams.setMargins(2, 2, 2, 2);
                        CustomerLinearLayout.setLayoutParams(CustomerLinearLayoutParams);
                        
                        TextView CustomerInfor = new TextView(this);
                        // Single line with an end ellipsis keeps long names from widening or
                        // growing the grid cell.
                        CustomerInfor.setEllipsize(TextUtils.TruncateAt.END);
                        CustomerInfor.setHorizontallyScrolling(false);
                        CustomerInfor.setSingleLine();
                        CustomerInfor.setMaxLines(100);
                        CustomerInfor.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize-4);
                        // Category sets the text colour: red for 持A, blue for 持B, purple for 持C,
                        // green for 持D; any other value keeps the default colour.
                        if( MISData[i][1].trim().trim().equals("持A") ){
                            CustomerInfor.setTextColor(getResources().getColor(R.color.holo_red_dark));
                        }else if( MISData[i][1].trim().trim().equals("持B") ){
                            CustomerInfor.setTextColor(getResources().getColor(R.color.holo_blue_light));
                        }else if( MISData[i][1].trim().trim().equals("持C") ){
                            CustomerInfor.setTextColor(getResources().getColor(R.color.holo_purple_light));
                        }else if( MISData[i][1].trim().trim().equals("持D") ){
                            CustomerInfor.setTextColor(getResources().getColor(R.color.holo_green_light));
                        }                          
                        CustomerInfor.setText(MISData[i][6].trim());
                        CustomerInfor.setGravity(Gravity.CENTER_HORIZONTAL);
                        CustomerLinearLayout.addView(CustomerInfor);
                        myLinearLayout.addView(CustomerLinearLayout);
                    }//of if( myLinearLayout != null )
                }//of if( nYYYYMM == Integer.parseInt(MISData[i][5].replaceAll("/",""))/100 )...
            }//of for(int i=0 ; i<MISData.length ; i++)...
        }           
	}//of public void updateScreenInfor()...

    /**
     * An empty dDate means list mode, which shows all dates newest first. Otherwise dDate is a
     * yyyymmdd string and only that day's rows are shown. Both branches read MISData as loaded by
     * getMISData; list mode shows no cards while nothing has been loaded.
     */
    private void initCards(String dDate) {
        // Hides the grid and clears any previous title and cards; back, home and the two
        // action-bar date labels make the grid visible again and clear both containers.
        MainTable.setVisibility(View.GONE);
        myCardsTitleLinearLayout.removeAllViews();
        myScrollViewContentLinearLayout.removeAllViews();
        View CardView = inflater.inflate(R.layout.card, null);
        TextView text = (TextView) CardView.findViewById(R.id.text);
        if( dDate.trim().length() != 0 ){
            text.setText(Convert.FormatedDate(dDate,"/"));
        }else{
            text.setText("列表模式");
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(FontSize+8);
        }
        myCardsTitleLinearLayout.addView(CardView);
        if( dDate.trim().length() != 0 ){
            // Date mode is reached only from a cell's long-press listener after it has found a
            // matching row, so MISData is non-null here.
            for( int i=0 ; i<MISData.length ; i++ ){
                if( MISData[i][5].trim().replace("/", "").equals(String.valueOf(dDate)) ){//如果此日期有巡檢資料
                    View view = getCardView(dDate,MISData[i]);
                    myScrollViewContentLinearLayout.addView(view);
                }//of if( MISData[i][5].trim().replace("/", "").equals(String.valueOf(dDate)) )
            }//of for( int i=0 ; i<MISData.length ; i++){
        }else if( MISData != null ){
            // Keyed by the date with slashes removed, so repeated dates collapse into one entry;
            // the value is the same date as an int for sorting.
            Hashtable<String, Integer> mHashtable = new Hashtable<String, Integer>();
            for( int i=0 ; i<MISData.length ; i++ ){
                mHashtable.put(MISData[i][5].trim().replace("/",""),Integer.parseInt(MISData[i][5].trim().replace("/","")));
            }//of for( int i=0 ; i<MISData.length ; i++ ){             
            List<String> mList = new ArrayList<String>(mHashtable.keySet());//取得Hashtable的key值
            // Sorts dates newest first by subtracting the int values. yyyymmdd numbers stay below
            // 100,000,000, so the subtraction cannot overflow.
            Collections.sort(mList, new Comparator(){    
                    @Override
                    public int compare(Object arg0,Object arg1){
                        //Hashtable<String,Integer>的value值由大到小排序
                        return mHashtable.get(arg1) - mHashtable.get(arg0);
                    }});           
            for( int i=0 ; i<mList.size() ; i++ ){
                // Converting the int back gives the same string as the key, which is then matched
                // against each row's date without slashes.
                String dWorkDate = String.valueOf(mHashtable.get(mList.get(i)));
                LinearLayout mListTitleLayout = new LinearLayout(this,null,R.style.WidgetCard);
                LinearLayout.LayoutParams mListTitleLayoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mListTitleLayoutParms.gravity=Gravity.CENTER; 
                mListTitleLayout.setLayoutParams(mListTitleLayoutParms);
                 
                // One date header card is added per distinct date, followed by that date's rows.
                View CardDateView = inflater.inflate(R.layout.card, null);
                TextView textDate = (TextView) CardDateView.findViewById(R.id.text);
                textDate.setText(Convert.FormatedDate(dWorkDate, "/"));
                myScrollViewContentLinearLayout.addView(CardDateView);

                for( int ii=0 ; ii<MISData.length ; ii++ ){
                    if( MISData[ii][5].trim().replace("/", "").equals(String.valueOf(dWorkDate)) ){//如果此日期有巡檢資料
                        // Passing the empty dDate rather than dWorkDate keeps each card's own date
                        // row visible in list mode.
                        View view = getCardView(dDate,MISData[ii]);
                        myScrollViewContentLinearLayout.addView(view);
                    }//of if( MISData[ii][5].trim().replace("/", "").equals(String.valueOf(dWorkDate)) ){
                }//of for( int ii=0 ; ii<MISData.length ; ii++ ){           
            }//of for( int i=0 ; i<mList.size() ; i++ ){
        }//of if( dDate.trim().length() != 0 ){
    }//of private void initCards(String dDate) {

	/**
	 * Builds one detail card from a row and wires all its actions. The row must have at least 18
	 * columns, since index 17 is read near the end. dDate only decides whether the card's own date
	 * row is shown. The listeners capture this card's views, so each card acts on its own contact
	 * even when many cards are on screen.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private View getCardView(String dDate,String[] data){
        final View mis_cell_item = inflater.inflate(R.layout.mis_cell_item, null);
        LinearLayout my00LineLinearLayout = (LinearLayout) mis_cell_item.findViewById(R.id.my00LineLinearLayout);
        LinearLayout my01LineLinearLayout = (LinearLayout) mis_cell_item.findViewById(R.id.my01LineLinearLayout);
        LinearLayout my02LineLinearLayout = (LinearLayout) mis_cell_item.findViewById(R.id.my02LineLinearLayout);
        LinearLayout my03LineLinearLayout = (LinearLayout) mis_cell_item.findViewById(R.id.my03LineLinearLayout);
        LinearLayout my04LineLinearLayout = (LinearLayout) mis_cell_item.findViewById(R.id.my04LineLinearLayout);
        LinearLayout my05LineLinearLayout = (LinearLayout) mis_cell_item.findViewById(R.id.my05LineLinearLayout);
        LinearLayout my06LineLinearLayout = (LinearLayout) mis_cell_item.findViewById(R.id.my06LineLinearLayout);
        LinearLayout my07LineLinearLayout = (LinearLayout) mis_cell_item.findViewById(R.id.my07LineLinearLayout);
        LinearLayout my071LineLinearLayout = (LinearLayout) mis_cell_item.findViewById(R.id.my071LineLinearLayout);
        //日期標題列 My00LineLinearLayout，列表模式才顯示
        if( dDate.trim().length() != 0 ){
            // In date mode the title card already shows the date, so each card's date row is
            // hidden.
            my00LineLinearLayout.setVisibility(View.GONE);
        }else{
            my00LineLinearLayout.setVisibility(View.VISIBLE);
        }
        TextView cSNoTextView = (TextView) mis_cell_item.findViewById(R.id.cNcmItemCtgTextView);//案件編號
        TextView dFollowUpDateTextView = (TextView) mis_cell_item.findViewById(R.id.dFollowUpDateTextView);//日期
        TextView cCtgTextView = (TextView) mis_cell_item.findViewById(R.id.cPlateNoTextView);//客戶狀態
        TextView cApproachTypeTextView = (TextView) mis_cell_item.findViewById(R.id.cModelSaleMgtIdnTypeTextView);//初次、二度、三度(電銷聯繫次數)
        TextView cModelSaleMgtIdnTextView = (TextView) mis_cell_item.findViewById(R.id.cModelSaleMgtIdnTextView);//車型代碼
        ImageView LineImage = (ImageView) mis_cell_item.findViewById(R.id.LineImage);//Line
        ImageView CarModelImage = (ImageView) mis_cell_item.findViewById(R.id.CarModelImage);//車型
        final Spinner MenuItemSpinner = (Spinner) mis_cell_item.findViewById(R.id.MenuItemTextView);//選單
        TextView cContactNameTextView = (TextView) mis_cell_item.findViewById(R.id.cContactNameTextView);//聯絡人姓名
        TextView cContactTelNO01TextView = (TextView) mis_cell_item.findViewById(R.id.cContactTelNO1TextView);//聯絡人電話01
        TextView cContactTelNO02TextView = (TextView) mis_cell_item.findViewById(R.id.cContactTelNO2TextView);//聯絡人電話02
        ImageView SMSImage01 = (ImageView) mis_cell_item.findViewById(R.id.SMSImage01);//聯絡人電話01
        ImageView SMSImage02 = (ImageView) mis_cell_item.findViewById(R.id.SMSImage02);//聯絡人電話02
        ImageView PhoneImage01 = (ImageView) mis_cell_item.findViewById(R.id.PhoneImage01);//聯絡人電話01
        ImageView PhoneImage02 = (ImageView) mis_cell_item.findViewById(R.id.PhoneImage02);//聯絡人電話02
        ImageView AddrImage = (ImageView) mis_cell_item.findViewById(R.id.AddrImage);//客戶地址01
        ImageView TestDriveImage = (ImageView) mis_cell_item.findViewById(R.id.TestDriveImage);//試乘1
        ImageView RemarkImage = (ImageView) mis_cell_item.findViewById(R.id.RemarkImage);//備註
        ImageView CompareBrandImage = (ImageView) mis_cell_item.findViewById(R.id.CompareBrandImage);//比較品牌
        ImageView ContactImageView = (ImageView) mis_cell_item.findViewById(R.id.ContactImageView);//聯絡人大頭照
        TextView cContactAddrTextView = (TextView) mis_cell_item.findViewById(R.id.cContactAddrTextView);//客戶地址01
        TextView cIsTestDriveTextView = (TextView) mis_cell_item.findViewById(R.id.cIsTestDriveTextView);//試乘1
        TextView cTestDriveModelTextView = (TextView) mis_cell_item.findViewById(R.id.cEngNoTextView);//試乘2
        TextView cRemarkTextView = (TextView) mis_cell_item.findViewById(R.id.cRemarkTextView);//備註
        //查看歷次來店
        final ImageView ApproachHistoryExpanderImageView = (ImageView) mis_cell_item.findViewById(R.id.ApproachHistoryExpanderImageView);
        TextView cApproachHistoryTextView = (TextView) mis_cell_item.findViewById(R.id.cApproachHistoryTextView);//歷次來店資訊內容

        //比較品牌
        TextView CompareBrandIdnTextView = (TextView) mis_cell_item.findViewById(R.id.CompareBrandIdnTextView);//比較品牌代碼
        //比較車型
        TextView CompareCarModelTextView = (TextView) mis_cell_item.findViewById(R.id.CompareCarModelTextView);//比較車型
        dFollowUpDateTextView.setText(data[5].trim());//日期
        dFollowUpDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
        // The case number is hidden, yet the spinner listener reads it back from this view for the
        // edit, follow-up, order and photo actions.
        cSNoTextView.setText(data[0].trim());//案件編號
        cSNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize+2);
        cSNoTextView.setVisibility(View.GONE);
        cCtgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize+4);
        cCtgTextView.setText(data[1].trim());//客戶狀態
        // Same category colours as the grid lines in updateScreenInfor.
        if( data[1].trim().trim().equals("持A") ){
            cCtgTextView.setTextColor(getResources().getColor(R.color.holo_red_dark));
        }else if( data[1].trim().trim().equals("持B") ){
            cCtgTextView.setTextColor(getResources().getColor(R.color.holo_blue_light));
        }else if( data[1].trim().trim().equals("持C") ){
            cCtgTextView.setTextColor(getResources().getColor(R.color.holo_purple_light));
        }else if( data[1].trim().trim().equals("持D") ){
            cCtgTextView.setTextColor(getResources().getColor(R.color.holo_green_light));
        }     
        cApproachTypeTextView.setText(data[3].trim());//初次、二度、三度(電銷聯繫次數)
        cApproachTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize+4);
        cApproachTypeTextView.setTextColor(getResources().getColor(R.color.blue_dark));
        cModelSaleMgtIdnTextView.setText(data[4].trim());//車型代碼
        cModelSaleMgtIdnTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
        // Sends an empty plain-text share to the package given in setPackage; the icon stays in
        // its layout state when isLineInstall is false.
        if( isLineInstall ){//是否安裝line
            LineImage.setVisibility(View.VISIBLE);
            LineImage.setOnClickListener(new View.OnClickListener() {    
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                    sendIntent.setType("text/plain");
                    sendIntent.setPackage("jp.naver.line.android");
                    startActivity(sendIntent);
                }});
        }//of if( isLineInstall ){
        // From API 19 a faint banner drawn from the model code is laid over the card through its
        // ViewOverlay.
        if( Build.VERSION.SDK_INT >= 19 ){
            final ViewOverlay overlay = mis_cell_item.getOverlay();
            final BannerDrawable bannerDrawable = new BannerDrawable(MisCalendar.this, data[4].trim());
            // Posted so it runs after the card has been laid out; before that, getWidth and
            // getHeight are 0 and the bounds would be empty.
            mis_cell_item.post(new Runnable(){
                    @Override
                    public void run() {
                        // Bounds cover the middle half of the width and the top half of the
                        // height; for a 400-pixel-wide card that is x 100 to 300.
                        bannerDrawable.setBounds(mis_cell_item.getWidth()/4 , 0, mis_cell_item.getWidth()*3/4, mis_cell_item.getHeight()/2);
                        // Alpha 12 out of 255 keeps the banner barely visible behind the text;
                        // mutate keeps the change to this drawable.
                        bannerDrawable.mutate().setAlpha(12);
                        overlay.add(bannerDrawable);
                    }});
        }//of if( Build.VERSION.SDK_INT >= 19 ){
        // Model code picks the picture; several codes share one image, and any unknown or empty
        // code gets the fallback drawable in the last branch.
        if( data[4].trim().equals("I10") ){
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.i10));//設定車型圖示
        }else if( data[4].trim().equals("I30") || data[4].trim().equals("I30-5D") || data[4].trim().equals("I30-DSL") ){
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.i30));//設定車型圖示
        }else if( data[4].trim().equals("LM2.0") || data[4].trim().equals("LM2.4") || data[4].trim().equals("LM2.0 DSL") ){
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.ix35));//設定車型圖示
        }else if( data[4].trim().equals("MD1.6") || data[4].trim().equals("MD1.8") ){
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.elantra));//設定車型圖示
        }else if( data[4].trim().equals("DM2.2") ){
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.santafe));//設定車型圖示
        }else if( data[4].trim().equals("POTR") ){
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.porter));//設定車型圖示
        }else if( data[4].trim().equals("STX") ){
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.starex));//設定車型圖示
        }else if( data[4].trim().equals("FS1.6") ){
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.veloster));//設定車型圖示
        }else if( data[4].trim().equals("YF2.0") || data[4].trim().equals("YF2.4") ){
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.sonata));//設定車型圖示
        }else{
            CarModelImage.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_clear_search_api_disabled_holo_light));
        }
        // Picture file named caseNumber_contactName.jpg inside ConfigManager.vPath; the photo
        // actions in the spinner and onActivityResult write to the same name.
        String ImagePath = ConfigManager.vPath+File.separator+data[0].trim()+"_"+data[6].trim()+".jpg";
        if( new File(ImagePath).exists() ){//如果有大頭照
            // The caches are cleared first because a retaken or removed picture keeps the same
            // path, and a cached copy would otherwise be shown instead of the file on disk.
            Ion.getDefault(MisCalendar.this).getBitmapCache().clear();
            Ion.getDefault(MisCalendar.this).getCache().clear();
            //這裡多一個withBitmap的呼叫，也可以選擇withDrawable，預設不寫等於呼叫withDrawable。
            Ion.with(MisCalendar.this).load(ImagePath).withBitmap().error(R.drawable.ic_person_grey600_48dp).intoImageView(ContactImageView);

            // Tapping the picture opens it larger in a dialog; the remove button deletes the file
            // and reloads the card's picture.
            ContactImageView.setOnClickListener(new View.OnClickListener() {    
                public void onClick(View v) {
                    ImageView myImageView = new ImageView(MisCalendar.this);
                    Ion.getDefault(MisCalendar.this).getBitmapCache().clear();
                    Ion.getDefault(MisCalendar.this).getCache().clear();
                    //這裡多一個withBitmap的呼叫，也可以選擇withDrawable，預設不寫等於呼叫withDrawable。
                    Ion.with(MisCalendar.this).load(ImagePath).withBitmap()
                                .error(R.drawable.ic_person_grey600_48dp).intoImageView(myImageView);
                    new AlertDialog.Builder(MisCalendar.this)
                           .setTitle(R.string.Slogan)
                           .setIcon(R.drawable.icon)
                           .setView(myImageView).setPositiveButton("關閉", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialoginterface, int i) { 
                               }
                           })
                           .setNegativeButton("移除", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialoginterface, int i) { 
                                   // After a successful delete the same path is loaded again; the
                                   // file is gone, so Ion shows the error placeholder in its
                                   // place.
                                   if(new File(ImagePath).delete()){
                                       Ion.getDefault(MisCalendar.this).getBitmapCache().clear();
                                       Ion.getDefault(MisCalendar.this).getCache().clear();
                                       Ion.with(MisCalendar.this).load(ImagePath).withBitmap()
                                              .error(R.drawable.ic_person_grey600_48dp).intoImageView(ContactImageView);
                                   }
                               }
                           }).show();
                   }});
        }
        Animation shake= AnimationUtils.loadAnimation(this, R.anim.shake);
        CarModelImage.startAnimation(shake);//晃動
        // Six entries; the listener acts on positions 1 to 5 and ignores 0, the position the
        // spinner starts on, so its first selection callback does nothing.
        final MisSpinnerAdapter mMySpinnerAdapter = new MisSpinnerAdapter(MisCalendar.this,
                android.R.layout.simple_spinner_item,
                new String[] {"","","","","","",},data[6].trim());
        MenuItemSpinner.setAdapter(mMySpinnerAdapter);
        // Position 1 syncs the phone contact, 2 opens the record for update, 3 shows follow-ups, 4
        // opens an order and 5 takes or picks a photo.
        MenuItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copied into fields so the photo dialog, which runs later, still knows which card
                // asked for it.
                cMisSNo = cSNoTextView.getText().toString().trim();
                cContactName = cContactNameTextView.getText().toString().trim();
                //1編輯聯絡人;2MIS;3跟進紀錄;4訂單;5拍照
                if( position == 1 ){//編輯聯絡人
                    ContactsManager mContactsManager = new ContactsManager(MisCalendar.this);
                    // An id of "0" from searchContact is treated as not found and leads to
                    // addContact; any other id updates the entry found by name.
                    Contact mContact = mContactsManager.searchContact(cContactNameTextView.getText().toString().trim());
                    String ID = mContact.getId();

                    Contact mNewContact = new Contact();
                    mNewContact.setName(cContactNameTextView.getText().toString().trim());
                    mNewContact.setNumber(cContactTelNO01TextView.getText().toString().trim());
                    mNewContact.setNumber01(cContactTelNO02TextView.getText().toString().trim());
                    mNewContact.setAddress(cContactAddrTextView.getText().toString().trim());
                    mNewContact.setEmail("");
                    mNewContact.setMisSNo(cSNoTextView.getText().toString().trim());
                    // Same name as this card's ImagePath, so a picture taken for the card is also
                    // attached to the phone contact.
                    String fileName=cMisSNo+"_"+cContactName+".jpg";
                    if(!ConfigManager.vPath.exists()){ConfigManager.vPath.mkdirs();}
                    // A picture is attached only if the file already exists; otherwise, or if
                    // getting the file throws, the contact gets null.
                    if( new File(ConfigManager.vPath,fileName).exists() ){
                        try {
                            mNewContact.setFile(createMISPictureFile(fileName));
                        } catch (Exception e) {
                            mNewContact.setFile(null);//無圖片
                            Log.v(TAG, "Can't create file to contact picture!");
                        }
                    }else{mNewContact.setFile(null);}   
                    if( ID.trim().equals("0") ){
                        mContactsManager.addContact(mNewContact);
                    }else{
                        mContactsManager.updateContact(cContactNameTextView.getText().toString().trim(),mNewContact);
                    }
                    myApplicationTools.showToast(cContactNameTextView.getText().toString().trim()+" 與通訊錄同步完成");
                    // Setting the adapter again resets the selection to position 0, so choosing
                    // the same action twice in a row still fires onItemSelected; every branch ends
                    // this way.
                    MenuItemSpinner.setAdapter(mMySpinnerAdapter);
                }//of if( position == 1 ){//編輯聯絡人
                else if( position == 2 ){//編輯MIS
                    // Opened with startActivity, not for a result; the fresh data comes from the
                    // getMISData run in onResume when this screen returns.
                    Intent intentMisUpdate = new Intent(MisCalendar.this, MisAdd.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cSNo", cSNoTextView.getText().toString().trim());
                    bundle.putString("WorkCtg", "UPDATE");//MODIFY、ADD、NULL...
                    intentMisUpdate.putExtras(bundle);                    
                    startActivity(intentMisUpdate);
                    MenuItemSpinner.setAdapter(mMySpinnerAdapter);
                }//of else if( position == 2 ){//編輯MIS
                else if( position == 3 ){//跟進紀錄
                    Intent intentMisFollowDisplay = new Intent(MisCalendar.this,MisFollowDisplay.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cSNo" , cSNoTextView.getText().toString().trim());
                    bundle.putString("cBuyerStatus", cCtgTextView.getText().toString().trim());
                    bundle.putString("cModelSaleMgtIdn", cModelSaleMgtIdnTextView.getText().toString().trim());
                    bundle.putString("cCompareBrandIdn", CompareBrandIdnTextView.getText().toString().trim());
                    bundle.putString("cCompareCarModel", CompareCarModelTextView.getText().toString().trim());
                    intentMisFollowDisplay.putExtras(bundle);
                    startActivity(intentMisFollowDisplay);
                    MenuItemSpinner.setAdapter(mMySpinnerAdapter);
                }//of else if( position == 3 ){//跟進紀錄
                else if( position == 4 ){//訂單
                    Intent intentOrder = new Intent(MisCalendar.this, Order.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cSNo", cSNoTextView.getText().toString().trim());//案件編號
                    bundle.putString("cModelSaleMgtIdn", cModelSaleMgtIdnTextView.getText().toString().trim());//車型
                    bundle.putString("cAddr", cContactAddrTextView.getText().toString().trim());//地址
                    bundle.putString("cTelNo01", cContactTelNO01TextView.getText().toString().trim());//電話01
                    bundle.putString("cTelNo02", cContactTelNO02TextView.getText().toString().trim());//電話02
                    bundle.putString("cContactName", cContactNameTextView.getText().toString().trim());//顧客姓名
                    intentOrder.putExtras(bundle);                    
                    // Opened for a result; RESULT_OK makes onActivityResult restart this activity,
                    // which reloads the data.
                    startActivityForResult(intentOrder,REQUEST_CODE_ORDER);
                    MenuItemSpinner.setAdapter(mMySpinnerAdapter);
                }//of else if( position == 4 ){//訂單
                else if( position == 5 ){//拍照...
                    // The camera permission is only requested here; the source dialog is shown
                    // right away in either case.
                    requestPermission(Manifest.permission.CAMERA);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MisCalendar.this);
                    builder.setTitle("請選擇照片來源");
                    builder.setIcon(R.drawable.icon);
                    String[] cActionItem = new String[]{"相機","從檔案選取"};
                    builder.setSingleChoiceItems(cActionItem, 0, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if( which == 0 ){//拍照
                                    // The camera writes its picture to the file given in
                                    // EXTRA_OUTPUT; when that file cannot be prepared, a toast is
                                    // shown and the camera is not started.
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File photo;
                                    try {
                                        String fileName=cMisSNo+"_"+cContactName+".jpg";
                                        photo = createMISPictureFile(fileName);
                                    } catch (Exception e) {
                                        Log.v(TAG, "Can't create file to take picture!");
                                        myApplicationTools.showToast("Please check SD card! Image shot is impossible!");
                                        return;
                                    }
                                    mImageUri = Uri.fromFile(photo);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                                    startActivityForResult(intent, REQUEST_CODE_CAMERA); 
                                    // Remembered for onActivityResult, which reloads this image
                                    // view from this path once the camera returns RESULT_OK.
                                    RenewImageForCAMERA = ContactImageView;
                                    RenewImagePath = ImagePath;
                                }else if( which == 1 ){
                                    // Any image type may be picked; onActivityResult copies the
                                    // chosen content into vPath under cPickFilePath, the same name
                                    // as ImagePath.
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
                                    intent.setType("image/*"); 
                                    startActivityForResult(intent, REQUEST_CODE_PICKIMAGE); 
                                    cPickFilePath =cMisSNo+"_"+cContactName+".jpg";
                                    RenewImageForCAMERA = ContactImageView;
                                    RenewImagePath = ImagePath;
                                }
                                dialog.dismiss(); 
                            }
                        });
                    builder.setNegativeButton(R.string.Cancel , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    builder.create().show();
                    MenuItemSpinner.setAdapter(mMySpinnerAdapter);
                }//of else if( position == 5 ){//拍照...
            };

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}});
        // The name set here is what the spinner listener reads back as cContactName and uses in
        // picture file names and contact lookups.
        cContactNameTextView.setText(data[6].trim());//聯絡人姓名
        cContactNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize+4);

        // An empty first phone hides its text and SMS icon; a non-empty one is shown and tapping
        // it opens the dialler through Call.
        if( data[7].trim().length() == 0 ){//聯絡人電話01
            cContactTelNO01TextView.setVisibility(View.GONE);
            SMSImage01.setVisibility(View.GONE);
        }else{
            PhoneImage01.setVisibility(View.VISIBLE);
            cContactTelNO01TextView.setText(data[7].trim());
            cContactTelNO01TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
            cContactTelNO01TextView.setOnClickListener(new View.OnClickListener() {    
                @Override
                public void onClick(View v) {
                    Call(cContactTelNO01TextView.getText().toString());
                }});
            // Only numbers starting with 09 get the SMS icon; Check.cellPhoneCheck validates them
            // again when the icon is tapped.
            if( data[7].trim().startsWith("09") ){
                SMSImage01.setVisibility(View.VISIBLE);
                SMSImage01.setOnClickListener(new View.OnClickListener(){
                    // Read when the listener object is built, after setText above, so it holds
                    // this card's number.
                    String cContactTelNo = cContactTelNO01TextView.getText().toString();
                        @Override
                        public void onClick(View v) {
                            if(!Check.cellPhoneCheck(cContactTelNo)){
                                myApplicationTools.showToast(getResources().getString(R.string.invalidCellPhone));
                            }else{
                                // Drops the leading 0 and prefixes +886, so a number of the form
                                // 09xxxxxxxx becomes +8869xxxxxxxx in the smsto URI.
                                Uri uri = Uri.parse("smsto:"+"+886"+cContactTelNo.substring(1, cContactTelNo.length()));
        				        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        						i.putExtra(Intent.EXTRA_TEXT, "填入你想要傳送的訊息");
                                i.putExtra("sms_body", "填入你想要傳送的訊息");
                                startActivity(Intent.createChooser(i, "選擇寄送的程式"));
                            }               
                        }});
            }//of if( data[7].trim().startsWith("09") ){
        }//of if( data[7].trim().length() == 0 ){    
        // Second phone follows the same rules as the first, taken from column 13.
        if( data[13].trim().length() == 0 ){//聯絡人電話02
            cContactTelNO02TextView.setVisibility(View.GONE);
            SMSImage02.setVisibility(View.GONE);
        }else{
            PhoneImage02.setVisibility(View.VISIBLE);
            cContactTelNO02TextView.setText(data[13].trim());
            cContactTelNO02TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
            cContactTelNO02TextView.setOnClickListener(new View.OnClickListener() {    
                @Override
                public void onClick(View v) {
                    Call(cContactTelNO02TextView.getText().toString());
                }});
            if( data[13].trim().startsWith("09") ){
                SMSImage02.setVisibility(View.VISIBLE);
                SMSImage02.setOnClickListener(new View.OnClickListener(){
                    String cContactTelNo = cContactTelNO02TextView.getText().toString();
                    @Override
                    public void onClick(View v) {
                        if(!Check.cellPhoneCheck(cContactTelNo)){
                            myApplicationTools.showToast(getResources().getString(R.string.invalidCellPhone));
                        }else{
                            Uri uri = Uri.parse("smsto:"+"+886"+cContactTelNo.substring(1, cContactTelNo.length()));
                            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                            i.putExtra(Intent.EXTRA_TEXT, "填入你想要傳送的訊息");
                            i.putExtra("sms_body", "填入你想要傳送的訊息");
                            startActivity(Intent.createChooser(i, "選擇寄送的程式"));
                        }               
                    }});
            }//of if( data[13].trim().startsWith("09") ){
        }//of if( data[13].trim().length() == 0 ){
        // Address icon appears only when column 12 is non-empty; the whole address row is hidden
        // further down when it is empty.
        if( data[12].trim().length() != 0 ){//舊客戶地址01
            AddrImage.setVisibility(View.VISIBLE);
        }
        cContactAddrTextView.setText(data[12].trim());//舊客戶地址01
        cContactAddrTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
        // Opens the map screen with the address and the contact name as extras.
        cContactAddrTextView.setOnClickListener(new View.OnClickListener() {    
            @Override
            public void onClick(View v) {
                Intent inten = new Intent(MisCalendar.this,ShowMapOnMIS.class);
                inten.putExtra("cAddress",cContactAddrTextView.getText().toString().trim());
                inten.putExtra("cContactName",cContactNameTextView.getText().toString().trim());
                startActivity(inten);
            }});
        if( data[12].trim().length() == 0 ){
            my03LineLinearLayout.setVisibility(View.GONE);
        }
        //試乘01、試乘02
        TestDriveImage.setVisibility(View.VISIBLE);//試乘1
        // Column 8 holds the test-drive status; the text 無試乘 gets one colour and anything else
        // another.
        cIsTestDriveTextView.setText(data[8].trim());
        cIsTestDriveTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
        if( data[8].trim().equals("無試乘") ){
            cIsTestDriveTextView.setTextColor(getResources().getColor(R.color.com_facebook_picker_search_bar_text));
        }else{
            cIsTestDriveTextView.setTextColor(getResources().getColor(R.color.abc_search_url_text_normal));
        }
        cTestDriveModelTextView.setText(data[9].trim());
        cTestDriveModelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
        cTestDriveModelTextView.setTextColor(getResources().getColor(R.color.green_dark));
        //備註：
        if( data[10].trim().length() != 0 ){
            // The remark has the 備註： label text removed so only its content is shown after the
            // icon.
            RemarkImage.setVisibility(View.VISIBLE);//備註
            cRemarkTextView.setText(data[10].trim().replaceAll("備註：", "").trim());
            cRemarkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
        }else{
            RemarkImage.setVisibility(View.GONE);//備註
        }
        // Each card gets its own listener object, so showApproachHistory keeps the open or closed
        // state per card; collapsing uses INVISIBLE, which keeps the row's space.
        ApproachHistoryExpanderImageView.setOnClickListener(new View.OnClickListener() {  
                boolean showApproachHistory = false;
                @Override
                public void onClick(View v) {
                    if( !showApproachHistory ){
                         ApproachHistoryExpanderImageView.setImageResource(R.drawable.ic_expand_less_grey600_48dp);
                         my071LineLinearLayout.setVisibility(View.VISIBLE);
                         showApproachHistory = true;//開啟
                    }else{
                         ApproachHistoryExpanderImageView.setImageResource(R.drawable.ic_expand_more_grey600_48dp);
                         my071LineLinearLayout.setVisibility(View.INVISIBLE);
                         showApproachHistory = false;//關閉
                    }
                }});
        // Column 14 is HTML and is rendered with Html.fromHtml; the expander is hidden when the
        // column is empty.
        cApproachHistoryTextView.setText(Html.fromHtml(data[14].trim()));
        cApproachHistoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
        if( data[14].trim().length() == 0 ){//Expander控管
            ApproachHistoryExpanderImageView.setVisibility(View.GONE);
        }
        // The compared-brand row and icon are shown only when column 16 is non-empty.
        if( data[16].trim().length() != 0 ){//比較品牌
            my06LineLinearLayout.setVisibility(View.VISIBLE);//比較品牌
            CompareBrandImage.setVisibility(View.VISIBLE);//比較品牌
        }else{
            my06LineLinearLayout.setVisibility(View.GONE);//比較品牌
            CompareBrandImage.setVisibility(View.GONE);//比較品牌      
        }
        //比較品牌
        CompareBrandIdnTextView.setText(data[16].trim());
        // These views are filled even when hidden, because the follow-up action in the spinner
        // reads the compared brand and model from them.
        CompareCarModelTextView.setText(data[17].trim());
		return mis_cell_item;
    }//of private View getCardView(String dDate,String[] data){

    /**
     * Keeps the title and shows it in the action bar; getActionBar is called without the API check
     * used in onCreate.
     */
    @Override
    public void setTitle(CharSequence title) {  
        mTitle = title;  
        getActionBar().setTitle(mTitle);  
    }//setTitle  
       
    @Override  
    protected void onResume() {  
        // Settings are read on every resume, so a font-size change made elsewhere applies once
        // this screen returns.
        SharedPreferencesSettings = PreferenceManager.getDefaultSharedPreferences(this);
        FontSize = Integer.parseInt(SharedPreferencesSettings.getString("FontSize", "12"));
        isLineInstall = myApplicationTools.checkLineInstalled();
		// A new load starts on every resume with the current QueryKey, including after returning
		// from the edit, follow-up or map screens; a keyword search result is therefore replaced
		// by the filtered list on the next resume.
		new getMISData().execute(QueryKey);
        super.onResume();
    }//of protected void onResume()
    
    @Override
    protected void onDestroy() {
        super.onDestroy();        
    }//of protected void onDestroy()

    /**
     * With cards on screen, back returns to the grid instead of leaving; only from the grid does
     * it finish the activity.
     */
    @Override
    public void onBackPressed() {
        if( MainTable.isShown() ){
            finish();
        }else{
            MainTable.setVisibility(View.VISIBLE);
            myCardsTitleLinearLayout.removeAllViews();
            myScrollViewContentLinearLayout.removeAllViews();
        }
    }//of public void onBackPressed()..

    /**
     * Makes sure the folder exists and returns a File for the name; the file itself is not created
     * here.
     */
    private File createMISPictureFile(String filename) throws Exception {
        if(!ConfigManager.vPath.exists()){ConfigManager.vPath.mkdirs();}
        return new File(ConfigManager.vPath,filename);
    }

	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Only RESULT_OK results act; any other result code falls through each case to the super
        // call.
        switch (requestCode) {
            case REQUEST_CODE_MISADD:
                if (resultCode == RESULT_OK) { //RESULT_OK是一個內定的值是-1
                    // A save in the add or order screen finishes and restarts this activity, so
                    // onCreate and onResume run again and the grid is rebuilt from fresh data.
                    Intent intent = new Intent(MisCalendar.this,MisCalendar.class);
                    finish();
                    startActivity(intent);
                }             
                break;
            case REQUEST_CODE_ORDER:
                if (resultCode == RESULT_OK) { //RESULT_OK是一個內定的值是-1
                    Intent intent = new Intent(MisCalendar.this,MisCalendar.class);
                    finish();
                    startActivity(intent);
                }
                break;
            case REQUEST_CODE_CAMERA://拍照
                if (resultCode == RESULT_OK) {
                    myApplicationTools.showToast("顧客照片記錄成功!!");
                    // The camera has already written to RenewImagePath, so loading that path shows
                    // the new picture in the card that asked for it, and a tap listener like the
                    // card's own is attached.
                    Ion.with(MisCalendar.this).load(RenewImagePath).withBitmap().error(R.drawable.ic_person_grey600_48dp).intoImageView(RenewImageForCAMERA);
                    RenewImageForCAMERA.setOnClickListener(new View.OnClickListener() {    
                        public void onClick(View v) {
                            ImageView myImageView = new ImageView(MisCalendar.this);
                            Ion.getDefault(MisCalendar.this).getBitmapCache().clear();
                            Ion.getDefault(MisCalendar.this).getCache().clear();
                            //這裡多一個withBitmap的呼叫，也可以選擇withDrawable，預設不寫等於呼叫withDrawable。
                            Ion.with(MisCalendar.this).load(RenewImagePath).withBitmap().error(R.drawable.ic_person_grey600_48dp).intoImageView(myImageView);
                            new AlertDialog.Builder(MisCalendar.this)
                                   .setTitle(R.string.Slogan)
                                   .setIcon(R.drawable.icon)
                                   .setView(myImageView).setPositiveButton("關閉", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialoginterface, int i) { 
                                       }
                                   })
                                   .setNegativeButton("移除", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialoginterface, int i) { 
                                           if(new File(RenewImagePath).delete()){
                                               Ion.getDefault(MisCalendar.this).getBitmapCache().clear();
                                               Ion.getDefault(MisCalendar.this).getCache().clear();
                                               Ion.with(MisCalendar.this).load(RenewImagePath).withBitmap()
                                                      .error(R.drawable.ic_person_grey600_48dp).intoImageView(myImageView);
                                           }
                                       }
                                   }).show();
                       }});
                }
                break;
            case REQUEST_CODE_PICKIMAGE://開啟照片
                if (resultCode ==RESULT_OK) {
                    // A picker that returns no intent is ignored.
                    if(data == null) return;
                    myApplicationTools.showToast("顧客照片選取成功!!");
                    InputStream in = null;
                    // Copies the picked content into vPath under cPickFilePath, the same name as
                    // RenewImagePath, so the reload below shows the copy.
                    try {
                        in = getContentResolver().openInputStream(data.getData());
                        if(!ConfigManager.vPath.exists()){ConfigManager.vPath.mkdirs();}
                        File saveFile = new File(ConfigManager.vPath,cPickFilePath);
                        OutputStream out = new FileOutputStream(saveFile);
                        byte buffer[] = new byte[1024];
                        int len = 0;
                        // Copies in 1024-byte chunks until read reports end of stream; a 2500-byte
                        // image is written as 1024, 1024 and 452 bytes.
                        while((len=in.read(buffer))>0){out.write(buffer,0,len);}
                        in.close();
                        out.close();
                        Ion.with(MisCalendar.this).load(RenewImagePath).withBitmap().error(R.drawable.ic_person_grey600_48dp).intoImageView(RenewImageForCAMERA);
                        RenewImageForCAMERA.setOnClickListener(new View.OnClickListener() {    
                            public void onClick(View v) {
                                ImageView myImageView = new ImageView(MisCalendar.this);
                                Ion.getDefault(MisCalendar.this).getBitmapCache().clear();
                                Ion.getDefault(MisCalendar.this).getCache().clear();
                                //這裡多一個withBitmap的呼叫，也可以選擇withDrawable，預設不寫等於呼叫withDrawable。
                                Ion.with(MisCalendar.this).load(RenewImagePath).withBitmap()
                                            .error(R.drawable.ic_person_grey600_48dp).intoImageView(myImageView);
                                new AlertDialog.Builder(MisCalendar.this)
                                       .setTitle(R.string.Slogan)
                                       .setIcon(R.drawable.icon)
                                       .setView(myImageView).setPositiveButton("關閉", new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialoginterface, int i) { 
                                           }
                                       })
                                       .setNegativeButton("移除", new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialoginterface, int i) { 
                                               if(new File(RenewImagePath).delete()){
                                                   Ion.getDefault(MisCalendar.this).getBitmapCache().clear();
                                                   Ion.getDefault(MisCalendar.this).getCache().clear();
                                                   Ion.with(MisCalendar.this).load(RenewImagePath).withBitmap()
                                                          .error(R.drawable.ic_person_grey600_48dp).intoImageView(myImageView);
                                               }
                                           }
                                       }).show();
                            }});
                    } catch (FileNotFoundException e) {
                        // Errors are only logged; the success toast has already been shown before
                        // the copy started.
                        e.printStackTrace();
                        Log.d(TAG,"FileNotFoundException:"+e.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG,"IOException:"+e.toString());
                    }
                }
                break;
        }//of switch (requestCode) {
		super.onActivityResult(requestCode, resultCode, data);
    }//of protected void onActivityResult

    /** 
     * 判断是否有此天的巡检资料 
     * 
     * */ 
    private boolean checkDataExists(String[][] data,String date) { 
        // True when any row's column 5, trimmed, equals the trimmed date exactly, slashes
        // included; an empty array gives false.
        boolean result = false; 
        for(int i = 0; i < data.length; i++) { 
            if(data[i][5].trim().equals(date.trim())) { 
                result = true;  
                break; 
            } 
        }
        return result; 
     }

    /**
     * Wires the action-bar custom view: today's label, the shown-month label, the calendar or list
     * mode spinner, and three overflow items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mis_calendar_actionbar, menu);
        // Shows today's day number and weekday; nDay is fixed in onCreate, so the label does not
        // change while the activity lives.
        TodayInforActionTextView = (TextView)menu.findItem(R.id.actionBarItem).getActionView().findViewById(R.id.TodayInforActionTextView);
        TodayInforActionTextView.setText("今日，"+String.valueOf(nDay)+"號 "+Convert.getChineseWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
        TodayInforActionTextView.setTextColor(getResources().getColor(R.color.com_facebook_blue));
        TodayInforActionTextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Redraws only when another month is shown; either way the grid is made
                    // visible and any open cards are cleared.
                    if( nYear*100+nMonth != nYYYYMM ){
                        for( int i=0 ; i<myLinearLayout.length ; i++ ){
                            myApplicationTools.doAnimateRotationToptoButtom(myLinearLayout[i], i*80);
                        }
                        initScreen(nYear, nMonth);
                        ThisYYMMActionTextView.setText(
                        nYear+"年"+
                        Convert.replaceSpaceToZero(String.valueOf(nMonth),2)
                        +"月");
                    }
                    MainTable.setVisibility(View.VISIBLE);
                    myCardsTitleLinearLayout.removeAllViews();
                    myScrollViewContentLinearLayout.removeAllViews();
                }});
        // Tapping the month label does the same as tapping today's label: jump back to the current
        // month and show the grid.
        ThisYYMMActionTextView = (TextView)menu.findItem(R.id.actionBarItem).getActionView().findViewById(R.id.ThisYYMMActionTextView);
        ThisYYMMActionTextView.setText(nYear+"年"+Convert.replaceSpaceToZero(String.valueOf(nMonth),2)+"月");
        ThisYYMMActionTextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if( nYear*100+nMonth != nYYYYMM ){
                        for( int i=0 ; i<myLinearLayout.length ; i++ ){
                            myApplicationTools.doAnimateRotationToptoButtom(myLinearLayout[i], i*80);
                        }
                        initScreen(nYear, nMonth);
                        ThisYYMMActionTextView.setText(
                        nYear+"年"+
                        Convert.replaceSpaceToZero(String.valueOf(nMonth),2)
                        +"月");
                    }
                    MainTable.setVisibility(View.VISIBLE);
                    myCardsTitleLinearLayout.removeAllViews();
                    myScrollViewContentLinearLayout.removeAllViews();
                }});
        Spinner ActionSpinner = (Spinner) menu.findItem(R.id.actionBarItem).getActionView().findViewById(R.id.ActionSpinner);
        // Position 0 is calendar mode, position 1 list mode. The spinner reports position 0 when
        // it is first set up, which only shows the already visible grid.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"日曆模式","列表模式",});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//設定下拉選單的樣式
        ActionSpinner.setAdapter(adapter);
        ActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id) {
                if( position == 0 ){
                    runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                MainTable.setVisibility(View.VISIBLE);
                                myCardsTitleLinearLayout.removeAllViews();
                                myScrollViewContentLinearLayout.removeAllViews();
                            }});
                }
                // List mode calls initCards with an empty date; runOnUiThread runs it at once
                // since this callback is already on the UI thread.
                if( position == 1 ){
                    runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                initCards("");
                            }});
                }
            };
            @Override
            public void onNothingSelected(AdapterView arg0) {
                // This toast is the only reaction when the spinner reports no selection.
                myApplicationTools.showToast("您沒有選擇任何項目");
            }});
        // The order values 0 to 2 keep refresh, search and add in that sequence in the overflow
        // menu.
        menu.add(0, MENU_ReflashScreen, 0, R.string.ReflashScreen);// Add new item to Menu.和XML的功能相同
        menu.add(0, MENU_Query, 1, R.string.MISKeyQuery);// Add new item to Menu.和XML的功能相同
        menu.add(0, MENU_misAdd, 2, R.string.MISAddData);// Add new item to Menu.和XML的功能相同
        return true;
    };//of public boolean onCreateOptionsMenu(Menu menu){

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        switch(menuItem.getItemId()){
            case MENU_ReflashScreen://更新畫面
                // Without a network only the warning dialog is shown and no filter dialog opens.
                if(!hasInternet()){openOptionsDialog(getString(R.string.InternetError));}
                else{
                    // Dialog check boxes start from the saved flags, defaulting to 持A and 持B
                    // checked.
                    SharedPreferences settings = getSharedPreferences(PREF, 0);
                    CustomerTypeA = settings.getBoolean("CustomerTypeA", true);//默认已選取true
                    CustomerTypeB = settings.getBoolean("CustomerTypeB", true);//默认已選取true
                    CustomerTypeC = settings.getBoolean("CustomerTypeC", false);//默认未選取
                    CustomerTypeD = settings.getBoolean("CustomerTypeD", false);//默认未選取
                    AlertDialog.Builder builder = new AlertDialog.Builder(MisCalendar.this);
                    builder.setTitle("請選擇 [潛客類型]");
                    builder.setIcon(R.drawable.icon);
                    final String[] CustomerStatus = new String[]{"持A","持B","持C","持D",};
                    // Shared by the dialog and the confirm handler; the click listener below keeps
                    // it and the four fields in step.
                    final boolean[] CustomerStatusFlag = new boolean[] {CustomerTypeA,CustomerTypeB,CustomerTypeC,CustomerTypeD};
                    builder.setMultiChoiceItems(CustomerStatus, CustomerStatusFlag, new DialogInterface.OnMultiChoiceClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            CustomerStatusFlag[which] = isChecked;// 更新选中状态
                            switch (which) {
                                case 0:
                                    CustomerTypeA = isChecked;
                                    break;
                                case 1:
                                    CustomerTypeB = isChecked;
                                    break;
                                case 2:
                                    CustomerTypeC = isChecked;
                                    break;
                                case 3:
                                    CustomerTypeD = isChecked;
                                    break;
                                default:
                                    break;
                            }
                        }});
                    builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) { 
                            // Builds the quoted category list from the checked boxes; for 持A and
                            // 持C it yields "'持A','持C',''", the final '' closing the trailing
                            // comma.
                            StringBuffer sb = new StringBuffer();
                            int nClickCount = 0;
                            for( int i=0 ; i<CustomerStatus.length ; i++ ){
                                if( CustomerStatusFlag[i] ){
                                    nClickCount++;
                                    sb.append("'" + CustomerStatus[i] + "',");
                                }
                            }
                            sb.append("''");
                            SharedPreferences settings = getSharedPreferences(PREF, 0);
                            // All four flags are saved before the count check, so an all-unchecked
                            // state is stored even though no query runs.
                            settings.edit().putBoolean("CustomerTypeA", CustomerTypeA).commit();
                            settings.edit().putBoolean("CustomerTypeB", CustomerTypeB).commit();
                            settings.edit().putBoolean("CustomerTypeC", CustomerTypeC).commit();
                            settings.edit().putBoolean("CustomerTypeD", CustomerTypeD).commit();
                            // With nothing checked, a message is shown and QueryKey keeps its
                            // previous value.
                            if( nClickCount == 0 ){
                                openOptionsDialog("請至少點選一種 [潛客類型]！");
                            }else{
				                // The task gets the new list directly; QueryKey is updated so
				                // later onResume loads use the same filter.
				                new getMISData().execute(sb.toString());
                                QueryKey = sb.toString();
                                Log.i(TAG,sb.toString());
                                dialog.dismiss();
                            }                            
                        }});
                    builder.setNegativeButton(R.string.Cancel , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }});       
                    builder.create().show();
                }//of else...
                break;
            case MENU_Query://查詢
                if(!hasInternet()){openOptionsDialog(getString(R.string.InternetError));}
                else{
                    // A free-text search across name, phone and address; an empty entry shows a
                    // message instead of querying.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MisCalendar.this);
                    builder.setTitle("請輸入查詢條件");
                    builder.setIcon(R.drawable.icon);
                    builder.setMessage("[名稱、電話、地址] 擇一：");
                    final EditText edit = new EditText(MisCalendar.this);
                    edit.setHint("請輸入查詢條件");
                    builder.setView(edit);
                    builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuffer sb = new StringBuffer();
                            if( edit.getText().toString().length() == 0 ){
                                openOptionsDialog("請輸入查詢條件[至少一碼]！");
                            }else{
				                // Two parameters make getMISData send "ALL" as cCtg and the text
				                // as cKey; QueryKey is not changed, so the next resume reloads by
				                // category.
				                new getMISData().execute("ALL",edit.getText().toString());
                                Log.i(TAG,sb.toString());
                                dialog.dismiss();
                            }
                        }});
                    builder.setNegativeButton(R.string.Cancel , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }});       
                    builder.create().show();
                }//of else...
                break;
            case MENU_misAdd://新增MIS
                // Opened for a result so a successful add restarts this screen and reloads the
                // data.
                Intent intentMisAdd = new Intent(MisCalendar.this, MisAdd.class);
                Bundle bundle = new Bundle();
                bundle.putString("WorkCtg", "ADD");//MODIFY、ADD、NULL...
                bundle.putString("cSNo", "");
                intentMisAdd.putExtras(bundle);
                startActivityForResult(intentMisAdd,REQUEST_CODE_MISADD);        
                break;
            // The up arrow behaves like back: leave from the grid, otherwise return from cards to
            // the grid.
            case android.R.id.home:
                if( MainTable.isShown() ){
                    finish();
                }else{
                    MainTable.setVisibility(View.VISIBLE);
                    myCardsTitleLinearLayout.removeAllViews();
                    myScrollViewContentLinearLayout.removeAllViews();
                }        
                break;
            default:
                break;
        }//of switch(menuItem.getItemId()){
        return true;
    }//of public boolean onOptionsItemSelected

//===================================================================方法:測試是否有網路
    private boolean hasInternet(){
        // False when there is no active network or it is not connected or not available; true only
        // when all three checks pass.
        ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if(info == null || !info.isConnected()){
            return false;
        }else{
            if(!info.isAvailable()){return false;}
            else{return true;}
        }
    }

//===================================================================方法:顯示訊息方塊
    public void openOptionsDialog(String message){
        // Simple message box with one OK button that does nothing beyond closing it.
        new AlertDialog.Builder(MisCalendar.this)
               .setTitle(R.string.Slogan)
               .setIcon(R.drawable.icon)
               .setMessage(message)
               .setPositiveButton(R.string.OK , new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialoginterface, int i) {          
                   }
               }).show();
    }//of public void openOptionsDialog(String message)
    
	public void Call(String phoneNo){
        // Strips dashes and parentheses before dialling, so "(02)1234-5678" becomes
        // tel:0212345678; ACTION_DIAL opens the dialler without placing the call.
        String s=phoneNo.replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "");
        Intent dial = new Intent();
        dial.setAction(Intent.ACTION_DIAL);
        dial.setData(Uri.parse("tel:"+s));
        startActivity(dial);
    }//of public void Call(String phoneNo){

    /**
     * These gesture callbacks only log and return false; onFling below is the only one that acts.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Log.i(TAG,"-----------------onDown()");
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {
        Log.i(TAG,"-----------------onShowPress()");
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.i(TAG,"-----------------onSingleTapUp()");
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
        Log.i(TAG,"-----------------onScroll()");
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
        Log.i(TAG,"-----------------onLongPress()");
    }
    @Override
    public boolean onFling(MotionEvent e1,final MotionEvent e2, float velocityX, float velocityY) {
        Log.i(TAG,"-----------------onFling()");
        Log.i(TAG,"velocityY:"+velocityY);
        // A negative X velocity is a right-to-left swipe and moves to the next month; a positive
        // one moves to the previous month; exactly 0 changes nothing but the grid is still
        // redrawn.
        if(velocityX < 0){//right to left
            // December rolls into January of the next year: Y*100+12 becomes (Y+1)*100+1.
            if( nYYYYMM%100 == 12 ){
                nYYYYMM = ((nYYYYMM/100)+1)*100+1;
            }else{
                nYYYYMM = nYYYYMM+1;
            }
            for( int i=0 ; i<myLinearLayout.length ; i++ ){
                myApplicationTools.doAnimateRotationRtoL(myLinearLayout[i], i*80);
            }
        }else if(velocityX > 0){//left to right
            // January rolls back to December of the previous year: Y*100+1 becomes (Y-1)*100+12.
            if( nYYYYMM%100 == 1 ){
                nYYYYMM = ((nYYYYMM/100)-1)*100+12;
            }else{nYYYYMM = nYYYYMM-1;}
            for( int i=0 ; i<myLinearLayout.length ; i++ ){
                myApplicationTools.doAnimateRotationLtoR(myLinearLayout[i], i*80);
            }
        }
        // Redraws the new month from the already loaded MISData without a new request, then
        // updates the month label.
        this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initScreen(nYYYYMM/100, nYYYYMM%100);
                    ThisYYMMActionTextView.setText(
                    (nYYYYMM/100)+"年"+
                    Convert.replaceSpaceToZero(String.valueOf(nYYYYMM%100),2)
                    +"月");
                }});
        return false;
    }//of public boolean onFling(MotionEvent e1,final MotionEvent e2, float velocityX, float velocityY) {
    
	/**
	 * Loads rows from the web service off the UI thread, with a blocking progress dialog while it
	 * runs. One parameter is the category list sent as cCtg; a second one becomes the search key
	 * cKey.
	 */
	private class getMISData extends AsyncTask<String, Void, String[][]>{
        /**
         * Per-run result fields; cStatusDesc ends up as the OK text, the ERROR text, or an error
         * description, and is toasted in onPostExecute.
         */
        boolean isOK = true;
        String cStatusDesc = "";
        String cCtg = "";
        String[][] Data = null;

        @Override
		protected String[][] doInBackground(String... params) {
            try{
                // Connects with the login values read in onCreate; when the preferences held none
                // they are empty strings.
                WSConnect myWSConnect = new WSConnect("wan.example", ConfigManager.WebServicePort, cEmpIdn, cPassword);
                myWSConnect.setFunction("IT.dat:WSMISJob:Query");
                myWSConnect.setValue("cEmpIdn", cEmpIdn);
                myWSConnect.setValue("cDeptIdn", cDeptIdn);
                myWSConnect.setValue("cCtg", params[0]);
                // Without a second parameter the key is sent empty, which is the category-filter
                // load.
                if( params.length == 2 ){
                    myWSConnect.setValue("cKey", params[1]);
                }else{
                    myWSConnect.setValue("cKey", "");
                }
                // The reply is a JSON text; the presence of an "OK" key marks success, and
                // getResultSet turns the same text into the row array.
                String ResultString = myWSConnect.action("MISQuery");
                //使用JSONObject來讀取...
                JSONObject jSONObject = new JSONObject(ResultString);
                isOK = jSONObject.has("OK");
                if(isOK){
                    cStatusDesc = jSONObject.getString("OK");
                    // MISData is replaced only when the response has an "OK" key. On an error
                    // reply or an exception, the previous rows stay and are drawn again.
                    Data = MISData = myWSConnect.getResultSet(ResultString);
                }else{cStatusDesc = jSONObject.getString("ERROR");}
            }catch(JSONException e){
                // Malformed JSON, or an error reply without an "ERROR" key, ends here with the
                // generic system-error text.
                cStatusDesc = getString(R.string.SystemError);                    
            }catch (Exception e) {
                e.printStackTrace();
                cStatusDesc = e.toString();
            }
            // Null when the reply was not OK or an exception occurred.
            return Data;
        }//of protected String[][] doInBackground(String... params) {

		@Override
        protected void onPreExecute(){
            // Not cancelable, so the user cannot interact with the grid until the reply arrives
            // and onPostExecute dismisses it.
            myProgressDialog = new ProgressDialog(MisCalendar.this);
            myProgressDialog.setTitle(R.string.Slogan);
            myProgressDialog.setIcon(R.drawable.icon);
            myProgressDialog.setMessage(getResources().getString(R.string.Loading));
            myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            myProgressDialog.setCancelable(false);
            myProgressDialog.show();
        }

        @Override    
		protected void onPostExecute(String[][] data){
            myProgressDialog.dismiss();
            // Redraws the month held in nYYYYMM, not today's month, using MISData rather than the
            // data parameter, so the view stays on the month the user moved to.
            initScreen(nYYYYMM/100, nYYYYMM%100);
            myApplicationTools.showToast(cStatusDesc);
        }//of protected void onPostExecute(String[][] data)
    }//of Class getMISData()
};//of public class MisCalendar extends Activity {
