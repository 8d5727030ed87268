package tw.com.valtanex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tw.com.valtanex.mobile.calendar.cs.Login;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;

/** Test helper: drives screens as a user does and waits for the app's background work. */
public final class Ui {
	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting for the screen");
	}

	public static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Logs in on the Login screen as a user does and opens the main menu it leads to. */
	public static News login(String cEmpIdn, String cPassword) throws InterruptedException {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.cEmpIdn)).setText(cEmpIdn);
		((EditText) login.findViewById(R.id.cPassword)).setText(cPassword);
		login.findViewById(R.id.Login).performClick();
		return next(login, News.class);
	}

	/** The next screen of the app's own that the activity started (permission requests aside), or null. */
	public static Intent startedScreen(Activity from) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null)
			if (intent.getComponent() != null || intent.getData() != null)
				return intent;
		return null;
	}

	/** Waits for the activity to start another screen and opens it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		final Intent[] started = new Intent[1];
		until(() -> (started[0] = startedScreen(from)) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName()))
			throw new AssertionError("started " + started[0].getComponent().getClassName() + ", not " + type.getName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	public static String latestToast() {
		View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		return v == null ? ShadowToast.getTextOfLatestToast() : texts(v);
	}

	/** The visible texts of a view tree, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
