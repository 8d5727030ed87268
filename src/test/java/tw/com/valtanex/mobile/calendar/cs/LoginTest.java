/*
 * Drives the Login screen through Robolectric as a user does: type fills both fields and clicks
 * Login, then each test checks the outcome. A short employee id is refused by the form itself,
 * with a field error and no dialog or next screen. A right login waits through Ui.next for the
 * main menu and then reads what was saved under RESTORE. A wrong password waits for the toast that
 * the background call shows. StandIn.restart runs once before the class's tests.
 */
package tw.com.valtanex.mobile.calendar.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/**
	 * Returns the activity while its click may still be in progress, so callers must wait through
	 * Ui.next or Ui.until before reading what the login produced.
	 */
	static Login type(String cEmpIdn, String cPassword) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.cEmpIdn)).setText(cEmpIdn);
		((EditText) login.findViewById(R.id.cPassword)).setText(cPassword);
		login.findViewById(R.id.Login).performClick();
		return login;
	}

	@Test
	public void anEmployeeIdNotOfFiveCharactersIsRefusedWithoutACall() {
		Login login = type("1234", "pass123");
		assertEquals(login.getString(R.string.cEmpIdnError), ((EditText) login.findViewById(R.id.cEmpIdn)).getError().toString());
		// No dialog and no started screen show that the click stopped at the length check.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(Ui.startedScreen(login));
	}

	@Test
	public void aRightLoginOpensTheMainMenuAndIsSaved() throws Exception {
		Login login = type("12345", "pass123");
		News news = Ui.next(login, News.class);
		assertTrue(news.getTitle().toString().contains("王小明"));
		// Mode 0 is Context.MODE_PRIVATE; the keys read here are the ones a successful login is
		// expected to have stored.
		SharedPreferences settings = login.getSharedPreferences("RESTORE", 0);
		assertEquals("OK", settings.getString("cLoginStatus", ""));
		assertEquals("pass123", settings.getString("cPassword", ""));
		assertEquals("SALES", settings.getString("cDeptFuncIdn", ""));
		assertEquals("B", settings.getString("cPerfCorpIdn", ""));
		// isFinishing shows that Login closed itself after starting the menu.
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongPasswordIsRefusedAndStaysOnLogin() throws Exception {
		Login login = type("12345", "wrong");
		// The toast comes from background work, so the test polls for it; trim drops the trailing
		// newline that Ui.texts adds after each text.
		Ui.until(() -> Ui.latestToast() != null);
		assertEquals(login.getString(R.string.cPasswordError), Ui.latestToast().trim());
		assertNull(Ui.startedScreen(login));
		assertTrue(!login.isFinishing());
	}
}
