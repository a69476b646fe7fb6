/*
 * Drives the app's product screens end to end under Robolectric. Each test starts the home
 * activity logged out, opens a tab through its button, waits for the tab's first page, then
 * touches, swipes and taps views. It checks texts, badge drawables, toasts, server call counts and
 * fields read by reflection. Waiting goes through AppHost, whose server keeps the name of every
 * method called, which calls() counts. The main looper is idled wherever layout or posted work
 * must land before an assertion, and logOut lets each test's queued work settle before the static
 * member is cleared.
 */
package com.zs.joindoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zs.joindoor.activity.InnerWebActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.GoSharesDialog;
import com.zs.joindoor.dm.ProductDetailActivity;
import com.zs.joindoor.model.ShopCartGoods;
import com.zs.joindoor.more.LoginActivity;
import com.zs.joindoor.video.VideoPlayActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The product jobs: the DM, hot price and member zone tabs, and the product detail they open
 * (swipes, like, purchase list, share, link, audio and video), run from the app's start against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
	/**
	 * Expected URLs are built from this prefix, e.g. BASE + "img/p701-1_300x400.png" for the first
	 * DM row's picture tag.
	 */
	private static final String BASE = "http://127.0.0.1:18080/";

	// ------------------------------------------------------------------ job 1: DM

	@Test
	public void dmTabListsProductsPageByPageAndRefreshes() {
		// tab() clicks the DM button and takes the child activity registered as "DM"; list() then
		// waits for its six first-page rows.
		Activity dm = tab(start(), R.id.iv_hb, "DM");
		ListView list = list(dm, R.id.dmactivity_listview);
		View first = row(list, 0);
		assertEquals("有机西兰花", text(first, R.id.dmitem_goods_name));
		assertEquals("￥6.90", text(first, R.id.dmitem_goods_price));
		// Only the shape of the like count, digits in parentheses such as "(12)", is fixed here,
		// since the like tests move the number.
		assertTrue(text(first, R.id.dmitem_goods_likesnum).matches("\\(\\d+\\)"));
		// The first row carries the new-product badge and the second the discount badge, compared
		// by the resource each drawable was created from.
		assertEquals(R.drawable.new_product_icon, resId(((ImageView) first.findViewById(R.id.dmitem_goods_type)).getDrawable()));
		assertEquals(R.drawable.zk_product_icon, resId(((ImageView) row(list, 1).findViewById(R.id.dmitem_goods_type)).getDrawable()));
		ImageView img = (ImageView) first.findViewById(R.id.dmitem_goods_img);
		// The tag holds the requested URL; the test then waits for the scale type to turn
		// FIT_CENTER instead of checking a bitmap.
		assertEquals(BASE + "img/p701-1_300x400.png", img.getTag());
		AppHost.waitUntil(() -> img.getScaleType() == ImageView.ScaleType.FIT_CENTER);

		// A 1500 px upward drag from y=300 runs past the list end; eight rows means a second page
		// of two came in, and the footer then shows its all-loaded tip.
		drag(list, 300, -1500);
		AppHost.waitUntil(() -> rows(list) == 8);
		assertEquals("数据全部加载完毕", text(dm.getWindow().getDecorView(), R.id.footer_donetip));

		// a refresh asks the server again once the first page is over a second old
		sleep(1100);
		// Taken before the pull-down, so that exactly one extra DM request can be proven after it.
		long n = calls("DM.products.get");
		// Jumping to the top first makes the 600 px downward drag a pull-to-refresh rather than a
		// scroll.
		list.setSelection(0);
		drag(list, 20, 600);
		// The refresh replaces the list with the first page again, so eight rows drop back to six.
		AppHost.waitUntil(() -> rows(list) == 6);
		assertEquals(n + 1, calls("DM.products.get"));
		assertEquals("有机西兰花", text(row(list, 0), R.id.dmitem_goods_name));
	}

	@Test
	public void dmFilterNarrowsTheListAndAnEmptyResultShowsTheNoDataImage() {
		HomeGroupActivity home = start();
		Activity dm = tab(home, R.id.iv_hb, "DM");
		ListView list = list(dm, R.id.dmactivity_listview);
		// Home is handed a query fragment and the shown DM list reloads with it: category 14
		// leaves two rows.
		home.sendFilterRefreshAction("&CategoryID=14");
		AppHost.waitUntil(() -> rows(list) == 2);
		assertEquals("清风抽纸24包", text(row(list, 0), R.id.dmitem_goods_name));
		assertEquals(View.GONE, dm.findViewById(R.id.img_nodata).getVisibility());
		// An unknown category gives zero rows, which turns the no-data image from GONE to VISIBLE.
		home.sendFilterRefreshAction("&CategoryID=99");
		AppHost.waitUntil(() -> rows(list) == 0);
		assertEquals(View.VISIBLE, dm.findViewById(R.id.img_nodata).getVisibility());
	}

	// ------------------------------------------------------------------ job 2: hot prices

	@Test
	public void priceTabListsProductsWithShopNamesPagesAndFilters() {
		HomeGroupActivity home = start();
		ListView list = list(tab(home, R.id.iv_jbj, "Price"), R.id.priceactivity_listview);
		// Row 0 belongs to the head store and row 1 to a branch, so each price row shows its own
		// shop name.
		assertEquals("鑫禾总部", text(row(list, 0), R.id.priceitem_shopname));
		assertEquals("福临门大米5kg", text(row(list, 1), R.id.priceitem_goods_name));
		assertEquals("鑫禾徐汇店", text(row(list, 1), R.id.priceitem_shopname));
		assertEquals("￥25.90", text(row(list, 1), R.id.priceitem_goods_price));
		// Same paging as the DM tab: 6 rows, 8 after the drag past the end, and 6 again after the
		// pull-down at the top.
		drag(list, 300, -1500);
		AppHost.waitUntil(() -> rows(list) == 8);
		list.setSelection(0);
		drag(list, 20, 600);
		AppHost.waitUntil(() -> rows(list) == 6);
		// Store 101 narrows the hot-price list to two rows.
		home.sendFilterRefreshAction("&StoreID=101");
		AppHost.waitUntil(() -> rows(list) == 2);
		assertEquals("奥利奥饼干", text(row(list, 1), R.id.priceitem_goods_name));
	}

	@Test
	public void priceServerErrorShowsItsMessageAndKeepsTheList() {
		HomeGroupActivity home = start();
		ListView list = list(tab(home, R.id.iv_jbj, "Price"), R.id.priceactivity_listview);
		// a store the drawer listed once and the server no longer knows
		home.sendFilterRefreshAction("&StoreID=999");
		// The server's error text reaches the user as a toast; polling the latest toast avoids
		// depending on when the reply lands.
		AppHost.waitUntil(() -> "门店不存在：999".equals(ShadowToast.getTextOfLatestToast()));
		// The failed request leaves the six loaded rows in place.
		assertEquals(6, rows(list));
		// The tab's access time on the application stays 0 instead of being stamped by the failed
		// load.
		assertEquals(0, ((GlobalApp) home.getApplication()).lastAccessTime_JBJ);
	}

	// ------------------------------------------------------------------ job 3: member zone

	@Test
	public void memberZoneShowsCountsAndSwitchesTabsByTapAndSwipe() {
		HomeGroupActivity home = start();
		Activity mem = tab(home, R.id.iv_hyzx, "hyzx");
		// The zone keeps two pager pages, products at index 0 and activities at index 1, each with
		// its own list, which memList() takes.
		ViewPager pager = (ViewPager) mem.findViewById(R.id.vPager);
		ListView products = memList(mem, 0), acts = memList(mem, 1);
		// This list pages in eights, not sixes, so list() cannot be used to wait for it.
		AppHost.waitUntil(() -> rows(products) == 8);
		// The tab titles carry the server totals: 9 products and 2 activities, although the first
		// page holds only 8 products.
		assertEquals("尊享商品(9)", text(mem.getWindow().getDecorView(), R.id.tv_tab1));
		assertEquals("尊享活动(2)", text(mem.getWindow().getDecorView(), R.id.tv_tab2));
		assertEquals("会员价澳洲牛排", text(row(products, 0), R.id.item_name));
		assertEquals("￥88.00", text(row(products, 0), R.id.item_price));
		// The drawer's group count follows the shown page: one group on products, two on
		// activities.
		assertEquals(1, drawerGroups(home));

		// Tapping the second title moves the pager to page 1 and loads the activities.
		mem.findViewById(R.id.tv_tab2).performClick();
		AppHost.waitUntil(() -> rows(acts) == 2);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("会员专享日", text(row(acts, 0), R.id.item_title));
		assertEquals(2, drawerGroups(home));

		// A swipe from x=20 to x=300 goes back to page 0, and the reverse returns to page 1; the
		// drawer count follows each move.
		hswipe(pager, 20, 300);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(1, drawerGroups(home));
		hswipe(pager, 300, 20);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, drawerGroups(home));

		mem.findViewById(R.id.tv_tab1).performClick();
		// Rows go to 9 after the drag past the end, since 9 is the total, and back to 8 after the
		// pull-down.
		drag(products, 300, -1500);
		AppHost.waitUntil(() -> rows(products) == 9);
		products.setSelection(0);
		drag(products, 20, 600);
		AppHost.waitUntil(() -> rows(products) == 8);
		// Row 1 after the refresh opens a detail whose title bar names the member-zone source.
		ProductDetailActivity d = open(products, 1, "会员价三文鱼");
		assertEquals("尊享商品", text(d.getWindow().getDecorView(), R.id.dm_top_middletext));
	}

	@Test
	public void memberActivitiesLoadOnceAndTheFilterGoesToTheShownList() {
		HomeGroupActivity home = start();
		Activity mem = tab(home, R.id.iv_hyzx, "hyzx");
		ListView products = memList(mem, 0), acts = memList(mem, 1);
		AppHost.waitUntil(() -> rows(products) == 8);
		// Snapshot of the activity request count: three tab switches must cost one request, so the
		// loaded list is kept.
		long before = calls("MO.activities.get");
		mem.findViewById(R.id.tv_tab2).performClick();
		AppHost.waitUntil(() -> rows(acts) == 2);
		mem.findViewById(R.id.tv_tab1).performClick();
		mem.findViewById(R.id.tv_tab2).performClick();
		// Runs whatever the last two clicks queued before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, calls("MO.activities.get"));

		// With the activities page shown, the store filter reaches only the activity list: one
		// row, while products stay at eight.
		home.sendFilterRefreshAction("&StoreID=102");
		AppHost.waitUntil(() -> rows(acts) == 1);
		assertEquals("浦东店会员积分加倍", text(row(acts, 0), R.id.item_title));
		assertEquals(8, rows(products));

		mem.findViewById(R.id.tv_tab1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Back on the products page, the category filter reloads products to three rows and leaves
		// the filtered activities alone.
		home.sendFilterRefreshAction("&CategoryID=14");
		AppHost.waitUntil(() -> rows(products) == 3);
		assertEquals(1, rows(acts));

		// Home closed, the member zone lets go of the filter broadcasts.
		new Instrumentation().callActivityOnDestroy(home);
		// Asks the shadow application whether any receiver still matches the product filter action
		// after home's destroy.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("filter.refresh.hyzx.product")));
	}

	@Test
	public void memberZoneBackLaterOnTheActivityTabLoadsItsProductsOnce() {
		HomeGroupActivity home = start();
		Activity mem = tab(home, R.id.iv_hyzx, "hyzx");
		ListView products = memList(mem, 0), acts = memList(mem, 1);
		AppHost.waitUntil(() -> rows(products) == 8);
		mem.findViewById(R.id.tv_tab2).performClick();
		AppHost.waitUntil(() -> rows(acts) == 2);
		// ten minutes later: the zone opens again on its products and reloads them
		((GlobalApp) home.getApplication()).lastAccessTime_HYZX = 0;
		// Pausing and resuming home with the zeroed timestamp replays a late return to the app.
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		// Two rounds, because work finished in the background can post to the main looper, and
		// that can start more work before the count is final.
		for (int i = 0; i < 2; i++) {
			AppHost.settle();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The zone is back on its products page with one page of eight products.
		assertEquals(0, ((ViewPager) mem.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals(8, rows(products));
	}

	// ------------------------------------------------------------------ job 4: product detail

	@Test
	public void detailShowsTheProductOfItsListAndSwipesWithArrowsAndEndToasts() {
		HomeGroupActivity home = start();
		ListView list = list(tab(home, R.id.iv_hb, "DM"), R.id.dmactivity_listview);
		// Category 11 leaves two products, so the detail has exactly a first and a last to swipe
		// between.
		home.sendFilterRefreshAction("&CategoryID=11");
		AppHost.waitUntil(() -> rows(list) == 2);
		ProductDetailActivity d = open(list, 0, "有机西兰花");
		assertEquals("DM商品", text(d.getWindow().getDecorView(), R.id.dm_top_middletext));
		// The detail formats its own fields, adding a price prefix and indenting the description
		// and link with two full-width spaces.
		assertEquals("￥:6.90", text(page(d), R.id.dm_text_price));
		assertEquals("有效时间:2025-06-01 至 2030-12-31", text(page(d), R.id.dm_text_time));
		assertEquals("　　当季新品，产地直供。", text(page(d), R.id.dm_text_description));
		assertEquals("　　" + BASE + "pages/product?id=701", text(page(d), R.id.dm_text_url));
		// pictures() counts the image views in the goods layout: two for this product, one for the
		// next.
		assertEquals(2, pictures(d));

		// the two arrow windows: on the first product only the right one fades in, then out
		ImageView left = ReflectionHelpers.getField(d, "leftbtn"), right = ReflectionHelpers.getField(d, "rightbtn");
		// Both arrow views must be attached before their alpha means anything.
		assertTrue(left.isAttachedToWindow() && right.isAttachedToWindow());
		long t = SystemClock.uptimeMillis();
		// A press at x=160, held for one simulated second, fades the right arrow fully in (alpha
		// 255) while the left one stays at 0 on the first product.
		d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(255, right.getImageAlpha());
		assertEquals(0, left.getImageAlpha());
		// Lifting the finger starts the fade-out, and each poll advances the looper 200 ms so the
		// animation can reach alpha 0.
		d.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
		AppHost.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return right.getImageAlpha() == 0;
		});

		// A rightward swipe on the first product only toasts, with no flip.
		swipe(d, 20, 300);
		assertEquals("已经是第一个商品", ShadowToast.getTextOfLatestToast());
		// A leftward swipe flips to the second product, which is shown on the flipper page tagged
		// "two".
		swipe(d, 300, 20);
		AppHost.waitUntil(() -> "散装土鸡蛋".equals(text(page(d), R.id.dm_text_name)));
		assertEquals("two", page(d).getTag());
		assertEquals(1, pictures(d));
		// On the last of the two products, another leftward swipe only toasts.
		swipe(d, 300, 20);
		assertEquals("已经是最后一个商品", ShadowToast.getTextOfLatestToast());
		// Back on the first product the page shows two pictures again, so the pictures are rebuilt
		// for each product and not appended.
		swipe(d, 20, 300);
		AppHost.waitUntil(() -> "有机西兰花".equals(text(page(d), R.id.dm_text_name)));
		assertEquals(2, pictures(d));
	}

	@Test
	public void aSwipeOverTheTitleBarMovesOneProduct() {
		ListView list = list(tab(start(), R.id.iv_hb, "DM"), R.id.dmactivity_listview);
		ProductDetailActivity d = open(list, 0, "有机西兰花");
		// no view of the title bar takes a touch: the activity alone handles the swipe
		View bar = d.findViewById(R.id.dm_productdetail_top);
		// The swipe runs at the title bar's vertical middle in window coordinates; for example, a
		// bar at y=0 that is 96 px high is swiped at y=48.
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		swipe(d, 300, 20, at[1] + bar.getHeight() / 2);
		AppHost.waitUntil(() -> "散装土鸡蛋".equals(text(page(d), R.id.dm_text_name)));
		// Settling between the swipes lets the first flip's load finish before the second swipe
		// starts.
		AppHost.settle();
		swipe(d, 20, 300);
		AppHost.waitUntil(() -> "有机西兰花".equals(text(page(d), R.id.dm_text_name)));
	}

	@Test
	public void hotPriceDetailShowsTheShopAndQuickSwipesLeaveOnlyTheLastProductsPictures() {
		HomeGroupActivity home = start();
		ListView list = list(tab(home, R.id.iv_jbj, "Price"), R.id.priceactivity_listview);
		// Opened from the hot-price list, the title shows the hot-price label and the shop line
		// shows the row's store.
		ProductDetailActivity d = open(list, 1, "福临门大米5kg");
		assertEquals("惊爆商品", text(d.getWindow().getDecorView(), R.id.dm_top_middletext));
		assertEquals("鑫禾徐汇店", text(d.getWindow().getDecorView(), R.id.dm_productdetail_text_org));
		assertEquals("有效时间:仅限当日", text(page(d), R.id.dm_text_time));
		// two swipes before either product has come back: both replies fill the same page
		swipe(d, 300, 20);
		// frame() lays the screen out without running queued work, so the second swipe meets the
		// first flip's laid-out views while its reply is still pending.
		frame(d);
		swipe(d, 300, 20);
		// netTools keeps its pending replies in hadReturnMap; when the map is empty both replies
		// are in, and the page must show only the last product's single picture.
		AppHost.waitUntil(() -> ReflectionHelpers.<java.util.Map<?, ?>>getField(ReflectionHelpers.getField(d, "netTools"), "hadReturnMap").isEmpty());
		assertEquals("one", page(d).getTag());
		assertEquals(1, pictures(d));
	}

	// ------------------------------------------------------------------ job 5: like

	@Test
	public void likeWhenLoggedOutGoesThroughLoginBackToTheProductAndCountsInTheList() {
		HomeGroupActivity home = start();
		ListView list = list(tab(home, R.id.iv_hb, "DM"), R.id.dmactivity_listview);
		ProductDetailActivity d = open(list, 1, "散装土鸡蛋");
		TextView like = (TextView) d.findViewById(R.id.dm_text_like);
		// The egg product's count, checked at the end to show the like went to the product on
		// screen and not the one first opened.
		int before = count(like);
		swipe(d, 300, 20);
		AppHost.waitUntil(() -> "鲁花花生油5L".equals(text(page(d), R.id.dm_text_name)));

		// Logged out, the like button raises a prompt dialog, and its OK leads to the login
		// screen.
		d.findViewById(R.id.productdetail_love).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
		LoginActivity login = AppHost.follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// Logging in finishes the login screen and opens a fresh detail; nothing further is queued
		// to start.
		ProductDetailActivity back = AppHost.follow(ProductDetailActivity.class);
		assertTrue(login.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// the product shown when the prompt came up, loaded with the member's token
		AppHost.waitUntil(() -> "鲁花花生油5L".equals(text(page(back), R.id.dm_text_name)));
		TextView like2 = (TextView) back.findViewById(R.id.dm_text_like);
		// The click is made only once the new detail's isLikeState field reads true.
		AppHost.waitUntil(() -> ReflectionHelpers.<Boolean>getField(back, "isLikeState"));
		int was = count(like2);
		back.findViewById(R.id.productdetail_love).performClick();
		// The like raises the count by one, shows the thanks toast and swaps the heart to love1.
		AppHost.waitUntil(() -> count(like2) == was + 1);
		assertEquals("感谢您的厚爱，赶快去示例超市疯狂抢购吧！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.love1, resId(back.findViewById(R.id.dm_image_like).getBackground()));

		// The back key finishes the detail; after home's pause and resume the liked row (index 2)
		// shows was + 1 and the egg row keeps before.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		assertEquals("(" + (was + 1) + ")", text(row(list, 2), R.id.dmitem_goods_likesnum));
		assertEquals("(" + before + ")", text(row(list, 1), R.id.dmitem_goods_likesnum));
	}

	@Test
	public void unlikeUndoesTheLikeAndTheStateHoldsAfterSwipingAwayAndBack() {
		HomeGroupActivity home = start();
		// Logs in before the zone opens, so its detail opens with a member and the like goes
		// through without the prompt.
		login();
		ListView products = memList(tab(home, R.id.iv_hyzx, "hyzx"), 0);
		AppHost.waitUntil(() -> rows(products) == 8);
		ProductDetailActivity d = open(products, 1, "会员价三文鱼");
		TextView like = (TextView) d.findViewById(R.id.dm_text_like);
		AppHost.waitUntil(() -> ReflectionHelpers.<Boolean>getField(d, "isLikeState"));
		int was = count(like);
		d.findViewById(R.id.productdetail_love).performClick();
		AppHost.waitUntil(() -> count(like) == was + 1);
		swipe(d, 300, 20);
		AppHost.waitUntil(() -> "会员价橄榄油".equals(text(page(d), R.id.dm_text_name)));
		// Its like reply lands before the swipe back, or it would show on the product swiped to.
		AppHost.settle();
		swipe(d, 20, 300);
		AppHost.waitUntil(() -> "会员价三文鱼".equals(text(page(d), R.id.dm_text_name)));
		// Swiped back, the product still shows the raised count and love1, so the like state is
		// restored for it.
		AppHost.waitUntil(() -> count(like) == was + 1);
		assertEquals(R.drawable.love1, resId(d.findViewById(R.id.dm_image_like).getBackground()));

		// A second click on a liked product undoes it: the count returns to was, a cancel toast
		// shows and the heart turns to love2.
		d.findViewById(R.id.productdetail_love).performClick();
		AppHost.waitUntil(() -> count(like) == was);
		assertEquals("已取消，还有更多精彩商品，期待您的厚爱噢！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.love2, resId(d.findViewById(R.id.dm_image_like).getBackground()));
	}

	// ------------------------------------------------------------------ job 6: purchase list

	@Test
	public void addToPurchaseListAndTakeItOffAgain() {
		HomeGroupActivity home = start();
		ListView list = list(tab(home, R.id.iv_hb, "DM"), R.id.dmactivity_listview);
		ProductDetailActivity d = open(list, 2, "鲁花花生油5L");
		View add = d.findViewById(R.id.dm_image_add);
		// add2 means the product is not on the purchase list and add1 that it is; the click
		// toggles between them.
		assertEquals(R.drawable.add2, resId(add.getBackground()));
		d.findViewById(R.id.productdetail_add).performClick();
		assertEquals("已成功添加到采购清单！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.add1, resId(add.getBackground()));
		// The list lives in the app's database, read through dbHelp: one entry holding id 703 and
		// the product name.
		List<ShopCartGoods> cart = ((GlobalApp) d.getApplication()).dbHelp.open(d).getShopCart();
		assertEquals(1, cart.size());
		assertEquals("703", cart.get(0).getGoodsId());
		assertEquals("鲁花花生油5L", cart.get(0).getGoodsName());

		// opened again, the product shows as on the list
		ProductDetailActivity again = open(list, 2, "鲁花花生油5L");
		// A second detail of the same row reads the database and starts on add1; its click removes
		// the entry and empties the list.
		assertEquals(R.drawable.add1, resId(again.findViewById(R.id.dm_image_add).getBackground()));
		again.findViewById(R.id.productdetail_add).performClick();
		assertEquals("已成功在采购清单中删除此商品", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.add2, resId(again.findViewById(R.id.dm_image_add).getBackground()));
		assertTrue(((GlobalApp) d.getApplication()).dbHelp.open(d).getShopCart().isEmpty());
	}

	// ------------------------------------------------------------------ job 7: share, link, audio, video

	@Test
	public void shareLinkAudioAndVideo() {
		HomeGroupActivity home = start();
		ListView list = list(tab(home, R.id.iv_hb, "DM"), R.id.dmactivity_listview);
		ProductDetailActivity d = open(list, 1, "散装土鸡蛋");

		// Share opens the app's share dialog; its e-mail entry starts a chooser whose wrapped
		// intent has the share link between a space and a newline in its text.
		d.findViewById(R.id.productdetail_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof GoSharesDialog && share.isShowing());
		share.findViewById(R.id.ll_go_shoares_email).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" " + BASE + "share/product?id=702\n"));

		// Tapping the page link opens the in-app web view with the product page URL in its
		// "web_url" extra.
		page(d).findViewById(R.id.dm_text_url).performClick();
		InnerWebActivity web = AppHost.follow(InnerWebActivity.class);
		assertEquals(BASE + "pages/product?id=702", web.getIntent().getStringExtra("web_url"));

		String audio = BASE + "media/p702.wav";
		// The shadow player needs media info for the URL; a 2000 ms clip shows as 00:02 after the
		// audio title.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(2000, 0));
		assertEquals("土鸡蛋介绍 00:02''", text(page(d), R.id.act_detail_top_item_audio_time));
		// The first tap starts mediaPlayer on the product's audio URL, and the second tap stops
		// it.
		page(d).findViewById(R.id.act_detail_top_item_audio).performClick();
		AppHost.waitUntil(() -> {
			MediaPlayer p = ReflectionHelpers.getField(d, "mediaPlayer");
			return p != null && p.isPlaying();
		});
		MediaPlayer player = ReflectionHelpers.getField(d, "mediaPlayer");
		assertEquals(DataSource.toDataSource(audio), ((ShadowMediaPlayer) Shadow.extract(player)).getDataSource());
		page(d).findViewById(R.id.act_detail_top_item_audio).performClick();
		assertFalse(player.isPlaying());
		// On this product's page the video button is INVISIBLE, so category 13 is filtered in
		// below to reach a product with a usable one.
		assertEquals(View.INVISIBLE, page(d).findViewById(R.id.act_detail_top_item_video).getVisibility());

		home.sendFilterRefreshAction("&CategoryID=13");
		AppHost.waitUntil(() -> rows(list) == 2);
		ProductDetailActivity v = open(list, 1, "每日坚果30袋");
		page(v).findViewById(R.id.act_detail_top_item_video).performClick();
		VideoPlayActivity video = AppHost.follow(VideoPlayActivity.class);
		// The video button starts the player activity with the product's mp4 URL in its "uri"
		// extra.
		assertEquals(BASE + "media/p706.mp4", video.getIntent().getStringExtra("uri"));
	}

	@Test
	public void leavingWhileTheAudioLoadsStopsItWithoutACrash() throws Exception {
		ListView list = list(tab(start(), R.id.iv_hb, "DM"), R.id.dmactivity_listview);
		ProductDetailActivity d = open(list, 1, "散装土鸡蛋");
		// The latch lets the test pause the detail exactly while the player loads, not before or
		// after.
		CountDownLatch loading = new CountDownLatch(1);
		// the audio takes half a second to load
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			loading.countDown();
			sleep(500);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions uncaught on any thread are collected here instead of escaping; the previous
		// handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			page(d).findViewById(R.id.act_detail_top_item_audio).performClick();
			loading.await();
			// Pausing mid-load must cause no crash and must leave mediaPlayer null once the load
			// settles.
			new Instrumentation().callActivityOnPause(d);
			AppHost.settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(List.of(), crashes);
		assertNull(ReflectionHelpers.getField(d, "mediaPlayer"));
	}

	// ------------------------------------------------------------------ helpers

	@After
	public void logOut() {
		// Settling first lets this test's pending work run before the static member is cleared.
		AppHost.settle();
		GlobalApp.member = null;
	}

	/**
	 * Sleeps the test thread; an interrupt becomes a test failure.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static long calls(String method) {
		// Counts how often the server has seen the method during the whole run, so tests compare
		// before and after values rather than absolute counts.
		return AppHost.server.calls().stream().filter(method::equals).count();
	}

	private static HomeGroupActivity start() {
		// Clears the static member before launch, so every test begins logged out.
		GlobalApp.member = null;
		return AppHost.startApp();
	}

	/** A tab's product list once its first page is in. */
	private static ListView list(Activity tab, int id) {
		ListView list = (ListView) tab.findViewById(id);
		// Six rows is the first page of the DM and hot-price lists; the member zone loads eight
		// and is waited on separately.
		AppHost.waitUntil(() -> rows(list) == 6);
		return list;
	}

	/** The member zone's product (0) or activity (1) list. */
	private static ListView memList(Activity mem, int page) {
		// The zone keeps its page views in listViews, in pager order.
		return (ListView) ReflectionHelpers.<List<View>>getField(mem, "listViews").get(page).findViewById(R.id.lv_data);
	}

	/** Taps a product in a list and waits for its detail to show it. */
	private static ProductDetailActivity open(ListView list, int i, String name) {
		// Product data arrives after the activity starts, so the detail is followed and the name
		// on its shown page is waited on.
		AppHost.tap(row(list, i));
		ProductDetailActivity d = AppHost.follow(ProductDetailActivity.class);
		AppHost.waitUntil(() -> name.equals(text(page(d), R.id.dm_text_name)));
		return d;
	}

	private static Activity tab(HomeGroupActivity home, int button, String id) {
		home.findViewById(button).performClick();
		// Each tab runs as a child activity of home, looked up in its LocalActivityManager by the
		// id string.
		return home.getLocalActivityManager().getActivity(id);
	}

	/** Logs the seed member in from the login screen. */
	private static void login() {
		LoginActivity login = AppHost.launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The static member being set is how the test knows the login reply has landed.
		AppHost.waitUntil(() -> GlobalApp.member != null);
	}

	/** Data rows in a list (without its header and footer rows). */
	private static int rows(ListView list) {
		// Counts the wrapped adapter's items, so header and footer views are left out: a page of
		// six reads 6.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int i) {
		// Idling first lets pending layout finish, so the children match the data.
		shadowOf(Looper.getMainLooper()).idle();
		// Turns a data index into a child index: with one header and first visible position 0,
		// index 2 is child 3; a row scrolled off gives null, so callers reset the selection first.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int resId(android.graphics.drawable.Drawable d) {
		// Uses Robolectric's record of the resource a drawable was created from, so badges compare
		// as resource ids.
		return shadowOf(d).getCreatedFromResId();
	}

	/** The flipper page the product detail shows. */
	private static View page(ProductDetailActivity d) {
		return ((ViewFlipper) d.findViewById(R.id.dm_viewflipper)).getCurrentView();
	}

	private static int pictures(ProductDetailActivity d) {
		// Each child of the goods layout is one picture.
		return ((android.view.ViewGroup) page(d).findViewById(R.id.dm_layout_goods)).getChildCount();
	}

	private static int count(TextView like) {
		// Strips every non-digit, so "(12)" reads 12; text with no digit would throw
		// NumberFormatException.
		return Integer.parseInt(like.getText().toString().replaceAll("\\D", ""));
	}

	private static int drawerGroups(HomeGroupActivity home) {
		shadowOf(Looper.getMainLooper()).idle();
		// The drawer is the first ExpandableListView found under home's decor view, and its group
		// count tracks the member-zone page.
		return AppHost.find(home.getWindow().getDecorView(), ExpandableListView.class).getExpandableListAdapter().getGroupCount();
	}

	/** A finger dragged vertically over a list. */
	private static void drag(View v, float y, float dy) {
		// Ten moves 20 ms apart spread dy evenly: y=300 with dy=-1500 passes 150, 0 and so on down
		// to -1200, with x fixed at 100; the up comes 220 ms after the down.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick horizontal swipe over the pager. */
	private static void hswipe(View v, float from, float to) {
		// Ten 10 ms moves over 110 ms make a quick fling; idling one simulated second lets the
		// pager settle on its new page.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Lays the screen out as the next frame would, without running anything else queued. */
	private static void frame(Activity a) {
		View root = a.getWindow().getDecorView();
		// Measures at the current size and lays out from the origin; unlike idling the looper,
		// this runs no posted message.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	/** A horizontal swipe over the product detail, as the screen hands it to the activity. */
	private static void swipe(Activity a, float from, float to) {
		// Swipes at y=200, inside the product page.
		swipe(a, from, to, 200);
	}

	private static void swipe(Activity a, float from, float to, float y) {
		long t = SystemClock.uptimeMillis();
		// Down, one move at the midpoint and up, 100 ms apart, sent to the activity rather than to
		// a view; from 300 to 20 passes 160 and is a leftward swipe to the next product.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, y, 0));
	}
}
