/*
 * Robolectric tests for push messages. deliver() sends the GCM RECEIVE broadcast and then runs the
 * GCMIntentService that the receiver started, because Robolectric only records started services.
 * loggedIn() saves a login before each delivery, and messages are ::-separated strings whose first
 * field becomes the notification id. The tests cover registration at login, the notification
 * posted for a message, grouping of messages by sender in the inbox, reading and deleting a
 * conversation, and the notice for messages the server dropped.
 */
package tw.com.valtanex.mobile.calendar.cs.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valtanex.mobile.StandIn;
import tw.com.valtanex.mobile.Ui;
import tw.com.valtanex.mobile.calendar.cs.GCMIntentService;
import tw.com.valtanex.mobile.calendar.cs.News;
import tw.com.valtanex.mobile.calendar.cs.R;
import tw.com.valtanex.mobile.webservice.WSConnect;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@BeforeClass
	public static void standIn() throws Exception {
		StandIn.restart();
	}

	/** 推播到達裝置：GCM 用戶端送出 RECEIVE 廣播，經 GCMBroadcastReceiver 交給 GCMIntentService。 */
	public static void deliver(Intent push) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// The action and the package category match what the GCM client broadcasts to this app.
		app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
		runGcmService();
	}

	public static void deliver(String cCtg, String cMessage) throws InterruptedException {
		deliver(new Intent().putExtra("Ctg", cCtg).putExtra("Message", cMessage));
	}

	/** Robolectric 不會自己執行被啟動的服務：取出接收器啟動的意圖交給服務，等它處理完。 */
	static void runGcmService() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		// Polls for the intent the receiver passed to startService, then checks that it targets
		// GCMIntentService.
		Ui.until(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(GCMIntentService.class.getName(), started[0].getComponent().getClassName());
		// startCommand(0, 1) hands over the intent with start id 1; the service has finished when
		// it calls stopSelf with that id, which the next line waits for.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started[0]).create().startCommand(0, 1);
		Ui.until(() -> shadowOf(service.get()).getStopSelfId() == 1);
	}

	public static void loggedIn(String cEmpIdn, String cPassword) {
		// Stores the id, the password and cLoginStatus OK in RESTORE, the preferences that
		// PartnerCalendarTest.open() also writes.
		RuntimeEnvironment.getApplication().getSharedPreferences("RESTORE", 0).edit().putString("cEmpIdn", cEmpIdn).putString("cPassword", cPassword)
				.putString("cLoginStatus", "OK").commit();
	}

	public static Notification notification(int id) {
		// Null when no notification has that id.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
	}

	/** 主選單 → 隨身工具 → 訊息讀取 */
	static GetAllMsg inbox() throws Exception {
		News news = Robolectric.buildActivity(News.class).setup().get();
		ListView menu = news.getListView();
		menu.performItemClick(null, 4, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		GetAllMsg inbox = Ui.next(news, GetAllMsg.class);
		Ui.until(() -> inbox.getListAdapter() != null);
		return inbox;
	}

	static String row(GetAllMsg inbox, int i) {
		ListView list = inbox.getListView();
		// Builds the row with getView() instead of reading a laid-out child, so any position can
		// be read.
		return Ui.texts(list.getAdapter().getView(i, null, list));
	}

	/** 手指按住列表第 i 列超過長按時間後放開 */
	static void longPress(ListView list, int i) {
		// getChildAt() counts only visible rows, so the list position is shifted by the first
		// visible position.
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Ui.idleFor(1);
		// The UP event carries the uptime after the idle step, so the press spans that idle time.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void atLoginTheDeviceRegistrationReachesTheStandIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		Ui.login("12345", "pass123");
		// Login starts the registration service, which is run here the same way as for a pushed
		// message.
		runGcmService();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.startsWith("APA91"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		// 伺服器已登記此裝置：取消這一筆註冊時答覆 OK
		WSConnect ws = new WSConnect("ws.example", 8087, "", "");
		ws.setFunction("IT.dat:WSGCMRegister:Query");
		ws.setValue("cWorkCtg", "DELETE");
		ws.setValue("cEmpIdn", "12345");
		ws.setValue("RegisterID", regId);
		ws.setValue("PhoneNumber", "");
		// The query is repeated until the reply holds an OK key; any exception from the call fails
		// the test as an AssertionError.
		Ui.until(() -> {
			try {
				return new JSONObject(ws.action("WSGCMRegister")).has("OK");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void aPushedMessageIsKeptAndPostedAsANotificationThatOpensNews() throws Exception {
		loggedIn("12345", "pass123");
		// The fields are id, title, text, sender id and sender name; id 7 becomes the notification
		// id, and the title and text become its title and text.
		deliver("MGT", "7::主管交辦::請於今日回報訂單進度::34567::陳志強");
		Notification n = notification(7);
		assertEquals("主管交辦", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("請於今日回報訂單進度", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent opens News.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(News.class.getName(), open.getComponent().getClassName());

		GetAllMsg inbox = inbox();
		assertEquals(1, inbox.getListAdapter().getCount());
		String row = row(inbox, 0);
		// The inbox row shows the sender, the count (1), the text and 今天 for a message received
		// today.
		assertTrue(row, row.contains("陳志強") && row.contains("(1)") && row.contains("請於今日回報訂單進度") && row.contains("今天"));
	}

	@Test
	public void aMessagesBigTextAndPictureFollowTheSenderAndShowTogether() throws Exception {
		loggedIn("12345", "pass123");
		deliver("MGT", "8::主管交辦::請回報::34567::陳志強");
		// Five fields give a plain notification with no style template.
		assertNull(notification(8).extras.getString(Notification.EXTRA_TEMPLATE));
		// Two more fields add a big text and a picture URL; the notification then uses
		// BigPictureStyle with the big text as its summary.
		deliver("MGT", "9::交車通知::林先生今日交車::34567::陳志強::交車時間 15:00，請先備妥文件::http://ws.example:8085/NYAppResource/push/car.jpg");
		Notification n = notification(9);
		assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("交車時間 15:00，請先備妥文件", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

		GetAllMsg inbox = inbox();
		assertEquals(1, inbox.getListAdapter().getCount());
		String row = row(inbox, 0);
		// Both messages come from sender 34567, so the inbox holds one row for that sender showing
		// (2).
		assertTrue(row, row.contains("陳志強\n34567\n(2)"));
	}

	@Test
	public void theInboxOpensAConversationWhichMarksItReadAndALongPressDeletesTheSender() throws Exception {
		loggedIn("12345", "pass123");
		deliver("SF", "3::保養提醒::林先生明日回廠保養::23456::李美華");
		deliver("SF", "4::保養提醒::陳小姐下週回廠::23456::李美華");
		deliver("CS", "5::客服派工::請回電張先生::34567::陳志強");
		GetAllMsg inbox = inbox();
		assertEquals(2, inbox.getListAdapter().getCount());
		// Row order is not assumed; the row of the sender with two messages is found by name.
		int lee = row(inbox, 0).contains("李美華") ? 0 : 1;
		assertTrue(row(inbox, lee).contains("(2)"));
		// That row ends with 2 and the other row with 1; after the conversation is opened, the 2
		// goes away.
		assertTrue(row(inbox, lee).endsWith("2\n"));

		ListView list = inbox.getListView();
		// 長按後取消：不開啟對話，也不標為已讀
		int chen = 1 - lee;
		longPress(list, chen);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Cancelling the long-press dialog starts no screen.
		assertNull(Ui.startedScreen(inbox));
		ListAdapter shown = inbox.getListAdapter();
		shadowOf(inbox).clickMenuItem(R.id.action_refresh);
		// Refresh installs a new adapter, so the wait compares instances before rows are read
		// again.
		Ui.until(() -> inbox.getListAdapter() != shown);
		assertTrue(row(inbox, chen).endsWith("1\n"));

		// Tapping the row opens that sender's conversation, which shows both of its messages.
		list.performItemClick(null, lee, lee);
		DisplayMessage talk = Ui.next(inbox, DisplayMessage.class);
		String texts = Ui.texts(talk.findViewById(R.id.body));
		assertTrue(texts, texts.contains("林先生明日回廠保養") && texts.contains("陳小姐下週回廠"));

		shadowOf(inbox).clickMenuItem(R.id.action_refresh);
		Ui.until(() -> !row(inbox, lee).endsWith("2\n"));
		ImageView read = list.getAdapter().getView(lee, null, list).findViewById(R.id.MsgImage);
		// The icon is checked by the resource its drawable was created from.
		assertEquals(R.drawable.content_read, shadowOf(read.getDrawable()).getCreatedFromResId());

		longPress(list, lee);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button deleted that sender's messages, so the wait is for one remaining
		// row.
		Ui.until(() -> inbox.getListAdapter().getCount() == 1);
		assertTrue(row(inbox, 0).contains("陳志強"));
	}

	@Test
	public void messagesTheServerDroppedAreToldInANotification() throws Exception {
		loggedIn("12345", "pass123");
		// A deleted_messages push with total_deleted 5 posts notification id 0, carrying the app's
		// title and the count.
		deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "5"));
		Notification n = notification(0);
		assertEquals("營業行動秘書", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("伺服器刪除了 5 則訊息", n.extras.getString(Notification.EXTRA_TEXT));
	}
}
