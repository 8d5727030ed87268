/*
 * Shows partner follow-up records, fetched from a web service, on a six-week month grid, and opens
 * them as detail cards for one day or as a list grouped by date. onCreate binds the 42 day cells
 * and reads the saved login values. onResume starts getPartnerData, which fills the shared
 * PartnerData table on a worker thread; its onPostExecute then calls initScreen. initScreen
 * renumbers every cell's view id to its yyyymmdd date, and updateScreenInfor uses those ids to
 * place name labels. Long presses and the list-mode spinner call initCards, which builds one
 * getCardView per record; flings move nYYYYMM a month and redraw.
 */
package tw.com.valtanex.mobile.calendar.cs.customer.partner;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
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
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewOverlay;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import tw.com.valtanex.mobile.calendar.cs.db.MyDB;
import tw.com.valtanex.mobile.map.ShowMapOnMIS;
import tw.com.valtanex.mobile.tool.Contact;
import tw.com.valtanex.mobile.tool.ContactsManager;
import tw.com.valtanex.mobile.util.Check;
import tw.com.valtanex.mobile.util.Convert;
import tw.com.valtanex.mobile.webservice.WSConnect;
import tw.com.valtanex.mobile.widget.BannerDrawable;
import tw.com.valtanex.mobile.widget.PartnerSpinnerAdapter;

/**
 * Serves as its own touch and gesture listener: every day cell forwards its touch events to
 * mGestureDetector, and of the gesture callbacks only onFling changes anything.
 */
public class PartnerCalendar extends Activity implements OnGestureListener,
		OnTouchListener {

	private static String TAG = "PartnerCalendar";

	/**
	 * Holds the calendar grid; MainTable is hidden while cards are shown, and its visibility
	 * decides whether Back and Home return to the grid or close the screen.
	 */
	private LinearLayout ContentLinearLayout;
	private LinearLayout MainTable;
	/**
	 * Fed by onTouch from each day cell; its callbacks are the OnGestureListener methods at the
	 * end of this class.
	 */
	private GestureDetector mGestureDetector;
	private Handler mHandler;
	private SharedPreferences SharedPreferencesSettings;
	private ApplicationTools myApplicationTools = new ApplicationTools(this);

	/**
	 * Today's date is read once when the activity object is built; nYear, nMonth and nDay come
	 * from it and nothing in this class updates them later.
	 */
	private Calendar rightNow = Calendar.getInstance();
	private int nYear;
	private int nMonth;
	private int nDay;
	/**
	 * The month on screen, encoded as year * 100 + month, for example March 2024 is 202403;
	 * initScreen sets it and onFling steps it.
	 */
	private int nYYYYMM;

	private ActionBar actionBar;
	private CharSequence mTitle;
	private TextView TodayInforActionTextView;
	private TextView ThisYYMMActionTextView;
	/**
	 * Base text size in sp, replaced in onResume from the FontSize preference; labels and cards
	 * use offsets from it such as FontSize - 4 and FontSize + 4.
	 */
	private int FontSize = 12;
	private LayoutInflater inflater;

	// Line標記區
	private boolean isLineInstall = false;

	// 底下是共用變數區
	private ProgressDialog myProgressDialog;
	private MyDB myDB = new MyDB(this);
	private String PREF = "RESTORE";
	private String cWorkCtg = "";
	/**
	 * These values are loaded from the "RESTORE" preferences in onCreate; cEmpIdn, cDeptIdn and
	 * cPassword go out with every query in getPartnerData.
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
	 * Set from the card's text views whenever a card menu item is chosen, and used to build the
	 * "<serial>@<name>.jpg" photo file name.
	 */
	private String cPartnerSNo = "";
	private String cPartnerName = "";
	/**
	 * One row of strings per partner record from the web service; null until the first successful
	 * query. Columns read here: 0 year/month, 1 type flag, 2 serial, 5 date with slashes, 6 name,
	 * 7 and 8 quantities, 9 and 10 phones, 11 remark, 12 address, 14 brand, 15 model, 16 HTML
	 * history, 17 previous-car text.
	 */
	private String[][] PartnerData;
	private Vibrator myVibrator;

	/**
	 * Checkbox states of the type filter dialog; the dialog reloads them from and saves them to
	 * the "RESTORE" preferences.
	 */
	private boolean PartnerTypeA = true;
	private boolean PartnerTypeB = false;
	private String QueryDisplay = "'顧問','換購'";
	/**
	 * Quoted, comma-separated type codes sent as cPartnerFlag; the filter dialog replaces it, so
	 * later onResume reloads reuse the user's choice.
	 */
	private String QueryValue = "'A','B'";
	private String QueryKey = "";
	/**
	 * Index i is the code for the dialog checkbox at position i, so item 0 maps to "A" and item 1
	 * to "B".
	 */
	private String[] QueryArray = { "A", "B" };

	private LinearLayout _001;
	private LinearLayout _002;
	private LinearLayout _003;
	private LinearLayout _004;
	private LinearLayout _005;
	private LinearLayout _006;
	private LinearLayout _007;
	private LinearLayout _008;
	private LinearLayout _009;
	private LinearLayout _010;
	private LinearLayout _011;
	private LinearLayout _012;
	private LinearLayout _013;
	private LinearLayout _014;
	private LinearLayout _015;
	private LinearLayout _016;
	private LinearLayout _017;
	private LinearLayout _018;
	private LinearLayout _019;
	private LinearLayout _020;
	private LinearLayout _021;
	private LinearLayout _022;
	private LinearLayout _023;
	private LinearLayout _024;
	private LinearLayout _025;
	private LinearLayout _026;
	private LinearLayout _027;
	private LinearLayout _028;
	private LinearLayout _029;
	private LinearLayout _030;
	private LinearLayout _031;
	private LinearLayout _032;
	private LinearLayout _033;
	private LinearLayout _034;
	private LinearLayout _035;
	private LinearLayout _036;
	private LinearLayout _037;
	private LinearLayout _038;
	private LinearLayout _039;
	private LinearLayout _040;
	private LinearLayout _041;
	private LinearLayout _042;

	private LinearLayout myCardsLinearLayout;
	private LinearLayout myCardsTitleLinearLayout;
	private LinearLayout myScrollViewContentLinearLayout;

	/**
	 * The _001 to _042 fields are still null when this array is built, so it starts as 42 nulls;
	 * onCreate fills each slot from findViewById. 42 cells give six Sunday-first weeks of seven
	 * days.
	 */
	private LinearLayout[] myLinearLayout = { _001, _002, _003, _004, _005,
			_006, _007, _008, _009, _010, _011, _012, _013, _014, _015, _016,
			_017, _018, _019, _020, _021, _022, _023, _024, _025, _026, _027,
			_028, _029, _030, _031, _032, _033, _034, _035, _036, _037, _038,
			_039, _040, _041, _042 };

	// 方便迴圈畫面呈現
	int[] indexOfDays = new int[] { R.id._001, R.id._002, R.id._003, R.id._004,
			R.id._005, R.id._006, R.id._007, R.id._008, R.id._009, R.id._010,
			R.id._011, R.id._012, R.id._013, R.id._014, R.id._015, R.id._016,
			R.id._017, R.id._018, R.id._019, R.id._020, R.id._021, R.id._022,
			R.id._023, R.id._024, R.id._025, R.id._026, R.id._027, R.id._028,
			R.id._029, R.id._030, R.id._031, R.id._032, R.id._033, R.id._034,
			R.id._035, R.id._036, R.id._037, R.id._038, R.id._039, R.id._040,
			R.id._041, R.id._042 };
	/**
	 * Set when the camera or picker is launched from a card and read back in onActivityResult, so
	 * the result can reload the image into that card's view.
	 */
	private String RenewImagePath;
	private ImageView RenewImageForCAMERA;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_calendar);

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Touch events reach this detector only through onTouch, which every day cell gets as its
		// listener in the loop below.
		mGestureDetector = new GestureDetector(this, this, mHandler, false);

		ContentLinearLayout = (LinearLayout) this
				.findViewById(R.id.ContentLinearLayout);
		MainTable = (LinearLayout) this.findViewById(R.id.MainTable);
		myCardsLinearLayout = (LinearLayout) this
				.findViewById(R.id.myCardsLinearLayout);
		myCardsTitleLinearLayout = (LinearLayout) this
				.findViewById(R.id.myCardsTitleLinearLayout);
		myScrollViewContentLinearLayout = (LinearLayout) this
				.findViewById(R.id.myScrollViewContentLinearLayout);

		// Has to run before the first initScreen, because initScreen replaces each cell's id with
		// a date and indexOfDays would no longer find the cells afterwards.
		for (int i = 0; i < myLinearLayout.length; i++) {
			myLinearLayout[i] = (LinearLayout) findViewById(indexOfDays[i]);
			myLinearLayout[i].setOnTouchListener(this);
			myLinearLayout[i].setOrientation(LinearLayout.VERTICAL);
			myLinearLayout[i].clearAnimation();
		}

		nYear = rightNow.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
		nMonth = rightNow.get(Calendar.MONTH) + 1;
		nDay = rightNow.get(Calendar.DATE);
		nYYYYMM = nYear * 100 + nMonth;

		// The action bar is set up only on API 14 and later.
		if (android.os.Build.VERSION.SDK_INT >= 14) { // 4.0 API is 14
			actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// First draw runs with PartnerData still null, so the grid has no labels until
		// onPostExecute of the fetch started in onResume draws it again.
		initScreen(nYear, nMonth);

		// 設定使用者的Preferences
		SharedPreferences settings = getSharedPreferences(PREF, 0);
		// Login and organisation values saved under the "RESTORE" preference file; empty strings
		// when nothing was saved.
		cEmpIdn = settings.getString("cEmpIdn", "");
		cEmpName = settings.getString("cEmpName", "");
		cCorpIdn = settings.getString("cCorpIdn", "");
		cCorpName = settings.getString("cCorpName", "");
		cDeptIdn = settings.getString("cDeptIdn", "");
		cDeptName = settings.getString("cDeptName", "");
		cJobIdn = settings.getString("cJobIdn", "");
		cEmpCellPhone = settings.getString("cEmpCellPhone", "");
		cPassword = settings.getString("cPassword", "");

		myVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);

		// Only a warning: onResume still starts a query afterwards.
		if (!this.hasInternet()) {
			openOptionsDialog(getString(R.string.InternetError));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result, so the cell's own handling runs only when the detector
		// does not consume the event.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Rebuilds the grid for the given month in five steps: clear all 42 cells, fill greyed days of
	 * the previous month, fill the clickable days of this month, fill greyed days of the next
	 * month, then add record labels. Each cell's view id becomes its yyyymmdd date, which
	 * updateScreenInfor and the long-click handler rely on.
	 */
	private void initScreen(int year, int month) {

		// Recording the month here keeps nYYYYMM in step with the screen for every caller:
		// onCreate, onFling, the action-bar labels and onPostExecute.
		nYYYYMM = year * 100 + month;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout.LayoutParams DayLayoutParms = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		DayLayoutParms.gravity = Gravity.RIGHT;

		// step.1 清場
		for (int i = 0; i < myLinearLayout.length; i++) {
			// Dropping the old children keeps labels from one draw from piling up on the next.
			myLinearLayout[i].removeAllViews();
			myLinearLayout[i].setEnabled(true);
			myLinearLayout[i].setClickable(true);
			myLinearLayout[i].setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mis_calendar_selector));
			myApplicationTools.doAnimateRotationAlpha(myLinearLayout[i],
					(i * 60));
		}

		// step.2 Process ThisMonth
		Calendar myCalendar = Calendar.getInstance();
		// The month argument is 1 to 12, so month - 1 gives Calendar's zero-based month.
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day 1 of this month goes in
		// cell DayOfWeek - 1 of the Sunday-first grid.
		myCalendar.set(year, month - 1, 1);
		int DayOfWeek = myCalendar.get(Calendar.DAY_OF_WEEK);

		// step.3 Process LastGroup
		Calendar myLastMonth = Calendar.getInstance();
		myLastMonth.set(year, month - 1, 1);
		// Calendar.add rolls the year, so for January 2024 this gives December 2023.
		myLastMonth.add(Calendar.MONTH, -1);
		int nLastYear = myLastMonth.get(Calendar.YEAR);
		int nLastMonth = myLastMonth.get(Calendar.MONTH);

		// A month starting on Sunday already begins in cell 0 and needs no leading days.
		if (DayOfWeek != Calendar.SUNDAY) {
			int LastDayOfLastMonth = myLastMonth
					.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Date shown in cell 0. Example: a month starting on Wednesday (DayOfWeek 4) after a
			// 30-day month gives (1 - 4) + 30 + 1 = 28, so cells 0 to 2 get days 28, 29 and 30.
			int FirstIndexLocationDate = (1 - DayOfWeek) + LastDayOfLastMonth
					+ 1;
			for (int i = 0; i <= LastDayOfLastMonth - FirstIndexLocationDate; i++) {
				// nLastMonth is zero-based, hence the + 1; in the example above with February 2024
				// as the previous month, cell 0 gets id 20240228.
				myLinearLayout[i].setId(nLastYear * 10000
						+ (nLastMonth + 1) * 100 + FirstIndexLocationDate + i);
				final View cellView = inflater.inflate(R.layout.mis_cell, null);
				final TextView nDayOfMonthTextView = (TextView) cellView
						.findViewById(R.id.nDayOfMonthTextView);
				nDayOfMonthTextView.setText(String
						.valueOf(FirstIndexLocationDate + i));
				myLinearLayout[i].setEnabled(false);
				myLinearLayout[i].setClickable(false);
				myLinearLayout[i].setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.abc_ab_share_pack_holo_dark));
				myLinearLayout[i].setBackgroundColor(getResources().getColor(
						R.color.month_bgcolor));
				cellView.setLayoutParams(DayLayoutParms);
				myLinearLayout[i].addView(cellView);
			}
		}

		// step.4 Process ThisGroup
		for (int i = DayOfWeek - 1; i < myCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH) + (DayOfWeek - 1); i++) {

			// Day number is i + 2 - DayOfWeek; with DayOfWeek 4 the first cell handled is i = 3,
			// which gives 3 + 2 - 4 = 1.
			myLinearLayout[i].setId(year * 10000 + month * 100 + (i + 2)
					- DayOfWeek);
			final View cellView = inflater.inflate(R.layout.mis_cell, null);
			final TextView nDayOfMonthTextView = (TextView) cellView
					.findViewById(R.id.nDayOfMonthTextView);
			nDayOfMonthTextView.setText(String.valueOf((i + 2) - DayOfWeek));
			myLinearLayout[i].setEnabled(true);
			myLinearLayout[i].setClickable(true);
			cellView.setLayoutParams(DayLayoutParms);

			// 今天的日期以閃爍效果標示
			if ((nYear * 10000 + nMonth * 100 + nDay) == (year * 10000 + month
					* 100 + (i + 2) - DayOfWeek)) {
				// Today's cell is marked by fading its number between 10% and full opacity over
				// 2000 ms, reversing forever, and colouring it brown.
				AlphaAnimation myAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
				myAlphaAnimation.setDuration(2000);
				myAlphaAnimation.setRepeatCount(Animation.INFINITE);
				myAlphaAnimation.setRepeatMode(Animation.REVERSE);
				nDayOfMonthTextView.setAnimation(myAlphaAnimation);
				myAlphaAnimation.start();
				nDayOfMonthTextView.setTextColor(this.getResources().getColor(
						R.color.brown));
			}

			myLinearLayout[i].addView(cellView);

			// A long press opens the day's cards only if some record's column 5 date, with slashes
			// removed, equals this cell's yyyymmdd id; days without records do nothing.
			myLinearLayout[i].setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					boolean checkTodayMisDataStatus = false;

					// Before the first successful query PartnerData is null, and the press is
					// ignored.
					if (PartnerData != null) {
						for (int i = 0; i < PartnerData.length; i++) {
							if (PartnerData[i][5].trim().replace("/", "")
									.equals(String.valueOf(v.getId()))) {
								checkTodayMisDataStatus = true;
								break;
							}
						}
					}

					if (checkTodayMisDataStatus) {
						initCards(String.valueOf(v.getId()));
					}

					// Returns false, so the long press is not marked as consumed.
					return false;
				}

			});

		}

		// step.5 Process NextGroup
		Calendar myNextMonth = Calendar.getInstance();
		myNextMonth.set(year, month - 1, 1);
		// Calendar.add rolls December into January of the next year.
		myNextMonth.add(Calendar.MONTH, 1);
		int nNextYear = myNextMonth.get(Calendar.YEAR);
		int nNextMonth = myNextMonth.get(Calendar.MONTH);
		// Counts the trailing days 1, 2, 3 and so on across the remaining cells.
		int nDayOfNextMonth = 1;

		// Starts in the cell after this month's last day. A 31-day month starting Saturday uses
		// cells 6 to 36, leaving 37 to 41 for days 1 to 5; a 28-day month starting Sunday leaves
		// cells 28 to 41. Since 6 + 31 = 37, the month always fits in 42 cells.
		for (int i = (myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + (DayOfWeek - 1)); i < myLinearLayout.length; i++) {
			myLinearLayout[i].setId(nNextYear * 10000 + (nNextMonth + 1) * 100
					+ nDayOfNextMonth);
			final View cellView = inflater.inflate(R.layout.mis_cell, null);
			final TextView nDayOfMonthTextView = (TextView) cellView
					.findViewById(R.id.nDayOfMonthTextView);
			nDayOfMonthTextView.setText(String.valueOf(nDayOfNextMonth));
			myLinearLayout[i].setEnabled(false);
			myLinearLayout[i].setClickable(false);
			myLinearLayout[i].setBackgroundDrawable(getResources().getDrawable(
					R.drawable.abc_ab_share_pack_holo_dark));
			myLinearLayout[i].setBackgroundColor(getResources().getColor(
					R.color.month_bgcolor));
			cellView.setLayoutParams(DayLayoutParms);
			myLinearLayout[i].addView(cellView);
			nDayOfNextMonth++;
		}

		// Labels go on only after every cell has its new date id, since updateScreenInfor finds
		// cells by that id.
		updateScreenInfor();
	}

	/**
	 * Adds one small coloured name label per record whose year/month is the month on screen. It
	 * finds the target cell through findViewById, using the record's date as the id that
	 * initScreen gave the cell.
	 */
	public void updateScreenInfor() {

		if (PartnerData != null) {
			for (int i = 0; i < PartnerData.length; i++) {

				// Column 0 with slashes removed must equal nYYYYMM; for example "2024/03" becomes
				// 202403. A non-numeric value would make parseInt throw.
				if (nYYYYMM == Integer.parseInt(PartnerData[i][0].replaceAll(
						"/", ""))) {
					// This local variable hides the cell array field; it is the single cell whose
					// id is the record's date, for example 20240315 for "2024/03/15".
					final LinearLayout myLinearLayout = (LinearLayout) findViewById(Integer
							.parseInt(PartnerData[i][5].replaceAll("/", "")));

					// No cell carries that date id, so the record gets no label.
					if (myLinearLayout != null) {

						final LinearLayout CustomerLinearLayout = new LinearLayout(
								PartnerCalendar.this);
						LinearLayout.LayoutParams CustomerLinearLayoutParams = new LinearLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.MATCH_PARENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						CustomerLinearLayoutParams.gravity = Gravity.CENTER;
						CustomerLinearLayoutParams.setMargins(2, 2, 2, 2);
						CustomerLinearLayout
								.setLayoutParams(CustomerLinearLayoutParams);

						final TextView CustomerInfor = new TextView(
								PartnerCalendar.this);
						CustomerInfor.setEllipsize(TruncateAt.END);
						CustomerInfor.setHorizontallyScrolling(false);
						CustomerInfor.setSingleLine();
						CustomerInfor.setMaxLines(100);
						// Four sp below the base size; with the default FontSize of 12 the labels
						// are 8 sp.
						CustomerInfor.setTextSize(
								TypedValue.COMPLEX_UNIT_SP, FontSize - 4);

						// Type "A" is red, "B" is light blue, and any other code purple;
						// getCardView uses the same colours.
						if (PartnerData[i][1].trim().trim().equals("A")) {
							CustomerInfor.setTextColor(getResources().getColor(
									R.color.holo_red_dark));
						} else if (PartnerData[i][1].trim().trim().equals("B")) {
							CustomerInfor.setTextColor(getResources().getColor(
									R.color.holo_blue_light));
						} else {
							CustomerInfor.setTextColor(getResources().getColor(
									R.color.holo_purple_light));
						}

						// Column 6 holds the partner name shown in the cell.
						CustomerInfor.setText(PartnerData[i][6].trim());
						CustomerInfor.setGravity(Gravity.CENTER_HORIZONTAL);

						CustomerLinearLayout.addView(CustomerInfor);

						myLinearLayout.addView(CustomerLinearLayout);
					}

				}
			}
		}
	}

	/**
	 * Replaces the grid with cards. A date in yyyymmdd form shows that day's records under a
	 * formatted date title. An empty string shows list mode: every record grouped under date
	 * headers, newest date first.
	 */
	private void initCards(String dDate) {

		// Hidden until Back, Home, a tap on the date labels, or the calendar spinner entry makes
		// it visible again.
		MainTable.setVisibility(View.GONE);

		myCardsTitleLinearLayout.removeAllViews();
		myScrollViewContentLinearLayout.removeAllViews();

		final View CardView = inflater.inflate(R.layout.card, null);

		final TextView text = (TextView) CardView.findViewById(R.id.text);

		// Convert.FormatedDate is given the yyyymmdd string and "/" to build the title.
		if (dDate.trim().length() != 0) {
			text.setText(Convert.FormatedDate(dDate, "/"));
		} else {
			text.setText("列表模式");
			text.setTypeface(Typeface.DEFAULT_BOLD);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(FontSize + 8);
		}

		myCardsTitleLinearLayout.addView(CardView);

		if (dDate.trim().length() != 0) {
			// This branch is reached from the long-click handler only after it found a matching
			// record, so PartnerData is not null here.
			for (int i = 0; i < PartnerData.length; i++) {
				if (PartnerData[i][5].trim().replace("/", "")
						.equals(dDate)) {
					final View view = getCardView(dDate, PartnerData[i]);
					myScrollViewContentLinearLayout.addView(view);
				}
			}
		} else {
			// 尚未取得資料時列表為空
			if (PartnerData == null) {
				return;
			}

			// Keys are dates without slashes, so records sharing a date fold into one entry and
			// one header; the value is the same date as an int for sorting.
			final Hashtable<String, Integer> mHashtable = new Hashtable<String, Integer>();
			for (int i = 0; i < PartnerData.length; i++) {
				mHashtable.put(
						PartnerData[i][5].trim().replace("/", ""),
						Integer.parseInt(PartnerData[i][5].trim().replace("/",
								"")));
			}

			List<String> mList = new ArrayList<String>(mHashtable.keySet());

			// 日期由新到舊排序
			Collections.sort(mList, new Comparator<Object>() {

				@Override
				public int compare(Object first, Object second) {
					// Sorts newest date first: 20240310 comes before 20240305 because 20240305 -
					// 20240310 is negative. Dates in yyyymmdd stay near 2e7, so the subtraction
					// cannot overflow.
					return mHashtable.get(second) - mHashtable.get(first);
				}
			});

			for (int i = 0; i < mList.size(); i++) {

				// The date is turned back into a string from the sorted int, so it compares equal
				// to column 5 with slashes removed.
				final String dWorkDate = String.valueOf(mHashtable.get(mList
						.get(i)));
				LinearLayout.LayoutParams mListTitleLayoutParms = null;

				final LinearLayout mListTitleLayout = new LinearLayout(this,
						null, R.style.WidgetCard);
				mListTitleLayoutParms = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mListTitleLayoutParms.gravity = Gravity.CENTER;
				mListTitleLayout.setLayoutParams(mListTitleLayoutParms);

				// Each date gets its own header card, and that date's records follow it in the
				// scroll content.
				final View CardDateView = inflater.inflate(R.layout.card, null);

				final TextView textDate = (TextView) CardDateView
						.findViewById(R.id.text);
				textDate.setText(Convert.FormatedDate(dWorkDate, "/"));

				myScrollViewContentLinearLayout.addView(CardDateView);

				for (int ii = 0; ii < PartnerData.length; ii++) {
					if (PartnerData[ii][5].trim().replace("/", "")
							.equals(dWorkDate)) {
						// dDate is empty here, so each card also shows its top line.
						final View view = getCardView(dDate, PartnerData[ii]);
						myScrollViewContentLinearLayout.addView(view);
					}
				}
			}
		}
	}

	/**
	 * Inflates partner_cell_item and fills it from one PartnerData row. Rows whose column is blank
	 * are hidden. Phone, address, photo and menu widgets are wired to dialer, SMS, map, contacts,
	 * edit and photo actions; some of these return through onActivityResult. The view is returned
	 * for the caller to add.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private View getCardView(String dDate, final String[] data) {
		final View partner_cell_item = inflater.inflate(
				R.layout.partner_cell_item, null);

		final LinearLayout my00LineLinearLayout = (LinearLayout) partner_cell_item
				.findViewById(R.id.my00LineLinearLayout);
		final LinearLayout my01LineLinearLayout = (LinearLayout) partner_cell_item
				.findViewById(R.id.my01LineLinearLayout);

		final LinearLayout my02LineLinearLayout = (LinearLayout) partner_cell_item
				.findViewById(R.id.my02LineLinearLayout);

		final LinearLayout my03LineLinearLayout = (LinearLayout) partner_cell_item
				.findViewById(R.id.my03LineLinearLayout);

		final LinearLayout my04LineLinearLayout = (LinearLayout) partner_cell_item
				.findViewById(R.id.my04LineLinearLayout);
		final LinearLayout my05LineLinearLayout = (LinearLayout) partner_cell_item
				.findViewById(R.id.my05LineLinearLayout);
		final LinearLayout my06LineLinearLayout = (LinearLayout) partner_cell_item
				.findViewById(R.id.my06LineLinearLayout);

		final LinearLayout my07LineLinearLayout = (LinearLayout) partner_cell_item
				.findViewById(R.id.my07LineLinearLayout);
		final LinearLayout my071LineLinearLayout = (LinearLayout) partner_cell_item
				.findViewById(R.id.my071LineLinearLayout);

		// The top line shows only in list mode, when dDate is empty; in day mode the title card
		// already gives the date.
		if (dDate.trim().length() != 0) {
			my00LineLinearLayout.setVisibility(View.GONE);
		} else {
			my00LineLinearLayout.setVisibility(View.VISIBLE);
		}

		final TextView cSNoTextView = (TextView) partner_cell_item
				.findViewById(R.id.cNcmItemCtgTextView);

		final TextView dFollowUpDateTextView = (TextView) partner_cell_item
				.findViewById(R.id.dFollowUpDateTextView);

		final TextView cPartnerFlagTextView = (TextView) partner_cell_item
				.findViewById(R.id.cPartnerFlagTextView);

		final ImageView LineImage = (ImageView) partner_cell_item
				.findViewById(R.id.LineImage);

		final Spinner MenuItemSpinner = (Spinner) partner_cell_item
				.findViewById(R.id.MenuItemTextView);

		final TextView cPartnerNameTextView = (TextView) partner_cell_item
				.findViewById(R.id.cPartnerNameTextView);

		final TextView nQtyPotentialPushTextView = (TextView) partner_cell_item
				.findViewById(R.id.nQtyPotentialPushTextView);

		final TextView nQtyPotentialCloseTextView = (TextView) partner_cell_item
				.findViewById(R.id.nQtyPotentialCloseTextView);

		final TextView cContactTelNO01TextView = (TextView) partner_cell_item
				.findViewById(R.id.cContactTelNO1TextView);

		final TextView cContactTelNO02TextView = (TextView) partner_cell_item
				.findViewById(R.id.cContactTelNO2TextView);

		final TextView cEngNoTextView = (TextView) partner_cell_item
				.findViewById(R.id.cEngNoTextView);

		final ImageView SMSImage01 = (ImageView) partner_cell_item
				.findViewById(R.id.SMSImage01);

		final ImageView SMSImage02 = (ImageView) partner_cell_item
				.findViewById(R.id.SMSImage02);

		final ImageView PhoneImage01 = (ImageView) partner_cell_item
				.findViewById(R.id.PhoneImage01);
		final ImageView PhoneImage02 = (ImageView) partner_cell_item
				.findViewById(R.id.PhoneImage02);

		final ImageView AddrImage = (ImageView) partner_cell_item
				.findViewById(R.id.AddrImage);

		final ImageView RemarkImage = (ImageView) partner_cell_item
				.findViewById(R.id.RemarkImage);

		final ImageView CompareBrandImage = (ImageView) partner_cell_item
				.findViewById(R.id.CompareBrandImage);

		final ImageView ContactImageView = (ImageView) partner_cell_item
				.findViewById(R.id.ContactImageView);

		final TextView cContactAddrTextView = (TextView) partner_cell_item
				.findViewById(R.id.cContactAddrTextView);
		final TextView cRemarkTextView = (TextView) partner_cell_item
				.findViewById(R.id.cRemarkTextView);

		final ImageView ApproachHistoryExpanderImageView = (ImageView) partner_cell_item
				.findViewById(R.id.ApproachHistoryExpanderImageView);

		final TextView cApproachHistoryTextView = (TextView) partner_cell_item
				.findViewById(R.id.cApproachHistoryTextView);

		final TextView ChgPurchaseBrandTextView = (TextView) partner_cell_item
				.findViewById(R.id.ChgPurchaseBrandTextView);
		final TextView ChgPurchaseModelTextView = (TextView) partner_cell_item
				.findViewById(R.id.ChgPurchaseModelTextView);

		dFollowUpDateTextView.setText(data[5].trim());
		dFollowUpDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);

		cSNoTextView.setText(data[2].trim());
		cSNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize + 2);
		// The serial stays hidden but remains the source that the menu actions read when they pass
		// cSNo to other screens.
		cSNoTextView.setVisibility(View.GONE);

		String cType = "";

		// Codes "A" and "B" get fixed labels; any other code is shown as it is.
		if (data[1].trim().equals("A")) {
			cType = "顧問";
		} else if (data[1].trim().equals("B")) {
			cType = "換購";
		} else {
			cType = data[1].trim();
		}

		cPartnerFlagTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				FontSize + 4);
		cPartnerFlagTextView.setText(cType);

		if (data[1].trim().trim().equals("A")) {
			cPartnerFlagTextView.setTextColor(getResources().getColor(
					R.color.holo_red_dark));
		} else if (data[1].trim().trim().equals("B")) {
			cPartnerFlagTextView.setTextColor(getResources().getColor(
					R.color.holo_blue_light));
		} else {
			cPartnerFlagTextView.setTextColor(getResources().getColor(
					R.color.holo_purple_light));
		}

		// Sends a text share intent restricted to the messaging app whose package name is set
		// below; it is shown only when isLineInstall was true at the last onResume.
		if (isLineInstall) {
			LineImage.setVisibility(View.VISIBLE);
			LineImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Create the new Intent using the 'Send' action.
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);

					// Add the text to the Intent.
					sendIntent.putExtra(Intent.EXTRA_TEXT, "");

					// Set the MIME type
					sendIntent.setType("text/plain");

					// Send it to the Line app.
					sendIntent.setPackage("jp.naver.line.android");
					startActivity(sendIntent);
				}
			});
		}

		// On API 19 and later a faint type banner is drawn in the view's overlay.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final ViewOverlay overlay = partner_cell_item.getOverlay();
			final BannerDrawable bannerDrawable = new BannerDrawable(this,
					cType);

			// Posted so it runs after layout, when getWidth and getHeight are known. The banner
			// covers the middle half of the width and the top half of the height; a 400 by 200
			// view gets bounds 100, 0, 300, 100.
			partner_cell_item.post(new Runnable() {
				@Override
				public void run() {
					bannerDrawable.setBounds(
							partner_cell_item.getWidth() / 4, 0,
							3 * partner_cell_item.getWidth() / 4,
							partner_cell_item.getHeight() / 2);
					// Alpha 12 out of 255 keeps the banner faint behind the card's text.
					bannerDrawable.mutate().setAlpha(12);
					overlay.add(bannerDrawable);
				}
			});
		}

		// Each quantity line is shown only when its column has text.
		if (data[7].trim().length() != 0) {
			nQtyPotentialPushTextView.setVisibility(View.VISIBLE);
			nQtyPotentialPushTextView.setText(data[7].trim());
		} else {
			nQtyPotentialPushTextView.setVisibility(View.GONE);
		}

		if (data[8].trim().length() != 0) {
			nQtyPotentialCloseTextView.setVisibility(View.VISIBLE);
			nQtyPotentialCloseTextView.setText(data[8].trim());
		} else {
			nQtyPotentialCloseTextView.setVisibility(View.GONE);
		}

		// The photo file name is "<serial>@<name>.jpg", built from columns 2 and 6, in
		// ConfigManager.vPath where the card menu saves it. The card only loads a picture if that
		// file already exists.
		final String ImagePath = ConfigManager.vPath + File.separator + data[2].trim() + "@"
				+ data[6].trim() + ".jpg";

		if (new File(ImagePath).exists()) {

			// Both Ion caches are cleared so the bitmap is read from the file again, not from a
			// copy cached earlier under the same path; a replaced photo keeps the same name.
			Ion.getDefault(this).getBitmapCache().clear();
			Ion.getDefault(this).getCache().clear();

			Ion.with(this).load(ImagePath).withBitmap()
					.error(R.drawable.ic_person_grey600_48dp)
					.intoImageView(ContactImageView);

			// Tapping the photo shows it large. "移除" deletes the file and reloads the path into
			// the card, so it falls back to the error placeholder; a failed delete leaves
			// everything as is.
			ContactImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ImageView myImageView = new ImageView(PartnerCalendar.this);
					Ion.getDefault(PartnerCalendar.this).getBitmapCache()
							.clear();
					Ion.getDefault(PartnerCalendar.this).getCache().clear();

					Ion.with(PartnerCalendar.this).load(ImagePath).withBitmap()
							.error(R.drawable.ic_person_grey600_48dp)
							.intoImageView(myImageView);

					new AlertDialog.Builder(PartnerCalendar.this)
							.setTitle(R.string.Slogan)
							.setIcon(R.drawable.icon)
							.setView(myImageView)
							.setPositiveButton("關閉",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setNegativeButton("移除",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (new File(ImagePath).delete()) {

												Ion.getDefault(
														PartnerCalendar.this)
														.getBitmapCache()
														.clear();
												Ion.getDefault(
														PartnerCalendar.this)
														.getCache().clear();

												Ion.with(PartnerCalendar.this)
														.load(ImagePath)
														.withBitmap()
														.error(R.drawable.ic_person_grey600_48dp)
														.intoImageView(
																ContactImageView);

											}
										}
									}).show();
				}
			});

		}

		// The five blank entries match positions 0 to 4 handled in the listener below; the partner
		// name is handed to the adapter as well.
		final PartnerSpinnerAdapter mPartnerSpinnerAdapter = new PartnerSpinnerAdapter(
				this,
				android.R.layout.simple_spinner_item,
				new String[] { "", "", "", "", "" }, data[6].trim());

		MenuItemSpinner.setAdapter(mPartnerSpinnerAdapter);
		// Each action ends by setting the adapter again, which puts the spinner back at position
		// 0; picking the same action twice therefore fires this listener both times.
		MenuItemSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Copied into shared fields so the photo name built here and in the dialogs below
				// refers to this card.
				cPartnerSNo = cSNoTextView.getText().toString().trim();
				cPartnerName = cPartnerNameTextView.getText().toString().trim();

				// Position 0 is the resting position. Positions 1-4 sync the contact, edit, list the
				// follow-ups and attach a photo.
				if (position == 1) {

					final ContactsManager mContactsManager = new ContactsManager(
							PartnerCalendar.this);

					final Contact mContact = mContactsManager
							.searchContact(cPartnerNameTextView.getText()
									.toString().trim());
					// An id of "0" is treated as no address-book entry, which leads to addContact
					// below; any other id leads to updateContact, looked up by name.
					String ID = mContact.getId();

					final Contact mNewContact = new Contact();
					mNewContact.setName(cPartnerNameTextView.getText()
							.toString().trim());
					mNewContact.setNumber(cContactTelNO01TextView.getText()
							.toString().trim());
					mNewContact.setNumber01(cContactTelNO02TextView.getText()
							.toString().trim());
					mNewContact.setAddress(cContactAddrTextView.getText()
							.toString().trim());
					mNewContact.setEmail("");
					mNewContact.setMisSNo(cSNoTextView.getText().toString()
							.trim());

					String fileName = cPartnerSNo + "@" + cPartnerName + ".jpg";

					if (!ConfigManager.vPath.exists()) {
						ConfigManager.vPath.mkdirs();
					}

					// A photo goes into the contact only when the card's photo file already
					// exists; otherwise the file is set to null.
					if (new File(ConfigManager.vPath, fileName).exists()) {

						try {
							mNewContact
									.setFile(createMISPictureFile(fileName));
						} catch (Exception e) {
							mNewContact.setFile(null);
							Log.v(TAG, "Can't create file to contact picture!");
						}
					} else {
						mNewContact.setFile(null);
					}

					if (ID.trim().equals("0")) {
						mContactsManager.addContact(mNewContact);
					} else {
						mContactsManager.updateContact(cPartnerNameTextView
								.getText().toString().trim(), mNewContact);
					}

					myApplicationTools.showToast(cPartnerNameTextView.getText()
							.toString().trim()
							+ " 與通訊錄同步完成");
					// Puts the spinner back at the resting position 0.
					MenuItemSpinner.setAdapter(mPartnerSpinnerAdapter);

				}

				if (position == 2) {
					// Opens the edit screen for this record in "UPDATE" mode, keyed by its serial.
					Intent intentMisUpdate = new Intent(PartnerCalendar.this,
							PartnerAdd.class);
					Bundle bundle = new Bundle();
					bundle.putString("cSNo", cSNoTextView.getText().toString()
							.trim());
					bundle.putString("WorkCtg", "UPDATE");
					intentMisUpdate.putExtras(bundle);
					startActivity(intentMisUpdate);
					MenuItemSpinner.setAdapter(mPartnerSpinnerAdapter);
				}

				if (position == 3) {

					// Passes the serial, name and the two quantity texts to the follow-up list
					// screen.
					Intent intentMisFollowDisplay = new Intent(
							PartnerCalendar.this, PartnerFollowDisplay.class);
					Bundle bundle = new Bundle();
					bundle.putString("cSNo", cSNoTextView.getText().toString()
							.trim());
					bundle.putString("cPartnerName", cPartnerNameTextView
							.getText().toString().trim());
					bundle.putString("nQtyPotentialPush",
							nQtyPotentialPushTextView.getText().toString()
									.trim());
					bundle.putString("nQtyPotentialClose",
							nQtyPotentialCloseTextView.getText().toString()
									.trim());
					intentMisFollowDisplay.putExtras(bundle);
					startActivity(intentMisFollowDisplay);
					MenuItemSpinner.setAdapter(mPartnerSpinnerAdapter);
				}

				if (position == 4) {

					// Asks for the photo source; item 0 is the camera and item 1 a file picker.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PartnerCalendar.this);
					builder.setTitle("請選擇照片來源");
					builder.setIcon(R.drawable.icon);
					String[] cActionItem = new String[] { "相機", "從檔案選取" };
					builder.setSingleChoiceItems(cActionItem, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									if (which == 0) {

										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										File photo = null;

										try {
											// The camera is told to write straight into the photo
											// directory under the same "<serial>@<name>.jpg" name
											// that the card loads.
											String fileName = cPartnerSNo
													+ "@" + cPartnerName
													+ ".jpg";
											photo = createMISPictureFile(fileName);
										} catch (Exception e) {
											Log.v(TAG,
													"Can't create file to take picture!");
											myApplicationTools
													.showToast("Please check SD card! Image shot is impossible!");
											return;
										}

										// mImageUri is passed as EXTRA_OUTPUT, so the picture goes
										// into the photo file rather than being returned in the
										// result intent.
										mImageUri = Uri.fromFile(photo);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												mImageUri);
										startActivityForResult(intent,
												REQUEST_CODE_CAMERA);

										// Remembered for onActivityResult, which refreshes this
										// card's image after the camera returns; a later launch
										// from another card overwrites them.
										RenewImageForCAMERA = ContactImageView;
										RenewImagePath = ImagePath;

									} else if (which == 1) {

										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT);
										intent.setType("image/*");
										startActivityForResult(intent,
												REQUEST_CODE_PICKIMAGE);

										// The picker only returns a content Uri; onActivityResult
										// copies it into this file name inside
										// ConfigManager.vPath.
										cPickFilePath = cPartnerSNo + "@"
												+ cPartnerName + ".jpg";

										RenewImageForCAMERA = ContactImageView;
										RenewImagePath = ImagePath;

									}

									dialog.dismiss();
								}

							});

					builder.setNegativeButton(R.string.Cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.create().show();
					MenuItemSpinner.setAdapter(mPartnerSpinnerAdapter);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		cPartnerNameTextView.setText(data[6].trim());
		cPartnerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				FontSize + 4);

		// An empty first phone hides the number and its SMS icon.
		if (data[9].trim().length() == 0) {
			cContactTelNO01TextView.setVisibility(View.GONE);
			SMSImage01.setVisibility(View.GONE);
		} else {
			PhoneImage01.setVisibility(View.VISIBLE);
			cContactTelNO01TextView.setText(data[9].trim());
			cContactTelNO01TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					FontSize);
			cContactTelNO01TextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Call(cContactTelNO01TextView.getText().toString());
				}

			});

			// Numbers starting with "09" get an SMS button in addition to the dialer link.
			if (data[9].trim().startsWith("09")) {
				SMSImage01.setVisibility(View.VISIBLE);
				SMSImage01.setOnClickListener(new OnClickListener() {

					// The number is read once, when the listener is created; the text view was
					// already filled above.
					String cContactTelNo = cContactTelNO01TextView.getText()
							.toString();

					@Override
					public void onClick(View v) {

						if (!Check.cellPhoneCheck(cContactTelNo)) {
							myApplicationTools.showToast(getResources()
									.getString(R.string.invalidCellPhone));
						} else {

							// 去掉開頭的 0，改用國際碼 +886
							Uri uri = Uri.parse("smsto:+886"
									+ cContactTelNo.substring(1, cContactTelNo.length()));
							// Example: "0912345678" becomes "smsto:+886912345678"; the chooser
							// lets the user pick a messaging app.
							Intent i = new Intent(Intent.ACTION_SENDTO, uri);
							i.putExtra(Intent.EXTRA_TEXT, "填入你想要傳送的訊息");
							i.putExtra("sms_body", "填入你想要傳送的訊息");
							startActivity(Intent.createChooser(i, "選擇寄送的程式"));
						}

					}

				});

			}
		}

		// Same handling as the first phone, for column 10.
		if (data[10].trim().length() == 0) {
			cContactTelNO02TextView.setVisibility(View.GONE);
			SMSImage02.setVisibility(View.GONE);
		} else {
			PhoneImage02.setVisibility(View.VISIBLE);
			cContactTelNO02TextView.setText(data[10].trim());
			cContactTelNO02TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					FontSize);
			cContactTelNO02TextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Call(cContactTelNO02TextView.getText().toString());
				}

			});

			if (data[10].trim().startsWith("09")) {
				SMSImage02.setVisibility(View.VISIBLE);
				SMSImage02.setOnClickListener(new OnClickListener() {

					String cContactTelNo = cContactTelNO02TextView.getText()
							.toString();

					@Override
					public void onClick(View v) {

						if (!Check.cellPhoneCheck(cContactTelNo)) {
							myApplicationTools.showToast(getResources()
									.getString(R.string.invalidCellPhone));
						} else {

							Uri uri = Uri.parse("smsto:+886"
									+ cContactTelNo.substring(1, cContactTelNo.length()));
							Intent i = new Intent(Intent.ACTION_SENDTO, uri);
							i.putExtra(Intent.EXTRA_TEXT, "填入你想要傳送的訊息");
							i.putExtra("sms_body", "填入你想要傳送的訊息");
							startActivity(Intent.createChooser(i, "選擇寄送的程式"));
						}

					}

				});

			}
		}

		// The address icon appears only when there is an address; the row itself is hidden further
		// down when it is empty.
		if (data[12].trim().length() != 0) {
			AddrImage.setVisibility(View.VISIBLE);
		}

		cContactAddrTextView.setText(data[12].trim());
		cContactAddrTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
		// Opens ShowMapOnMIS with the address and partner name as extras.
		cContactAddrTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inten = new Intent(PartnerCalendar.this, ShowMapOnMIS.class);
				inten.putExtra("cAddress", cContactAddrTextView.getText()
						.toString().trim());
				inten.putExtra("cContactName", cPartnerNameTextView.getText()
						.toString().trim());
				startActivity(inten);

			}
		});

		if (data[12].trim().length() == 0) {
			my03LineLinearLayout.setVisibility(View.GONE);
		}

		// The previous-car line shows when column 17 holds one.
		if( data[17].trim().length() != 0 ) {
			my04LineLinearLayout.setVisibility(View.VISIBLE);
			cEngNoTextView.setVisibility(View.VISIBLE);
			cEngNoTextView.setText(data[17].trim());
			cEngNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
		} else {
			my04LineLinearLayout.setVisibility(View.GONE);
			cEngNoTextView.setVisibility(View.GONE);
		}

		// Column 11 is the remark; its line and icon show only when it has text.
		if( data[11].trim().length() != 0 ) {
			my05LineLinearLayout.setVisibility(View.VISIBLE);
			RemarkImage.setVisibility(View.VISIBLE);
			cRemarkTextView.setText(data[11].trim());
			cRemarkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSize);
		} else {
			my05LineLinearLayout.setVisibility(View.GONE);
			RemarkImage.setVisibility(View.GONE);
		}

		// Column 14 is the brand, shown with its icon; column 15 below is the model, shown on its
		// own.
		if( data[14].trim().length() == 0 ) {
			CompareBrandImage.setVisibility(View.GONE);
			ChgPurchaseBrandTextView.setVisibility(View.GONE);
		} else {
			CompareBrandImage.setVisibility(View.VISIBLE);
			ChgPurchaseBrandTextView.setVisibility(View.VISIBLE);
			ChgPurchaseBrandTextView.setText(data[14]);
		}

		if( data[15].trim().length() == 0 ) {
			ChgPurchaseModelTextView.setVisibility(View.GONE);
		} else {
			ChgPurchaseModelTextView.setVisibility(View.VISIBLE);
			ChgPurchaseModelTextView.setText(data[15]);
		}

		ApproachHistoryExpanderImageView.setOnClickListener(new OnClickListener() {

			// Each card's listener keeps its own expanded state, starting collapsed. Collapsing
			// uses INVISIBLE, which hides the history line but keeps its space.
			boolean showApproachHistory = false;

			@Override
			public void onClick(View v) {

				if (!showApproachHistory) {
					ApproachHistoryExpanderImageView
							.setImageResource(R.drawable.ic_expand_less_grey600_48dp);
					my071LineLinearLayout.setVisibility(View.VISIBLE);
					showApproachHistory = true;
				} else {
					ApproachHistoryExpanderImageView
							.setImageResource(R.drawable.ic_expand_more_grey600_48dp);
					my071LineLinearLayout.setVisibility(View.INVISIBLE);
					showApproachHistory = false;
				}

			}

		});

		// Column 16 is HTML and is rendered through Html.fromHtml.
		cApproachHistoryTextView.setText(Html.fromHtml(data[16].trim()));
		cApproachHistoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				FontSize);

		// With no history the expander is hidden, so the history line cannot be opened.
		if( data[16].trim().length() == 0 ) {
			ApproachHistoryExpanderImageView.setVisibility(View.GONE);
		}

		return partner_cell_item;
	}

	// Action Bar起始區
	@Override
	public void setTitle(CharSequence title) {
		// Keeps the title and passes it to the action bar.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onResume() {

		SharedPreferencesSettings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The preference is stored as a string; the default "12" applies when it is missing, and a
		// non-numeric value would make parseInt throw.
		FontSize = Integer.parseInt(SharedPreferencesSettings.getString(
				"FontSize", "12"));

		isLineInstall = myApplicationTools.checkLineInstalled();

		// Every resume, including returns from the edit, follow-up, map and photo screens, queries
		// again with the last chosen type filter and redraws when it finishes.
		new getPartnerData().execute(QueryValue);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// While cards are shown, Back returns to the grid and clears the cards; only from the grid
		// does it close the screen.
		if (!MainTable.isShown()) {
			MainTable.setVisibility(View.VISIBLE);
			myCardsTitleLinearLayout.removeAllViews();
			myScrollViewContentLinearLayout.removeAllViews();
		} else {
			finish();
		}
	}

	/**
	 * Makes sure the photo directory exists and returns the File for the name; the file itself is
	 * written later by the camera or the picker copy.
	 */
	private File createMISPictureFile(String filename) throws Exception {
		if (!ConfigManager.vPath.exists()) {
			ConfigManager.vPath.mkdirs();
		}

		return new File(ConfigManager.vPath, filename);
	}

	// 拍照的相關宣告
	private static final int REQUEST_CODE_MISADD = 2;
	/**
	 * Request codes must all differ, because onActivityResult tells the results apart by code: 1,
	 * 2, 3, 4 and 5 are used.
	 */
	private static final int REQUEST_CODE_ORDER = 5;
	private static final int REQUEST_CODE_PIC = 1;
	/**
	 * Output Uri handed to the camera; the result handler loads RenewImagePath, which names the
	 * same file.
	 */
	private Uri mImageUri;

	/**
	 * Dispatches by request code. An OK from the add screen, or from REQUEST_CODE_ORDER, restarts
	 * this activity so it loads fresh data. Camera and picker results refresh the card image
	 * remembered in RenewImageForCAMERA.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		switch (requestCode) {

		case REQUEST_CODE_MISADD:

			if (resultCode == RESULT_OK) {
				// The new intent is built first; finish then closes this instance and
				// startActivity opens a fresh one, which runs onCreate and onResume again.
				Intent intent = new Intent(this, PartnerCalendar.class);
				finish();
				startActivity(intent);
			}

			break;

		case REQUEST_CODE_ORDER:

			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, PartnerCalendar.class);
				finish();
				startActivity(intent);
			}

			break;

		case REQUEST_CODE_CAMERA:

			if (resultCode == RESULT_OK) {
				myApplicationTools.showToast("顧客照片記錄成功!!");

				// The camera has already written to RenewImagePath, so loading that path shows the
				// new photo.
				Ion.with(this).load(RenewImagePath).withBitmap()
						.error(R.drawable.ic_person_grey600_48dp)
						.intoImageView(RenewImageForCAMERA);

				// Attaches the same view-and-remove dialog that getCardView sets for existing
				// photos, here reading the path from RenewImagePath.
				RenewImageForCAMERA.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						ImageView myImageView = new ImageView(
								PartnerCalendar.this);
						Ion.getDefault(PartnerCalendar.this).getBitmapCache()
								.clear();
						Ion.getDefault(PartnerCalendar.this).getCache()
								.clear();

						Ion.with(PartnerCalendar.this).load(RenewImagePath)
								.withBitmap()
								.error(R.drawable.ic_person_grey600_48dp)
								.intoImageView(myImageView);

						new AlertDialog.Builder(PartnerCalendar.this)
								.setTitle(R.string.Slogan)
								.setIcon(R.drawable.icon)
								.setView(myImageView)
								.setPositiveButton("關閉",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										})
								.setNegativeButton("移除",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (new File(RenewImagePath)
														.delete()) {

													Ion.getDefault(
															PartnerCalendar.this)
															.getBitmapCache()
															.clear();
													Ion.getDefault(
															PartnerCalendar.this)
															.getCache().clear();

													Ion.with(
															PartnerCalendar.this)
															.load(RenewImagePath)
															.withBitmap()
															.error(R.drawable.ic_person_grey600_48dp)
															.intoImageView(
																	myImageView);
												}
											}
										}).show();
					}
				});
			}

			break;

		case REQUEST_CODE_PICKIMAGE:

			if (resultCode == RESULT_OK) {
				// Without result data nothing is copied, and the return also skips
				// super.onActivityResult.
				if (data != null) {
					myApplicationTools.showToast("照片選取成功!!");
					try {

						// 將選取的照片複製到照片目錄
						InputStream in = getContentResolver().openInputStream(
								data.getData());
						// Same directory and name as ImagePath of the card that launched the
						// picker, so the copy replaces that card's photo file.
						File saveFile = new File(ConfigManager.vPath, cPickFilePath);
						OutputStream out = new FileOutputStream(saveFile);

						byte[] buffer = new byte[1024];

						int len;

						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// stream.
						while ((len = in.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}

						in.close();
						out.close();

						// RenewImagePath names the file just written, so the card shows the picked
						// photo.
						Ion.with(this).load(RenewImagePath).withBitmap()
								.error(R.drawable.ic_person_grey600_48dp)
								.intoImageView(RenewImageForCAMERA);

						RenewImageForCAMERA.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								final ImageView myImageView = new ImageView(PartnerCalendar.this);
								Ion.getDefault(PartnerCalendar.this).getBitmapCache()
										.clear();
								Ion.getDefault(PartnerCalendar.this).getCache()
										.clear();

								Ion.with(PartnerCalendar.this).load(RenewImagePath).withBitmap()
										.error(R.drawable.ic_person_grey600_48dp)
										.intoImageView(myImageView);

								new AlertDialog.Builder(PartnerCalendar.this)
										.setTitle(R.string.Slogan)
										.setIcon(R.drawable.icon).setView(myImageView)
										.setPositiveButton("關閉",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog,
															int which) {

													}
												})
										.setNegativeButton("移除",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														if (new File(RenewImagePath).delete()) {
															Ion.getDefault(
																	PartnerCalendar.this)
																	.getBitmapCache()
																	.clear();
															Ion.getDefault(
																	PartnerCalendar.this)
																	.getCache().clear();

															Ion.with(PartnerCalendar.this)
																	.load(RenewImagePath)
																	.withBitmap()
																	.error(R.drawable.ic_person_grey600_48dp)
																	.intoImageView(myImageView);
														}
													}
												}).show();
							}
						});

					} catch (FileNotFoundException e) {
						// A failed open or copy is only logged; the card keeps its old image and
						// click handler.
						e.printStackTrace();
						Log.d(TAG, "FileNotFoundException:" + e.toString());
					} catch (IOException e) {
						e.printStackTrace();
						Log.d(TAG, "IOException:" + e.toString());
					}
				} else {
					return;
				}

			}

			break;

		default:

			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true when any row's column 5, trimmed, equals the date as given, slashes included;
	 * an empty table gives false.
	 */
	private boolean checkDataExists(String[][] data, String Date) {
		boolean result = false;
		for (int i = 0; i < data.length; i++) {
			if (data[i][5].trim().equals(Date.trim())) {
				result = true;
				break;
			}
		}
		return result;
	}

	private static final int REQUEST_CODE_CAMERA = 3;
	/**
	 * Codes 3 and 4 tell camera results from picker results in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICKIMAGE = 4;
	/**
	 * Name of the file that the picker copy writes, set just before the picker starts.
	 */
	private String cPickFilePath;

	/**
	 * Wires the action bar's custom view: a "today" label and a month label that both jump back to
	 * the current month, a spinner switching between calendar and list mode, and three menu items
	 * handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mis_calendar_actionbar, menu);

		// Shows today's day number and Chinese weekday name, for example 今日，15號 followed by the
		// weekday from Convert.getChineseWeekName.
		TodayInforActionTextView = (TextView) menu.findItem(R.id.actionBarItem)
				.getActionView().findViewById(R.id.TodayInforActionTextView);
		TodayInforActionTextView
				.setText("今日，" + String.valueOf(nDay) + "號 "
						+ Convert.getChineseWeekName(Calendar.getInstance().get(
								Calendar.DAY_OF_WEEK)));
		TodayInforActionTextView.setTextColor(getResources().getColor(
				R.color.com_facebook_blue));
		TodayInforActionTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Redraws only when another month is on screen; nYear * 100 + nMonth uses the same
				// encoding as nYYYYMM.
				if ((nYear * 100 + nMonth) != nYYYYMM) {
					for (int i = 0; i < myLinearLayout.length; i++) {
						myApplicationTools.doAnimateRotationToptoButtom(
								myLinearLayout[i], (i * 80));
					}

					initScreen(nYear, nMonth);
					ThisYYMMActionTextView.setText(nYear + "年"
							+ Convert.replaceSpaceToZero(
									String.valueOf(nMonth), 2) + "月");
				}

				// Returns to the grid in every case, clearing any cards.
				MainTable.setVisibility(View.VISIBLE);
				myCardsTitleLinearLayout.removeAllViews();
				myScrollViewContentLinearLayout.removeAllViews();

			}

		});

		ThisYYMMActionTextView = (TextView) menu.findItem(R.id.actionBarItem)
				.getActionView().findViewById(R.id.ThisYYMMActionTextView);
		ThisYYMMActionTextView.setText(nYear + "年"
				+ Convert.replaceSpaceToZero(String.valueOf(nMonth), 2)
				+ "月");
		ThisYYMMActionTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((nYear * 100 + nMonth) != nYYYYMM) {
					for (int i = 0; i < myLinearLayout.length; i++) {
						myApplicationTools.doAnimateRotationToptoButtom(
								myLinearLayout[i], (i * 80));
					}

					initScreen(nYear, nMonth);
					ThisYYMMActionTextView.setText(nYear + "年"
							+ Convert.replaceSpaceToZero(
									String.valueOf(nMonth), 2) + "月");
				}

				MainTable.setVisibility(View.VISIBLE);
				myCardsTitleLinearLayout.removeAllViews();
				myScrollViewContentLinearLayout.removeAllViews();

			}

		});

		// Position 0 shows the grid and 1 shows list mode; the spinner reports position 0 as soon
		// as it is set up, which just shows the grid.
		Spinner ActionSpinner = (Spinner) menu.findItem(R.id.actionBarItem)
				.getActionView().findViewById(R.id.ActionSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				new String[] { "日曆模式", "列表模式" });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ActionSpinner.setAdapter(adapter);
		ActionSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {

						if (position == 0) {
							PartnerCalendar.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									MainTable.setVisibility(View.VISIBLE);
									myCardsTitleLinearLayout.removeAllViews();
									myScrollViewContentLinearLayout
											.removeAllViews();
								}
							});
						}

						if (position == 1) {

							PartnerCalendar.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// An empty date tells initCards to list all records grouped by
									// date.
									initCards("");
								}
							});
						}
					}

					@Override
					public void onNothingSelected(AdapterView adapterView) {
						myApplicationTools.showToast("您沒有選擇任何項目");
					}
				});

		// Ids come from Menu.FIRST onward, so they are told apart in onOptionsItemSelected.
		menu.add(Menu.NONE, MENU_ReflashScreen, 0,
				R.string.ReflashScreen);
		menu.add(Menu.NONE, MENU_Key_Query, 1,
				R.string.MENU_Key_Query);
		menu.add(Menu.NONE, MENU_PartnerAdd, 2,
				R.string.PartnerAddData);

		return true;
	}

	// Menu的相關宣告
	private static final int MENU_ReflashScreen = Menu.FIRST;
	/**
	 * Consecutive ids after MENU_ReflashScreen; the order argument in menu.add lists them in the
	 * same order.
	 */
	private static final int MENU_Key_Query = Menu.FIRST + 1;
	private static final int MENU_PartnerAdd = Menu.FIRST + 2;

	/**
	 * Handles the type filter, the keyword search, the add screen and the Home button. The two
	 * query items first check the network and only show an error dialog when it is down.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		super.onOptionsItemSelected(menuItem);

		switch (menuItem.getItemId()) {
		case MENU_ReflashScreen:

			if (!this.hasInternet()) {
				openOptionsDialog(getString(R.string.InternetError));
				break;
			}

			SharedPreferences settings = getSharedPreferences(PREF, 0);
			// Both types default to checked when nothing has been saved.
			PartnerTypeA = settings.getBoolean("PartnerTypeA", true);
			PartnerTypeB = settings.getBoolean("PartnerTypeB", true);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("請選擇 [顧問類型]");
			builder.setIcon(R.drawable.icon);

			final String[] CustomerStatus = new String[] { "顧問樁腳客", "換購它牌客" };
			final boolean[] CustomerStatusFlag = new boolean[] {
					PartnerTypeA,
					PartnerTypeB };

			builder.setMultiChoiceItems(CustomerStatus, CustomerStatusFlag,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							// The array backs the dialog's checkmarks, while the boolean fields
							// are what gets saved.
							CustomerStatusFlag[which] = isChecked;
							switch (which) {
							case 0:
								PartnerTypeA = isChecked;
								break;

							case 1:
								PartnerTypeB = isChecked;
								break;

							default:
								break;
							}
						}
					});

			builder.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Builds the type list from the checked boxes. With both checked it
							// becomes "'A','B',''"; with only the second checked, "'B',''".
							StringBuffer sb = new StringBuffer();
							int nClickCount = 0;
							for (int i = 0; i < CustomerStatus.length; i++) {
								if (CustomerStatusFlag[i]) {
									nClickCount++;
									sb.append("'" + QueryArray[i] + "',");
								}
							}

							// Closing with '' means the list never ends in a dangling comma,
							// whatever was checked.
							sb.append("''");

							SharedPreferences settings = getSharedPreferences(
									PREF, 0);
							// Both choices are saved even when none is checked, so the dialog
							// reopens with the last state.
							settings.edit()
									.putBoolean("PartnerTypeA", PartnerTypeA)
									.commit();
							settings.edit()
									.putBoolean("PartnerTypeB", PartnerTypeB)
									.commit();

							// Nothing checked starts no query, and QueryValue keeps its last
							// value.
							if (nClickCount == 0) {
								openOptionsDialog("請至少點選一種[經營顧問]類型！");
							} else {
								new getPartnerData().execute(sb.toString());
								// Stored so onResume reloads repeat this filter.
								QueryValue = sb.toString();
								Log.i(TAG, sb.toString());
								dialog.dismiss();
							}
						}
					});

			builder.setNegativeButton(R.string.Cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
			break;

		case MENU_Key_Query:

			if (!this.hasInternet()) {
				openOptionsDialog(getString(R.string.InternetError));
				break;
			}

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("請輸入查詢條件");
			builder1.setIcon(R.drawable.icon);
			builder1.setMessage("[名稱、電話、地址] 擇一：");
			final EditText edit = new EditText(this);
			edit.setHint("請輸入查詢條件");
			builder1.setView(edit);

			builder1.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuffer sb = new StringBuffer();

							// An empty keyword starts no query; anything else, one character or
							// more, is accepted.
							if (edit.getText().toString().length() == 0) {
								openOptionsDialog("請輸入查詢條件[至少一碼]！");
							} else {
								// "ALL" goes out as the type flag with the keyword as second
								// parameter, which doInBackground sends as cKey. QueryValue is
								// left alone, so the next onResume runs the type filter again.
								new getPartnerData().execute("ALL", edit
										.getText().toString());
								Log.i(TAG, sb.toString());
								dialog.dismiss();
							}
						}
					});

			builder1.setNegativeButton(R.string.Cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder1.create().show();

			break;

		case MENU_PartnerAdd:

			// Opens the add screen in "ADD" mode with an empty serial; an OK result restarts this
			// activity through onActivityResult.
			Intent intentMisAdd = new Intent(this, PartnerAdd.class);
			Bundle bundle = new Bundle();
			bundle.putString("WorkCtg", "ADD");
			bundle.putString("cSNo", "");
			intentMisAdd.putExtras(bundle);
			startActivityForResult(intentMisAdd, REQUEST_CODE_MISADD);

			break;

		case android.R.id.home:

			// Same behaviour as onBackPressed: from cards back to the grid, from the grid close
			// the screen.
			if (!MainTable.isShown()) {
				MainTable.setVisibility(View.VISIBLE);
				myCardsTitleLinearLayout.removeAllViews();
				myScrollViewContentLinearLayout.removeAllViews();
			} else {
				finish();
			}

			break;

		default:

			break;
		}

		return true;
	}

	/**
	 * Runs a partner query off the UI thread. params[0] is the type flag and an optional params[1]
	 * the keyword. Results go into PartnerData, and onPostExecute redraws the current month and
	 * shows the status text as a toast.
	 */
	private class getPartnerData extends
			AsyncTask<String, Void, String[][]> {

		WSConnect myWSConnect = null;

		boolean isOK = true;
		String cStatusDesc = "";
		String cCtg = "";

		/**
		 * Stays null unless the reply carries "OK", so a failed query returns null and PartnerData
		 * keeps its previous rows.
		 */
		String[][] Data = null;

		@Override
		protected String[][] doInBackground(String... params) {

			try {
				// Credentials come from the values loaded in onCreate; empty strings are sent when
				// nothing was saved.
				myWSConnect = new WSConnect("ws.partner-calendar.example", ConfigManager.WebServicePort,
						cEmpIdn, cPassword);

				myWSConnect.setFunction("IT.dat:WSPartnerQuery:Query");

				myWSConnect.setValue("cEmpIdn", cEmpIdn);
				myWSConnect.setValue("cDeptIdn", cDeptIdn);
				myWSConnect.setValue("cPartnerFlag", params[0]);

				// A second parameter comes only from the keyword search; otherwise an empty cKey
				// is sent.
				if (params.length == 2) {
					myWSConnect.setValue("cKey", params[1]);
				} else {
					myWSConnect.setValue("cKey", "");
				}

				String ResultString = myWSConnect.action("Partner_Calendar");
				Log.i(TAG, "ResultString:" + ResultString);

				JSONObject jSONObject = new JSONObject(ResultString);

				// The reply counts as success only when it has an "OK" key; otherwise its "ERROR"
				// value becomes the toast text.
				isOK = jSONObject.has("OK");
				if (isOK) {
					cStatusDesc = jSONObject.getString("OK");

					// PartnerData is replaced here on the worker thread; the UI reads it in
					// onPostExecute, which runs after doInBackground returns.
					PartnerData = myWSConnect.getResultSet(ResultString);
					Data = PartnerData;

					Log.i(TAG, "PartnerData.length:" + PartnerData.length);

				} else {
					cStatusDesc = jSONObject.getString("ERROR");
				}

			} catch (JSONException e) {
				// An unparsable reply shows the generic SystemError text, and any other exception
				// shows its own text.
				cStatusDesc = getString(R.string.SystemError);
			} catch (Exception e) {
				e.printStackTrace();
				cStatusDesc = e.toString();
			}

			return Data;
		}

		@Override
		protected void onPreExecute() {
			// 更新進度
			myProgressDialog = new ProgressDialog(PartnerCalendar.this);
			myProgressDialog.setTitle(R.string.Slogan);
			myProgressDialog.setIcon(R.drawable.icon);
			myProgressDialog.setMessage(getResources().getString(
					R.string.Loading));
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String[][] data) {

			// The dialog is not cancelable, so it stays up until this point.
			myProgressDialog.dismiss();

			// Splits nYYYYMM back into year and month, so the month the user was viewing is
			// redrawn with the new data.
			PartnerCalendar.this.initScreen(nYYYYMM / 100, nYYYYMM % 100);

			myApplicationTools.showToast(cStatusDesc);

		}
	}

	/**
	 * False when there is no active network, or when it is not connected or not available; true
	 * otherwise.
	 */
	private boolean hasInternet() {
		ConnectivityManager connManager = (ConnectivityManager) PartnerCalendar.this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (!info.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * One-button message dialog; OK only closes it.
	 */
	public void openOptionsDialog(String message) {
		new AlertDialog.Builder(PartnerCalendar.this)
				.setTitle(R.string.Slogan)
				.setIcon(R.drawable.icon)
				.setMessage(message)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Strips dashes and parentheses before dialing, so "(02)1234-5678" becomes "tel:0212345678";
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
	 */
	public void Call(String phoneNo) {
		String s = phoneNo.replaceAll("-", "").replaceAll("\\(", "")
				.replaceAll("\\)", "");

		Intent dial = new Intent();
		dial.setAction("android.intent.action.DIAL");
		dial.setData(Uri.parse("tel:" + s));

		PartnerCalendar.this.startActivity(dial);
	}

	/**
	 * These gesture callbacks only log and return false.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Log.i(TAG, "-----------------onDown()");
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
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i(TAG, "-----------------onScroll()");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i(TAG, "-----------------onLongPress()");
	}

	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Only the sign of velocityX is used: a fling to the left goes to the next month and a fling
	 * to the right to the previous one. A fling with zero horizontal velocity keeps the month but
	 * still redraws it.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		Log.i(TAG, "-----------------onFling()");

		Log.i(TAG, "velocityY:" + velocityY);

		// 向左滑到下個月，向右滑回上個月
		if (velocityX < 0) {
			// December rolls into January of the next year: 202412 becomes 202501.
			if (nYYYYMM % 100 == 12) {
				nYYYYMM = (nYYYYMM / 100 + 1) * 100 + 1;
			} else {
				nYYYYMM++;
			}

			for (int i = 0; i < myLinearLayout.length; i++) {
				myApplicationTools
						.doAnimateRotationRtoL(myLinearLayout[i], (i * 80));
			}
		} else if (velocityX > 0) {
			// January rolls back to December of the previous year: 202501 becomes 202412.
			if (nYYYYMM % 100 == 1) {
				nYYYYMM = (nYYYYMM / 100 - 1) * 100 + 12;
			} else {
				nYYYYMM--;
			}
			for (int i = 0; i < myLinearLayout.length; i++) {
				myApplicationTools
						.doAnimateRotationLtoR(myLinearLayout[i], (i * 80));
			}
		}

		// Redraws the new month and updates the action-bar month label; the label is only set
		// after onCreateOptionsMenu has created it.
		PartnerCalendar.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initScreen(nYYYYMM / 100, nYYYYMM % 100);
				ThisYYMMActionTextView.setText(nYYYYMM / 100 + "年"
						+ Convert
								.replaceSpaceToZero(
										String.valueOf(nYYYYMM % 100), 2)
						+ "月");
			}
		});

		return false;
	}

}
