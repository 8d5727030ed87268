/*
 * Checks where the Splash screen leads after its delay, depending on the login saved under
 * RESTORE. savedLogin writes a saved employee with an expiry date; splash builds the activity and
 * advances the main looper three seconds so its delayed step runs; Ui.next then asserts which
 * screen was started.
 */
package tw.com.valtanex.mobile.calendar.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.util.Datetime;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/**
	 * dExpireDate is stored in the YYYYmmdd form that Datetime.dateAdd returns.
	 */
	static void savedLogin(String dExpireDate) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0).edit();
		e.putString("cEmpIdn", "23456").putString("cPassword", "pass234").putString("cLoginStatus", "OK").putString("dExpireDate", dExpireDate).commit();
	}

	static Splash splash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Ui.idleFor(3);
		return splash;
	}

	@Test
	public void withNoSavedLoginItOpensLogin() throws Exception {
		Ui.next(splash(), Login.class);
	}

	@Test
	public void aSavedUnexpiredLoginLogsInSilently() throws Exception {
		// An expiry three days ahead counts as unexpired; after the silent login the stored expiry
		// becomes seven days from today and the company id is refreshed to G.
		savedLogin(Datetime.dateAdd(Datetime.getToday("YYYYmmdd"), "d", 3));
		Ui.next(splash(), News.class);
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0);
		assertEquals("G", settings.getString("cPerfCorpIdn", ""));
		assertEquals(Datetime.dateAdd(Datetime.getToday("YYYYmmdd"), "d", 7), settings.getString("dExpireDate", ""));
	}

	@Test
	public void aSilentLoginTheServerCannotAnswerOpensLoginWithTheRealError() throws Exception {
		savedLogin(Datetime.dateAdd(Datetime.getToday("YYYYmmdd"), "d", 3));
		// With StandIn stopped the saved login cannot be checked, and the toast must carry the
		// underlying exception's name; the finally block restarts it so later tests can reach it
		// again.
		StandIn.stop();
		try {
			Ui.next(splash(), Login.class);
			assertTrue(Ui.latestToast(), Ui.latestToast().contains("ConnectException"));
		} finally {
			StandIn.restart();
		}
	}

	@Test
	public void anExpiredLoginOpensLogin() throws Exception {
		// An expiry one day in the past sends the user to Login.
		savedLogin(Datetime.dateAdd(Datetime.getToday("YYYYmmdd"), "d", -1));
		Ui.next(splash(), Login.class);
	}
}
