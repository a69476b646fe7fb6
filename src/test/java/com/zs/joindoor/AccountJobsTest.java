/*
 * Drives the app under Robolectric from its start through login, registration, logout, the account
 * page, card binding and application, the member web pages and store choice, checking screens,
 * toasts and the server's records after each step. AppHost provides launch, follow and waitUntil,
 * along with a server whose call log, member records and visitor records the tests read back.
 * Tests reach each screen by tapping the views a user would tap and then following to the activity
 * of the expected class. @Before clears the static member and remembered-login flag so that every
 * test starts logged out. The helpers at the end type into fields, press dialog buttons, find
 * store checkboxes by tag in the view tree and imitate coming back to a page with a pause and
 * resume.
 */
package com.zs.joindoor;

import static com.zs.joindoor.AppHost.follow;
import static com.zs.joindoor.AppHost.launch;
import static com.zs.joindoor.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.zs.joindoor.activity.ApplyMemberCardActivity;
import com.zs.joindoor.activity.BindMemberCardActivity;
import com.zs.joindoor.activity.BindOrApplyMemberCardActivity;
import com.zs.joindoor.common.BaiduMapItemizedOverlay;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.Preferences;
import com.zs.joindoor.more.BaiduMapViewActivity;
import com.zs.joindoor.more.BuyListActivity;
import com.zs.joindoor.more.LoginActivity;
import com.zs.joindoor.more.MoreActivity;
import com.zs.joindoor.more.MoreMyStoresActivity;
import com.zs.joindoor.more.MyMessageActivity;
import com.zs.joindoor.more.RegistActivity;
import com.zs.joindoor.more.ShowLicenseActivity;
import com.zs.joindoor.more.UpdateMemberInfoActivity;
import com.zs.joindoor.more.WebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, registration, logout, the account page, the member card, the member's web pages and the
 * choice of stores, each from the app's start as a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/** The seed's registered member (card 880000003). */
	static final String MEMBER = "13800000001", PASSWORD = "123456";
	/**
	 * An ID number that passes the registration check; the registration-form test shows another
	 * one being refused.
	 */
	static final String VALID_ID = "11010519491231002X";

	/**
	 * Set by moreTab or startWithoutStores; backTo and loginFromMore bring it to the front as the
	 * page under the login screen.
	 */
	private HomeGroupActivity home;

	@After
	public void settle() {
		AppHost.settle();
	}

	@Before
	public void loggedOut() {
		// Both values are static and outlive a test, so a login in one test would otherwise carry
		// into the next.
		GlobalApp.member = null;
		Constant.isRememberLogged = false;
	}

	@Test
	public void loginFromAccountPromptReturnsToMoreTab() {
		MoreActivity more = moreTab();
		click(more, R.id.member_account_layout);
		// While logged out, tapping the account row raises a confirm dialog instead of opening the
		// account page.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未登录，是否现在登录?", shadowOf(prompt).getMessage().toString());
		press(prompt, AlertDialog.BUTTON_POSITIVE);
		LoginActivity login = follow(LoginActivity.class);
		login(login, MEMBER, PASSWORD, false);
		// Login finishes only after the server replies, so the test polls for it.
		waitUntil(login::isFinishing);
		assertEquals("880000003", GlobalApp.member.getCardNumber());
		// The global member must hold the token the server issued for this mobile.
		assertEquals(AppHost.server.member(MEMBER).get("token"), GlobalApp.member.getAccess_Token());
		// With no page index in the intent, login starts nothing and just closes, which leaves the
		// More tab below.
		assertNull("back to the page the prompt came from", nextStarted());
		// remember was false, so the saved token in preferences stays empty.
		assertEquals("", Preferences.getGlobalUserInfo().getAccess_Token());
		// Resuming the home group refreshes the More tab's labels with the logged-in member.
		backTo(home);
		assertEquals("芳芳，您好", text(more, R.id.member_logintag_phone));
		assertEquals("注销", text(more, R.id.member_logintag_state));
	}

	@Test
	public void loginRefusesEmptyFieldAndShowsServersMessage() {
		LoginActivity login = launch(LoginActivity.class);
		// Server calls made so far, so that the check below looks only at calls made by the two
		// empty-field attempts.
		int calls = AppHost.server.calls().size();
		login(login, "", PASSWORD, false);
		assertEquals("请输入手机号码。", toast());
		login(login, MEMBER, "", false);
		assertEquals("请输入登录密码。", toast());
		// Empty fields are refused on the device without any member.login call.
		assertFalse(AppHost.server.calls().subList(calls, AppHost.server.calls().size()).contains("member.login"));
		login(login, MEMBER, "654321", false);
		// The server's refusal comes back asynchronously and is shown as its text in a toast.
		expectToast("用户名或密码错误");
		assertNull(GlobalApp.member);
		// A failed login leaves the screen open for another try.
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginForPageIndexStartsThatPageOnceAndRemembers() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// Page index 3 makes login start HomeGroupActivity after success instead of simply
		// closing.
		intent.putExtra(Constant.EXTRA_LAST_PAGE_INDEX, 3);
		LoginActivity login = launch(LoginActivity.class, intent);
		login(login, MEMBER, PASSWORD, true);
		waitUntil(login::isFinishing);
		assertEquals(HomeGroupActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A second nextStarted returning null shows that the home page was started only once.
		assertNull("started once", nextStarted());
		// remember was true, so preferences now keep the same token as the global member.
		assertEquals(GlobalApp.member.getAccess_Token(), Preferences.getGlobalUserInfo().getAccess_Token());
		// The mobile is also stored under Mem_mobile in the apns_token preferences.
		assertEquals(MEMBER, login.getSharedPreferences("apns_token", Context.MODE_PRIVATE).getString("Mem_mobile", null));
	}

	@Test
	public void logoutFromMoreTabClearsMemberAndLabels() {
		MoreActivity more = moreTab();
		// While logged out, the login row opens LoginActivity.
		click(more, R.id.member_logintag_layout);
		LoginActivity login = follow(LoginActivity.class);
		login(login, MEMBER, PASSWORD, true);
		waitUntil(login::isFinishing);
		backTo(home);
		assertEquals("注销", text(more, R.id.member_logintag_state));
		assertEquals(MEMBER, Preferences.getGlobalUserInfo().getMobile());
		// While logged in, the same row logs the member out instead.
		click(more, R.id.member_logintag_layout);
		assertEquals("注销成功", toast());
		assertNull(GlobalApp.member);
		assertEquals("点击此处登录", text(more, R.id.member_logintag_phone));
		assertEquals("未登录", text(more, R.id.member_logintag_state));
		// Logout empties both the remembered token and the stored mobile.
		assertEquals("", Preferences.getGlobalUserInfo().getAccess_Token());
		assertEquals("", more.getSharedPreferences("apns_token", Context.MODE_PRIVATE).getString("Mem_mobile", null));
	}

	@Test
	public void registerFromLoginChoosesStoresAndOpensAccountPage() {
		MoreActivity more = moreTab();
		click(more, R.id.member_logintag_layout);
		LoginActivity login = follow(LoginActivity.class);
		click(login, R.id.btnRegist);
		RegistActivity regist = follow(RegistActivity.class);
		// The registration page loads the store chosen at the app's start, so the label first
		// reads a count of 1.
		waitUntil(() -> "已选门店: 1".equals(text(regist, R.id.regist_mystore_choose_count)));
		click(regist, R.id.register_agreement);
		ShowLicenseActivity license = follow(ShowLicenseActivity.class);
		assertEquals("服务协议", text(license, R.id.top_middletext));
		// The license screen loads the server's license page under pages/.
		assertEquals(AppHost.server.baseUrl() + "pages/license", loadedUrl(license));

		click(regist, R.id.regist_mystore_layout);
		MoreMyStoresActivity stores = follow(MoreMyStoresActivity.class);
		// The store list comes from the server, so the test waits until store 102's checkbox
		// exists.
		waitUntil(() -> storeBox(stores, "102") != null);
		storeBox(stores, "102").performClick();
		click(stores, R.id.new_top_right_btn);
		waitUntil(stores::isFinishing);
		// When the store page closes, the label holds just the new count: 101 from the start plus
		// 102.
		waitUntil(() -> "2".equals(text(regist, R.id.regist_mystore_choose_count)));

		String mobile = "13790000001";
		fillRegistration(regist, mobile, VALID_ID, "654321", "654321");
		agree(regist);
		// button1 submits the registration form.
		click(regist, R.id.button1);
		UpdateMemberInfoActivity account = follow(UpdateMemberInfoActivity.class);
		// A successful registration closes the form and opens the account page.
		assertTrue(regist.isFinishing());
		assertEquals("注册成功！", toast());
		Map<String, String> added = AppHost.server.member(mobile);
		// The server keeps store IDs as a comma list with a trailing comma, in the order 101 then
		// 102.
		assertEquals("101,102,", added.get("stores"));
		assertEquals(added.get("token"), GlobalApp.member.getAccess_Token());
		assertEquals(mobile, Preferences.getGlobalUserInfo().getUsername());
		// The account page fills in its fields only after its own server request, so the test
		// waits for the mobile.
		waitUntil(() -> mobile.equals(text(account, R.id.update_phone_number)));
	}

	/** Each check of the form in the code's order, for a visitor with no store yet. */
	@Test
	public void registrationFormChecksInCodeOrder() {
		RegistActivity regist = launch(RegistActivity.class);
		String m = "13790000002";
		// Each row holds the mobile, ID number, password, repeated password and the expected
		// toast. The rows follow the order of the form's checks, so each row passes every earlier
		// check and fails the next one; for example, the third row has a valid mobile and an empty
		// ID number.
		String[][] steps = {
				{ "", "", "", "", "请输入手机号码。" },
				{ "1379000", "", "", "", "请输入正确的手机号码。" },
				{ m, "", "", "", "请输入身份证号码。" },
				{ m, "320102198503033456", "", "", "请输入正确的身份证号码。" },
				{ m, VALID_ID, "", "", "请输入登录密码。" },
				{ m, VALID_ID, "12345", "12345", "密码不能少于6位。" },
				{ m, VALID_ID, "123456", "123465", "请与登录密码输入保持一致。" },
				{ m, VALID_ID, "123456", "123456", "请选择关联门店。" } };
		// The agreement is ticked first so that it is never the failing check; the last row then
		// fails on store choice because this launch has no stores chosen.
		agree(regist);
		for (String[] s : steps) {
			fillRegistration(regist, s[0], s[1], s[2], s[3]);
			click(regist, R.id.button1);
			assertEquals(s[4], toast());
		}
		// None of the attempts created a member for the mobile.
		assertNull(AppHost.server.member(m));
	}

	/** A visitor who left the first store choice registers and picks stores through MyStoresActivity. */
	@Test
	public void registrationWithoutStoresChoosesThemThroughMyStores() {
		// Leaving the first store choice with Back leaves this visitor with no stores.
		home = startWithoutStores();
		MoreActivity more = more();
		click(more, R.id.member_logintag_layout);
		click(follow(LoginActivity.class), R.id.btnRegist);
		RegistActivity regist = follow(RegistActivity.class);
		String mobile = "13790000003";
		fillRegistration(regist, mobile, VALID_ID, "123456", "123456");
		click(regist, R.id.button1);
		// The store check comes before the agreement check, which is still unticked here.
		assertEquals("请选择关联门店。", toast());

		click(regist, R.id.regist_mystore_layout);
		// With no stores yet, the registration page opens MyStoresActivity rather than
		// MoreMyStoresActivity.
		MyStoresActivity stores = follow(MyStoresActivity.class);
		waitUntil(() -> storeBox(stores, "201") != null);
		// The fourth tap, on 101, would be a fourth store and is refused by the limit of three.
		for (String id : new String[] { "201", "202", "301", "101" }) {
			storeBox(stores, id).performClick();
		}
		assertEquals("最多只能关联3个门店", toast());
		assertFalse(storeBox(stores, "101").isChecked());
		assertEquals("我的门店(3)", text(stores, R.id.top_middletext));
		click(stores, R.id.new_top_right_btn);
		waitUntil(stores::isFinishing);
		waitUntil(() -> "3".equals(text(regist, R.id.regist_mystore_choose_count)));
		// Finishing the store choice returns to the registration page without starting anything
		// new.
		assertNull("back to the page that opened it", nextStarted());

		click(regist, R.id.button1);
		// Now that stores are chosen, the agreement check is the one that fails.
		assertEquals("请先同意注册协议。", toast());
		agree(regist);
		click(regist, R.id.button1);
		UpdateMemberInfoActivity account = follow(UpdateMemberInfoActivity.class);
		// Only the three accepted stores reach the server.
		assertEquals("201,202,301,", AppHost.server.member(mobile).get("stores"));
		waitUntil(() -> mobile.equals(text(account, R.id.update_phone_number)));
	}

	@Test
	public void registeringTakenMobileShowsServersMessage() {
		// Waiting for the start makes sure the start's store choice is in place before
		// registration.
		home = started(AppHost.startApp());
		RegistActivity regist = launch(RegistActivity.class);
		waitUntil(() -> "已选门店: 1".equals(text(regist, R.id.regist_mystore_choose_count)));
		fillRegistration(regist, MEMBER, VALID_ID, "123456", "123456");
		agree(regist);
		click(regist, R.id.button1);
		// The seed member already owns this mobile, so the server refuses the registration and its
		// message is shown.
		expectToast("该手机号已注册，请直接登录");
		assertNull(GlobalApp.member);
		// After the refusal no member is set and the form stays open.
		assertFalse(regist.isFinishing());
	}

	@Test
	public void accountPageShowsSavesAndReloadsMemberInfo() throws Exception {
		String mobile = "13790000004";
		// A member created through the server directly, so the account page starts with no birth
		// date.
		addMember(mobile, VALID_ID);
		MoreActivity more = moreTab();
		loginFromMore(more, mobile);
		click(more, R.id.member_account_layout);
		UpdateMemberInfoActivity account = follow(UpdateMemberInfoActivity.class);
		waitUntil(() -> mobile.equals(text(account, R.id.update_phone_number)));
		// The mobile is shown but cannot be edited.
		assertFalse(account.findViewById(R.id.update_phone_number).isEnabled());
		assertEquals(VALID_ID, text(account, R.id.tv_updateinfo_idnumber));

		click(account, R.id.new_top_right_btn);
		// With no birth date saved, saving is refused.
		assertEquals("请输入正确的出生日期", toast());
		// With no date set, the picker opens at 1980; the test then picks the year after the
		// current one to reach the future-date check.
		assertEquals(1980, pickBirth(account, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1));
		click(account, R.id.new_top_right_btn);
		assertEquals("出生日期不能大于当前日期，请重新输入", toast());
		// Picker months count from zero, so month 2 is March and the label shows 1990-03-05.
		pickBirth(account, 1990, 2, 5);
		assertEquals("1990-03-05", text(account, R.id.data_of_birth));
		click(account, R.id.update_male_radio);
		// The space and ampersand in the address check that it survives being sent to the server
		// and loaded back.
		type(account, R.id.et_updateinfo_address, "上海市徐汇区漕溪北路88号 A&B座");
		click(account, R.id.new_top_right_btn);
		waitUntil(account::isFinishing);
		assertEquals("信息更新成功", toast());
		assertEquals("1990-03-05", AppHost.server.member(mobile).get("dob"));

		// Reopening the page loads the saved values back from the server.
		click(more, R.id.member_account_layout);
		UpdateMemberInfoActivity again = follow(UpdateMemberInfoActivity.class);
		waitUntil(() -> "1990-03-05".equals(text(again, R.id.data_of_birth)));
		assertTrue(((CompoundButton) again.findViewById(R.id.update_male_radio)).isChecked());
		assertEquals("上海市徐汇区漕溪北路88号 A&B座", text(again, R.id.et_updateinfo_address));
	}

	@Test
	public void accountPageShortcutsOpenTheirScreens() {
		MoreActivity more = moreTab();
		loginFromMore(more, MEMBER);
		click(more, R.id.member_account_layout);
		UpdateMemberInfoActivity account = follow(UpdateMemberInfoActivity.class);
		waitUntil(() -> MEMBER.equals(text(account, R.id.update_phone_number)));
		// Each row holds the shortcut view, the screen it should open and the intent action that
		// screen should get, or null for none.
		Object[][] rows = {
				{ R.id.rl_updateinfo_membershipcard_layout, WebViewActivity.class, Constant.LINK_WEBVIEW_MEMBERSHIPCARD },
				{ R.id.rl_updateinfo_mymsg_layout, MyMessageActivity.class, null },
				{ R.id.rl_updateinfo_buylist_layout, BuyListActivity.class, null },
				{ R.id.rl_updateinfo_resetpwd_layout, WebViewActivity.class, Constant.LINK_WEBVIEW_PWDRESET },
				{ R.id.rl_updateinfo_mystore_layout, MoreMyStoresActivity.class, null },
				{ R.id.rl_updateinfo_agreement_layout, ShowLicenseActivity.class, null } };
		for (Object[] row : rows) {
			account.findViewById((Integer) row[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity opened = follow((Class<? extends Activity>) row[1]);
			assertEquals(row[2], opened.getIntent().getAction());
			if (opened instanceof MoreMyStoresActivity) {
				// The store screen loads from the server, so the test waits for it before the next
				// shortcut is tapped.
				waitUntil(() -> storeBox(opened, "101") != null);
			}
		}
	}

	@Test
	public void bindCardFromMoreTab() throws Exception {
		String mobile = "13790000005";
		addMember(mobile, VALID_ID);
		MoreActivity more = moreTab();
		loginFromMore(more, mobile);
		// For a member without a card, the card row opens the choice between binding a card and
		// applying for one.
		click(more, R.id.member_membershipCard_layout);
		click(follow(BindOrApplyMemberCardActivity.class), R.id.to_bind_member_card);
		BindMemberCardActivity bind = follow(BindMemberCardActivity.class);
		click(bind, R.id.bind_confirm);
		// The mobile is checked first and the ID number second, both on the device.
		assertEquals("手机号不能为空", toast());
		type(bind, R.id.update_phone_number, "13900000002");
		click(bind, R.id.bind_confirm);
		assertEquals("身份证号不能为空", toast());
		type(bind, R.id.tv_updateinfo_idnumber, "310101198001011234");
		click(bind, R.id.bind_confirm);
		// The server finds no card for this mobile and ID pair.
		expectToast("未找到与该手机号和身份证号对应的会员卡");
		type(bind, R.id.tv_updateinfo_idnumber, "330106199002022345");
		// This pair matches a card on the server, which is then bound to the member both on the
		// server and in the app.
		click(bind, R.id.bind_confirm);
		waitUntil(bind::isFinishing);
		assertEquals("绑定成功!", toast());
		assertEquals("880000002", GlobalApp.member.getCardNumber());
		assertEquals("880000002", AppHost.server.member(mobile).get("card"));

		backTo(home);
		// Once a card is bound, the same row opens the card web page.
		click(more, R.id.member_membershipCard_layout);
		WebViewActivity card = follow(WebViewActivity.class);
		assertEquals(Constant.LINK_WEBVIEW_MEMBERSHIPCARD, card.getIntent().getAction());
	}

	@Test
	public void applyCardNeedsAgreementAndGivesNewNumber() throws Exception {
		String mobile = "13790000006";
		addMember(mobile, VALID_ID);
		LoginActivity login = launch(LoginActivity.class);
		login(login, mobile, PASSWORD, false);
		waitUntil(login::isFinishing);
		click(launch(BindOrApplyMemberCardActivity.class), R.id.to_apply_member_card);
		ApplyMemberCardActivity apply = follow(ApplyMemberCardActivity.class);
		type(apply, R.id.update_phone_number, mobile);
		type(apply, R.id.tv_updateinfo_idnumber, VALID_ID);
		click(apply, R.id.apply_confirm);
		// Without the agreement ticked, the application is refused and the server gives no card.
		assertEquals("请同意示例商城服务协议", toast());
		assertNull(AppHost.server.member(mobile).get("card"));
		click(apply, R.id.register_agreement);
		// The license link passes its page title in the title extra.
		assertEquals("服务协议", follow(ShowLicenseActivity.class).getIntent().getStringExtra("title"));
		((CheckBox) apply.findViewById(R.id.agree_box)).setChecked(true);
		click(apply, R.id.apply_confirm);
		waitUntil(apply::isFinishing);
		assertEquals("申请成功!", toast());
		String card = AppHost.server.member(mobile).get("card");
		// Newly issued numbers start with 8800001, which sets them apart from the seed member's
		// card.
		assertTrue(card.startsWith("8800001"));
		assertEquals(card, GlobalApp.member.getCardNumber());
	}

	@Test
	public void memberWebPagesLoadComposedAddresses() throws Exception {
		MoreActivity more = moreTab();
		loginFromMore(more, MEMBER);
		// Each address is built from the server base, the pages path and the device ID, which is
		// sent as vid.
		String base = AppHost.server.baseUrl() + "pages/", vid = ((GlobalApp) more.getApplication()).getUDID();
		String user = "Username=" + MEMBER, token = GlobalApp.member.getAccess_Token();

		click(more, R.id.member_resetpwd_layout);
		String pwd = loadedUrl(follow(WebViewActivity.class));
		// The password and card pages carry Username, Access_Token and vid, in that order.
		assertEquals(base + "pwd?" + user + "&Access_Token=" + token + "&vid=" + vid, pwd);
		// Fetching the address checks that the server serves the right page for these parameters.
		assertTrue(fetch(pwd).contains("新密码"));
		click(more, R.id.member_membershipCard_layout);
		String card = loadedUrl(follow(WebViewActivity.class));
		assertEquals(base + "card?" + user + "&Access_Token=" + token + "&vid=" + vid, card);
		assertTrue(fetch(card).contains("卡号：880000003"));
		click(more, R.id.more_feedback_layout);
		// The feedback page is sent without a token.
		assertEquals(base + "feedback?" + user + "&vid=" + vid, loadedUrl(follow(WebViewActivity.class)));
		Intent exchange = new Intent(more, WebViewActivity.class).setAction(Constant.LINK_WEBVIEW_EXCHANGE);
		String records = loadedUrl(launch(WebViewActivity.class, exchange));
		// The exchange page puts the token last, under the name accessToken.
		assertEquals(base + "exchange?" + user + "&vid=" + vid + "&accessToken=" + token, records);
		assertFalse(fetch(records).contains("请先登录"));
		// Brought back after the process ended without a remembered login: no member any more.
		GlobalApp.member = null;
		String anonymous = loadedUrl(launch(WebViewActivity.class, exchange));
		// With no member, both the Username part and the token come out empty, leaving an
		// ampersand straight after the question mark.
		assertEquals(base + "exchange?&vid=" + vid + "&accessToken=", anonymous);
		// Without a valid token, the server's page asks the user to log in.
		assertTrue(fetch(anonymous).contains("请先登录"));
	}

	@Test
	public void moreMyStoresChoosesUpToThreeAndSaves() {
		MoreActivity more = moreTab();
		click(more, R.id.member_mystore_layout);
		MoreMyStoresActivity stores = follow(MoreMyStoresActivity.class);
		waitUntil(() -> storeBox(stores, "102") != null);
		// The top list holds the visitor's own stores, with checkboxes tagged nearest_ plus the
		// store ID.
		ViewGroup mine = (ViewGroup) stores.findViewById(R.id.ll_moremystores_nearest_list);
		CheckBox mine101 = (CheckBox) mine.findViewWithTag("nearest_101");
		// Store 101, chosen at the start, is ticked in both lists.
		assertTrue(mine101.isChecked() && storeBox(stores, "101").isChecked());
		assertEquals("我的门店(1)", text(stores, R.id.top_middletext));
		storeBox(stores, "102").performClick();
		storeBox(stores, "201").performClick();
		// With 101, 102 and 201 ticked, 301 would be a fourth store and is refused.
		storeBox(stores, "301").performClick();
		assertEquals("最多只能关联3个门店", toast());
		assertFalse(storeBox(stores, "301").isChecked());
		// Unticking 101 in the top list also unticks it in the full list and lowers the title
		// count to 2.
		mine101.performClick();
		assertFalse(storeBox(stores, "101").isChecked());
		assertEquals("我的门店(2)", text(stores, R.id.top_middletext));
		storeBox(stores, "102").performClick();
		storeBox(stores, "201").performClick();
		click(stores, R.id.new_top_right_btn);
		// Unticking 102 and 201 leaves no store at all, so saving is refused.
		assertEquals("请至少关联1个门店", toast());
		storeBox(stores, "102").performClick();
		storeBox(stores, "201").performClick();
		click(stores, R.id.new_top_right_btn);
		waitUntil(stores::isFinishing);
		// The choice is saved on the server as the visitor's stores under the device ID, trailing
		// comma included.
		assertEquals("102,201,", AppHost.server.visitor(((GlobalApp) stores.getApplication()).getUDID()).get("stores"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast tells other screens the new count, sent as a string extra.
		Intent told = sent.get(sent.size() - 1);
		assertEquals(Constant.ACTION_CHOSSE_STORES, told.getAction());
		assertEquals("2", told.getStringExtra("myStoresCount"));
	}

	@Test
	public void storePhoneAsksThenDialsAndMapMarksStores() {
		MoreActivity more = moreTab();
		click(more, R.id.member_mystore_layout);
		MoreMyStoresActivity stores = follow(MoreMyStoresActivity.class);
		waitUntil(() -> storeBox(stores, "202") != null);
		// row climbs from the checkbox up to the store row that holds the phone layout.
		View row = row(storeBox(stores, "202"));
		row.findViewById(R.id.ll_mystores_phone_layout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您现在要拨打电话  0571-86690002 吗？", shadowOf(ask).getMessage().toString());
		// Nothing is dialled until the dialog is confirmed.
		assertNull(nextStarted());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-86690002", call.getDataString());

		row.findViewById(R.id.iv_mystores_map).performClick();
		BaiduMapViewActivity map = follow(BaiduMapViewActivity.class);
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		BaiduMapItemizedOverlay marks = (BaiduMapItemizedOverlay) view.getOverlays().get(0);
		// A map opened from a single store's row still marks as many stores as the all-stores map
		// below.
		assertEquals(6, marks.size());
		// One draw lays out the map and its markers so that a touch can hit them.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// Just above the centre: the marker of the store the map was opened for.
		long t = SystemClock.uptimeMillis();
		// 4 pixels above the centre, where the marker of the store the map was opened for is
		// drawn.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f - 4;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Tapping a marker shows that store's name and address as a toast.
		assertEquals("鑫禾滨江店\n江南大道3850号", toast());

		assertEquals(View.VISIBLE, stores.findViewById(R.id.iv_bartop_map).getVisibility());
		AppHost.tap(stores.findViewById(R.id.iv_bartop_map));
		MapView all = (MapView) follow(BaiduMapViewActivity.class).findViewById(R.id.bmapsView);
		BaiduMapItemizedOverlay allMarks = (BaiduMapItemizedOverlay) all.getOverlays().get(0);
		assertEquals(6, allMarks.size());
		// The all-stores map is centred on its first marker.
		assertEquals(allMarks.getItem(0).getPoint(), all.getMapCenter());
	}

	// ------------------------------------------------------------------ helpers

	/** The app's start, then the More tab. */
	private MoreActivity moreTab() {
		home = started(AppHost.startApp());
		return more();
	}

	/** The first tab once it has shown the server's activities (the start's requests are done). */
	private static HomeGroupActivity started(HomeGroupActivity home) {
		// "Active" is the local activity ID of the first tab; its list having more than three
		// entries shows that the start's requests have come back.
		ListView list = (ListView) home.getLocalActivityManager().getActivity("Active").findViewById(R.id.cxactivity_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		return home;
	}

	private MoreActivity more() {
		// iv_wd switches to the More tab, whose activity is then looked up under the ID "more".
		click(home, R.id.iv_wd);
		return (MoreActivity) home.getLocalActivityManager().getActivity("more");
	}

	/**
	 * A first start whose store choice is left with Back, then the next start, which goes straight
	 * to HomeGroupActivity.
	 */
	private static HomeGroupActivity startWithoutStores() {
		StartActivity start = launch(StartActivity.class);
		Gallery gallery = (Gallery) start.findViewById(R.id.first_hint_gallery);
		waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
		// Selects the fourth page of the first-start gallery, whose image leads to the store
		// choice.
		gallery.setSelection(3);
		waitUntil(() -> gallery.getSelectedView() != null);
		AppHost.tap(gallery.getSelectedView().findViewById(R.id.first_hint_iv));
		MyStoresActivity stores = follow(MyStoresActivity.class);
		waitUntil(() -> storeBox(stores, "101") != null);
		// Back leaves the store choice without saving any store.
		stores.onBackPressed();
		// The second start skips the first-start pages and goes straight to HomeGroupActivity.
		launch(StartActivity.class);
		return started(follow(HomeGroupActivity.class));
	}

	/** Logs in from the More tab's login row and comes back to the tab. */
	private void loginFromMore(MoreActivity more, String mobile) {
		click(more, R.id.member_logintag_layout);
		LoginActivity login = follow(LoginActivity.class);
		login(login, mobile, PASSWORD, false);
		waitUntil(login::isFinishing);
		backTo(home);
	}

	private static void login(LoginActivity login, String mobile, String password, boolean remember) {
		type(login, R.id.login_account, mobile);
		type(login, R.id.login_password, password);
		((CheckBox) login.findViewById(R.id.login_remember_box)).setChecked(remember);
		click(login, R.id.btnLogin);
	}

	private static void fillRegistration(RegistActivity regist, String mobile, String idNumber, String pwd, String again) {
		type(regist, R.id.regist_phone_number, mobile);
		type(regist, R.id.et_regist_idnumber, idNumber);
		type(regist, R.id.regist_password, pwd);
		type(regist, R.id.et_regist_define_pwd, again);
	}

	/** A member registered from another phone: the server's member.add, as the app sends it. */
	private static void addMember(String mobile, String idNumber) throws Exception {
		// vid=other keeps this device's own visitor record untouched; the new member gets only
		// store 101.
		fetch(AppHost.server.baseUrl() + "rest?appkey=dev&format=xml&method=member.add&vid=other&Username=" + mobile
				+ "&IDNumber=" + idNumber + "&password=" + PASSWORD + "&StoreIDs=101,");
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page below comes back to the front as the one above it closes. */
	private static void backTo(Activity activity) {
		// Pausing and then resuming the activity, then running the main looper, lets work posted
		// by onResume run before the test goes on.
		Instrumentation inst = ActivityThread.currentActivityThread().getInstrumentation();
		inst.callActivityOnPause(activity);
		inst.callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets a date in the birth-date picker and confirms it; gives the year the picker opened at. */
	private static int pickBirth(Activity account, int year, int month, int day) {
		AppHost.tap(account.findViewById(R.id.data_of_birth));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The year shown when the picker opened, read before updateDate changes it.
		int opened = picker.getDatePicker().getYear();
		picker.updateDate(year, month, day);
		press(picker, DatePickerDialog.BUTTON_POSITIVE);
		return opened;
	}

	/** A dialog button's tap; the dialog hands it on through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Running the main looper delivers the click's listener work before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent nextStarted() {
		// Each call takes the next started intent off a queue, so two calls in a row can show that
		// only one activity was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void expectToast(String text) {
		try {
			// If waitUntil gives up with an AssertionError, assertEquals then reports both the
			// expected and the actual toast text.
			waitUntil(() -> text.equals(toast()));
		} catch (AssertionError e) {
			assertEquals(text, toast());
		}
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void agree(RegistActivity regist) {
		((CheckBox) regist.findViewById(R.id.register_agree_box)).setChecked(true);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String loadedUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The checkbox of a store in the list of all stores (grouped by city). */
	private static CheckBox storeBox(Activity stores, String storeId) {
		// Searching from the decor view covers every list in the window.
		return find(stores.getWindow().getDecorView(), storeId);
	}

	private static CheckBox find(View v, String storeId) {
		// A match needs the store ID under the tag_mystores_store_id key and a plain tag that does
		// not start with nearest_, which skips the boxes in the top list of the visitor's own
		// stores.
		if (v instanceof CheckBox && storeId.equals(v.getTag(R.id.tag_mystores_store_id))
				&& !String.valueOf(v.getTag()).startsWith("nearest_")) {
			return (CheckBox) v;
		}
		if (v instanceof ViewGroup) {
			// Depth-first search that returns the first match; null when no view in the tree
			// matches.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CheckBox found = find(((ViewGroup) v).getChildAt(i), storeId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The store row (mystores_item) a view belongs to. */
	private static View row(View v) {
		// findViewById also checks the view itself, so the first ancestor holding a phone layout
		// is taken as the store row.
		while (v.findViewById(R.id.ll_mystores_phone_layout) == null) {
			v = (View) v.getParent();
		}
		return v;
	}
}
