package tw.com.valtanex.mobile.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class ChgPwdTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0);
	}

	/** 以登入者身分由主選單開啟密碼變更，填入三個密碼後按變更 */
	static ChgPwd change(String cEmpIdn, String cPassword, String oldPwd, String newPwd, String confirm) throws Exception {
		settings().edit().putString("cEmpIdn", cEmpIdn).putString("cPassword", cPassword).commit();
		News news = Robolectric.buildActivity(News.class).setup().get();
		int position = Arrays.asList(ConfigManager.mMemu).indexOf("密碼變更");
		news.getListView().performItemClick(null, position, position);
		ChgPwd chgPwd = Ui.next(news, ChgPwd.class);
		assertEquals(cEmpIdn, ((EditText) chgPwd.findViewById(R.id.cEmpIdn)).getText().toString());
		((EditText) chgPwd.findViewById(R.id.cOldPassword)).setText(oldPwd);
		((EditText) chgPwd.findViewById(R.id.cNewPassword)).setText(newPwd);
		((EditText) chgPwd.findViewById(R.id.cNewPasswordConfirm)).setText(confirm);
		chgPwd.findViewById(R.id.ChgPwdButton).performClick();
		return chgPwd;
	}

	@Test
	public void aChangedPasswordIsKeptAndTheNextLoginTakesIt() throws Exception {
		ChgPwd chgPwd = change("12345", "pass123", "pass123", "new123", "new123");
		Ui.until(chgPwd::isFinishing);
		assertTrue(Ui.latestToast().contains("密碼變更成功"));
		assertEquals("new123", settings().getString("cPassword", ""));

		Ui.login("12345", "new123");
	}

	@Test
	public void aPasswordWithXmlMarkupCharactersIsSentAsTyped() throws Exception {
		ChgPwd chgPwd = change("23456", "pass234", "pass234", "a&b<c>", "a&b<c>");
		Ui.until(chgPwd::isFinishing);
		assertTrue(Ui.latestToast().contains("密碼變更成功"));

		Ui.login("23456", "a&b<c>");
	}

	@Test
	public void aConfirmationThatDoesNotMatchIsRefusedWithoutACall() throws Exception {
		ChgPwd chgPwd = change("23456", "pass234", "pass234", "new234", "new243");
		assertEquals("新密碼不相符，請再次確認!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(chgPwd.isFinishing());
		assertEquals("pass234", settings().getString("cPassword", ""));
	}

	@Test
	public void aWrongOldPasswordIsRefusedByTheServer() throws Exception {
		ChgPwd chgPwd = change("34567", "pass345", "wrong", "new345", "new345");
		Ui.until(() -> Ui.latestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Ui.latestToast().contains("原始密碼錯誤"));
		assertFalse(chgPwd.isFinishing());
		assertEquals("pass345", settings().getString("cPassword", ""));
	}
}
