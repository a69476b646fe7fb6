/*
 * Drives the push side of the app under Robolectric against the test server in AppHost.server.
 * Each test starts from the statics that newProcess resets. Most tests then run the push service
 * that GlobalApp's start queued, together with the app start (startOnline). The server then sends
 * pushes through push(), which waits for the service to queue handler message 100 and advances the
 * main looper 2 s so the message is handled. The checks cover notification id 2,
 * GlobalApp.NoReadMsgCount, the message pages, message statuses, trace events and error reports on
 * the server. The field push is only set by startPush, so push() and any use of push.get() need
 * startPush or startOnline to have run first.
 */
package com.zs.joindoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zs.joindoor.activity.CXActiveDetailActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.NotifyReceiverService;
import com.zs.joindoor.common.ParamersSetting;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.XMPPMessage;
import com.zs.joindoor.more.MoreActivity;
import com.zs.joindoor.more.MyMessageActivity;
import com.zs.joindoor.more.SetPushMsgActivity;
import com.zs.joindoor.more.Setting;
import com.zs.joindoor.more.XmppWebMsgActivity;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pushed messages (NotifyReceiverService, MyMessageActivity, XmppWebMsgActivity, the push settings),
 * the usage trace and the error report, from the app's start against the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * Controller of the running NotifyReceiverService, assigned in startPush; it stays null in
	 * tests that never call startPush, so push() must not be used there.
	 */
	private ServiceController<NotifyReceiverService> push;

	@After
	public void settle() {
		// JUnit runs this after each test, whether it passed or failed.
		AppHost.settle();
	}

	/** A new process: the servers are up and the app's statics start as they would. */
	@Before
	public void newProcess() {
		// Robolectric gives each test a new application but does not reset the app's own static
		// fields, so the values a fresh process would hold are written back here; without this a
		// previous test's unread count or quiet hours would carry over.
		AppHost.server.reset();
		GlobalApp.NoReadMsgCount = 0;
		// Notifications on by default; hintOffStoresWithoutNotification turns this off through the
		// settings checkbox.
		GlobalApp.IsXMPPHint = true;
		// Quiet hours start at 0 with duration 0, so a push in a normal test notifies with sound;
		// quietHoursNotifyWithoutSound sets these through the seek bars.
		ParamersSetting.xmpp_startTime = 0;
		ParamersSetting.xmpp_duration = 0;
		// Written through reflection and set to null, as a new process would have it.
		ReflectionHelpers.setStaticField(UserTrace.class, "vid", null);
	}

	/** Runs the push service that GlobalApp.onCreate asked for, as Android would. */
	private NotifyReceiverService startPush() {
		// Robolectric records startService calls instead of running them; this takes the oldest
		// recorded one, and the assertion fails if it is not the push service.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotifyReceiverService.class.getName(), started.getComponent().getClassName());
		// Built from that very intent, then onCreate and onStartCommand with flags 0 and start id
		// 1 run, as for the first delivery by the system.
		push = Robolectric.buildService(NotifyReceiverService.class, started).create().startCommand(0, 1);
		return push.get();
	}

	/** The first start with the push service running beside it, until the account is online. */
	private HomeGroupActivity startOnline() {
		// The service is created before the start screens run; startApp then registers the visitor
		// that the service logs in as.
		startPush();
		HomeGroupActivity home = AppHost.startApp();
		// Each round advances the looper 1 s so the service's delayed retries can fire, until the
		// server reports this visitor online.
		AppHost.waitUntil(() -> {
			idle(1);
			return AppHost.server.isOnline(vid());
		});
		return home;
	}

	/** Sends a push and lets the service handle it (it waits 2 s before it does). */
	private String push(String title, String type, String url) {
		// The server returns the new message's id, which the list test later passes to msgStatus.
		String id = AppHost.server.sendPush(vid(), title, type, url);
		// Waiting until message 100 is queued before idle(2) makes the 2 s advance start after the
		// post; advancing earlier would pass the time without the message being due.
		AppHost.waitUntil(() -> push.get().handler.hasMessages(100));
		idle(2);
		return id;
	}

	/**
	 * Advances the main looper's clock and runs each message that falls due on the way; delayed
	 * handler work in these tests only runs through this or idle().
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * The visitor id that the app registers; every server lookup in this class is keyed by it.
	 */
	private static String vid() {
		return ((GlobalApp) RuntimeEnvironment.getApplication()).getUDID();
	}

	/**
	 * Id 2 is the id under which the service posts pushes; the result is null when nothing was
	 * posted, which hintOffStoresWithoutNotification relies on.
	 */
	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(2);
	}

	/** As AppHost.follow, keeping the controller so that the screen can be stopped. */
	private static <T extends Activity> ActivityController<T> next(Class<T> cls) {
		// setup() runs create, start, postCreate, resume and visible; the controller is returned
		// so that pause().stop() and start().resume() can drive the page later.
		return Robolectric.buildActivity(cls, AppHost.started(cls)).setup();
	}

	private static MoreActivity moreTab(HomeGroupActivity home) {
		// The tab host creates the "more" page on demand through its LocalActivityManager, so the
		// wait covers that creation before the cast.
		home.findViewById(R.id.iv_wd).performClick();
		AppHost.waitUntil(() -> home.getLocalActivityManager().getActivity("more") != null);
		return (MoreActivity) home.getLocalActivityManager().getActivity("more");
	}

	private static void confirm() {
		// Presses the positive button of the most recent alert and runs the queued main-looper
		// work, so the delete or clear it started has finished before the next assertion.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------------ 1. the push service

	@Test
	public void firstStartLogsInOnceTheVisitorIsRegistered() {
		NotifyReceiverService service = startPush();
		// Before the start registers the visitor there is no account: the login fails and a retry waits.
		AppHost.waitUntil(() -> service.handler.hasMessages(0));
		// startApp registers the visitor; idle(1) then lets the queued retry run, and this time
		// the login succeeds.
		AppHost.startApp();
		idle(1);
		AppHost.waitUntil(() -> AppHost.server.isOnline(vid()));
	}

	@Test
	public void forcedReconnectAfterFiveMinutes() {
		startOnline();
		// Five minutes of looper time reach the service's forced reconnect.
		idle(300);
		// The connection is closed, and 10 s later made again.
		AppHost.waitUntil(() -> push.get().handler.hasMessages(0) && !AppHost.server.isOnline(vid()));
		idle(10);
		AppHost.waitUntil(() -> AppHost.server.isOnline(vid()));
	}

	@Test
	public void stoppedServiceLeavesAndPlansNoReconnect() {
		startOnline();
		// destroy() runs onDestroy; afterwards the service's handler must hold neither message 0
		// nor 200, so no further login is planned.
		push.destroy();
		AppHost.waitUntil(() -> !AppHost.server.isOnline(vid()));
		assertFalse(push.get().handler.hasMessages(0) || push.get().handler.hasMessages(200));
	}

	// ------------------------------------------------------------------ 2. a pushed message

	@Test
	public void pushIsStoredCountedAndNotified() {
		HomeGroupActivity home = startOnline();
		// A single push with an empty URL; the unread counter on the more tab then reads one.
		push("周末特卖", "Notify", "");
		assertEquals("1条未读消息", ((TextView) moreTab(home).findViewById(R.id.tv_mymsg_noread)).getText().toString());
		Notification n = notification();
		// Sound is on because newProcess left quiet hours at duration 0.
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MyMessageActivity.class.getName(), open.getComponent().getClassName());
		// Opening the notification's own intent must list the pushed title on the page.
		MyMessageActivity page = AppHost.launch(MyMessageActivity.class, open);
		AppHost.waitUntil(() -> AppHost.texts(page.getWindow().getDecorView(), new StringBuilder()).contains("周末特卖"));
	}

	@Test
	public void webMessageNotificationOpensItsPage() {
		startOnline();
		// The URL points at the test server; the notification's intent carries the whole
		// XMPPMessage serialized under "XmppMsg".
		String url = AppHost.server.baseUrl() + "share/active?id=501";
		push("夏日鲜果节", "WebMsg", url);
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(XmppWebMsgActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(url, ((XMPPMessage) open.getSerializableExtra("XmppMsg")).getUrl());
	}

	@Test
	public void hintOffStoresWithoutNotification() {
		startOnline();
		ActivityController<SetPushMsgActivity> set = Robolectric.buildActivity(SetPushMsgActivity.class).setup();
		((CheckBox) set.get().findViewById(R.id.pushmsg_member_state)).performClick();
		set.pause().stop();
		push("会员日", "Notify", "");
		// The message is still counted, but nothing is posted under id 2.
		assertEquals(1, GlobalApp.NoReadMsgCount);
		assertNull(notification());
	}

	@Test
	public void quietHoursNotifyWithoutSound() {
		startOnline();
		ActivityController<SetPushMsgActivity> set = Robolectric.buildActivity(SetPushMsgActivity.class).setup();
		((CheckBox) set.get().findViewById(R.id.pushmsg_member_nohint_chk)).performClick();
		((SeekBar) set.get().findViewById(R.id.skb_start_time)).setProgress(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		((SeekBar) set.get().findViewById(R.id.skb_duration_time)).setProgress(2);
		set.pause().stop();
		push("夜间通知", "Notify", "");
		// The notification is still posted, only without DEFAULT_SOUND.
		assertEquals(0, notification().defaults & Notification.DEFAULT_SOUND);
	}

	// ------------------------------------------------------------------ 3. Setting

	@Test
	public void pushTurnedOffInSettingKeepsNextStartOffline() {
		ActivityController<Setting> setting = Robolectric.buildActivity(Setting.class).setup();
		CheckBox accept = (CheckBox) setting.get().findViewById(R.id.checkBox1);
		// Push is accepted by default; this click turns it off before the service has started.
		assertTrue(accept.isChecked());
		accept.performClick();
		NotifyReceiverService service = startPush();
		AppHost.startApp();
		// A full minute of looper time gives the service room for any attempt or retry.
		idle(60);
		// No attempt, and no reconnection planned.
		assertFalse(service.handler.hasMessages(0) || service.handler.hasMessages(200));
		assertFalse(AppHost.server.isOnline(vid()));
	}

	// ------------------------------------------------------------------ 4. my messages

	@Test
	public void myMessagesTenAPageReportedAndCleared() {
		HomeGroupActivity home = startOnline();
		List<String> ids = new ArrayList<>();
		// Twenty-one pushes are sent; the ids are kept in order, and the newest is titled 消息21.
		for (int i = 1; i <= 21; i++) ids.add(push("消息" + i, "Notify", ""));
		moreTab(home).findViewById(R.id.member_mymsg_layout).performClick();
		ActivityController<MyMessageActivity> page = next(MyMessageActivity.class);
		ListView list = (ListView) page.get().findViewById(R.id.mymessage_listView);
		// A page holds 10 rows, counted without the footer; opening the page also resets the
		// unread count to 0, as the next line checks.
		AppHost.waitUntil(() -> list.getAdapter() != null && rows(list) == 10);
		assertEquals(0, GlobalApp.NoReadMsgCount);
		assertEquals("消息21", ((TextView) row(list, 0).findViewById(R.id.my_message_item_tv1)).getText().toString());
		TextView footer = (TextView) page.get().findViewById(R.id.item_latest_more);
		assertEquals("加载更多", footer.getText().toString());

		// The newest is deleted; the next pages go on from the one that followed the first page.
		row(list, 0).findViewById(R.id.message_delete_layout).performClick();
		// Worked example: page one shows 消息21 to 消息12; deleting 消息21 leaves 9 rows, 消息20 to 消息12.
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(9, rows(list));
		// The next page holds 消息11 to 消息2, so there are 19 rows and row 9 is 消息11; the last load
		// adds only 消息1, 20 rows, and the footer switches to its finished text.
		loadMore(footer);
		assertEquals(19, rows(list));
		assertEquals("消息11", ((TextView) row(list, 9).findViewById(R.id.my_message_item_tv1)).getText().toString());
		loadMore(footer);
		assertEquals(20, rows(list));
		assertEquals("加载完毕", footer.getText().toString());

		// Leaving the page reports every message it showed as read.
		page.pause().stop();
		// All 21 ids must reach status Open, including the one deleted from the list.
		AppHost.waitUntil(() -> ids.stream().allMatch(id -> "Open".equals(AppHost.server.msgStatus(id))));
		page.start().resume();
		// The top-right button clears every message after the confirm, and the empty-list view
		// shows.
		page.get().findViewById(R.id.new_top_right_btn).performClick();
		confirm();
		assertEquals(View.VISIBLE, page.get().findViewById(R.id.mymessage_no).getVisibility());
	}

	private static int rows(ListView list) {
		// A ListView with a footer wraps its adapter in HeaderViewListAdapter, whose count
		// includes the footer, so the footer is subtracted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The row as the list's adapter makes it. */
	private static View row(ListView list, int position) {
		// A freshly built view with nothing recycled; it shows the row's data, but it is not the
		// child that is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps "load more"; the screen is touched (touch mode, the list lays out) while the page is read. */
	private static void loadMore(TextView footer) {
		Activity page = (Activity) footer.getContext();
		// The page's handler, read through reflection by its field name.
		Handler handler = ReflectionHelpers.getField(page, "handler");
		((View) footer.getParent()).performClick();
		// Busy-waits up to 20 s of wall time for message 4 to be queued, because the page is read
		// on another thread; at the deadline the loop gives up and the wait below decides.
		for (long end = System.currentTimeMillis() + 20000; !handler.hasMessages(4) && System.currentTimeMillis() < end;) Thread.yield();
		((ListView) page.findViewById(R.id.mymessage_listView)).onTouchModeChanged(true);
		// The loading dialog is the latest dialog; once it closes, the new rows are in the
		// adapter.
		AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void webMessageOpensItsPageWithNavigation() {
		startOnline();
		String url = AppHost.server.baseUrl() + "share/active?id=501";
		String id = push("夏日鲜果节", "WebMsg", url);
		ActivityController<MyMessageActivity> page = Robolectric.buildActivity(MyMessageActivity.class).setup();
		ListView list = (ListView) page.get().findViewById(R.id.mymessage_listView);
		// A count of 2 means the one pushed message plus the footer.
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		XmppWebMsgActivity web = AppHost.follow(XmppWebMsgActivity.class);
		WebView wv = (WebView) web.findViewById(R.id.wv_xmppwebmsg);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		// Opening the message reports it to the server as Open.
		AppHost.waitUntil(() -> "Open".equals(AppHost.server.msgStatus(id)));
		// From here the WebView reports each load to the app; the user follows a link in the page.
		shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
		String link = AppHost.server.baseUrl() + "share/active?id=502";
		// The history holds the pushed page and then the link, so Back can show and Forward
		// cannot.
		shadowOf(wv).pushEntryToHistory(url);
		shadowOf(wv).pushEntryToHistory(link);
		wv.loadUrl(link);
		shadowOf(Looper.getMainLooper()).idle();
		View back = web.findViewById(R.id.iv_xmppwebmsg_back);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.iv_xmppwebmsg_forward).getVisibility());
		back.performClick();
		// Each button calls its WebView action exactly once.
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		web.findViewById(R.id.iv_xmppwebmsg_forward).performClick();
		assertEquals(1, shadowOf(wv).getGoForwardInvocations());
		web.findViewById(R.id.iv_xmppwebmsg_refresh).performClick();
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		// Home loads the pushed URL again, and with no history ahead the back button hides.
		web.findViewById(R.id.iv_xmppwebmsg_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.GONE, back.getVisibility());
	}

	// ------------------------------------------------------------------ 5. usage trace

	@Test
	public void pageAndClickEventsReachTraceServer() {
		// The events are recorded at 15 o'clock local time, which the time stamp shows as 15.
		TimeZone zone = TimeZone.getDefault();
		// offset is the number of hours from the current UTC hour to 15 and lies between -8 and
		// 15; 15 (at UTC 0) is not a valid GMT offset, so it becomes -9. For example, UTC 20 gives
		// GMT-5, and 15 local time either way.
		int offset = 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
		// The default time zone is JVM-wide, so it is restored even when the test fails.
		try {
			traceEvents();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void traceEvents() {
		HomeGroupActivity home = AppHost.startApp();
		ListView acts = (ListView) home.getLocalActivityManager().getActivity("Active").findViewById(R.id.cxactivity_list);
		AppHost.waitUntil(() -> acts.getAdapter().getCount() > 2);
		// A one-element array, because the lambda can only assign into an effectively final
		// holder.
		View[] row = new View[1];
		AppHost.waitUntil(() -> {
			for (int i = 0; i < acts.getChildCount(); i++) {
				if (AppHost.texts(acts.getChildAt(i), new StringBuilder()).contains("夏日鲜果节")) row[0] = acts.getChildAt(i);
			}
			return row[0] != null;
		});
		// Tapping the "夏日鲜果节" row opens its detail page; the Share button and the e-mail entry
		// follow once newActive has loaded.
		AppHost.tap(row[0]);
		CXActiveDetailActivity detail = AppHost.follow(CXActiveDetailActivity.class);
		AppHost.waitUntil(() -> ReflectionHelpers.getField(detail, "newActive") != null);
		detail.findViewById(R.id.act_detail_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_go_shoares_email).performClick();
		// The trace is sent asynchronously, so the test waits until the server holds the e-mail
		// tap event.
		AppHost.waitUntil(() -> event("appScreenTap;App:Activity:Share:Email") != null);
		for (String name : new String[] { "appScreenView;App:Activity:501", "appScreenTap;App:Activity:Share:Email" }) {
			Map<String, String> e = event(name);
			assertEquals("wifi", e.get("ct"));
			assertTrue(e.get("s").matches("\\d+x\\d+"));
			// The time stamp separates date and time with a literal %; the hour may be 15 or 16 in
			// case the clock crossed the hour during the run.
			assertTrue(e.get("t"), e.get("t").matches("\\d{4}-\\d\\d-\\d\\d%1[56]:\\d\\d:\\d\\d"));
		}
	}

	private static Map<String, String> event(String name) {
		// Returns the first event with this name from this visitor, or null when none has arrived.
		for (Map<String, String> e : AppHost.server.traceEvents()) {
			if (name.equals(e.get("events")) && vid().equals(e.get("vid"))) return e;
		}
		return null;
	}

	// ------------------------------------------------------------------ 6. error report

	@Test
	public void crashShowsReportDialogAndSendsReport() throws Exception {
		AppHost.startApp();
		crash();
		// Positive sends the report; the process is then killed, and the server's first report
		// must carry this visitor, the screen size and the exception text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		Map<String, String> report = AppHost.server.errorReports().get(0);
		assertEquals(vid(), report.get("vid"));
		assertTrue(report.get("s").matches("\\d+x\\d+"));
		assertTrue(report.get("errMsg").contains("崩溃测试"));
	}

	@Test
	public void crashExitWithoutReport() throws Exception {
		AppHost.startApp();
		crash();
		// Negative leaves without sending, so the server has no report.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.waitUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(AppHost.server.errorReports().isEmpty());
	}

	/** An error that nothing catches, on one of the app's threads; the report dialog comes up. */
	private static void crash() throws InterruptedException {
		// join returns once the thread has died of its exception; the dialog is then awaited by
		// the start of its message.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("崩溃测试");
		});
		t.start();
		t.join();
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("很抱歉，程序发生意外错误"));
	}
}
