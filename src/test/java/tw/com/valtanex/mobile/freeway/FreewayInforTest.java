package tw.com.valtanex.mobile.freeway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.calendar.cs.config.ConfigManager;
import tw.com.valtanex.mobile.freeway.camera.MjpegCamera;
import tw.com.valtanex.mobile.tool.PocketToolsTest;

@RunWith(RobolectricTestRunner.class)
public class FreewayInforTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	@Before
	public void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0).edit().putString("cEmpIdn", "12345")
				.putString("cPassword", "pass123").putString("cEmpName", "王小明").putString("cDeptFuncIdn", "SALES").commit();
	}

	/** 即時路況, then the freeway picked in the spinner; waits for its sections. */
	static FreewayInfor pick(String name) throws InterruptedException {
		FreewayInfor freeway = PocketToolsTest.open("即時路況", FreewayInfor.class);
		((Spinner) freeway.findViewById(R.id.FreewaySpinner)).setSelection(Arrays.asList(ConfigManager.FreewayName).indexOf(name));
		Ui.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		return freeway;
	}

	static View card(FreewayInfor freeway, String area) {
		LinearLayout cards = freeway.findViewById(R.id.myScrollViewContentLinearLayout);
		for (int i = 0; i < cards.getChildCount(); i++)
			if (Ui.texts(cards.getChildAt(i)).startsWith(area + "\n"))
				return cards.getChildAt(i);
		throw new AssertionError("no section " + area);
	}

	static int background(View v) {
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aPickedFreewayShowsItsSectionsWithBothSpeedsAndTheSlowOnesMarked() throws Exception {
		FreewayInfor freeway = pick("國一");
		assertEquals("2024/06/03 08:20:00", freeway.getTitle().toString());
		assertEquals("基隆端\n0.4KM\n88\n南下／東向影像\n92\n", Ui.texts(card(freeway, "基隆端")));
		View slowSouth = card(freeway, "八堵");
		assertEquals(R.drawable.arrow_down_red, background(slowSouth.findViewById(R.id.SEImage)));
		assertEquals(0, background(slowSouth.findViewById(R.id.NWImage)));
		View slowNorth = card(freeway, "五堵");
		assertEquals("五堵\n6.8KM\n75\n38\n北上／西向影像\n", Ui.texts(slowNorth));
		assertEquals(R.drawable.arrow_up_red, background(slowNorth.findViewById(R.id.NWImage)));
		assertEquals("汐止\n10.2KM\n", Ui.texts(card(freeway, "汐止")));
		LinearLayout cards = freeway.findViewById(R.id.myScrollViewContentLinearLayout);
		assertEquals(12, Ui.texts(cards).split("KM\n").length - 1);
		assertTrue(Ui.latestToast().contains("查詢完成"));
	}

	@Test
	public void theRefreshMenuReloadsThePickedFreewayOrAsksForOne() throws Exception {
		FreewayInfor freeway = PocketToolsTest.open("即時路況", FreewayInfor.class);
		shadowOf(freeway).clickMenuItem(R.id.action_refresh);
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("請點選要查詢的路線"));
		freeway = pick("國三");
		freeway.setTitle("");
		((LinearLayout) freeway.findViewById(R.id.myScrollViewContentLinearLayout)).removeAllViews();
		shadowOf(freeway).clickMenuItem(R.id.action_refresh);
		FreewayInfor reloaded = freeway;
		Ui.until(() -> reloaded.getTitle().length() > 0);
		assertEquals("2024/06/03 08:10:00", reloaded.getTitle().toString());
		assertEquals("南港系統\n12.6KM\n50\n65\n", Ui.texts(card(reloaded, "南港系統")));
	}

	@Test
	public void aCameraLabelOpensTheCamerasStream() throws Exception {
		FreewayInfor freeway = pick("國一");
		card(freeway, "基隆端").findViewById(R.id.SECamera).performClick();
		Intent started = shadowOf(freeway).peekNextStartedActivity();
		assertEquals("http://server.example:8085/freeway/cctv/N1-S-1.5", started.getStringExtra("url"));
		MjpegCamera camera = Ui.next(freeway, MjpegCamera.class);
		ImageView frame = (ImageView) ((android.view.ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		Ui.until(() -> frame.getDrawable() != null);
		assertEquals(320, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aTappedSectionIsKeptAsTheNextScrollPosition() throws Exception {
		FreewayInfor freeway = pick("國一");
		View section = card(freeway, "內湖");
		section.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.idleFor(1);
		SharedPreferences settings = freeway.getSharedPreferences("RESTORE", 0);
		int y = settings.getInt("N1", 0);
		assertTrue(y > 0);
		assertEquals((int) section.getY(), y);
		FreewayInfor again = pick("國一");
		Ui.idleFor(1);
		assertEquals(y, ((ScrollView) again.findViewById(R.id.myScrollView)).getScrollY());
	}

	@Test
	public void aFreewayWithNoDataIsRefusedWithItsMessage() throws Exception {
		FreewayInfor freeway = pick("國二");
		assertEquals("查無此路線的路況資料", Ui.latestToast().trim());
		assertEquals(0, ((LinearLayout) freeway.findViewById(R.id.myScrollViewContentLinearLayout)).getChildCount());
	}
}
