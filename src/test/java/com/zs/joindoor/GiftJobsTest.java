/*
 * Drives the points-for-gifts screens from the app's start against the shared stub server.
 * openGifts builds GiftByScoresActivity and sets giftsCtl, gifts, list and loadedAt, which the
 * helpers below read, so each test calls it first. The list is read through its adapter's
 * GiftModel items and its footer text, and server state through the stub's call log, points and
 * stock. Before each test the server is reset and GlobalApp.member is cleared, so every test
 * starts logged out; after each, worker threads are left to finish.
 */
package com.zs.joindoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zs.joindoor.activity.BindOrApplyMemberCardActivity;
import com.zs.joindoor.activity.GiftByScoresActivity;
import com.zs.joindoor.activity.GiftDetailActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.Preferences;
import com.zs.joindoor.model.GiftModel;
import com.zs.joindoor.more.LoginActivity;
import com.zs.joindoor.more.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Gifts for points: the list under More → 积分兑礼 (intervals, pages, search, store drawer, the
 * link by member state), the detail pages (swipe, quantity, pickup store) and the exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
	/**
	 * The card member is used wherever the app needs a bound card; the other mobile logs in
	 * without one.
	 */
	private static final String CARD_MEMBER = "13800000001", NO_CARD_MEMBER = "13700000002";
	/**
	 * Kept so tests can call pause().resume() and make the screen redraw after a login or an
	 * exchange.
	 */
	private ActivityController<GiftByScoresActivity> giftsCtl;
	private GiftByScoresActivity gifts;
	private ListView list;
	/**
	 * Set once the first page shows; the exchange test waits until a second has passed since then.
	 */
	private long loadedAt;

	@After
	public void letWorkersFinish() {
		// Replies still in flight would otherwise land on the next test's screens.
		AppHost.settle();
	}

	@Before
	public void setUp() {
		AppHost.server.reset();
		GlobalApp.member = null;
	}

	@Test
	public void giftListOpensFromMoreTabAndFollowsTheInterval() {
		openGifts();
		Spinner spinner = (Spinner) gifts.findViewById(R.id.price_spinner);
		List<String> intervals = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			intervals.add((String) spinner.getItemAtPosition(i));
		}
		assertEquals(Arrays.asList("全部", "0-500积分", "501-2000积分", "2001-5000积分", "5000积分以上"), intervals);
		// The first gift of the unfiltered list.
		assertEquals("环保购物袋", names().get(0));

		// (Robolectric's setSelection(int) tells the listener at once and the layout then tells it again)
		spinner.setSelection(2, false);
		// Interval index 2 is "501-2000积分", which on the stub server holds exactly these two
		// gifts.
		AppHost.waitUntil(() -> names().equals(Arrays.asList("精美陶瓷杯", "食用油1.8L")));
		// Both fit on one page, so the footer already reads as fully loaded.
		assertEquals("数据全部加载完毕", footer());
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageOnlyOnce() {
		openGifts();
		// After the first 20 rows the footer still says more is loading.
		assertEquals("数据正在加载...", footer());
		scrollToEnd();
		// The second page adds one gift, for 21 in all, with the last one at index 20.
		AppHost.waitUntil(() -> names().size() == 21);
		assertEquals("环保购物袋", names().get(0));
		assertEquals("矿泉水一箱", names().get(20));
		assertEquals("数据全部加载完毕", footer());

		int calls = giftCalls();
		scrollToEnd();
		// waitUntil keeps the looper and worker threads running for half a second, so a request
		// sent by the second scroll would show up in the call count.
		long until = System.currentTimeMillis() + 500;
		AppHost.waitUntil(() -> System.currentTimeMillis() > until);
		assertEquals(calls, giftCalls());
	}

	@Test
	public void aNextPageThatTimedOutIsAskedForAgain() {
		openGifts();
		// The server holds its answer past the app's 15 s wait.
		synchronized (AppHost.server) {
			// The scroll is made while this thread holds the server's monitor.
			scrollToEnd();
			// 16 s of main-looper time is past the app's 15 s limit, so its timeout handling runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		}
		assertEquals("请求超时", ShadowToast.getTextOfLatestToast());
		// Now that the monitor is released, the same scroll fetches the page the timeout lost.
		scrollToEnd();
		AppHost.waitUntil(() -> names().size() == 21);
	}

	@Test
	public void searchStartsAgainFromTheFirstPage() {
		openGifts();
		search("杯");
		AppHost.waitUntil(() -> names().equals(Arrays.asList("精美陶瓷杯")));
		assertEquals("数据全部加载完毕", footer());

		// The second search replaces the first one's rows instead of adding to them; with no match
		// the footer shows "暂无数据".
		search("咖啡");
		AppHost.waitUntil(() -> names().isEmpty());
		assertEquals("暂无数据", footer());
	}

	@Test
	public void storeDrawerLoadsTheStoresAndTheChosenOneFiltersTheList() {
		openGifts();
		gifts.findViewById(R.id.title_right).performClick();
		// Lets the drawer's opening animation finish before its rows are used.
		settle();
		ExpandableListView drawer = (ExpandableListView) gifts.findViewById(R.id.base_slidingDrawer_goods_list);
		// Tapping group 0 expands it; its store rows come from the server. The loop settles layout
		// on each round until the row appears.
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		AppHost.waitUntil(() -> {
			settle();
			return row(drawer, "鑫禾徐汇店") != null;
		});
		List<String> stores = new ArrayList<>();
		for (int i = 0; i < drawer.getExpandableListAdapter().getChildrenCount(0); i++) {
			// Each child is a map whose "child" entry holds the store's name; "全部" comes first.
			stores.add(((Map<?, ?>) drawer.getExpandableListAdapter().getChild(0, i)).get("child").toString());
		}
		assertEquals(Arrays.asList("全部", "示例商场总部", "鑫禾徐汇店", "鑫禾浦东店", "鑫禾闵行店", "鑫禾西湖店", "鑫禾滨江店",
				"鑫禾新街口店"), stores);

		row(drawer, "鑫禾徐汇店").performClick();
		AppHost.waitUntil(() -> names().equals(Arrays.asList("食用油1.8L")));
		// The chosen store is also saved to Preferences as the gift store id.
		assertEquals("101", Preferences.getGiftStoreId());
	}

	@Test
	public void topLinkLeadsToLoginThenToTheCardForAMemberWithoutOne() {
		openGifts();
		TextView link = (TextView) gifts.findViewById(R.id.to_register_view);
		assertEquals("登录", link.getText().toString());
		link.performClick();
		login(NO_CARD_MEMBER);
		// Pausing and resuming makes the screen read the member who has just logged in.
		giftsCtl.pause().resume();
		assertEquals("您还未绑定会员卡,请", text(gifts.getWindow().getDecorView(), R.id.please_register_hint));
		assertEquals("绑定", link.getText().toString());

		link.performClick();
		// For a member without a card the link now opens the card-binding screen.
		AppHost.follow(BindOrApplyMemberCardActivity.class);
	}

	@Test
	public void detailPagesSwipeFromGiftToGift() {
		openGifts();
		GiftDetailActivity detail = openDetail(0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.gift_detail_pager);
		View first = page(pager, "环保购物袋");
		assertEquals("200积分", text(first, R.id.gift_detail_single_price));
		assertEquals("10元/个", text(first, R.id.gift_detail_mark_value));
		assertEquals("100", text(first, R.id.available_count));
		assertEquals("2025-06-01 至 2030-12-31", text(first, R.id.exchange_time));
		// The first gift offers a store choice, and the exchange button stays hidden while no
		// store is picked.
		assertEquals(View.VISIBLE, first.findViewById(R.id.select_store).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.exchange_gift).getVisibility());

		pager.setCurrentItem(2);
		// page() only finds pages the pager has built; page 2 is built once it becomes current.
		View third = page(pager, "食用油1.8L");
		assertEquals("鑫禾徐汇店", text(third, R.id.own_store));
		// This gift already has its own store, so there is no choice to make and the exchange
		// button shows. Back on page 1 it is hidden again.
		assertEquals(View.GONE, third.findViewById(R.id.select_store).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.exchange_gift).getVisibility());
		pager.setCurrentItem(1);
		assertEquals(View.GONE, detail.findViewById(R.id.exchange_gift).getVisibility());
	}

	@Test
	public void detailMadeAgainWhenTheScreenTurnsKeepsItsPagesAndExchange() {
		openGifts();
		// Child indexes count from the first visible row, so adapter position 1 maps to child 1
		// minus getFirstVisiblePosition().
		list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 1);
		// Built by hand, not through follow, so the controller is kept and can recreate the
		// activity.
		ActivityController<GiftDetailActivity> ctl = Robolectric.buildActivity(GiftDetailActivity.class,
				AppHost.started(GiftDetailActivity.class)).setup();
		// Recreating the activity stands for a rotation; the new instance has to rebuild its pages
		// and its exchange button.
		ctl.recreate();
		GiftDetailActivity detail = ctl.get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.gift_detail_pager);
		assertEquals("800积分", text(page(pager, "精美陶瓷杯"), R.id.gift_detail_single_price));
		pager.setCurrentItem(2);
		assertEquals("鑫禾徐汇店", text(page(pager, "食用油1.8L"), R.id.own_store));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.exchange_gift).getVisibility());
	}

	@Test
	public void quantityAsksForLoginIsCappedAtTheStockAndAStoreCanBePicked() {
		openGifts();
		GiftDetailActivity detail = openDetail(4);
		View page = page((ViewPager) detail.findViewById(R.id.gift_detail_pager), "不锈钢炒锅");
		page.findViewById(R.id.plus).performClick();
		// Raising the quantity while logged out asks the user to log in first, and the positive
		// button opens LoginActivity, which login() then fills in.
		AppHost.waitUntil(() -> "您尚未登录，是否现在登录?".equals(message()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		login(CARD_MEMBER);
		// The tap that asked for login did not raise the count.
		assertEquals("1", text(page, R.id.gift_count));

		for (int i = 0; i < 4; i++) {
			page.findViewById(R.id.plus).performClick();
		}
		// Four more taps stop at 3, this gift's stock on the stub server.
		assertEquals("3", text(page, R.id.gift_count));
		// 3 × 4800 points each = 14400; one less gives 2 × 4800 = 9600.
		assertEquals("14400", text(page, R.id.gift_detail_score));
		page.findViewById(R.id.reduce).performClick();
		assertEquals("9600", text(page, R.id.gift_detail_score));

		pickStore(detail, page, "鑫禾浦东店");
		// A picked store switches the delivery type to "到店领取".
		assertEquals("到店领取", text(page, R.id.dispatch_type));
	}

	@Test
	public void exchangeSendsThePickedStoreLowersThePointsAndReloadsTheList() {
		openGifts();
		gifts.findViewById(R.id.to_register_view).performClick();
		login(CARD_MEMBER);
		giftsCtl.pause().resume();
		assertEquals("您的积分:12000", text(gifts.getWindow().getDecorView(), R.id.please_register_hint));
		GiftDetailActivity detail = openDetail(1);
		View page = page((ViewPager) detail.findViewById(R.id.gift_detail_pager), "精美陶瓷杯");
		// One tap raises the quantity from 1 to 2: 2 × 800 = 1600 points, as the confirmation
		// says.
		page.findViewById(R.id.plus).performClick();
		pickStore(detail, page, "鑫禾浦东店");

		detail.findViewById(R.id.exchange_gift).performClick();
		assertTrue(message().startsWith("你确认用1600积分兑换2份精美陶瓷杯吗？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil(() -> message().startsWith("兑换成功"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(done).getTitle().toString().startsWith("交易号:T"));
		assertEquals("兑换成功，共扣除1600积分，请凭交易号到鑫禾浦东店领取。", message());
		// 12000 − 1600 = 10400 points left, and the stock falls by the 2 taken.
		assertEquals(10400, AppHost.server.memberPoints(CARD_MEMBER));
		assertEquals(18, AppHost.server.giftStock("1002"));
		// The logged-in member's copy of the points is updated too, not only the server's.
		assertEquals("10400", GlobalApp.member.getAvailableScore());

		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog closes the detail screen.
		AppHost.waitUntil(detail::isFinishing);
		// The list's first page is cached for a second: back on it later than that, it comes from the server.
		AppHost.waitUntil(() -> System.currentTimeMillis() > loadedAt + 1000);
		giftsCtl.pause().resume();
		// The gift at position 1 now shows the new stock, which proves the page came from the
		// server and not from the cache.
		AppHost.waitUntil(() -> "18".equals(((GiftModel) list.getAdapter().getItem(1)).getAvailableCount()));
		assertEquals("您的积分:10400", text(gifts.getWindow().getDecorView(), R.id.please_register_hint));
		// With a bound card the link turns into the exchange history, which opens in
		// WebViewActivity with the member's name and device id.
		assertEquals("兑换记录", text(gifts.getWindow().getDecorView(), R.id.to_register_view));
		gifts.findViewById(R.id.to_register_view).performClick();
		WebViewActivity records = AppHost.follow(WebViewActivity.class);
		assertTrue(shadowOf((android.webkit.WebView) records.findViewById(R.id.webview)).getLastLoadedUrl()
				.startsWith("http://127.0.0.1:18080/pages/exchange?Username=" + CARD_MEMBER + "&vid="));
	}

	@Test
	public void tooFewPointsShowTheServersMessageAndKeepThePoints() {
		openGifts();
		gifts.findViewById(R.id.to_register_view).performClick();
		login(CARD_MEMBER);
		// The gift at row 3 costs more, so four extra taps ask for more points than the member's
		// 12000.
		GiftDetailActivity detail = openDetail(3);
		View page = page((ViewPager) detail.findViewById(R.id.gift_detail_pager), "五常大米5kg");
		for (int i = 0; i < 4; i++) {
			page.findViewById(R.id.plus).performClick();
		}
		detail.findViewById(R.id.exchange_gift).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server refuses with this message; points and stock stay as they were, on the server
		// and in GlobalApp.member.
		AppHost.waitUntil(() -> "积分不足，当前可用积分12000".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12000, AppHost.server.memberPoints(CARD_MEMBER));
		assertEquals("12000", GlobalApp.member.getAvailableScore());
		assertEquals(5, AppHost.server.giftStock("1004"));
	}

	// ------------------------------------------------------------------ helpers

	/** From the app's start: the More tab, then 积分兑礼, until its first page of gifts is shown. */
	private void openGifts() {
		HomeGroupActivity home = AppHost.startApp();
		// iv_wd is the More tab; its embedded activity has the id "more".
		home.findViewById(R.id.iv_wd).performClick();
		home.getLocalActivityManager().getActivity("more").findViewById(R.id.credit_gift_layout).performClick();
		// Built with the intent the app actually started, and the controller is kept for
		// pause/resume.
		giftsCtl = Robolectric.buildActivity(GiftByScoresActivity.class, AppHost.started(GiftByScoresActivity.class)).setup();
		gifts = giftsCtl.get();
		list = (ListView) gifts.findViewById(R.id.gift_list);
		// 20 is the size of the first page served by the stub.
		AppHost.waitUntil(() -> names().size() == 20);
		loadedAt = System.currentTimeMillis();
	}

	/** On the login page the app opened: the member's mobile and password, then 登录. */
	private static void login(String mobile) {
		LoginActivity login = AppHost.follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The login screen finishes only after the server has accepted the login.
		AppHost.waitUntil(login::isFinishing);
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only GiftModel items are counted; other items the adapter may hold are skipped.
			if (list.getAdapter().getItem(i) instanceof GiftModel) {
				names.add(((GiftModel) list.getAdapter().getItem(i)).getName());
			}
		}
		return names;
	}

	private String footer() {
		return text(list, R.id.textview_fotter_text);
	}

	private static int giftCalls() {
		// Counts the stub server's recorded calls to the gift list method.
		return (int) AppHost.server.calls().stream().filter("Gifts.get"::equals).count();
	}

	/** The list brought to its last row, and the end of the scroll the list reports. */
	private void scrollToEnd() {
		list.setSelection(list.getCount() - 1);
		// Layout has to run before getLastVisiblePosition reflects the new selection.
		settle();
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// No real fling happens, so the idle scroll state is reported to the activity's listener
		// by hand; the activity loads the next page from that point.
		gifts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void search(String words) {
		((EditText) gifts.findViewById(R.id.search_edit_view)).setText(words);
		gifts.findViewById(R.id.search_edit_confirm_view).performClick();
	}

	/** A tap on the gift list's row, then the detail activity it opens. */
	private GiftDetailActivity openDetail(int row) {
		// Child index is the adapter position minus the first visible row, as the list only holds
		// children for rows on screen.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		return AppHost.follow(GiftDetailActivity.class);
	}

	/** The pager's page that shows the named gift. */
	private static View page(ViewPager pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (name.equals(text(pager.getChildAt(i), R.id.gift_detail_name))) {
				return pager.getChildAt(i);
			}
		}
		// A page the pager has not built is not among its children, so the search fails here.
		throw new AssertionError("no page for " + name);
	}

	/** 选择门店 on a detail page, the store list the server gives, and the named store in it. */
	private static void pickStore(GiftDetailActivity detail, View page, String store) {
		page.findViewById(R.id.select_store).performClick();
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "门店列表".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The stub server gives six stores, and one is picked by its index among the dialog's
		// items.
		List<CharSequence> names = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		assertEquals(6, names.size());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(names.indexOf(store));
		assertEquals(store, text(page, R.id.select_store));
		// Once a store is picked, the exchange button appears.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.exchange_gift).getVisibility());
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into the text "null", so the callers' equals and
		// startsWith calls do not throw.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Lets animations and layout finish. */
	private static void settle() {
		// Moves main-looper time on by one second, which lets posted delays and animations run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View row(ViewGroup parent, String text) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (text.equals(text(parent.getChildAt(i), R.id.item_child_text))) {
				return parent.getChildAt(i);
			}
		}
		// Null when the row is not laid out yet; the callers wait and try again.
		return null;
	}

	private static String text(View parent, int id) {
		View v = parent.findViewById(id);
		// Null when the view is missing or is not a TextView.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}
}
