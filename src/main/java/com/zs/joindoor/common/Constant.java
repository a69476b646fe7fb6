/*
 * Holds the app-wide constants that screens share: environment names, intent extra and broadcast
 * action keys, SharedPreferences keys, Handler message codes, page indices, time intervals and
 * social-login settings. Most fields are final. Several String fields, among them the filter-save
 * keys, and the login-state fields are plain public statics, so any code can reassign them and
 * every reader sees the change. The page indices and filter-save keys work as a pair: ExAdapter
 * picks the filter-save key for its page index and stores the chosen filter under it.
 */
package com.zs.joindoor.common;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;

public class Constant {
    public static final String ENVIRONMENT_PROD = "PROD";// 正式
    public static final String ENVIRONMENT_TEST = "Test";// 测试
    public static final String ENVIRONMENT_TEST_NEW = "TestNew";// 测试(新)
    public static final String ENVIRONMENT_DEMO = "Demo";// 演示
    public static final String ENVIRONMENT_DEV = "Dev";// 开发

    // About the text display
    public static final String C_TEXT1 = "c_text1";
    public static final String C_TEXT2 = "c_text1";
    /**
     * Key of the label string inside each group map that ExAdapter reads; the label is expected in
     * the form id_display and is split at its first underscore, as are the child texts stored
     * under C_TEXT1.
     */
    public static final String G_TEXT = "g_text";

    // map location
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    // BROADCAST ACTION
    public static final String ACTION_CHOSSE_STORES = "action.choose.stores";
    public static final String ACTION_FILTER_REFRESH_HD = "filter.refresh.hd";
    public static final String ACTION_FILTER_REFRESH_HB = "filter.refresh.hb";
    public static final String ACTION_FILTER_REFRESH_DM = "filter.refresh.dm";
    public static final String ACTION_FILTER_REFRESH_JBJ = "filter.refresh.jbj";
    public static final String ACTION_FILTER_REFRESH_HYZX_ACT = "filter.refresh.hyzx.act";
    public static final String ACTION_FILTER_REFRESH_HYZX_PRODUCT = "filter.refresh.hyzx.product";

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 milliseconds, which is six hours.
     */
    public static final long GEO_UPDATE_INTALT = 6 * 60 * 60 * 1000;

    /**
     * Message codes for the outcome of a delete; success is 11 and failure is 12, so callers must
     * compare against these names rather than assume an order.
     */
    public static final int DELETE_FAILED = 12;
    public static final int DELETE_SUCCESS = 11;
    /**
     * 0x01 is simply 1.
     */
    public static final int DIALOG_CANCEL = 0x01;

    // Servlet Error msg(xml)
    public static final String Error_xml = "<error_response><code>8</code>"
            + "<msg>服务器连接失败，请稍候重试。</msg></error_response>";

    public static final String XMPP_MSG_TYPE_WEBMSG = "WebMsg";
    public static final String XMPP_MSG_TYPE_NOTIFY = "Notify";

    public static final int XMPP_START_SERVER_MSG = 0;

    // Shared preference
    public static final String SHARE_NAME = "shareName";
    /**
     * SHARE_NAME above names the preferences file that ExAdapter opens in private mode; the filter
     * selections are kept there under the FILTER_SAVE_* keys.
     */
    public static final String PREF_UPDATE_TIME = "updateTime";

    // Share visitor key
    public static final String SHARE_VISITOR = "shareVisitor";
    public static final String SHARE_GEO = "shareGeo";

    /**
     * Result codes are grouped by hundreds, with success ending in 1 and failure in 2: 6xx for
     * visitor info, 7xx for visitor geo and 8xx for visitor stores.
     */
    public static final int UPDATE_VISITORINFO_SUCCESS = 601;
    public static final int UPDATE_VISITORINFO_FAILED = 602;
    public static final int UPDATE_VISITORGEO_SUCCESS = 701;
    public static final int UPDATE_VISITORGEO_FAILED = 702;
    public static final int GET_VISITOSTORES_SUCCESS = 801;
    public static final int GET_VISITOSTORES_FAILED = 802;

    // launch extras
    public static final String PARAM_SOURCE = "ParamSource";
    public static final String PARAM_REGWAY = "RegWay";
    public static final String PARAM_XMPP_MSG_URL = "XmppMsgUrl";
    public static final String PARAM_XMPP_MSG = "XmppMsg";
    public static final String PARAM_MAP_TITLE = "ParamMapTitle";
    public static final String PARAM_STORE = "Store";
    public static final String PARAM_STORE_LIST = "StoreList";
    public static final String PARAM_OPENID = "OpenID";

    // 缓存保存时间（秒）
    public static final int FILTER_CACHE_TIME = 30 * 24 * 3600;

    /**
     * FILTER_CACHE_TIME above is 30 * 24 * 3600 = 2,592,000 seconds, thirty days.
     */
    public static final int MSG_SUCCESS = 1000;
    public static final int MSG_FAILED = 1001;
    public static final int MSG_SUCCESS_ACTIVE = 1002;
    public static final int MSG_SUCCESS_PRODUCT = 1003;
    /**
     * 0x1b and 0x1c are 27 and 28, far from the 1000-range success and failure codes.
     */
    public static final int MSG_SUCCESS_TIP = 0x1b;
    public static final int MSG_FAILED_TIP = 0x1c;

    public static final int TIME_OUT_MESSAGE = 400;
    /**
     * Matches the code 8 inside Error_xml above, so a parser reading that fallback response sees
     * this value.
     */
    public static final int SERVER_ERROR = 8;
    public static final int HOME_INTERVAL_TIME = 600000;
    public static final int INTERVAL_TIME = 600000;
    public static final int TIME_OUT_INTERVAL = 30;
    public static final int REFRESH_END = 4;
    /**
     * ExAdapter sends MSG_GET_DATA_FROM_NET_GROUP with the group position as obj when an empty
     * group is expanded. It sends MSG_FILTER_CHOOSE with a query fragment such as "&3=12" as obj
     * when a child is clicked.
     */
    public static final int MSG_GET_DATA_FROM_NET_GROUP = 19;
    public static final int MSG_GET_DATA_FROM_NET_ACTGOODS = 20;
    public static final int MSG_GET_DATA_END = 21;
    public static final int MSG_FILTER_CHOOSE = 22;

    /**
     * Values repeat across names: 0 is PAGE_ACT and PAGE_ACT_DETAIL, 1 is PAGE_PRODUCT_DETAIL and
     * PAGE_POSTER, 2 is PAGE_UPDATE_INFO and PAGE_PRICE, and 3 is PAGE_HOME and PAGE_MEMBER. A
     * switch can list only one name per value, so ExAdapter's cases for 0, 1, 2, 4 and 5 also
     * match the same-valued names. Index 3 has no filter key and reads back null.
     */
    public static final int PAGE_ACT = 0;
    public static final int PAGE_PRODUCT_DETAIL = 1;
    public static final int PAGE_UPDATE_INFO = 2;
    public static final int PAGE_HOME = 3;
    public static final int PAGE_MEMBER = 3;
    public static final int PAGE_MEMBER_PRODUCT = 4;
    public static final int PAGE_MEMBER_ACT = 5;
    public static final int PAGE_POSTER = 1;
    public static final int PAGE_PRICE = 2;
    public static final int PAGE_ACT_DETAIL = 0;

    // 筛选菜单项
    public static String FILTER_SAVE_ACT = "filteract";
    /**
     * These keys and FILTER_SAVE_ACT above are not final, so reassigning one at runtime changes
     * where ExAdapter reads and writes that page's selection. Each stored value has the form
     * group_child, for example "2_5".
     */
    public static String FILTER_SAVE_POSTER = "filterposter";
    public static String FILTER_SAVE_PRICE = "filterprice";
    public static String FILTER_SAVE_MEMBER_PRODUCT = "filtermemberproduct";
    public static String FILTER_SAVE_MEMBER_ACT = "filtermemberact";

    /**
     * Handler codes 119 and 120, set apart from the other message-code ranges in this class.
     */
    public static final int GIFTS_STORE_HANDLER = 119;
    public static final int REFRESH_GIFTS_BY_STORE_HANDLER = 120;

    // Key
    public static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";

    // Token File
    public static final String APNS_TOKENFILE = "apns_token";

    // PUBLIC ACTION
    public static String ACTION_GROUP_TAB_INDEX = "action.group.tabindex";

    // PUBLIC EXTRA
    public static final String EXTRA_BRAND_ID = "brandId";
    /**
     * Unlike the neighbouring extras, this key's value is its own constant name.
     */
    public static final String EXTRA_LAST_PAGE_INDEX = "EXTRA_LAST_PAGE_INDEX";
    public static final String EXTRA_CURRENT_SHOW_INDEX = "currentShowIndex";
    public static final String EXTRA_FROM_MAIN = "fromMain";
    public static final String EXTRA_FILTER_ARGS = "filterArgs";
    public static final String EXTRA_ACTIVITY_ID = "activityId";
    public static final String EXTRA_TO_COMMENT_ID = "toCommentId";
    public static final String EXTRA_DETAIL_BIG_LIST = "detailBigList";
    public static final String EXTRA_TO_COMMENT_PAGE = "toCommentPage";
    public static final String EXTRA_HOBBY_CATEGORY = "hobbyCategory";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRODUCT_TITLE = "productTitle";
    /**
     * Not final, unlike the other extras, so its key can be changed at runtime.
     */
    public static String EXTRA_TAB_INDEX = "hyzxTabIndex";

    public static final String EXTRA_STORES = "myStores";
    public static final String EXTRA_STORES_COUNT = "myStoresCount";

    // PREF STATIC KEY
    public static final String PREF_TIME = "prefTime";
    public static final String PREF_MEMBER_PHONE = "memberPhone";
    public static final String PREF_MEMBER_PWD = "memberPwd";
    public static final String PREF_BIRTH = "birth";
    public static final String PREF_LAST_UPDATE_TIME = "lastupdatetime";

    // LINK
    public static String LINK_WEBVIEW_FEEDBACK = "com.clochase.webview.feedback";
    public static String LINK_WEBVIEW_PWDRESET = "com.clochase.webview.pwdreset";
    public static String LINK_WEBVIEW_MEMBERSHIPCARD = "com.clochase.webview.membershipcard";
    public static String LINK_WEBVIEW_EXCHANGE = "com.clochase.webview.exchange";

    // ================================分享Start================================
    // 微信开放平台APP_ID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    // 新浪微博客户端
    public static final String SINA_CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
    public static final String SINA_REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    /**
     * One comma-separated permission list with no spaces, built by string concatenation at compile
     * time.
     */
    public static final String SINA_SCOPE =
            "email,direct_messages_read,direct_messages_write," +
                    "friendships_groups_read,friendships_groups_write," +
                    "statuses_to_me_read,invitation_write";

    // 新浪
    public static Oauth2AccessToken sinaAccessToken = null;
    /**
     * sinaAccessToken above and sinaUid start as null and this class never assigns them, so they
     * hold whatever other code stores for the life of the process.
     */
    public static String sinaUid = null;

    // 腾讯微博
    public static OAuthV2 oTencentWeibo_Auth = null;
    /**
     * Callback address used with the Tencent Weibo OAuthV2 state held in oTencentWeibo_Auth above,
     * which also starts as null.
     */
    public static final String QQCALLBACK = "auth://tauth.qq.com/";

    // QQ相关
    public static String QQAppid = "YOUR_QQ_APP_ID";
    /**
     * Comma-separated list of QQ permissions requested at login, joined into a single string.
     */
    public static String scope = "get_simple_userinfo,get_user_info,get_user_profile,"
            + "add_share,add_topic,list_album,upload_pic,add_album";
    public static String QQAccess_token = null;
    public static String QQOpenId = null; // QQ登陆用OpenId
    /**
     * An unassigned static boolean, so it is false until some code sets it.
     */
    public static boolean isRememberLogged;

    // 腾讯微博
    //应用的redirectUri
    public static String redirectUri = "http://sns.whalecloud.com/app/O2GRgL";
    //应用的clientId
    public static String clientId = "YOUR_TENCENT_WEIBO_CLIENT_ID";
    //应用的clientSecret
    public static String clientSecret = "YOUR_TENCENT_WEIBO_CLIENT_SECRET";
}
