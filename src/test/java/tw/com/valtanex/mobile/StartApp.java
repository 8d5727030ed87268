package tw.com.valtanex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valtanex.mobile.calendar.cs.Login;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.Splash;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;

/**
 * The app's start (README): the stand-in, then Splash under Robolectric, following the screens it
 * opens; prints the screen it reaches. With -Demp=… -Dpwd=… it logs in on the Login screen, and
 * with -Dopen=… it then picks that entry or sub-entry of the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandIn.restart();
		Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
		Ui.idleFor(3);
		screen = follow(screen);
		if (screen instanceof Login && System.getProperty("emp") != null) {
			((EditText) screen.findViewById(R.id.cEmpIdn)).setText(System.getProperty("emp"));
			((EditText) screen.findViewById(R.id.cPassword)).setText(System.getProperty("pwd", ""));
			screen.findViewById(R.id.Login).performClick();
			screen = follow(screen);
			if (Ui.latestToast() != null)
				System.out.println("toast: " + Ui.latestToast().trim());
		}
		if (screen instanceof News && System.getProperty("open") != null)
			screen = follow(open((News) screen, System.getProperty("open")));
		System.out.println("screen: " + screen.getClass().getSimpleName() + " — " + screen.getTitle());
		System.out.println(Ui.texts(screen.getWindow().getDecorView()));
		StandIn.stop();
	}

	/** Taps the main menu's entry, or the entry that holds the sub-entry, then the sub-entry. */
	private static Activity open(News news, String entry) {
		for (int i = 0; i < ConfigManager.mMemu.length; i++) {
			int sub = Arrays.asList(ConfigManager.mItem[i]).indexOf(entry);
			if (entry.equals(ConfigManager.mMemu[i]) || sub >= 0) {
				shadowOf(news.getListView()).performItemClick(i);
				if (sub >= 0)
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sub);
			}
		}
		return news;
	}

	private static Activity follow(Activity screen) throws Exception {
		for (int i = 0; i < 60; i++) {
			Ui.idleFor(1);
			Thread.sleep(50);
			Intent next = Ui.startedScreen(screen);
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				i = 0;
			}
		}
		return screen;
	}
}
