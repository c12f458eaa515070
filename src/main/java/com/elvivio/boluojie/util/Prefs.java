/*
 * Wraps one PrefsHelper store, opened under the value of SHARED_NAME, and names the keys kept in
 * it. init must run first: it creates the store and writes defaults only for keys that are absent,
 * so stored choices survive a restart. The defaults are TIMEOUT 15, SEND_RETRY 3, and AUTO_LOGIN
 * and USER_SETTING_NOTIFY both true. Before init, every getter returns false, 0, 0L, 0f or null
 * whatever default is passed, and every putter returns false and stores nothing.
 */
package com.elvivio.boluojie.util;

import android.content.Context;

import com.elvivio.boluojie.common.PrefsHelper;

public class Prefs {

	/**
	 * 用户选择的性别
	 */
	public static final String SELECT_USER_GENDER = "select_user_gender";
	/**
	 * 用户设置的 app推送状态 key
	 */
	public static final String USER_SETTING_NOTIFY = "user_setting_notify";

	public static final String SELECT_ACTIVE_GENDER = "select_active_gender";//同城活动选择的性别
	public static final String SELECT_ACTIVE_CATEGORY = "select_active_category";//同城活动viewpager的位置
	public static final String SELECT_ACTIVE_ORDERBY = "select_active_orderby";
	public static final String ACTIVE_COUNT = "active_count";//用户active完成次数(做首次确认界面)
	/**
	 * Its value is the store name passed to PrefsHelper in init, not a key read or written through
	 * the accessors.
	 */
	public static final String SHARED_NAME = "shared_name";
	/**
	 * init writes 15 for this key when it is absent, and 3 for SEND_RETRY.
	 */
	public static final String TIMEOUT = "timeout";
	public static final String SEND_RETRY = "send_retry";
	/**
	 * Reads as true on a fresh store because init writes it when absent.
	 */
	public static final String AUTO_LOGIN = "auto_login";

	public static final String DISPLAY_WIDTH = "display_width";
	public static final String DISPLAY_HEIGHT = "display_height";

	public static final String OAUTH_NICKNAME = "oauth_nickname";
	public static final String OAUTH_AVATAR = "oauth_avatar";
	public static final String OAUTH_OPEN_ID = "oauth_open_id";
	public static final String OAUTH_WEIXIN_CODE = "oauth_weixin_code";

	public static final String FIRST_INSTALL = "first_install";
	public static final String FIRST_USER_INSTALL = "first_user_install";
	public static final String FIRST_ASSETS = "first_assets";
	//是否为第一次显示引导页面
	public static final String FIRST_NAVIGATE_ACTIVE = "first_navigate_active";
	public static final String FIRST_NAVIGATE_USERINFO = "first_navigate_userinfo";
	public static final String FIRST_NAVIGATE_USERFOLLOW = "first_navigate_userfollow";
	public static final String FIRST_NAVIGATE_MY = "first_navigate_my";
	public static final String FIRST_NAVIGATE_LIVE = "first_navigate_live";

	public static final String FIRST_ACTIVE_ADD = "first_active_add";//首次发布活动
	public static final String FIRST_VOTE = "first_vote";//首次选择标签
	public static final String USER_UID = "user_uid";
	public static final String USER_JID = "user_jid";
	public static final String USER_TOKEN = "user_token";
	public static final String USER_NICKNAME = "user_nickname";
	public static final String USER_AVATAR = "user_avatar";
	public static final String USER_GENDER = "user_gender";
	public static final String USER_AGE = "user_age";
	public static final String USER_CONSTELLATION = "user_constellation";
	public static final String USER_AREA_ID = "user_area_id";
	public static final String USER_AREA_NAME = "user_area_name";
	public static final String USER_GOLD = "user_gold";
	public static final String USER_FREE_GOLD = "user_free_gold";
	public static final String USER_KEYS = "user_keys";
	public static final String USER_FREE_KEYS = "user_free_keys";
	public static final String CLIENT_ID = "client_id";
	public static final String NETEASE_TOKEN = "netease_token";
	public static final String USER_CREDITS = "user_credits";
	public static final String USER_PARENT_UID = "user_parent_uid";//用户填写的介绍人
	public static final String USER_FAMILY_PARENT_UID = "user_family_parent_uid";//用户填写的介绍家族人
    public static final String USER_CITY = "user_city";
	public static final String USER_PROVINCE = "user_province";
	public static final String USER_COMPLETE = "user_complete";//1:完整 0:不完整

	public static final String USER_LAT = "user_lat";
	public static final String USER_LNG = "user_lng";
	public static final String USER_SETTING_SOUND = "user_setting_sound";
	public static final String USER_SETTING_VIBRATION = "user_setting_vibration";

	public static final String FIRST_SHARE = "first_share";
	public static final String ACTIVE_SHARE = "active_share";
	public static final String UPDATE_ENFORCE = "update_enforce";
	public static final String DOWNLOAD_URL = "download_url";
	public static final String CHATGROUP_DISTURB = "chatgroup_disturb";
	public static final String DAILY_GOLD_DIALOG = "daily_gold_dialog";// 每天第一次进首页领取金币显示
	public static final String START_UP_BG_1 = "start_up_bg_1";
	public static final String QUAN_AVATAR = "quan_avatar";
	public static final String LIVE_DATELINE = "live_dateline";//网易云心跳替代
	public static final String FIRST_VISIT_HOME = "first_visit_home";
	public static final String PHONE_ID = "phone_id";//极光

	/**
	 * 主播推荐 是否已拒绝过
	 */
	public static final String ANCHOR_RECOMMENDATION_REJECTED="Anchor_recommendation_rejected";

	/**
	 * home、api：域名；console、socket：IP；*_port：所需的端口
	 */
	public static final String HOME = "home";
	/**
	 * Each host key below has its own *_PORT key; host and port are separate entries, so each must
	 * be saved on its own.
	 */
	public static final String HOME_PORT = "home_port";
	public static final String API = "api";
	public static final String API_PORT = "api_port";
	public static final String CONSOLE = "console";
	public static final String CONSOLE_PORT = "console_port";
	public static final String SOCKET = "socket";
	public static final String SOCKET_PORT = "socket_port";

	public static final String TASK_UNREAD_CHECKED = "task_unread_checked";
	public static final String UNREAD_FANS = "unread_fans";
	public static final String BADWORD_VERSION = "badword_version";//更新脏话词语版本
	public static final String FRIEND_LIST = "friend_list";
	public static final String FRIEND_TOPIC = "friend_topic";
	public static final String FRIEND_TOPIC_INDEX = "friend_topic_index";
	public static final String FRIEND_LIST_ISLOAD = "friend_list_isload";
	public static final String FRIEND_LIST_X = "friend_list_x";
	public static final String FRIEND_LIST_Y = "friend_list_y";
	public static final String FRIEND_REFRESH_TIME = "friend_refresh_time";
	public static final String FRIEND_PAGER_INDEX = "friend_pager_index";
	public static final String FRIEND_DATELINE_SCOPE = "friend_dateline_scope";
	public static final String ASSERT_VERSION = "assert_version";
	public static final String THEME_VERSION = "theme_version";
	public static final String VERSION_VER = "version_ver";

	public static final String VER = "ver";//统计用
	public static final String UPDATE_TIME_LIMIT = "update_time_limit";//更新提醒时间限制，每几天提示
	public static final String LANGUAGE = "language";//切换语言

	public static final String LIVE_HINT_GIFT = "live_hint_gift";//观看直播,播放礼物
	public static final String LIVE_HINT_SHARE = "live_hint_share";//观看直播,点击分享
	public static final String LIVE_GUIDE_FOLLOW = "live_guide_follow";//直播间，引导关注

	public static final String CHARGE_ID_LAST = "charge_id_last";//支付page_id
	public static final String CHARGE_ID_HISTORY_FIRST = "charge_id_history_first";//历史page_id

	public static final String SETTING_BEAUTY="setting_beauty";//直播间美颜设置，true：美颜开关关闭；false:美颜开关开启

	public final static String LIB_P31_PREF = "libP31-pref";

	/**
	 * Null until init runs; each accessor tests it before use.
	 */
	private static PrefsHelper sharedPrefs;

	/**
	 * A repeat call builds a new PrefsHelper over the same name and reruns only the absent-key
	 * checks, so it never overwrites a key that already has a value.
	 */
	public static void init(Context context) {
		sharedPrefs = new PrefsHelper(context, SHARED_NAME);

		//设置默认的
		if (!sharedPrefs.contains(TIMEOUT)) {
			// Written only when the key is absent, so a later putInt(TIMEOUT, ...) is kept across
			// later init calls.
			sharedPrefs.putInt(TIMEOUT, 15);
		}
		if (!sharedPrefs.contains(SEND_RETRY)) {
			sharedPrefs.putInt(SEND_RETRY, 3);
		}

		if (!sharedPrefs.contains(AUTO_LOGIN)) {
			sharedPrefs.putBoolean(AUTO_LOGIN, true);
		}
		if (!sharedPrefs.contains(USER_SETTING_NOTIFY)) {
			sharedPrefs.putBoolean(USER_SETTING_NOTIFY, true);
		}
	}

	/**
	 * Before init this gives false even for a true default, e.g. getBoolean(AUTO_LOGIN, true)
	 * returns false.
	 */
	public static boolean getBoolean(String key, boolean defValue) {
		boolean ret = false;
		if (null != sharedPrefs) {
			ret = sharedPrefs.getBoolean(key, defValue);
		}
		return ret;
	}

	/**
	 * Returns the result of PrefsHelper.putBoolean, or false when init has not run and nothing was
	 * saved.
	 */
	public static boolean putBoolean(String key, boolean value) {
		boolean ret = false;
		if (null != sharedPrefs) {
			ret = sharedPrefs.putBoolean(key, value);
		}
		return ret;
	}

	/**
	 * Falls back to 0, not defValue, before init: getInt(TIMEOUT, 15) returns 0 then.
	 */
	public static int getInt(String key, int defValue) {
		int ret = 0;
		if (null != sharedPrefs) {
			ret = sharedPrefs.getInt(key, defValue);
		}
		return ret;
	}

	public static boolean putInt(String key, int value) {
		boolean ret = false;
		if (null != sharedPrefs) {
			ret = sharedPrefs.putInt(key, value);
		}
		return ret;
	}

	/**
	 * Returns null before init even for a non-null default, so callers need a null check.
	 */
	public static String getString(String key, String defValue) {
		String ret = null;
		if (null != sharedPrefs) {
			ret = sharedPrefs.getString(key, defValue);
		}
		return ret;
	}

	public static boolean putString(String key, String value) {
		boolean ret = false;
		if (null != sharedPrefs) {
			ret = sharedPrefs.putString(key, value);
		}
		return ret;
	}

	/**
	 * Same pattern as the other getters, with 0L as the result before init.
	 */
	public static long getLong(String key, long defValue) {
		long ret = 0;
		if (null != sharedPrefs) {
			ret = sharedPrefs.getLong(key, defValue);
		}
		return ret;
	}

	public static boolean putLong(String key, long value) {
		boolean ret = false;
		if (null != sharedPrefs) {
			ret = sharedPrefs.putLong(key, value);
		}
		return ret;
	}

	/**
	 * defValue is a boxed Float; before init the result is 0f rather than that default.
	 */
	public static float getFloat(String key, Float defValue) {
		float ret = 0;
		if (null != sharedPrefs) {
			ret = sharedPrefs.getFloat(key, defValue);
		}
		return ret;
	}

	/**
	 * Takes a boxed Float and passes it to PrefsHelper.putFloat; returns false before init.
	 */
	public static boolean putFloat(String key, Float value) {
		boolean ret = false;
		if (null != sharedPrefs) {
			ret = sharedPrefs.putFloat(key, value);
		}
		return ret;
	}

	/**
	 * Hands out the store itself, which is null before init, so callers must check it.
	 */
	public static PrefsHelper getPrefs() {
		return sharedPrefs;
	}

}
