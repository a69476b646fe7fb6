/*
 * Robolectric tests that start the app through AppHost and drive the promotions screens against a
 * local HTTP server on port 18080, whose call log AppHost.server.calls() the tests count to check
 * which requests were made. Each test calls AppHost.startApp first, then reaches screens with
 * helpers that tap, drag and wait, and checks views, toasts, dialogs and the intents of activities
 * started. Two static fields carry over between tests, the logged-in member and the audio player,
 * so the teardown clears both. The setup makes Robolectric's media player measure audio by reading
 * the WAV header the server sends.
 */
package com.zs.joindoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.cyberplayer.core.BVideoView;
import com.zs.joindoor.activity.CXActiveActivity;
import com.zs.joindoor.activity.CXActiveDetailActivity;
import com.zs.joindoor.activity.InnerWebActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.ShareEditActivity;
import com.zs.joindoor.common.wedgit.ActiveDetailDescriptionItem;
import com.zs.joindoor.common.wedgit.ActiveDetailTopItem;
import com.zs.joindoor.common.wedgit.LazyScrollView;
import com.zs.joindoor.dm.ProductDetailActivity;
import com.zs.joindoor.more.LoginActivity;
import com.zs.joindoor.video.VideoPlayActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The promotions tab and an activity's detail, run from the app's start against the replacement
 * server: the list, its refresh, paging and filters; the detail's pictures, description and product
 * pages; likes with the login they need; product taps; sharing; audio, video and the linked page.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {
	/**
	 * Base of every shared link; the tests append the activity id, as in SHARE + "501".
	 */
	private static final String SHARE = "http://127.0.0.1:18080/share/active?id=";

	/**
	 * Runs before each test, so every test has the media provider and touch mode set.
	 */
	@Before
	public void mediaHost() {
		// Host fix: Robolectric's player knows a source only when told its length; it reads the
		// length from the WAV header the server sends, as a device's decoder would.
		ShadowMediaPlayer.setMediaInfoProvider(PromotionJobsTest::wavInfo);
		// A finger drives this host's screen: its windows are in touch mode, as a phone's are.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void logOutAndStopAudio() {
		// Pending work is let finish first, so a late reply cannot touch state after it is
		// cleared.
		AppHost.settle();
		// Clearing the static member logs out, so each test begins logged out and the heart asks
		// for login.
		GlobalApp.member = null;
		// Stops the static player so audio started in one test does not play into the next.
		ActiveDetailTopItem.mediaStop();
	}

	// ------------------------------------------------------------------ job 1: the Active tab

	@Test
	public void activeTabListsRefreshesAndLoadsNextPage() {
		// The first page has 7 rows; the picture is loaded once its drawable reports the server
		// image's 480 pixel width.
		HomeGroupActivity home = AppHost.startApp();
		ListView list = activeList(home);
		AppHost.waitUntil(() -> rows(list) == 7);
		View row = row(list, "夏日鲜果节");
		assertTrue(texts(row).contains("2025-06-01 至 2030-12-31 | 鑫禾总部"));
		assertEquals(R.drawable.act_ing, resId(((ImageView) row.findViewById(R.id.item_state)).getDrawable()));
		AppHost.waitUntil(() -> ((ImageView) row.findViewById(R.id.item_imageview)).getDrawable().getIntrinsicWidth() == 480);

		// Swipes up to the end: the next page comes.
		for (int i = 0; i < 12 && rows(list) == 7; i++) {
			// Each swipe moves a finger from y=370 up to y=20; up to 12 tries are made until the
			// list reaches its end and asks for more.
			drag(list, 370, -350);
		}
		// The second page holds one more activity, so the rows go from 7 to 8.
		AppHost.waitUntil(() -> rows(list) == 8);
		drag(list, 370, -350);
		// A last swipe brings the footer into view, which then carries the all-loaded text after
		// the last row.
		assertTrue(AppHost.texts(list, new StringBuilder()).contains("七夕鲜花预订 | 2030-08-01 至 2030-08-20 | 鑫禾总部 | 数据全部加载完毕"));

		// Back up to the top and on down: the pull header refreshes the first page.
		int calls = count("activities.get");
		// Exactly one more list call shows the pull made a single request, and the reply replaces
		// both pages with the first page's 7 rows.
		pullToRefresh(list);
		assertEquals(calls + 1, count("activities.get"));
		AppHost.waitUntil(() -> rows(list) == 7);
		// Child 0 is the pull header, which now shows its last-updated time.
		assertTrue(texts(list.getChildAt(0)).contains("最近更新:"));
		assertTrue(texts(list).contains("夏日鲜果节"));
	}

	/**
	 * Group 0 of the drawer filters by status and group 1 by store; each choice reloads the list.
	 */
	@Test
	public void drawerFilterReloadsAndEmptyReplyShowsNoData() {
		HomeGroupActivity home = AppHost.startApp();
		ListView list = activeList(home);
		AppHost.waitUntil(() -> rows(list) == 7);
		Activity tab = home.getLocalActivityManager().getActivity("Active");

		// Only one activity has ended; its row takes the ended badge and the no-data image stays
		// hidden.
		filter(home, 0, "已结束");
		AppHost.waitUntil(() -> rows(list) == 1);
		assertTrue(texts(list).contains("春节年货节"));
		assertEquals(R.drawable.act_end, resId(((ImageView) list.findViewById(R.id.item_state)).getDrawable()));
		assertEquals(View.GONE, tab.findViewById(R.id.img_nodata).getVisibility());

		// This store has no activities, so the reply is empty and the no-data image shows.
		filter(home, 1, "鑫禾闵行店");
		AppHost.waitUntil(() -> rows(list) == 0);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.img_nodata).getVisibility());

		// Home closed, its tab lets go of the filter broadcasts.
		new Instrumentation().callActivityOnDestroy(home);
		// No receiver left for the filter action shows that destroying home unregistered the tab.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("filter.refresh.hd")));
	}

	@Test
	public void serverErrorShowsItsMessage() {
		// The login gives the server a session, so the reset below can make the member's token
		// unknown.
		HomeGroupActivity home = AppHost.startApp();
		ListView list = activeList(home);
		AppHost.waitUntil(() -> rows(list) == 7);
		logInFromLike(openDetail(home, "夏日鲜果节"));
		AppHost.settle();
		// The server restarts and forgets the member's session; the list asks with the old token.
		AppHost.server.reset();
		pullToRefresh(list);
		// The list's own reply closes the header (the detail pages may ask with the old token too).
		AppHost.waitUntil(() -> texts(list.getChildAt(0)).contains("下拉刷新"));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The failed reply keeps the rows already shown.
		assertEquals(7, rows(list));
	}

	// ------------------------------------------------------------------ job 2: the detail

	@Test
	public void detailShowsPicturesDescriptionAndProductsFiveAtATime() {
		// The top picture items come first, then the description, then product rows, added in that
		// order.
		CXActiveDetailActivity detail = openDetail(AppHost.startApp(), "夏日鲜果节");
		assertEquals("夏日鲜果节", ((TextView) detail.findViewById(R.id.top_middletext)).getText().toString());
		assertEquals("鑫禾总部", ((TextView) detail.findViewById(R.id.act_detail_text_org)).getText().toString());
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.act_detail_content_layout);
		// Both pictures reported their height (480x320 scaled to the screen's width) before the
		// description was added.
		int width = content.getWidth();
		assertTrue(content.getChildAt(0) instanceof ActiveDetailTopItem && content.getChildAt(1) instanceof ActiveDetailTopItem);
		// The height is the width times 320/480, e.g. a 1080-pixel width gives 720, with 2 pixels
		// allowed for rounding.
		assertEquals(width * 320 / 480, content.getChildAt(0).getLayoutParams().height, 2);
		assertTrue(content.getChildAt(2) instanceof ActiveDetailDescriptionItem);
		assertTrue(texts(content).contains("全场水果八折，会员再享积分翻倍。"));
		// 8 children are 2 pictures, 1 description and the first 5 products, so a product at
		// position p is child 3 + p.
		AppHost.waitUntil(() -> content.getChildCount() == 8);
		TextView loading = (TextView) detail.findViewById(R.id.act_detail_content_loadingText);
		assertEquals("正在加载数据……", loading.getText().toString());

		scrollToBottom(detail);
		// Reaching the end loads the rest: 10 children means 7 products, and the loading text
		// turns into the all-loaded text.
		AppHost.waitUntil(() -> content.getChildCount() == 10);
		assertTrue(texts(content).contains("浙江杨梅 | 28.00 | (4)"));
		assertEquals("数据全部加载完毕", loading.getText().toString());
		// Once all products are loaded, scrolling to the end again must not send another products
		// request.
		int calls = count("activity.products.get");
		scrollToBottom(detail);
		assertEquals(calls, count("activity.products.get"));
	}

	/**
	 * An activity opened from the member tab is asked for with the "MO."-prefixed methods, both
	 * before and after login.
	 */
	@Test
	public void memberActivityUsesMemberMethodsAndLoginReturnsToIt() {
		HomeGroupActivity home = AppHost.startApp();
		home.findViewById(R.id.iv_hyzx).performClick();
		AppHost.waitUntil(() -> home.getLocalActivityManager().getActivity("hyzx") != null);
		Activity mem = home.getLocalActivityManager().getActivity("hyzx");
		mem.findViewById(R.id.tv_tab2).performClick();
		View row = waitFor(() -> findText(mem.getWindow().getDecorView(), "会员专享日"));
		// The tap goes to the row holding the title text, since the list handles clicks on its
		// rows.
		AppHost.tap(rowOf(row));
		CXActiveDetailActivity detail = AppHost.follow(CXActiveDetailActivity.class);
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.act_detail_content_layout);
		// This activity shows 4 children once its products are in.
		AppHost.waitUntil(() -> content.getChildCount() == 4);
		assertTrue(AppHost.server.calls().containsAll(List.of("MO.activity.get", "MO.activity.products.get")));

		// The login returns a new detail for the same activity, which is checked to load again in
		// full.
		CXActiveDetailActivity back = logInFromLike(detail);
		LinearLayout again = (LinearLayout) back.findViewById(R.id.act_detail_content_layout);
		AppHost.waitUntil(() -> again.getChildCount() == 4);
		assertEquals("会员专享日", ((TextView) back.findViewById(R.id.top_middletext)).getText().toString());
		// The liked state is read before the heart is tapped, so the tap adds a like rather than
		// removing one.
		AppHost.waitUntil(() -> AppHost.server.calls().contains("MO.activity.IsMyLike.get"));
		int likes = likes(back);
		back.findViewById(R.id.act_detail_love).performClick();
		AppHost.waitUntil(() -> likes(back) == likes + 1);
		assertTrue(AppHost.server.calls().contains("MO.activity.likeMark.add"));
		back.findViewById(R.id.act_detail_love).performClick();
		AppHost.waitUntil(() -> likes(back) == likes);
		assertTrue(AppHost.server.calls().contains("MO.activity.likeMark.delete"));
	}

	// ------------------------------------------------------------------ job 3: likes

	@Test
	public void likeAsksForLoginThenLikesUnlikesAndIsReadOnReturn() {
		// The count is read before login, so both the add and the remove can be checked against
		// it.
		HomeGroupActivity home = AppHost.startApp();
		CXActiveDetailActivity detail = openDetail(home, "徐汇店开业三周年");
		int likes = likes(detail);
		CXActiveDetailActivity back = logInFromLike(detail);
		// The page after login asks for its top and products with the member's token.
		LinearLayout content = (LinearLayout) back.findViewById(R.id.act_detail_content_layout);
		AppHost.waitUntil(() -> content.getChildCount() == 4);
		assertEquals("徐汇店开业三周年", ((TextView) back.findViewById(R.id.top_middletext)).getText().toString());
		// After login the page asks whether the member already likes it; the tap waits for that so
		// it adds.
		AppHost.waitUntil(() -> AppHost.server.calls().contains("activity.IsMyLike.get"));

		back.findViewById(R.id.act_detail_love).performClick();
		AppHost.waitUntil(() -> likes(back) == likes + 1);
		assertEquals("感谢您的厚爱，赶快去示例商城疯狂抢购吧！", ShadowToast.getTextOfLatestToast());
		// The heart icon is checked by the resource its background was built from.
		assertEquals(R.drawable.love1, resId(back.findViewById(R.id.act_image_love).getBackground()));

		// Coming back to the activity reads the liked state: the next tap removes the like.
		CXActiveDetailActivity later = openDetail(home, "徐汇店开业三周年");
		// A fresh detail for the same activity shows the raised count and the liked heart, read
		// from the server.
		AppHost.waitUntil(() -> likes(later) == likes + 1);
		assertEquals(R.drawable.love1, resId(later.findViewById(R.id.act_image_love).getBackground()));
		later.findViewById(R.id.act_detail_love).performClick();
		AppHost.waitUntil(() -> likes(later) == likes);
		assertEquals("已取消，还有更多精彩活动，期待您的厚爱噢！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.love2, resId(later.findViewById(R.id.act_image_love).getBackground()));
	}

	/**
	 * The qualifiers give a window 480dp wide and 240dp high, so the picture is taller than two
	 * windows.
	 */
	@Test
	@Config(qualifiers = "w480dp-h240dp")
	public void pictureOverTwoWindowsHighScrollsDownAndUpWithoutProducts() {
		// A short window (split screen); the activity has one picture and no products.
		AppHost.startApp();
		// The detail is opened directly with the extras the list would pass; activity 506 has one
		// picture and no products.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CXActiveDetailActivity.class)
				.putExtra("title", "活动列表").putExtra("ActiveID", "506").putExtra("status", "ongoing");
		CXActiveDetailActivity detail = AppHost.launch(CXActiveDetailActivity.class, open);
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.act_detail_content_layout);
		AppHost.waitUntil(() -> AppHost.find(content, ActiveDetailDescriptionItem.class) != null);
		LazyScrollView scroll = (LazyScrollView) detail.findViewById(R.id.act_detail_scroll);
		scrollToBottom(detail);
		// Scrolling to the end must have moved past two window heights, which the tall picture
		// makes possible.
		assertTrue(scroll.getScrollY() > 2 * scroll.getHeight());
		// A swipe down from y=20 by almost a window's height scrolls back up the page.
		drag(scroll, 20, scroll.getHeight() - 40);
		assertTrue(texts(content).contains("每天早上七点到九点，生鲜蔬菜特价。"));
	}

	// ------------------------------------------------------------------ job 4: product taps

	@Test
	public void productTapOpensProductDetailUnlessDisabled() {
		// Child 6 is product position 3, which the server marks as not for viewing; child 4 is
		// position 1.
		CXActiveDetailActivity detail = openDetail(AppHost.startApp(), "夏日鲜果节");
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.act_detail_content_layout);
		AppHost.waitUntil(() -> content.getChildCount() == 8);
		AppHost.tap(content.getChildAt(6));
		AppHost.waitUntil(() -> "该商品已下架,无法查看相关商品".equals(ShadowToast.getTextOfLatestToast()));

		AppHost.tap(content.getChildAt(4));
		ProductDetailActivity product = AppHost.follow(ProductDetailActivity.class);
		Intent it = product.getIntent();
		// Position 1 of the product list maps to id 5012, the second of the five ids passed along.
		assertEquals("5012", it.getStringExtra("productsId"));
		assertEquals(1, it.getIntExtra("position", -1));
		assertEquals("促销商品", it.getStringExtra("title"));
		assertEquals("501", it.getStringExtra("activeid"));
		// All five loaded product ids are passed so the product page can move between them.
		assertEquals(List.of("5011", "5012", "5013", "5014", "5015"), it.getStringArrayListExtra("productsIdArrayList"));

		// Back returns to the running activity, whose products still open.
		product.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		LinearLayout again = (LinearLayout) AppHost.follow(CXActiveDetailActivity.class).findViewById(R.id.act_detail_content_layout);
		AppHost.waitUntil(() -> again.getChildCount() == 8);
		AppHost.tap(again.getChildAt(4));
		AppHost.follow(ProductDetailActivity.class);
	}

	@Test
	public void productOfEndedActivityGivesToast() {
		// The ended activity is reached through the status filter, as it is not in the first list.
		HomeGroupActivity home = AppHost.startApp();
		ListView list = activeList(home);
		AppHost.waitUntil(() -> rows(list) == 7);
		filter(home, 0, "已结束");
		AppHost.waitUntil(() -> rows(list) == 1);
		CXActiveDetailActivity detail = openDetail(home, "春节年货节");
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.act_detail_content_layout);
		// The page is complete with 3 children; tapping the third must only show the expired
		// toast.
		AppHost.waitUntil(() -> content.getChildCount() == 3);
		AppHost.tap(content.getChildAt(2));
		AppHost.waitUntil(() -> "该活动已过期,无法查看相关商品".equals(ShadowToast.getTextOfLatestToast()));
		// No activity was started, so the product page stayed closed.
		assertNull(next());
	}

	// ------------------------------------------------------------------ job 5: sharing

	@Test
	public void shareOpensDialogWithActivityLink() {
		// Each option of the share dialog builds text with the link to this activity.
		CXActiveDetailActivity detail = openDetail(AppHost.startApp(), "夏日鲜果节");
		detail.findViewById(R.id.act_detail_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.ll_go_shoares_email).performClick();
		// The email option starts a chooser for result, with the real send intent wrapped inside
		// it.
		Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(SHARE + "501"));

		detail.findViewById(R.id.act_detail_share).performClick();
		// The dialog is opened anew since the first choice closed it.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_go_shoares_xlwb).performClick();
		ShareEditActivity edit = AppHost.follow(ShareEditActivity.class);
		assertTrue(edit.getIntent().getStringExtra("content").contains("[夏日鲜果节]，速速来围观！  " + SHARE + "501"));
	}

	// ------------------------------------------------------------------ job 6: audio, video, page

	@Test
	public void audioPlaysAndStopsOnWifi() {
		// The player is static on ActiveDetailTopItem, so the test reads it there.
		CXActiveDetailActivity detail = openDetail(AppHost.startApp(), "夏日鲜果节");
		View top = mediaPicture(detail);
		ImageView audio = (ImageView) top.findViewById(R.id.act_detail_top_item_audio);
		// The 2-second length comes from the WAV header that wavInfo reads, shown as minutes and
		// seconds.
		assertEquals("鲜果节介绍  00:02''", ((TextView) top.findViewById(R.id.act_detail_top_item_audio_time)).getText().toString());
		audio.performClick();
		assertEquals(R.drawable.audio_stop, resId(audio.getDrawable()));
		AppHost.waitUntil(() -> ActiveDetailTopItem.mediaPlayer != null && ActiveDetailTopItem.mediaPlayer.isPlaying());
		assertEquals("http://127.0.0.1:18080/media/a501.wav",
				url(shadowOf(ActiveDetailTopItem.mediaPlayer).getDataSource()));
		// A second tap stops playback, releases the player (the field turns null) and puts back
		// the play icon.
		audio.performClick();
		assertNull(ActiveDetailTopItem.mediaPlayer);
		assertEquals(R.drawable.audio_play, resId(audio.getDrawable()));
	}

	@Test
	public void audioOnMobileDataAsksFirstAndWithoutNetworkOffersSettings() {
		// The default network in the host is not mobile, so the first tap in other tests plays at
		// once.
		CXActiveDetailActivity detail = openDetail(AppHost.startApp(), "夏日鲜果节");
		ImageView audio = (ImageView) mediaPicture(detail).findViewById(R.id.act_detail_top_item_audio);
		// On mobile data the tap asks first and creates no player until the positive button is
		// pressed.
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		audio.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前网络为2G或3G网络,您确定继续吗", shadowOf(ask).getMessage().toString());
		assertNull(ActiveDetailTopItem.mediaPlayer);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil(() -> ActiveDetailTopItem.mediaPlayer != null && ActiveDetailTopItem.mediaPlayer.isPlaying());
		audio.performClick();
		assertNull(ActiveDetailTopItem.mediaPlayer);

		// With no active network the tap offers the wireless settings instead of playing.
		network(-1, null);
		audio.performClick();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查网络状况", shadowOf(none).getMessage().toString());
		none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work posted by the button run before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
		assertNull(ActiveDetailTopItem.mediaPlayer);
	}

	@Test
	public void videoOpensPlayerAndMoreOpensWebPage() {
		// The player page is found by its view_holder, which holds the video view.
		CXActiveDetailActivity detail = openDetail(AppHost.startApp(), "夏日鲜果节");
		mediaPicture(detail).findViewById(R.id.act_detail_top_item_video).performClick();
		VideoPlayActivity play = AppHost.follow(VideoPlayActivity.class);
		VideoView video = AppHost.find(play.findViewById(R.id.view_holder), BVideoView.class);
		assertEquals("http://127.0.0.1:18080/media/a501.mp4", shadowOf(video).getVideoPath());
		// The video starts as soon as the page opens, from the activity's media URL.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// Closing the player stops the video.
		new Instrumentation().callActivityOnDestroy(play);
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());

		// The more link is found by its visible text and opens the activity's page inside the app.
		findText(detail.getWindow().getDecorView(), "查看更多").performClick();
		InnerWebActivity web = AppHost.follow(InnerWebActivity.class);
		assertEquals("更多描述", ((TextView) web.findViewById(R.id.top_middletext)).getText().toString());
		assertEquals("http://127.0.0.1:18080/pages/activity?id=501",
				shadowOf((WebView) web.findViewById(R.id.inner_web)).getLastLoadedUrl());
	}

	// ------------------------------------------------------------------ helpers

	private static ListView activeList(HomeGroupActivity home) {
		// The tab is kept under "Active" by home's LocalActivityManager; the assertion checks its
		// class.
		Activity tab = home.getLocalActivityManager().getActivity("Active");
		assertTrue(tab instanceof CXActiveActivity);
		return (ListView) tab.findViewById(R.id.cxactivity_list);
	}

	/** Activity rows in the list (its adapter also counts the pull header, the blank head and the footer). */
	private static int rows(ListView list) {
		// With 3 header views and 1 footer, an adapter count of 11 gives 8 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Only the rows now laid out are searched, so the row must be on screen; it waits until one
	 * holds the title.
	 */
	private static View row(ListView list, String title) {
		return waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(title)) {
					return list.getChildAt(i);
				}
			}
			return null;
		});
	}

	/** Taps the list row of the activity and brings up the detail once its description is shown. */
	private static CXActiveDetailActivity openDetail(HomeGroupActivity home, String title) {
		// Waiting for the description makes sure the detail's main reply has arrived before the
		// caller looks further.
		ListView list = activeList(home);
		AppHost.tap(row(list, title));
		CXActiveDetailActivity detail = AppHost.follow(CXActiveDetailActivity.class);
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.act_detail_content_layout);
		AppHost.waitUntil(() -> AppHost.find(content, ActiveDetailDescriptionItem.class) != null);
		return detail;
	}

	/** The activity's first picture, which carries its audio and video (pictures show in the order they load). */
	private static View mediaPicture(CXActiveDetailActivity detail) {
		// A picture with no media keeps its video button hidden, which tells the media picture
		// apart.
		ViewGroup content = (ViewGroup) detail.findViewById(R.id.act_detail_content_layout);
		return waitFor(() -> {
			for (int i = 0; i < content.getChildCount(); i++) {
				View v = content.getChildAt(i);
				if (v instanceof ActiveDetailTopItem && v.findViewById(R.id.act_detail_top_item_video).getVisibility() == View.VISIBLE) {
					return v;
				}
			}
			return null;
		});
	}

	/** Logged out, the heart's prompt leads to LoginActivity; the seed member logs in there. */
	private static CXActiveDetailActivity logInFromLike(CXActiveDetailActivity detail) {
		// Works only while logged out; once logged in the heart likes at once instead of asking.
		detail.findViewById(R.id.act_detail_love).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(texts(prompt.getWindow().getDecorView()).contains("您尚未登录，是否现在登录?"));
		prompt.findViewById(R.id.commondialog_ok).performClick();
		LoginActivity login = AppHost.follow(LoginActivity.class);
		// The login screen is told page index 0 to go back to, and the seed member's account and
		// password are typed in.
		assertEquals(0, login.getIntent().getIntExtra("EXTRA_LAST_PAGE_INDEX", -1));
		((TextView) login.findViewById(R.id.login_account)).setText("13800000001");
		((TextView) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		CXActiveDetailActivity back = AppHost.follow(CXActiveDetailActivity.class);
		// The login must finish and start a fresh detail for the same activity id, and nothing
		// else is started.
		assertTrue(login.isFinishing());
		assertEquals(detail.getIntent().getStringExtra("ActiveID"), back.getIntent().getStringExtra("ActiveID"));
		assertNull(next());
		return back;
	}

	/** Opens the home drawer's group and taps the child with the label, as the user filters. */
	private static void filter(HomeGroupActivity home, int group, String label) {
		// The drawer is given one second of looper time to open before its list is used.
		home.findViewById(R.id.top_right_imagebtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ExpandableListView groups = (ExpandableListView) home.findViewById(R.id.base_slidingDrawer_goods_list);
		// Other groups are collapsed so only the chosen group's children show, and findText, which
		// skips hidden views, finds the label there.
		for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
			if (g != group && groups.isGroupExpanded(g)) {
				groups.collapseGroup(g);
			}
		}
		groups.expandGroup(group);
		View child = waitFor(() -> findText(groups, label));
		rowOf(child).performClick();
	}

	/** Swipes down until the list is at its top and the pull header lets go a refresh. */
	private static void pullToRefresh(ListView list) {
		// Each try swipes down from y=20 by 350 pixels; up to 12 tries stop as soon as a new list
		// call is made.
		int calls = count("activities.get");
		for (int i = 0; i < 12 && count("activities.get") == calls; i++) {
			drag(list, 20, 350);
		}
	}

	/** A finger moving over the view by dy pixels from y, in small steps, then lifting. */
	private static void drag(View view, int y, int dy) {
		// Events use one down time and move 10 ms apart, as a real gesture would.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// The finger moves about 20 pixels per step: dy=-350 gives 17 steps to y+dy*i/17, so the
		// last step lands on y+dy. Under 20 pixels gives no moves, just a down and an up.
		int steps = Math.abs(dy) / 20;
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / steps, 0));
			// Idling after each move lets the view's posted work, such as scrolling and loading,
			// run as the finger goes.
			shadowOf(Looper.getMainLooper()).idle();
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, 100, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the page up until its end is on screen. */
	private static void scrollToBottom(CXActiveDetailActivity detail) {
		// Each swipe moves a finger from 20 pixels above the bottom to y=20, about a window per
		// swipe, for at most 20 swipes.
		LazyScrollView scroll = (LazyScrollView) detail.findViewById(R.id.act_detail_scroll);
		// The end is on screen when the scroll offset plus the visible height reaches the child's
		// height.
		for (int i = 0; i < 20 && scroll.getScrollY() + scroll.getHeight() < scroll.getChildAt(0).getHeight(); i++) {
			drag(scroll, scroll.getHeight() - 20, 40 - scroll.getHeight());
		}
	}

	/**
	 * The one-element array keeps the value the lambda found, since a lambda cannot assign a
	 * local; the value returned is the non-null one that ended the wait.
	 */
	private static <T> T waitFor(Supplier<T> found) {
		Object[] it = new Object[1];
		AppHost.waitUntil(() -> (it[0] = found.get()) != null);
		@SuppressWarnings("unchecked")
		T t = (T) it[0];
		return t;
	}

	/** n of the page's "赞(n)", or -1 before the page shows it. */
	private static int likes(CXActiveDetailActivity detail) {
		// Any digit in the text counts as shown: "赞(12)" loses its non-digits and gives 12.
		String text = ((TextView) detail.findViewById(R.id.act_detail_text_like)).getText().toString();
		return text.matches(".*\\d.*") ? Integer.parseInt(text.replaceAll("\\D", "")) : -1;
	}

	/**
	 * Reads the view's text through AppHost.texts with a fresh builder.
	 */
	private static String texts(View v) {
		return AppHost.texts(v, new StringBuilder());
	}

	/**
	 * Depth-first in child order; a match must be a shown TextView with exactly the text, so
	 * hidden copies are passed over.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row holding the view. */
	private static View rowOf(View v) {
		// The view must lie inside an AdapterView; the walk climbs to the child that the list or
		// drawer holds.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Robolectric records which resource a drawable was made from, so icons are compared with
	 * R.drawable ids.
	 */
	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Names must match exactly, so "MO.activity.get" is not counted as "activity.get".
	 */
	private static int count(String method) {
		int n = 0;
		for (String m : AppHost.server.calls()) {
			if (m.equals(method)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Takes the next recorded start from the application; null means no other activity was
	 * started.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The host's network: a type with its name as a device gives it, or none (type -1). */
	private static void network(int type, String name) {
		// The active network is set on Robolectric's ConnectivityManager, which the app reads when
		// a tap needs the network.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (type < 0) {
			shadowOf(cm).setActiveNetworkInfo(null);
			return;
		}
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// The type name is set by reflection, since newInstance takes no name; getTypeName then
		// reports it.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * The data source's URL is read from its private field by reflection.
	 */
	private static String url(DataSource source) {
		return ReflectionHelpers.getField(source, "dataSource");
	}

	/**
	 * Reads the 44-byte canonical WAV header: offset 40 is the data size, offset 28 the bytes per
	 * second. 176400 bytes at 88200 per second give 176400 * 1000 / 88200 = 2000 ms; the long
	 * product keeps large sizes from overflowing an int.
	 */
	private static ShadowMediaPlayer.MediaInfo wavInfo(DataSource source) {
		try (InputStream in = new URL(url(source)).openStream()) {
			ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
			return new ShadowMediaPlayer.MediaInfo((int) (header.getInt(40) * 1000L / header.getInt(28)), 0);
		} catch (Exception e) {
			// On any failure to read, no media info is given for the source.
			return null;
		}
	}
}
