/*
 * Exercises the app's start-up screens and home screen under Robolectric against the test server
 * in AppHost.server. StartActivity's version check is covered with optional, failing and forced
 * updates, and so is the first-launch hint gallery with its dots and recommend-code dialog.
 * Further tests restore a saved member, show the no-network dialog against a REST address on a
 * closed port, and limit location updates to one per six hours. WebDirectStartActivity is run as a
 * second entry, and HomeGroupActivity's tabs, new-content dots, filter drawer, Back handling and
 * exit are checked. Tests that change the server's latest version put it back in finally blocks,
 * and logOut clears the static GlobalApp.member after each test.
 */
package com.zs.joindoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.zs.joindoor.activity.CXActiveActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.Preferences;
import com.zs.joindoor.common.ToolsUtility;
import com.zs.joindoor.dm.DMActivity;
import com.zs.joindoor.member.MemActivity;
import com.zs.joindoor.model.Member;
import com.zs.joindoor.more.MoreActivity;
import com.zs.joindoor.price.PriceActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start-up paths (version check, first and later launch, no server, location, the second
 * entry) and the home screen's tabs, new-content check, filter drawer, Back and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobTest {
	/**
	 * The application Robolectric created for the current test; it exists before the test instance
	 * is built.
	 */
	private final GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();

	@After
	public void logOut() {
		AppHost.settle();
		// GlobalApp.member is static and outlives the test, so each test starts logged out.
		GlobalApp.member = null;
	}

	// ------------------------------------------------------------------ 1. version check

	@Test
	public void optionalUpdateLaterGoesOnAndUpdateDownloadsAndAsksToInstall() throws Exception {
		// Version 2.0 with the forced flag off, so the offer has a "later" button.
		AppHost.server.setLatestVersion("2.0", false);
		try {
			StartActivity start = AppHost.launch(StartActivity.class);
			AlertDialog offer = latestAlert("有可用新版本2.0");
			assertEquals("以后再说", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Choosing later lets the start go on to the hint gallery.
			Gallery gallery = (Gallery) start.findViewById(R.id.first_hint_gallery);
			AppHost.waitUntil(() -> gallery.getVisibility() == View.VISIBLE);

			// A second launch makes the offer again; this time the update is taken.
			AppHost.launch(StartActivity.class);
			AlertDialog again = latestAlert("有可用新版本2.0");
			assertEquals("更新", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The download ends in an ACTION_VIEW intent of the APK MIME type, and the saved file
			// must match the server's bytes byte for byte.
			Intent install = AppHost.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
			assertEquals("application/vnd.android.package-archive", install.getType());
			byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
			try (InputStream in = new URL(AppHost.server.baseUrl() + "files/MemberApp-2.0.apk").openStream()) {
				assertTrue(Arrays.equals(in.readAllBytes(), apk));
			}
		} finally {
			AppHost.server.setLatestVersion("1.0", false);
		}
	}

	@Test
	public void failedUpdateDownloadClosesItsDialogAndGoesOn() throws Exception {
		AppHost.server.setLatestVersion("2.0", false);
		// The package cannot be saved: a file stands where its folder belongs.
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "UpdateVersion").createNewFile());
		try {
			StartActivity start = AppHost.launch(StartActivity.class);
			latestAlert("有可用新版本2.0").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Taken right after the click, the latest dialog is the download's own dialog, which
			// must be closed once the failure is reported.
			Dialog download = ShadowDialog.getLatestDialog();
			Gallery gallery = (Gallery) start.findViewById(R.id.first_hint_gallery);
			AppHost.waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
			assertFalse(download.isShowing());
			assertEquals("下载失败，请稍后重试。", ShadowToast.getTextOfLatestToast());
		} finally {
			AppHost.server.setLatestVersion("1.0", false);
		}
	}

	@Test
	public void splashImageThatCannotBeWrittenLeavesTheStartGoingOn() throws Exception {
		// A file stands where the splash image's folder belongs.
		File img = new File(ToolsUtility.welcomePath(app));
		// The parent folder is created first so that createNewFile can put the blocking file in
		// place.
		img.getParentFile().mkdirs();
		assertTrue(img.createNewFile());
		StartActivity start = AppHost.launch(StartActivity.class);
		Gallery gallery = (Gallery) start.findViewById(R.id.first_hint_gallery);
		AppHost.waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
	}

	@Test
	public void refusingForcedUpdateEndsTheApp() {
		AppHost.server.setLatestVersion("2.0", true);
		try {
			StartActivity start = AppHost.launch(StartActivity.class);
			AlertDialog forced = latestAlert("有可用新版本2.0");
			assertEquals("取消", forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			// Declining a forced update kills the process and finishes the start screen.
			forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppHost.waitUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
			assertTrue(start.isFinishing());
		} finally {
			AppHost.server.setLatestVersion("1.0", false);
		}
	}

	// ------------------------------------------------------------------ 2. first launch

	@Test
	public void firstLaunchDotsFollowGalleryAndRecommendCodeIsSent() {
		StartActivity start = AppHost.launch(StartActivity.class);
		Gallery gallery = (Gallery) start.findViewById(R.id.first_hint_gallery);
		AppHost.waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
		// The first launch stores "false" under IsFirstLanch, and the server must already hold the
		// registered visitor.
		assertEquals("false", start.getSharedPreferences("shareVisitor", 0).getString("IsFirstLanch", ""));
		assertNotNull(AppHost.server.visitor(app.getUDID()));
		LinearLayout dots = (LinearLayout) start.findViewById(R.id.home_points);
		// Four dots for the four hint pages, the first one highlighted.
		assertEquals(4, dots.getChildCount());
		assertTrue(highlighted(dots.getChildAt(0)));

		// Page 2 moves the highlight; no dialog is shown before the last page.
		gallery.setSelection(2);
		AppHost.waitUntil(() -> highlighted(dots.getChildAt(2)));
		assertFalse(highlighted(dots.getChildAt(0)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The last page, index 3, brings up the recommend-code dialog.
		gallery.setSelection(3);
		AlertDialog dialog = latestAlert(" 亲~，花点时间填写一下您的推荐人编码，他/她将有机会获得惊喜奖励！");
		EditText code = AppHost.find(dialog.getWindow().getDecorView(), EditText.class);
		// Keys 1, A, 2 to 9 are typed, but only 12345678 remains, so the field keeps digits only
		// and at most 8 characters.
		for (int key : new int[] { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
				KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8,
				KeyEvent.KEYCODE_9 }) {
			code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("12345678", code.getText().toString());
		// The code is sent to the server, which stores it under recommendCode.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil(() -> "填写推荐码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("12345678", AppHost.server.visitor(app.getUDID()).get("recommendCode"));

		// Tapping the last page's image opens MyStoresActivity, marked as coming from
		// StartActivity.
		AppHost.tap(gallery.getSelectedView().findViewById(R.id.first_hint_iv));
		MyStoresActivity stores = AppHost.follow(MyStoresActivity.class);
		assertEquals("StartActivity", stores.getIntent().getStringExtra("ParamSource"));
	}

	@Test
	public void visitorWithRecommendCodeIsNotAskedAgain() throws Exception {
		String vid = app.getUDID();
		// Stores a recommend code for this visitor straight through the REST API, before the start
		// runs.
		new URL(AppHost.server.baseUrl() + "rest?appkey=dev&format=xml&method=visitor.update&vid=" + vid
				+ "&RecommendCode=87654321").openStream().close();
		StartActivity start = AppHost.launch(StartActivity.class);
		Gallery gallery = (Gallery) start.findViewById(R.id.first_hint_gallery);
		// The start reads the stored code back into Preferences.
		AppHost.waitUntil(() -> gallery.getVisibility() == View.VISIBLE && "87654321".equals(Preferences.getRecommendCode()));
		gallery.setSelection(3);
		LinearLayout dots = (LinearLayout) start.findViewById(R.id.home_points);
		// Waiting for the last dot confirms the page change was handled before the absence of an
		// alert is checked.
		AppHost.waitUntil(() -> highlighted(dots.getChildAt(3)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ------------------------------------------------------------------ 3. later launch

	@Test
	public void laterLaunchRestoresLoggedInMemberAndGoesHome() {
		// startApp completes a first launch, so the next StartActivity counts as a later launch.
		AppHost.startApp();
		Member member = new Member();
		member.setMobile("13800000001");
		member.setAccess_Token("token-1");
		GlobalApp.member = member;
		// The member is saved and then the static is cleared, so only the stored copy can bring it
		// back.
		app.SaveMemberStatus();
		GlobalApp.member = null;

		AppHost.launch(StartActivity.class);
		AppHost.follow(HomeGroupActivity.class);
		assertEquals("token-1", GlobalApp.member.getAccess_Token());
		assertEquals("13800000001", GlobalApp.member.getMobile());
	}

	@Test
	public void storedMemberWithoutTokenIsLoggedOut() {
		Member member = new Member();
		member.setMobile("13800000001");
		// An empty token counts as not logged in; the start drops the member.
		member.setAccess_Token("");
		Preferences.setGlobalUserInfo(member);
		GlobalApp.member = member;
		AppHost.launch(StartActivity.class);
		assertNull(GlobalApp.member);
	}

	// ------------------------------------------------------------------ 4. no server

	@Test
	public void noServerAsksAndSettingsOrOfflineOpenTheApp() {
		// Port 1 on the loopback address has nothing listening, so each REST call fails.
		app.getAppConfig().setRestfulServer("http://127.0.0.1:1/rest?");
		ActivityController<StartActivity> c = startNoServer(StartActivity.class);
		try {
			c.get().getSharedPreferences("apns_token", 0).edit().putBoolean("HadShowHint" + GlobalApp.Version_no, true).commit();
			AlertDialog dialog = noNetworkDialog();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // 去设置
			// After the settings intent, noNetworkDialog waits another 20 s, and the dialog must
			// be showing again.
			AppHost.started(i -> Settings.ACTION_WIRELESS_SETTINGS.equals(i.getAction()));
			dialog = noNetworkDialog();
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // 离线浏览
			AppHost.started(HomeGroupActivity.class);
			// Browsing offline opens the home screen and finishes the start screen.
			assertTrue(c.get().isFinishing());
		} finally {
			// The controller is torn down even when an assertion fails.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void versionCheckFailingStillRegistersAndGoesOn() {
		AppHost.server.setLatestVersion(null, false);   // app.version.get answers 500
		try {
			StartActivity start = AppHost.launch(StartActivity.class);
			// Even with the version check failing, the visitor is registered and the gallery
			// shows.
			Gallery gallery = (Gallery) start.findViewById(R.id.first_hint_gallery);
			AppHost.waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
			assertNotNull(AppHost.server.visitor(app.getUDID()));
			// A second entry afterwards still reaches MyStoresActivity.
			AppHost.launch(WebDirectStartActivity.class);
			AppHost.started(MyStoresActivity.class);
		} finally {
			AppHost.server.setLatestVersion("1.0", false);
		}
	}

	@Test
	public void firstLaunchWithNoServerShowsHintsThenOpensOffline() {
		firstLaunchOffline(StartActivity.class);
	}

	/**
	 * Shared by both entry screens: choose offline, page to the last hint, tap its image, then the
	 * home screen opens.
	 */
	private void firstLaunchOffline(Class<? extends Activity> entry) {
		app.getAppConfig().setRestfulServer("http://127.0.0.1:1/rest?");
		ActivityController<? extends Activity> c = startNoServer(entry);
		try {
			noNetworkDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Gallery gallery = (Gallery) c.get().findViewById(R.id.first_hint_gallery);
			AppHost.waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
			gallery.setSelection(3);
			AppHost.waitUntil(() -> gallery.getSelectedView() != null);
			AppHost.tap(gallery.getSelectedView().findViewById(R.id.first_hint_iv));
			AppHost.started(HomeGroupActivity.class);
		} finally {
			c.pause().stop().destroy();
		}
	}

	// ------------------------------------------------------------------ 5. location

	@Test
	public void locationFixIsGeocodedAndSentAtMostOnceInSixHours() throws Exception {
		// The fine-location permission is granted so that the start can receive location fixes.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		String vid = app.getUDID();
		AppHost.launch(StartActivity.class);
		// Baseline count of geo updates, because earlier calls may already be in the server log.
		int before = geoCalls();
		// A fix in Hangzhou; the server must store the geocoded city and district, and exactly one
		// geo update is added.
		fix(30.2775, 120.1310);
		AppHost.waitUntil(() -> AppHost.server.visitor(vid) != null && "杭州市".equals(AppHost.server.visitor(vid).get("City")));
		assertEquals("西湖区", AppHost.server.visitor(vid).get("District"));
		assertEquals(before + 1, geoCalls());
		// The time of that update is stored in LastUpdateGeoTime, and the next launch compares
		// against it.
		AppHost.waitUntil(() -> !app.getSharedPreferences("shareVisitor", 0).getString("LastUpdateGeoTime", "").isEmpty());

		// A fix right after lies inside the six-hour window; after 1 s of wall time no new call
		// has been made.
		AppHost.launch(StartActivity.class);
		fix(32.0418, 118.7844);
		Thread.sleep(1000);
		assertEquals(before + 1, geoCalls());

		// 7 × 3600 × 1000 = 25,200,000 ms back, outside the six-hour window, in the stored format,
		// so the next fix is sent and the city becomes Nanjing.
		String sevenHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7 * 3600 * 1000L));
		app.getSharedPreferences("shareVisitor", 0).edit().putString("LastUpdateGeoTime", sevenHoursAgo).commit();
		AppHost.launch(StartActivity.class);
		fix(32.0418, 118.7844);
		AppHost.waitUntil(() -> "南京市".equals(AppHost.server.visitor(vid).get("City")));
	}

	// ------------------------------------------------------------------ 6. second entry

	@Test
	public void webDirectStartRunsTheSameStartUp() {
		AppHost.launch(WebDirectStartActivity.class);
		// The first entry goes through store choice: one store's box is checked and confirmed, and
		// then the home screen opens.
		MyStoresActivity stores = AppHost.follow(MyStoresActivity.class);
		assertEquals("StartActivity", stores.getIntent().getStringExtra("ParamSource"));
		AppHost.waitUntil(() -> AppHost.find(stores.getWindow().getDecorView(), android.widget.CheckBox.class) != null);
		AppHost.find(stores.getWindow().getDecorView(), android.widget.CheckBox.class).performClick();
		stores.findViewById(R.id.new_top_right_btn).performClick();
		AppHost.follow(HomeGroupActivity.class);

		// On the second entry the hint gallery shows, and its last image leads home and finishes
		// the entry screen.
		WebDirectStartActivity again = AppHost.launch(WebDirectStartActivity.class);
		Gallery gallery = (Gallery) again.findViewById(R.id.first_hint_gallery);
		AppHost.waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
		gallery.setSelection(3);
		AppHost.waitUntil(() -> gallery.getSelectedView() != null);
		AppHost.tap(gallery.getSelectedView().findViewById(R.id.first_hint_iv));
		AppHost.follow(HomeGroupActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void webDirectFirstLaunchWithNoServerOpensOffline() {
		firstLaunchOffline(WebDirectStartActivity.class);
	}

	// ------------------------------------------------------------------ 7. home screen

	@Test
	public void fiveTabsOpenTheirPages() {
		HomeGroupActivity home = AppHost.startApp();
		// The tab ids, their LocalActivityManager tags and their page classes are parallel arrays,
		// matched by index.
		int[] ids = { R.id.iv_hd, R.id.iv_hb, R.id.iv_jbj, R.id.iv_hyzx, R.id.iv_wd };
		String[] tags = { "Active", "DM", "Price", "hyzx", "more" };
		Class<?>[] pages = { CXActiveActivity.class, DMActivity.class, PriceActivity.class, MemActivity.class, MoreActivity.class };
		LinearLayout container = (LinearLayout) home.findViewById(R.id.lay_contant);
		AppHost.waitUntil(() -> activeRows(home).contains("夏日鲜果节"));
		// Walked from last to first, so each click switches away from another tab and the loop
		// ends back on the first tab.
		for (int i = ids.length - 1; i >= 0; i--) {
			home.findViewById(ids[i]).performClick();
			Activity page = home.getLocalActivityManager().getActivity(tags[i]);
			assertTrue(pages[i].isInstance(page));
			// The content area holds exactly one view, the decor view of the chosen page.
			assertEquals(1, container.getChildCount());
			assertTrue(container.getChildAt(0) == page.getWindow().getDecorView());
			// The filter button is hidden only on the more tab, at index 4.
			assertEquals(i == 4 ? View.INVISIBLE : View.VISIBLE, home.findViewById(R.id.top_right_imagebtn).getVisibility());
		}
		// The first tab, opened a second time, shows the rows it showed before.
		AppHost.waitUntil(() -> activeRows(home).contains("夏日鲜果节"));
	}

	private static String activeRows(HomeGroupActivity home) {
		return AppHost.texts(home.getLocalActivityManager().getActivity("Active").findViewById(R.id.cxactivity_list), new StringBuilder());
	}

	@Test
	public void newContentShowsDotsAndReplacesStartImage() throws Exception {
		HomeGroupActivity home = AppHost.startApp();
		View hd = home.findViewById(R.id.iv_hd_point), hb = home.findViewById(R.id.iv_hb_point);
		// After the start the other four tabs' dots are checked: three show new content, while the
		// first tab's dot stays hidden.
		AppHost.waitUntil(() -> hb.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_jbj_point).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_hyzx_point).getVisibility());
		assertEquals(View.INVISIBLE, hd.getVisibility());

		String url = AppHost.server.baseUrl() + "img/launch_480x800.png";
		// The start image's URL is saved in the shareName preferences, and the stored file must
		// match the server's bytes.
		AppHost.waitUntil(() -> url.equals(home.getSharedPreferences("shareName", 0).getString("screenUrl", "")));
		byte[] shown = Files.readAllBytes(new File(ToolsUtility.welcomePath(home) + ToolsUtility.WELCOME_FILENAME).toPath());
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(Arrays.equals(in.readAllBytes(), shown));
		}

		// The next check asks only for content newer than the last reply: no dots.
		android.app.Instrumentation in = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pausing and resuming through instrumentation triggers the next check.
		in.callActivityOnPause(home);
		in.callActivityOnResume(home);
		AppHost.waitUntil(() -> hb.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void filterDrawerLoadsGroupsAndChosenStoreReloadsTab() {
		HomeGroupActivity home = AppHost.startApp();
		SlidingDrawer drawer = (SlidingDrawer) home.findViewById(R.id.base_slidingDrawer_goods);
		ExpandableListView groups = (ExpandableListView) home.findViewById(R.id.base_slidingDrawer_goods_list);
		// The top-right button opens the drawer; settle advances the clock so its animation can
		// finish.
		home.findViewById(R.id.top_right_imagebtn).performClick();
		settle(() -> drawer.isOpened());
		String shown = AppHost.texts(groups, new StringBuilder());
		assertTrue(shown, shown.contains("按状态") && shown.contains("按门店"));

		// Group 1 lists stores; eight children are awaited before one store is chosen.
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		settle(() -> groups.getExpandableListAdapter().getChildrenCount(1) == 8);
		settle(() -> row(groups, "鑫禾徐汇店") != null);
		row(groups, "鑫禾徐汇店").performClick();
		settle(() -> !drawer.isOpened());
		ListView list = (ListView) home.getLocalActivityManager().getActivity("Active").findViewById(R.id.cxactivity_list);
		// Choosing a store closes the drawer and reloads the first tab with that store's
		// activities only.
		AppHost.waitUntil(() -> AppHost.texts(list, new StringBuilder()).contains("徐汇店开业三周年")
				&& !AppHost.texts(list, new StringBuilder()).contains("夏日鲜果节"));

		home.findViewById(R.id.iv_hb).performClick();
		home.findViewById(R.id.top_right_imagebtn).performClick();
		settle(() -> drawer.isOpened());
		// On the DM tab group 0 holds five children, including 全部, and the server log shows the
		// product-category dictionary call.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		settle(() -> groups.getExpandableListAdapter().getChildrenCount(0) == 5 && row(groups, "全部") != null);
		assertTrue(AppHost.server.calls().contains("app.dictionary.productCategory.get"));
		// The last tab has no filters: a drawer left open closes.
		home.findViewById(R.id.iv_wd).performClick();
		assertFalse(drawer.isOpened());
	}

	@Test
	public void backClosesDrawerThenGoesToFirstTabThenAsksToExit() {
		HomeGroupActivity home = AppHost.startApp();
		SlidingDrawer drawer = (SlidingDrawer) home.findViewById(R.id.base_slidingDrawer_goods);
		home.findViewById(R.id.iv_hb).performClick();
		home.findViewById(R.id.top_right_imagebtn).performClick();
		settle(() -> drawer.isOpened());
		// The first Back only closes the open drawer, the second returns to the first tab, and the
		// third asks to leave.
		back(home);
		settle(() -> !drawer.isOpened());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof DMActivity);
		back(home);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof CXActiveActivity);
		back(home);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出鑫禾程序？", ((TextView) ask.findViewById(R.id.commondialog_tipmsg)).getText().toString());
		ask.findViewById(R.id.commondialog_ok).performClick();
		// Confirming starts the home screen, found by CATEGORY_HOME.
		AppHost.started(i -> i.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void keysOtherThanBackAndMenuReachTheTabPage() {
		HomeGroupActivity home = AppHost.startApp();
		ListView list = AppHost.activityList(home);
		list.requestFocus();
		int before = list.getSelectedItemPosition();
		// A D-pad key sent to the home activity must move the tab list's selection down.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getSelectedItemPosition() > before);
	}

	@Test
	public void menuExitEndsTheApp() {
		HomeGroupActivity home = AppHost.startApp();
		// Menu item 2 brings up the confirm dialog; OK finishes the activity and kills the
		// process.
		shadowOf(home).clickMenuItem(2);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.commondialog_ok).performClick();
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ------------------------------------------------------------------ helpers

	/** The start screen pointed at a port nothing listens on, after the 20 s wait. */
	private static <T extends Activity> ActivityController<T> startNoServer(Class<T> entry) {
		// Wi-Fi is set before setup so that the start screen goes on to reach the unreachable
		// server.
		AppHost.wifi();
		return Robolectric.buildActivity(entry).setup();
	}

	private AlertDialog noNetworkDialog() {
		// Twenty seconds of looper time pass, and then the latest alert must be the no-network
		// message, showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前没有可用的网络，请检查你的网络设置。", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static AlertDialog latestAlert(String text) {
		AppHost.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Matches the title or the message; String.valueOf turns a missing one into "null", so
			// there is no NullPointerException.
			return d != null && d.isShowing()
					&& (text.equals(String.valueOf(shadowOf(d).getTitle())) || text.equals(String.valueOf(shadowOf(d).getMessage())));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}


	private static boolean highlighted(View dot) {
		// Drawables loaded from the same resource share one ConstantState, so the identity check
		// shows whether the dot's background came from point_highlight.
		return dot.getBackground().getConstantState()
				== dot.getResources().getDrawable(R.drawable.point_highlight).getConstantState();
	}

	/** Lets animations run (the clock advances) until the condition holds. */
	private static void settle(java.util.function.BooleanSupplier condition) {
		AppHost.waitUntil(() -> {
			// Each round advances 100 ms of clock before the condition is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static View row(ExpandableListView list, String text) {
		// Only the children that are laid out are searched, so a row scrolled out of view gives
		// null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.item_child_text);
			if (t != null && text.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void back(Activity activity) {
		// Down and up are sent as a pair, and the idle runs the work they posted.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fix(double lat, double lng) {
		// A GPS fix stamped with the current time; simulateLocation hands it to the registered
		// listeners, and the idle runs what they post.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int geoCalls() {
		// Counts the visitor.Geo.update calls in the server's call log.
		int n = 0;
		for (String m : AppHost.server.calls()) {
			if (m.equals("visitor.Geo.update")) n++;
		}
		return n;
	}
}
