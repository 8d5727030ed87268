package tw.com.valtanex.mobile.calendar.cs.customer.mis;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.util.Datetime;

/** Test helper for the MIS screens: a logged-in employee opens 潛在客作業 from the main menu. */
final class MisUi {
	static final String TODAY = Datetime.getToday("YYYYmmdd");

	/** The RESTORE preferences Login saves for employee 12345. */
	static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0).edit().putString("cLoginStatus", "OK")
				.putString("cEmpIdn", "12345").putString("cPassword", "pass123").putString("cEmpName", "王小明").putString("cCorpIdn", "B")
				.putString("cDeptIdn", "B100").putString("cDeptName", "台北營業所").putString("cJobIdn", "S01")
				.putString("cEmpCellPhone", "0912345678").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA);
	}

	/** News → MIS作業 → 潛在客作業, then waits for the month's prospects. */
	static MisCalendar open() throws InterruptedException {
		login();
		News news = Robolectric.buildActivity(News.class).setup().get();
		news.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		MisCalendar mis = Ui.next(news, MisCalendar.class);
		settle();
		return mis;
	}

	/** Waits for the activity to start a screen of the app's and gives its intent. */
	static Intent started(Activity from) throws InterruptedException {
		Intent[] started = new Intent[1];
		Ui.until(() -> (started[0] = Ui.startedScreen(from)) != null);
		return started[0];
	}

	/** Waits for the latest (progress) dialog to close. */
	static void settle() throws InterruptedException {
		Ui.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static View cell(MisCalendar mis, String yyyymmdd) {
		return mis.findViewById(Integer.parseInt(yyyymmdd));
	}

	/** Today's cards (a long press on today), and the one whose texts contain the given text. */
	static View card(MisCalendar mis, String text) {
		cell(mis, TODAY).performLongClick();
		Ui.idleFor(1);
		ViewGroup cards = mis.findViewById(R.id.myScrollViewContentLinearLayout);
		View card = null;
		for (int i = 0; i < cards.getChildCount(); i++)
			if (Ui.texts(cards.getChildAt(i)).contains(text))
				card = cards.getChildAt(i);
		return card;
	}

	/** Picks an entry of a spinner as a user does. */
	static void pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		Ui.idleFor(1);
	}

	static void pick(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(text)) {
				pick(spinner, i);
				return;
			}
		throw new AssertionError(text + " is not in the list");
	}

	static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String texts(Dialog d) {
		return Ui.texts(d.getWindow().getDecorView());
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = find(((ViewGroup) root).getChildAt(i), type);
				if (v != null)
					return v;
			}
		return null;
	}
}
