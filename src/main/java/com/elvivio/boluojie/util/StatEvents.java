/*
 * Holds fixed event-name strings grouped by screen or feature, plus arrays of gift and tool names.
 * Several fields share a value: LIVE_HOT_LIST_BANNER and its _2 to _6 variants all hold
 * live_hot_list_banner, so any of them gives the same event name. Some field names differ from
 * their values, such as ACTIVE_ADD_EVENT holding active_add and LOGIN_QQ_EVENT holding login_qq.
 * The string, not the field name, is the event name.
 */
package com.elvivio.boluojie.util;

public class StatEvents {
	public static final String LIVE_HOT_LIST_BANNER = "live_hot_list_banner";//hot样式,点击发现页直播Banner，记录一次
	/**
	 * Same value as LIVE_HOT_LIST_BANNER, so the two cannot be told apart once read.
	 */
	public static final String LIVE_HOT_LIST_BANNER_2 = "live_hot_list_banner";//hot样式,点击发现页直播Banner，记录一次
	public static final String USER_INFO_PHOTO = "user_info_photo";//个人信息点击相册

	public static final String USER_INFO_FOLLOW = "user_info_follow";//用户信息，点击关注
	public static final String USER_INFO_CHAT = "user_info_chat";//用户信息，点击聊天
	public static final String USER_INFO_DATE = "user_info_date";//用户信息，点击赴约
	public static final String USER_INFO_BLACK = "user_info_black";//用户信息，点击黑名单
	public static final String USER_INFO_INVITE = "user_info_invite";//用户信息，点击邀请


	public static final String CHAT_MORE = "chat_more";//聊天界面更多按钮 点击次数
	public static final String CHAT_INVITE = "chat_invite";//聊天界面更多邀请 点击次数

	/**
	 * Seven entries, indices 0 to 6: gift_luck_lollipop is first and gift_roadster last, so any
	 * lookup by position depends on this order.
	 */
	public static final String[] GIFT_NAMES = {
			"gift_luck_lollipop",//真爱棒棒糖
			"gift_rose",
			"gift_bag",
			"gift_cake",
			"gift_perfume",
			"gift_diamond_ring",
			"gift_roadster"
	};

	public static final String GIFT_RECHARGE = "gift_recharge";//直播间赠送礼物界面充值按钮

	/**
	 * Three entries, indices 0 to 2, with tool_date_card last.
	 */
	public static final String[] TOOL_NAMES = {
			"tool_singer_card",//直播间送礼物工具的唱歌卡
			"tool_self_photo_card",
			"tool_date_card"
	};

	public static final String TOOL_RECHARGE = "tool_recharge";//邀约工具充值

	/**
	 * The value is active_add; the _EVENT in the field name is not part of the string.
	 */
	public static final String ACTIVE_ADD_EVENT = "active_add";//发布活动按钮
	public static final String ACTIVE_ORDERBY_DISTANCE = "active_orderby_distance";//同城活动按距离排序
	public static final String ACTIVE_ORDERBY_DATELINE = "active_orderby_dateline";//同城活动按时间排序

	public static final String ACTIVE_CATEGORY = "active_category";//同城活动选择类型
	public static final String ACTIVE_GENDER = "active_gender";//同城活动选择性别
	public static final String ACTIVE_INFO_DATE = "active_info_date";//同城活动详情报名按钮

	/**
	 * The value is quan_add, without the _EVENT suffix of the field name.
	 */
	public static final String QUAN_ADD_EVENT = "quan_add";//发表说说按钮

	public static final String QUAN_MESSAGE = "quan_message";//点击消息按钮
	/**
	 * QUAN_PRAISE and QUAN_INFO_PRAISE below carry the same existing comment but hold different
	 * strings, quan_praise and quan_info_praise.
	 */
	public static final String QUAN_PRAISE = "quan_praise";//点赞数
	public static final String QUAN_COMMENT = "quan_comment";//朋友圈评论数
	public static final String QUAN_INFO_DEL = "quan_info_del";//删除说说按钮
	public static final String QUAN_INFO_PRAISE = "quan_info_praise";//点赞数

	/**
	 * Spelled login_wchat, while WELCOME_WECHAT and REGISTER_WECHAT_LOGIN below hold wechat, so a
	 * search on one spelling misses the other.
	 */
	public static final String LOGIN_WCHAT = "login_wchat";

	public static final String LOGIN_QQ_EVENT = "login_qq";
	public static final String LOGIN_PHONE = "login_phone";
	public static final String LOGIN_REGISTER = "login_register";
	public static final String LOGIN_WEIBO = "login_weibo";
	public static final String LOGIN_FORGETPWD = "login_forgetpwd";

	/**
	 * The welcome_, login_ and register_ groups name the same login ways under different prefixes,
	 * so they count as separate events.
	 */
	public static final String WELCOME_QQ = "welcome_qq";
	public static final String WELCOME_WEIBO = "welcome_weibo";
	public static final String WELCOME_WECHAT = "welcome_wechat";
	public static final String WELCOME_PHONE = "welcome_phone";
	public static final String WELCOME_REGISTER = "welcome_register";

	public static final String REGISTER_QQ_LOGIN = "register_qq_login";
	public static final String REGISTER_WEIBO_LOGIN = "register_weibo_login";
	public static final String REGISTER_WECHAT_LOGIN = "register_wechat_login";

	public static final String LIVE_FRAGMENT_SEARCH = "live_fragment_search";

	public static final String LIVE_FRAGMENT_HOT = "live_fragment_hot";
	public static final String LIVE_FRAGMENT_FOLLOW = "live_fragment_follow";
	public static final String LIVE_FRAGMENT_PUBLISH ="live_fragment_publish";

	public static final String LIVE_FRAGMENT_NEW = "live_fragment_new";
	public static final String LIVE_FRAGMENT_NEARBY = "live_fragment_nearby";
	/**
	 * Also holds live_hot_list_banner, like the _4 to _6 fields below.
	 */
	public static final String LIVE_HOT_LIST_BANNER_3 = "live_hot_list_banner";//hot样式,点击发现页直播Banner，记录一次
	public static final String LIVE_HOT_LIST_AVATAR = "live_hot_list_avatar";//hot样式,点击发现页直播里头像，记录一次
	public static final String LIVE_HOT_LIST_ITEM = "live_hot_list_item";//hot样式,点击发现页直播Swipe_item后跳转直播播放，计数
	public static final String LIVE_HOT_LIST_BANNER_4 = "live_hot_list_banner";//hot样式,点击发现页直播Banner，记录一次
	public static final String LIVE_HOT_LIST_BANNER_5 = "live_hot_list_banner";//hot样式,点击发现页直播Banner，记录一次
	public static final String LIVE_HOT_LIST_BANNER_6 = "live_hot_list_banner";//hot样式,点击发现页直播Banner，记录一次

	/**
	 * Differs from QUAN_COMMENT, quan_comment, even though both carry the same existing comment.
	 */
	public static final String QUAN_INFO_COMMENT = "quan_info_comment";//朋友圈评论数
	public static final String EVENT_AREA = "event_area";
	public static final String EVENT_BANNER = "event_banner";//首页广告banner
	public static final String EVENT_INFO = "event_info";//点击活动图标
	public static final String TASK_SIGN = "task_sign";//每日签到
	public static final String TASK_QUAN = "task_quan";
	public static final String TASK_USER_INFO = "task_user_info";//信息编辑完整

	public static final String MY_QUAN_ADD = "my_quan_add";

	public static final String HOME_TAB = "home_tab";//首页按钮
	public static final String HOME_NEW_LIVE_TAB = "home_new_live_tab";//首页切换的页面的按钮(热门、关注、最新、离我最近)

	public static final String LIVE_PLAYER_MODULE = "live_player_module";//直播分享

	public static final String USER_SEARCH = "user_search";//发现的用户搜索

	public static final String HOME_FRIEND_TAB = "home_friend_tab";//首页朋友系统多长时间看消息
	/**
	 * Holds user_shake, with an underscore, unlike the user/shake path in ApiPaths.
	 */
	public static final String USER_SHAKE = "user_shake";//摇一摇

	public static final String HOME_MESSAGE_TAB = "home_message_tab";//消息tab
	public static final String HOME_MY = "home_my";//我的tab
	public static final String LIVE_PLAYER_GIFT = "live_player_gift";//直播送礼点击数

	public static final String FAMILY_PAGE_TAB = "family_page_tab";//家族列表页
	/**
	 * FAMILY_CREATE and FAMILY_ESTABLISH below carry the same existing comment but hold
	 * family_create and family_establish, two separate event names.
	 */
	public static final String FAMILY_CREATE = "family_create";//创建家族
	public static final String FAMILY_MY = "family_my";//我的家族
	public static final String FAMILY_DETAILS = "family_details";//家族详情
	public static final String FAMILY_DETAILS_TAB = "family_details_tab";//查看成员和数据页
	public static final String FAMILY_EDIT = "family_edit";//编辑家族资料
	public static final String FAMILY_ESTABLISH = "family_establish";//创建家族

	public static final String CAR_BUY = "car_buy";//购买座驾

	public static final String RECHARGE_MY = "recharge_my";//我的充值按钮

	/**
	 * user_info is a leading substring of every user_info_* value in this class, so match event
	 * names with equals, not startsWith.
	 */
	public static final String USER_INFO = "user_info";// 查看资料
	public static final String CONVERT_CASH = "convert_cash";// 转现

	public static final String SETTING = "setting";// 设置
	public static final String USER_VISIT = "user_visit";//来访

	public static final String CHAT_MESSAGE = "chat_message";//私信

	public static final String RANK_LIST = "rank_list";//排行榜

	public static final String FRIEND_CIRCLE = "friend_circle";//朋友圈

	public static final String FOLLOW_USER = "follow_user";//精选关注
	public static final String LIVE_USER = "live_user";//正在直播

	public static final String LIVE_COMMON = "live_common";//直播公共类型

	public static final String NOTIFICATION_LIVE = "notification_live";//点击“马上处理直播间连接”

	public static final String USER_INFO_FAMILY = "user_info_family";//查看家族



	public static final String USER_INFO_DEFENDER = "user_info_defender";
	public static final String USER_INFO_CIRCLE = "user_info_circle";
	public static final String USER_INFO_DETAIL = "user_info_detail";//用户信息，点击详细资料
	public static final String USER_INFO_IMAGES = "user_info_images";//用户信息，点击相册图片
	public static final String USER_INFO_RECORD = "user_info_record";//用户信息，点击录音
	public static final String EXCEPTION_COLLECTION = "exception_collection";


}
