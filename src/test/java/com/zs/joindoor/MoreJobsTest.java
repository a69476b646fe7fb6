/*
 * Runs each of the More tab's jobs from the app's start against the shared stub server. Before
 * each test the server is reset, and the statics of GlobalApp, ParamersSetting and Constant are
 * put back to the values a new process declares, because otherwise they carry over from one test
 * to the next in the same JVM. After each test worker threads finish, and the version and
 * environment that some tests change are restored. The helpers open screens by tap and follow,
 * drive lifecycle calls through the activity's Instrumentation, hand back results for
 * startActivityForResult, and read the app's database through DataBaseHelper.
 */
package com.zs.joindoor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.zs.joindoor.activity.CXActiveDetailActivity;
import com.zs.joindoor.activity.GiftByScoresActivity;
import com.zs.joindoor.activity.QrcodeCardActivity;
import com.zs.joindoor.common.*;
import com.zs.joindoor.common.db.DataBaseHelper;
import com.zs.joindoor.model.Shares;
import com.zs.joindoor.more.*;
import com.zs.joindoor.qrcode.CaptureActivity;

import java.io.File;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * The More tab's jobs, each run from the app's start against the replacement server: the login
 * line and unread count, every row's screen, the purchase list, settings (version, cache,
 * environment, push, accounts), the static pages, the QR card and scanner, and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
	/** The server as seeded (the seed member logs in); the app's statics as a new process declares them. */
	@Before
	public void fresh() {
		AppHost.server.reset();
		// Statics are reset after the server, so the next startApp begins logged out with default
		// settings.
		freshProcess();
	}

	private static void freshProcess() {
		GlobalApp.member = null;
		GlobalApp.NoReadMsgCount = 0;
		// Dev is the environment the environment test expects to find checked at first.
		GlobalApp.Current_EnV = "Dev";
		GlobalApp.IsXMPPHint = true;
		ParamersSetting.xmpp_startTime = 0;
		ParamersSetting.xmpp_duration = 0;
		Constant.isRememberLogged = false;
		Constant.sinaAccessToken = null;
		Constant.oTencentWeibo_Auth = null;
		Constant.QQAccess_token = null;
	}

	@After
	public void endProcess() {
		AppHost.settle();
		// The version test raises the server's version and switches environments, so both are put
		// back for the next test.
		AppHost.server.setLatestVersion("1.0", false);
		GlobalApp.Current_EnV = "Dev";
	}

	// helpers

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper without moving its clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the More tab of HomeGroupActivity. */
	private static MoreActivity more(HomeGroupActivity home) {
		home.findViewById(R.id.iv_wd).performClick();
		// The tab's embedded activity exists only after the click has been handled.
		idle();
		return (MoreActivity) home.getLocalActivityManager().getActivity("more");
	}

	/** Taps the view and brings up the screen it opens. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return AppHost.follow(cls);
	}

	private static ProgramSetActivity settings() {
		return open(more(AppHost.startApp()), R.id.more_programset_layout, ProgramSetActivity.class);
	}

	/** The user leaves the activity (onPause, onStop) or, with back, comes to it again (onPause, onResume). */
	private static void leave(Activity activity) {
		// The activity's own Instrumentation runs onPause and onStop the way the framework would,
		// so settings saved there are written.
		Instrumentation inst = ReflectionHelpers.getField(activity, "mInstrumentation");
		inst.callActivityOnPause(activity);
		inst.callActivityOnStop(activity);
		idle();
	}

	private static void returnTo(Activity activity) {
		Instrumentation inst = ReflectionHelpers.getField(activity, "mInstrumentation");
		// Pause and then resume, as a return with back does; the screen redraws in onResume.
		inst.callActivityOnPause(activity);
		inst.callActivityOnResume(activity);
		idle();
	}

	/** Logs in the seed member 13800000001 from the More tab's login line. */
	private static void login(HomeGroupActivity home, MoreActivity more) {
		LoginActivity login = open(more, R.id.member_logintag_layout, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The login screen finishes only once the server accepts the login.
		AppHost.waitUntil(login::isFinishing);
		// Resuming home makes the More tab redraw its login line and unread count for the checks
		// that follow.
		returnTo(home);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String expected) {
		// Polls until the latest toast has this text; it fails after AppHost's 20-second limit.
		AppHost.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for an alert dialog other than the one shown before. */
	private static AlertDialog newAlert(AlertDialog before) {
		// Passing the dialog shown before makes the wait skip it; null accepts any shown dialog.
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static <T> T waitFor(Supplier<T> value) {
		AppHost.waitUntil(() -> value.get() != null);
		return value.get();
	}

	/** Answers a startActivityForResult the way Android does: runs the screen, hands its result back. */
	private static void answerForResult(Activity caller, Class<? extends Activity> cls) {
		// Takes the next startActivityForResult, runs the named screen with its intent, then
		// delivers that screen's result code and data to the caller.
		ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		Activity screen = AppHost.launch(cls, req.intent);
		shadowOf(caller).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Lets the caller's result handling finish on the main looper.
		idle();
	}

	// 1. MoreActivity

	@Test
	public void moreShowsLoginStateUnreadCountAndEachRowOpensItsScreen() {
		HomeGroupActivity home = AppHost.startApp();
		MoreActivity more = more(home);
		assertEquals("点击此处登录", text(more, R.id.member_logintag_phone));
		assertEquals("未登录", text(more, R.id.member_logintag_state));
		// Logged out, the unread count is hidden.
		assertEquals(View.INVISIBLE, more.findViewById(R.id.tv_mymsg_noread).getVisibility());

		// Two pushes have come in meanwhile; NotifyReceiverService counts them there.
		GlobalApp.NoReadMsgCount = 2;

		// After login the greeting, the logout label and the count set above all show.
		login(home, more);
		assertEquals("芳芳，您好", text(more, R.id.member_logintag_phone));
		assertEquals("注销", text(more, R.id.member_logintag_state));
		assertEquals("2条未读消息", text(more, R.id.tv_mymsg_noread));

		// Each row is a view id, the screen it opens, and the intent action that screen is
		// expected to get (null where none is set).
		Object[][] rows = {
				{ R.id.member_account_layout, UpdateMemberInfoActivity.class, null },
				{ R.id.member_membershipCard_layout, WebViewActivity.class, Constant.LINK_WEBVIEW_MEMBERSHIPCARD },
				{ R.id.credit_gift_layout, GiftByScoresActivity.class, null },
				{ R.id.member_mymsg_layout, MyMessageActivity.class, null },
				{ R.id.member_resetpwd_layout, WebViewActivity.class, Constant.LINK_WEBVIEW_PWDRESET },
				{ R.id.member_mystore_layout, MoreMyStoresActivity.class, null },
				{ R.id.qr_code_layout, CaptureActivity.class, null },
				{ R.id.more_buylist_layout, BuyListActivity.class, null },
				{ R.id.more_feedback_layout, WebViewActivity.class, Constant.LINK_WEBVIEW_FEEDBACK },
				{ R.id.more_programset_layout, ProgramSetActivity.class, null },
				{ R.id.more_copyrightinfo_layout, CopyRightActivity.class, null },
				{ R.id.more_aboutus_layout, AboutUsActivity.class, null },
				{ R.id.more_support_layout, SupportActivity.class, null },
				{ R.id.qrcode_card_layout, QrcodeCardActivity.class, null } };
		for (Object[] row : rows) {
			@SuppressWarnings("unchecked")
			Activity screen = open(more, (Integer) row[0], (Class<Activity>) row[1]);
			assertEquals(row[2], screen.getIntent().getAction());
			// Each screen is finished before the next row is tapped.
			screen.finish();
		}
	}

	@Test
	public void memberRowsWhileLoggedOutAskToLogIn() {
		MoreActivity more = more(AppHost.startApp());
		for (int row : new int[] { R.id.member_account_layout, R.id.member_membershipCard_layout, R.id.member_resetpwd_layout }) {
			// The previous dialog is kept so newAlert waits for the one this row opens.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			more.findViewById(row).performClick();
			AlertDialog ask = newAlert(before);
			assertEquals("您尚未登录，是否现在登录?", shadowOf(ask).getMessage().toString());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The positive button opens the login screen, which is closed again right away.
			AppHost.follow(LoginActivity.class).finish();
		}
	}

	// 2. BuyListActivity

	/** Adds an item through AddToBuyListDialog; returns the dialog. */
	private static Dialog add(Activity buy, int button, String name) {
		buy.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof AddToBuyListDialog);
		((EditText) d.findViewById(R.id.et_addtobuylist_goods_name)).setText(name);
		d.findViewById(R.id.btn_addtobuylist_submit).performClick();
		// The dialog is returned so the caller can see whether it stayed open: an empty name keeps
		// it open with a toast, a valid name closes it.
		return d;
	}

	private static View row(ListView list, int i, int id) {
		// Index i counts the list's children, which here match the rows because the whole list is
		// on screen.
		return list.getChildAt(i).findViewById(id);
	}

	@Test
	public void buyListAddsEditsDeletesAndTicks() throws Exception {
		BuyListActivity buy = open(more(AppHost.startApp()), R.id.more_buylist_layout, BuyListActivity.class);
		// Waits for the message layout, then adds the first item through its button.
		AppHost.waitUntil(() -> buy.findViewById(R.id.ll_buylist_msg_layout).getVisibility() == View.VISIBLE);
		assertTrue(add(buy, R.id.btn_buylist_none_add, "").isShowing());
		toast("请输入物品名称");
		assertFalse(add(buy, R.id.btn_buylist_none_add, "牛奶").isShowing());
		ListView list = (ListView) buy.findViewById(R.id.lv_buylist);
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
		// Added while the list is shown; the screen is touched (touch mode, the list lays out) as it reloads.
		add(buy, R.id.btn_buylist_add, "面包");
		Handler loading = ReflectionHelpers.getField(buy, "showBuyListHandler");
		// Polls for up to 20 s until a reload message with what 0 is queued on the screen's
		// handler, so the touch below happens while the reload is still pending.
		for (long end = System.currentTimeMillis() + 20000; !loading.hasMessages(0) && System.currentTimeMillis() < end;) Thread.sleep(20);
		list.onTouchModeChanged(true);
		// The same name again is refused with a toast, and the list still has two rows.
		add(buy, R.id.btn_buylist_add, "面包");
		toast("采购清单中已有此物品");
		AppHost.waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		// The item added last, 面包, is shown in the first row.
		assertEquals("面包", ((TextView) row(list, 0, R.id.tv_buylistitem_goods_name)).getText());

		TextView edit = (TextView) buy.findViewById(R.id.new_top_right_btn);
		assertEquals(View.INVISIBLE, row(list, 1, R.id.iv_buylistitem_delete).getVisibility());
		edit.performClick();
		idle();
		assertEquals("取消", edit.getText().toString());
		// Edit mode turns the button into "取消" and shows each row's delete icon.
		assertEquals(View.VISIBLE, row(list, 1, R.id.iv_buylistitem_delete).getVisibility());

		row(list, 1, R.id.iv_buylistitem_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认删除商品吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the delete leaves one row.
		AppHost.waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);

		row(list, 0, R.id.iv_buylistitem_select).performClick();
		// Ticking the remaining row stores SelectStatus 1 for it in tblShopCart.
		assertEquals("面包:1", shopCart());
	}

	/** The purchase list as stored: "name:SelectStatus" per row. */
	private static String shopCart() {
		DataBaseHelper db = new DataBaseHelper().open(app());
		StringBuilder sb = new StringBuilder();
		// Rows come out as "name:status", joined by commas; an empty table gives "".
		Cursor c = db.queryData("select GoodsName, SelectStatus from tblShopCart", null);
		while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(0)).append(':').append(c.getInt(1));
		c.close();
		db.close();
		return sb.toString();
	}

	// 3. ProgramSetActivity and its screens

	@Test
	public void versionCheckSaysLatestThenOffersANewerOneAndForcesAMustUpdate() {
		ProgramSetActivity set = settings();
		set.findViewById(R.id.set_version_layout).performClick();
		// The seeded server reports 1.0, so the app reports it is already up to date.
		toast("您目前已是最新版本，无需更新。");

		// A second check asks the server again, so a version released meanwhile is offered.
		AppHost.server.setLatestVersion("1.1", false);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		set.findViewById(R.id.set_version_layout).performClick();
		AlertDialog offer = newAlert(before);
		assertEquals("有可用新版本1.1", shadowOf(offer).getTitle().toString());
		// Declining an optional update only closes the dialog; the settings screen stays open.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(offer.isShowing() || set.isFinishing());

		AppHost.server.setLatestVersion("2.0", true);
		set.findViewById(R.id.set_version_layout).performClick();
		AlertDialog must = newAlert(offer);
		// A forced update cannot be cancelled, and declining it finishes the settings screen.
		assertFalse(shadowOf(must).isCancelable());
		must.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(set.isFinishing());
	}

	@Test
	public void cacheScreenShowsSizeAndClearsExpiredThenAll() {
		ProgramSetActivity set = settings();
		GlobalApp app = (GlobalApp) app();
		// The start stamps this access time, and clearing all the cache sets it back to 0.
		assertTrue(app.lastAccessTime_HD > 0);
		File dir = new File(app.getFilesDir(), CacheMgr.cacheFolder);
		// The start's version check was cached for one second; that copy is now out of date.
		AppHost.waitUntil(() -> System.currentTimeMillis() > dir.lastModified() + 1500);
		SetCacheActivity cache = open(set, R.id.set_cache_layout, SetCacheActivity.class);
		assertEquals(CacheMgr.getCacheSize(cache), text(cache, R.id.tvCacheSize));
		int before = dir.list().length;

		cache.findViewById(R.id.cache_clearouttime_layout).performClick();
		toast("已成功清除所有过期缓存数据");
		int after = dir.list().length;
		// Clearing expired copies removes some files but keeps the ones still within their age.
		assertTrue(after < before && after > 0);
		assertEquals(CacheMgr.getCacheSize(cache), text(cache, R.id.tvCacheSize));

		cache.findViewById(R.id.cache_clearall_layout).performClick();
		toast("已成功清除所有缓存数据");
		// Clearing everything empties the folder, and the size text is updated each time.
		assertEquals(0, dir.list().length);
		assertEquals(CacheMgr.getCacheSize(cache), text(cache, R.id.tvCacheSize));
		assertEquals(0, app.lastAccessTime_HD);
	}

	@Test
	public void environmentSwitchSendsTheNextCallsToThatEnvironment() {
		ProgramSetActivity set = settings();
		SetEnvironmentActivity env = open(set, R.id.set_environment_layout, SetEnvironmentActivity.class);
		// Dev is checked, as freshProcess left it.
		assertTrue(((CheckBox) env.findViewById(R.id.check_dev)).isChecked());
		// The start's version check has Dev's address and stays cached for a second.
		long opened = System.currentTimeMillis();
		// Waiting past the second means the version checks below are not served from the cache and
		// so reach the server.
		AppHost.waitUntil(() -> System.currentTimeMillis() > opened + 1100);
		// Each entry is the row to tap, the checkbox that should then be checked alone, and the
		// app key the server should receive.
		Object[][] envs = { { R.id.environment_test_layout, R.id.check_test, "testnew" },
				{ R.id.environment_demo_layout, R.id.check_demo, "demo" },
				{ R.id.environment_product_layout, R.id.check_product, "prod" },
				{ R.id.environment_dev_layout, R.id.check_dev, "dev" } };
		for (Object[] e : envs) {
			env.findViewById((Integer) e[0]).performClick();
			// Exactly one of the four checkboxes is checked, the one for the row just tapped.
			for (int check : new int[] { R.id.check_dev, R.id.check_test, R.id.check_demo, R.id.check_product })
				assertEquals(check == (Integer) e[1], ((CheckBox) env.findViewById(check)).isChecked());
			int calls = AppHost.server.calls().size();
			set.findViewById(R.id.set_version_layout).performClick();
			// Waits for at least one new server call before reading the key it carried.
			AppHost.waitUntil(() -> AppHost.server.calls().size() > calls);
			assertEquals(e[2], AppHost.server.lastAppKey());
		}
	}

	@Test
	public void pushSettingsAreReadBackOnTheNextStart() {
		ProgramSetActivity set = settings();
		SetPushMsgActivity pushSet = open(set, R.id.set_pushmsg_layout, SetPushMsgActivity.class);
		CheckBox hint = (CheckBox) pushSet.findViewById(R.id.pushmsg_member_state);
		CheckBox quiet = (CheckBox) pushSet.findViewById(R.id.pushmsg_member_nohint_chk);
		assertTrue(hint.isChecked());
		quiet.setChecked(true);
		assertEquals(View.VISIBLE, pushSet.findViewById(R.id.pushmsg_setnohinttime_layout).getVisibility());
		((SeekBar) pushSet.findViewById(R.id.skb_start_time)).setProgress(22);
		((SeekBar) pushSet.findViewById(R.id.skb_duration_time)).setProgress(8);
		// Start 22 plus duration 8 is hour 30, shown as 6:00 on the next day.
		assertEquals("22:00   --   次日6:00", text(pushSet, R.id.textView_nohinttime_descript));
		// Off and on again without moving the seekbars: the hours they show are kept.
		quiet.setChecked(false);
		quiet.setChecked(true);
		// Leaving the screen runs onPause and onStop, which store the settings that the next start
		// reads.
		leave(pushSet);

		nextStart();
		// The restarted app reads back the saved hours.
		assertEquals(22, ParamersSetting.xmpp_startTime);
		assertEquals(8, ParamersSetting.xmpp_duration);
		SetPushMsgActivity again = open(set, R.id.set_pushmsg_layout, SetPushMsgActivity.class);
		assertEquals("开始时间    22:00", text(again, R.id.tv_start_time));
		assertTrue(((CheckBox) again.findViewById(R.id.pushmsg_member_nohint_chk)).isChecked());

		// Turning the hint off also drops the quiet hours.
		((CheckBox) again.findViewById(R.id.pushmsg_member_state)).setChecked(false);
		leave(again);
		nextStart();
		// With the hint off, the next start reads the hint as off and the duration as 0, and the
		// screen hides the hint layout.
		assertFalse(GlobalApp.IsXMPPHint);
		assertEquals(0, ParamersSetting.xmpp_duration);
		SetPushMsgActivity third = open(set, R.id.set_pushmsg_layout, SetPushMsgActivity.class);
		assertFalse(((CheckBox) third.findViewById(R.id.pushmsg_member_state)).isChecked());
		assertEquals(View.INVISIBLE, third.findViewById(R.id.pushmsg_hint_layout).getVisibility());
	}

	/** The process ends and the app starts again: statics as declared, then GlobalApp.onCreate. */
	private static void nextStart() {
		// Statics go back to their declared values first, so only what onCreate reads from storage
		// can set them.
		freshProcess();
		((GlobalApp) app()).onCreate();
	}

	// 4. SetOpenAcountActivity

	@Test
	public void accountsBindAndUnbindAndTheQQTokenIsSaved() {
		SetOpenAcountActivity acc = open(settings(), R.id.set_account_layout, SetOpenAcountActivity.class);
		View sinaBind = acc.findViewById(R.id.openaccount_xlwb_bind), sinaRemove = acc.findViewById(R.id.openaccount_xlwb_remove);
		View txBind = acc.findViewById(R.id.openaccount_txwb_bind), txRemove = acc.findViewById(R.id.openaccount_txwb_remove);
		assertEquals(View.VISIBLE, sinaBind.getVisibility());
		assertEquals(View.GONE, sinaRemove.getVisibility());

		sinaBind.performClick();
		// Binding Sina leaves a valid session and swaps the bind button for the remove button.
		toast("新浪微博授权成功！");
		assertTrue(Constant.sinaAccessToken.isSessionValid());
		assertEquals(View.GONE, sinaBind.getVisibility());
		assertEquals(View.VISIBLE, sinaRemove.getVisibility());
		sinaRemove.performClick();
		// Removing the binding clears the token and shows the bind button again.
		assertNull(Constant.sinaAccessToken);
		assertEquals(View.VISIBLE, sinaBind.getVisibility());

		txBind.performClick();
		// The Tencent bind starts the authorisation screen for a result; answering it binds the
		// account with status 0.
		answerForResult(acc, OAuthV2AuthorizeWebView.class);
		toast("腾讯微博授权成功！");
		assertEquals(0, Constant.oTencentWeibo_Auth.getStatus());
		assertEquals(View.VISIBLE, txRemove.getVisibility());
		txRemove.performClick();
		assertNull(Constant.oTencentWeibo_Auth);
		assertEquals(View.VISIBLE, txBind.getVisibility());
		// The authorisation comes back failed (status not 0): the account stays unbound.
		txBind.performClick();
		Intent asked = shadowOf(acc).getNextStartedActivityForResult().intent;
		// Result code 2 comes back with the same oauth object the request carried.
		shadowOf(acc).receiveResult(asked, 2, new Intent().putExtra("oauth", asked.getSerializableExtra("oauth")));
		returnTo(acc);
		assertNull(Constant.oTencentWeibo_Auth);
		assertEquals(View.VISIBLE, txBind.getVisibility());

		// QQ's sign-in announces its token; the screen gets the OpenId and keeps both.
		TencentOpenAPI2.logIn(acc, null, "add_share", acc.mAppid, "_self", "auth://auth.qq.com", null, null);
		// Polls the database until the saved share account row appears, up to AppHost's limit.
		Shares saved = waitFor(() -> {
			DataBaseHelper db = new DataBaseHelper().open(app());
			Shares s = db.getShares(0);
			db.close();
			return s;
		});
		assertEquals(acc.mAccessToken, saved.getAccessToken());
		// The stored token and OpenId are the ones the screen received.
		assertEquals(acc.mOpenId, saved.getOpenId());
	}

	// 5. Static pages

	@Test
	public void copyrightAboutAndSupportShowTheirPages() {
		MoreActivity more = more(AppHost.startApp());
		CopyRightActivity copy = open(more, R.id.more_copyrightinfo_layout, CopyRightActivity.class);
		// Each static page shows its own text or title.
		assertEquals("软件版本: V1.0 release", text(copy, R.id.more_version_tv));
		AboutUsActivity about = open(more, R.id.more_aboutus_layout, AboutUsActivity.class);
		assertEquals("关于我们", text(about, R.id.top_middletext));
		SupportActivity support = open(more, R.id.more_support_layout, SupportActivity.class);
		assertEquals("技术支持", text(support, R.id.top_middletext));
	}

	// 6. QrcodeCardActivity

	@Test
	public void qrCardSavesOnceIntoThePicturesFolderAndOpensSharing() {
		QrcodeCardActivity card = open(more(AppHost.startApp()), R.id.qrcode_card_layout, QrcodeCardActivity.class);
		// The private static album path is read by reflection; the file is deleted first so the
		// first save really writes it.
		File album = new File((String) ReflectionHelpers.getStaticField(QrcodeCardActivity.class, "ALBUM_PATH"));
		File saved = new File(album, "maxcard.jpg");
		saved.delete();

		card.findViewById(R.id.save).performClick();
		toast("图片保存成功");
		assertTrue(saved.length() > 0);
		card.findViewById(R.id.save).performClick();
		// A second save does not write again; its toast gives the path of the file already there.
		toast("图片已下载！" + saved.getAbsolutePath());

		card.findViewById(R.id.share).performClick();
		// Sharing the card opens the card's own share dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof GoQrcodeSharesDialog);
	}

	// 7. CaptureActivity

	/** Brings up the scanner with the camera preview running, as the host's display creates the surface. */
	private static CaptureActivity scanner() {
		CaptureActivity capture = open(more(AppHost.startApp()), R.id.qr_code_layout, CaptureActivity.class);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// The fake surface holder does not create a surface by itself, so each registered
		// callback's surfaceCreated is called here, and the screen starts the preview from it.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		return capture;
	}

	/** A camera frame (NV21) showing the QR code of text, or a blank frame for null. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by interleaved chroma at a quarter size each:
		// for 640×480 that is 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Luma 0xff is white; chroma 0x80 adds no colour.
		java.util.Arrays.fill(nv21, (byte) 0xff);
		java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
		if (text != null) {
			int side = Math.min(size.width, size.height);
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
					java.util.Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (qr.get(x, y)) nv21[y * size.width + x] = 0;
		}
		return nv21;
	}

	@Test
	public void scannerDecodesAQrCodeFromTheCameraAndShowsItsText() throws Exception {
		CaptureActivity capture = scanner();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// Gives the decoding thread time to fail on the blank frame; the preview is still there
		// afterwards.
		Thread.sleep(300);
		idle();
		assertNotNull(capture.findViewById(R.id.preview_view));

		shadowOf(camera).invokePreviewCallback(frame(camera, "会员卡号 880000003"));
		// A decoded text replaces the preview with the result view, and the camera is released.
		AppHost.waitUntil(() -> capture.findViewById(R.id.tv_result) != null);
		assertEquals("会员卡号 880000003", text(capture, R.id.tv_result));
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void scannedAddressIsOpened() throws Exception {
		CaptureActivity capture = scanner();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(frame(camera, "http://127.0.0.1:18080/share/active?id=501"));
		// A scanned http address finishes the scanner and starts a view intent for that address.
		AppHost.waitUntil(capture::isFinishing);
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/share/active?id=501", view.getDataString());
	}

	// 8. Sharing

	/** Taps a channel of the share dialog just shown. */
	private static void channel(int id) {
		// The share dialog is the latest dialog shown.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void qrCardSharesToSinaAtMost200CharactersOnceAndToQQZone() {
		QrcodeCardActivity card = open(more(AppHost.startApp()), R.id.qrcode_card_layout, QrcodeCardActivity.class);
		card.findViewById(R.id.share).performClick();
		channel(R.id.ll_go_shoares_xlwb);
		ShareEditActivity sina = AppHost.follow(ShareEditActivity.class);
		EditText edit = (EditText) sina.findViewById(R.id.shareedit_edit);
		assertEquals(sina.getString(R.string.qrcode_hint), edit.getText().toString());
		// A time prefix plus the repeated hint, cut to exactly 200 characters.
		String text = (System.nanoTime() + sina.getString(R.string.qrcode_hint).repeat(20)).substring(0, 200);
		edit.setText(text);
		edit.setSelection(200);
		edit.getText().insert(200, "多");
		// Inserts at the limit are refused, whether one character or several, so the text stays at
		// 200.
		assertEquals(text, edit.getText().toString());
		edit.getText().insert(200, "多多多");
		assertEquals(text, edit.getText().toString());
		assertEquals("200/200", text(sina, R.id.shareedit_length));
		sina.findViewById(R.id.new_top_right_btn).performClick();
		toast("新浪微博分享成功！");
		// A successful Sina share closes the edit screen.
		assertTrue(sina.isFinishing());

		// The same text again is refused by Sina as a repeat.
		card.findViewById(R.id.share).performClick();
		channel(R.id.ll_go_shoares_xlwb);
		ShareEditActivity again = AppHost.follow(ShareEditActivity.class);
		((EditText) again.findViewById(R.id.shareedit_edit)).setText(text);
		again.findViewById(R.id.new_top_right_btn).performClick();
		toast("分享失败，分享内容不能重复！");
		// A refused share leaves the edit screen open.
		assertFalse(again.isFinishing());

		card.findViewById(R.id.share).performClick();
		channel(R.id.ll_go_shoares_qzone);
		ShareEditActivity qq = AppHost.follow(ShareEditActivity.class);
		qq.findViewById(R.id.new_top_right_btn).performClick();
		toast("QQ空间分享成功！");

		card.findViewById(R.id.share).performClick();
		channel(R.id.ll_go_shoares_wx);
		downloadWeChatWithoutTheStockBrowser();
	}

	/** Confirms the WeChat download prompt on a device whose only browser is not the stock one. */
	private static void downloadWeChatWithoutTheStockBrowser() {
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		// Registers one browser that handles http view intents, then makes starts of activities
		// nothing resolves fail, as on a device.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(app()).checkActivities(true);
		// Any shown dialog will do here: the WeChat channel has just opened the download prompt.
		AlertDialog download = newAlert(null);
		assertEquals("是否下载微信？", shadowOf(download).getMessage().toString());
		download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming starts a view of WeChat's download page.
		assertEquals("http://weixin.qq.com/", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void activitySharesToTencentQQZoneMailAndOffersWeChatDownload() {
		HomeGroupActivity home = AppHost.startApp();
		ListView list = AppHost.activityList(home);
		// The first row after the list's headers is the first activity.
		AppHost.tap(list.getChildAt(list.getHeaderViewsCount()));
		CXActiveDetailActivity detail = AppHost.follow(CXActiveDetailActivity.class);
		// Waits until the detail has loaded the activity from the server.
		waitFor(() -> ReflectionHelpers.getField(detail, "newActive"));
		View share = detail.findViewById(R.id.act_detail_share);

		share.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GoSharesDialog);
		channel(R.id.ll_go_shoares_txwb);
		ShareEditActivity tencent = AppHost.follow(ShareEditActivity.class);
		// The shared text carries the activity's public link with its id.
		String link = "http://127.0.0.1:18080/share/active?id=" + ReflectionHelpers.getField(detail, "act_id");
		assertTrue(text(tencent, R.id.shareedit_edit), text(tencent, R.id.shareedit_edit).contains(link));
		tencent.findViewById(R.id.new_top_right_btn).performClick();
		// The user backs out of the authorisation page; the next tap asks again.
		ShadowActivity.IntentForResult back = shadowOf(tencent).getNextStartedActivityForResult();
		// Cancelling the authorisation leaves the share undone.
		shadowOf(tencent).receiveResult(back.intent, Activity.RESULT_CANCELED, null);
		tencent.findViewById(R.id.new_top_right_btn).performClick();
		// The next send asks for authorisation again; this time it is answered and the share goes
		// through.
		answerForResult(tencent, OAuthV2AuthorizeWebView.class);
		toast("腾讯微博分享成功！");

		share.performClick();
		channel(R.id.ll_go_shoares_qzone);
		AppHost.follow(ShareEditActivity.class).findViewById(R.id.new_top_right_btn).performClick();
		toast("QQ空间分享成功！");

		share.performClick();
		channel(R.id.ll_go_shoares_email);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Mail goes through a chooser wrapping a send intent whose text holds the link.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(link));

		share.performClick();
		channel(R.id.ll_go_shoares_wx);
		downloadWeChatWithoutTheStockBrowser();
	}

	// 9. Screens nothing opens

	@Test
	public void unopenedScreensAreDeclaredAndLoadTheirPages() throws Exception {
		HomeGroupActivity home = AppHost.startApp();
		login(home, more(home));
		// Screens started here by explicit intent, since no row of the app opens them.
		Intent[] starts = { new Intent(app(), FeedBackActivity.class), new Intent(app(), MyMembershipCardActivity.class),
				new Intent(app(), PwdReSetActivity.class),
				new Intent(app(), ShowInMapActivity.class).putExtra("longitude", 121.4372).putExtra("latitude", 31.1884) };
		// The member's own pages, as WebViewActivity opens them.
		String base = AppHost.server.baseUrl() + "pages/", vid = "&vid=" + ((GlobalApp) app()).getUDID();
		String user = "Username=13800000001", token = "&Access_Token=" + GlobalApp.member.getAccess_Token();
		String[] pages = { base + "feedback?" + user + vid, base + "card?" + user + token + vid, base + "pwd?" + user + token + vid,
				"http://maps.baidu.com/?q=31.1884,121.4372" };
		for (int i = 0; i < starts.length; i++) {
			// getActivityInfo throws when the manifest does not declare the activity, which makes
			// the test fail.
			app().getPackageManager().getActivityInfo(starts[i].getComponent(), 0);
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) Class.forName(starts[i].getComponent().getClassName());
			Activity screen = AppHost.launch(cls, starts[i]);
			assertEquals(pages[i], shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		}
		// Without a logged-in member each says so instead of stopping.
		GlobalApp.member = null;
		String[] refusals = { "反馈失败。", "无效用户名或身份证。", "无效用户名或身份证。" };
		for (int i = 0; i < refusals.length; i++) {
			// Toasts are reset so each check reads the toast of the screen just launched.
			ShadowToast.reset();
			// Only the first three screens are launched again; the map screen is left out.
			AppHost.launch(Class.forName(starts[i].getComponent().getClassName()).asSubclass(Activity.class), starts[i]);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
		}
	}
}
