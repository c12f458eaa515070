/*
 * Holds the relative server paths the client uses as public static final String literals, mostly
 * in module/action form such as user/get_info. A few are a single segment with no slash: exchange,
 * version, preload, badword and asset. The class has no state and no methods. Each field is a
 * compile-time constant, so Java copies its value into every class that reads it, and any changed
 * path needs those callers rebuilt. No value carries a leading slash, host or query string, and
 * USER_GET_SELF and USER_GET_SELF_2 hold the same string.
 */
package com.elvivio.boluojie.util;

public class ApiPaths {
	/**
	 * The user/ module is not kept in one block; more user/ paths follow in several later groups,
	 * so search the whole class before adding a path, or it may get a second name.
	 */
	public static final String USER_DEL_FOLLOW = "user/del_follow";
	public static final String USER_DEF_IMAGE = "user/def_image";
	public static final String USER_DEL_IMAGE = "user/del_image";
	/**
	 * user/edit_user is a leading substring of edit_user_latlng, edit_user_querytoken,
	 * edit_user_parentuid, edit_user_setting and the other edit_user_* paths, so compare these
	 * with equals, never with startsWith.
	 */
	public static final String USER_EDIT_USER = "user/edit_user";//编辑用户信息
	public static final String USER_SIGNUP = "user/signup";
	public static final String USER_REPORT = "user/report";
	public static final String USER_GET_VISIT = "user/get_visit";
	public static final String USER_IS_BLACK = "user/is_black";
	public static final String USER_GET_INFO = "user/get_info";
	public static final String USER_GET_SELF = "user/get_self";
	public static final String USER_CHECK_LOGIN = "user/check_login";
	public static final String USER_SIGNIN = "user/signin";
	public static final String USER_EDIT_USER_LATLNG = "user/edit_user_latlng";//编辑用户位置
	/**
	 * user/login is likewise a leading substring of login_qq, login_weibo and login_weixin, while
	 * user/signin and user/signup are unrelated strings; a prefix test on user/login matches all
	 * four login paths.
	 */
	public static final String USER_LOGIN = "user/login";
	public static final String USER_LOGIN_QQ = "user/login_qq";
	public static final String USER_LOGIN_WEIBO = "user/login_weibo";
	public static final String USER_LOGIN_WEIXIN = "user/login_weixin";
	public static final String USER_SHARE = "user/share";
	public static final String USER_SHARE_LIVE = "user/share_live";

	/**
	 * Holds exactly the value of USER_GET_SELF, so path.equals(USER_GET_SELF) is also true for
	 * this field and the two cannot be told apart at run time.
	 */
	public static final String USER_GET_SELF_2 = "user/get_self";
	public static final String USER_GET_MOST_DEALING_LIST = "user/get_most_dealing_list";
	public static final String USER_EDIT_USER_QUERYTOKEN = "user/edit_user_querytoken";//编辑用户网易token
	public static final String USER_ADD_EXCHANGE = "user/add_exchange";//金币转现金
	public static final String USER_GET_EXCHANGE = "user/get_exchange";//金币转现金
	public static final String USER_ADD_DANMU = "user/add_danmu";//弹幕
	public static final String USER_GET_HOME = "user/get_home";
	public static final String USER_USE_KEY = "user/use_key";//查看
	/**
	 * First active/ block; a second one, from agree_user through add and get_comment, sits further
	 * down.
	 */
	public static final String ACTIVE_GET_IMPLODED = "active/get_imploded";
	public static final String ACTIVE_ADD_COMMENT = "active/add_comment";//活动评论
	public static final String ACTIVE_ADD_USER = "active/add_user";
	public static final String ACTIVE_DEL = "active/del";//删除活动
	public static final String ACTIVE_ADD_INVITE = "active/add_invite";//添加活动邀请
	public static final String ACTIVE_GET_LIST = "active/get_list";//活动列表
	public static final String ACTIVE_GET_INVITE = "active/get_invite";
	public static final String ACTIVE_GET_USER = "active/get_user";
	public static final String ACTIVE_GET_CATEGORY_TAG = "active/get_category_tag";//活动类型
	public static final String ACTIVE_REPORT = "active/report";//举报活动主题
	public static final String ACTIVE_DEL_USER = "active/del_user";//删除报名
	/**
	 * The event/, active/ and xactive/ modules stay distinct even where the action part matches:
	 * event/add_user, active/add_user and xactive/add_user are three separate strings.
	 */
	public static final String EVENT_GET_IMPLODED_LIST = "event/get_imploded_list";//获取最新活动
	public static final String EVENT_ADD_USER = "event/add_user";//添加活动报名
	public static final String EVENT_EDIT_USER = "event/edit_user";//编辑活动报名
	public static final String EVENT_GET_IMPLODED = "event/get_imploded";//获取活动信息
	public static final String EVENT_GET_USER = "event/get_user";//获取活动报名详情
	public static final String FEEDBACK_ADD = "feedback/add";//用户反馈
	/**
	 * The three log/ paths share one existing comment but differ by their action segment, so pick
	 * by the value, not by the comment.
	 */
	public static final String LOG_INSTALL = "log/install";//统计
	public static final String LOG_ANDROID = "log/android";//统计
	public static final String LOG_LIVE_NODE = "log/live_node";//统计
	public static final String MSG_CHECK = "msg/check";
	public static final String MSG_UPLOAD = "msg/upload";
	/**
	 * pay/orders is a leading substring of pay/orders_vip, pay/orders_weixin and
	 * pay/orders_weixin_vip declared further down; each of those is its own whole string.
	 */
	public static final String PAY_GET_ORDERS = "pay/get_orders";
	public static final String PAY_RECHARGE = "pay/recharge";//支付宝充值
	public static final String PAY_TRY_VIP = "pay/try_vip";
	public static final String PAY_ORDERS = "pay/orders";


	/**
	 * add_certification and edit_certification differ only by the verb; alipay_certification and
	 * alipay_cert_sign in the family block are two further certification paths.
	 */
	public static final String USER_ADD_CERTIFICATION="user/add_certification";//申请身份验证
	public static final String USER_EDIT_CERTIFICATION = "user/edit_certification";//用户编辑身份认证
    /**
     * user/shake and live/shake further down share the action segment; only the module prefix
     * tells them apart.
     */
    public static final String USER_SHAKE = "user/shake";
	public static final String USER_ROBBED_REDPACKET = "user/robbed_redpacket";//抢红包
	/**
	 * These car paths sit under user/, while car/get_list and car/get_info further down use the
	 * separate car/ module.
	 */
	public static final String USER_GET_CAR = "user/get_car";//用户车列表
	public static final String USER_USE_CAR = "user/use_car";//用户使用车
	public static final String USER_ADD_CAR = "user/add_car";//用户购买车

	/**
	 * These family paths live under user/; family/get_tag, family/get_site and family/get_person
	 * further down form a separate family/ module.
	 */
	public static final String USER_ADD_FAMILY = "user/add_family";//家族——创建
	public static final String USER_EDIT_FAMILY = "user/edit_family";//家族——编辑
	public static final String USER_GET_FAMILY = "user/get_family";//家族——获取
	public static final String USER_ADD_FAMILY_APPLY = "user/add_family_apply";//家族申请
	public static final String USER_ADD_FAMILY_INVITE = "user/add_family_invite";//家族添加邀请
	public static final String USER_AGREE_FAMILY_APPLY = "user/agree_family_apply";//同意或拒绝申请
	public static final String USER_AGREE_FAMILY_INVITE = "user/agree_family_invite";//同意或拒绝邀请
	public static final String USER_GET_FAMILY_INVITE = "user/get_family_invite";//申请邀请列表
	public static final String USER_GET_FAMILY_LIST = "user/get_family_list";//家族列表
	public static final String USER_BIND_MOBILE = "user/bind_mobile";//绑定手机号码
	public static final String USER_ALIPAY_CERTIFICATION = "user/alipay_certification";
	public static final String USER_ALIPAY_CERT_SIGN = "user/alipay_cert_sign";//实名签名



	public static final String EXCHANGE = "exchange";//兑换
	/**
	 * Second active/ block; agree_user and agree_invite differ only in their last word, and
	 * del_invite is the counterpart of add_invite declared above.
	 */
	public static final String ACTIVE_AGREE_USER = "active/agree_user";//活动邀请回复同意
	public static final String ACTIVE_AGREE_INVITE = "active/agree_invite";//活动同意邀请
    public static final String ACTIVE_REJECT_USER = "active/reject_user";//活动回复拒绝
    public static final String ACTIVE_DEL_INVITE = "active/del_invite";//活动删除邀请

    public static final String ACTIVE_ADD = "active/add";//活动———发布活动
	public static final String ACTIVE_GET_COMMENT = "active/get_comment";//活动评论列表

	/**
	 * user/add_dealing is a leading substring of user/add_dealing_live further down; agree_dealing
	 * and complaint_dealing in the last block are further dealing paths.
	 */
	public static final String USER_ADD_DEALING = "user/add_dealing";

	public static final String SMS_CHECK = "sms/check";//短信验证请求

    public static final String VERSION = "version";

    public static final String XACTIVE_GET_IMPLODED = "xactive/get_imploded";
	public static final String XACTIVE_GET_USER = "xactive/get_user";
	public static final String XACTIVE_ADD_USER = "xactive/add_user";

	/**
	 * live/get_list is separate from the get_recommend, get_new, get_nearby and get_follow list
	 * paths below.
	 */
	public static final String LIVE_GET_LIST = "live/get_list";
	public static final String LIVE_ADD_USER = "live/add_user";//直播报名
	/**
	 * live/add is a leading substring of live/add_user above and of add_follow, add_active_praise
	 * and add_apply_rec below, so exact comparison is needed to single it out.
	 */
	public static final String LIVE_ADD = "live/add";//直播——开播
	public static final String LIVE_DEL = "live/del";//直播——关播
	public static final String LIVE_DEL_USER = "live/del_user";//直播——踢除用户
	public static final String LIVE_BAN_USER = "live/ban_user";//直播——禁言添加，更新
	public static final String LIVE_REPORT = "live/report";//直播——举报
	public static final String LIVE_GET_FOLLOW = "live/get_follow";//直播————我的关注
	public static final String LIVE_ADD_FOLLOW = "live/add_follow";//直播————关注添加、取消
	public static final String LIVE_GET_RECOMMEND = "live/get_recommend";//直播推荐列表
    public static final String LIVE_GET_NEW = "live/get_new";//直播最新列表
    public static final String LIVE_GET_NEARBY = "live/get_nearby";//直播附近列表
	public static final String LIVE_SLEEP = "live/sleep";//直播失联
	public static final String LIVE_CHECK_ADD = "live/check_add";//检查直播
	public static final String LIVE_MANAGE_USER = "live/manage_user";//添加、删除管理员
	public static final String LIVE_GET_USER_MANAGE = "live/get_user_manage";//请求管理员列表
	public static final String LIVE_SHAKE = "live/shake";
	public static final String LIVE_ADD_ACTIVE_PRAISE = "live/add_active_praise";//点赞
	public static final String LIVE_ADD_APPLY_REC = "live/add_apply_rec";
	public static final String LIVE_RECORD_ALL_PLAY = "live/record_all_play";
	public static final String LIVE_RECORD_ALL_DEL_QUAN = "live/record_all_del_quan";

	public static final String PAY_ORDERS_VIP = "pay/orders_vip";//支付宝vip
	public static final String PAY_ORDERS_WEIXIN = "pay/orders_weixin";//微信支付
	public static final String PAY_ORDERS_WEIXIN_VIP = "pay/orders_weixin_vip";//微信vip支付
    public static final String PRELOAD = "preload";//首页广告+弹窗
	/**
	 * The quan/ module pairs add_praise with del_praise and add_comment with del_comment, and
	 * quan/add with quan/del.
	 */
	public static final String QUAN_ADD_PRAISE = "quan/add_praise";
	public static final String QUAN_DEL_PRAISE = "quan/del_praise";
	public static final String QUAN_GET_LIST = "quan/get_list";
	public static final String QUAN_GET_FOLLOW = "quan/get_follow";
	public static final String QUAN_DEL_COMMENT = "quan/del_comment";
	public static final String QUAN_ADD_COMMENT = "quan/add_comment";
	public static final String QUAN_GET_IMPLODED = "quan/get_imploded";
	public static final String QUAN_DEL = "quan/del";
	public static final String QUAN_REPORT = "quan/report";
	public static final String QUAN_ADD = "quan/add";
	public static final String QUAN_GET_PRAISE = "quan/get_praise";

	/**
	 * RANK_GOLD and RANK_GOLD2, like the two CREDITS fields, carry the same existing comment but
	 * hold different strings, rank/gold versus rank/gold2, so they are different paths.
	 */
	public static final String RANK_GOLD =                    "rank/gold";//赢钱榜
	public static final String RANK_CREDITS =                 "rank/credits";//魔力榜
	public static final String RANK_GOLD2 =                   "rank/gold2";//赢钱榜
	public static final String RANK_CREDITS2 =                "rank/credits2";//魔力榜
	public static final String RANK_ALL =                     "rank/all";
	public static final String RANK_GET_TAG =                 "rank/get_tag";
	/**
	 * rank/get_list and rank/get_tag are separate paths from rank/get_tag2 and from the
	 * get_most_dealing_* pair below.
	 */
	public static final String RANK_GET_LIST =                "rank/get_list";
	public static final String RANK_GET_TAG2 =                "rank/get_tag2";
	public static final String RANK_GET_MOST_DEALING_TAG =    "rank/get_most_dealing_tag";
	/**
	 * Differs from user/get_most_dealing_list near the top only by its module segment.
	 */
	public static final String RANK_GET_MOST_DEALING_LIST =   "rank/get_most_dealing_list";


	/**
	 * Sits beside sms/check declared earlier; the two share only the sms/ module.
	 */
	public static final String SMS_ADD = "sms/add";//发送短信

	/**
	 * Same leading text as user/add_dealing plus a _live suffix; both exist as separate constants.
	 */
	public static final String USER_ADD_DEALING_LIVE = "user/add_dealing_live";

	public static final String BADWORD = "badword";//脏话词语

	public static final String PLUGIN_QCLOUD = "plugin/qcloud";

	public static final String PLUGIN_BANK = "plugin/bank";

	public static final String PLUGIN_FAMILY_PROMPT = "plugin/family_prompt";//家族提示

	public static final String PLUGIN_CHINANET_CENTER="plugin/chinanet_center";//电信中心的图片
	/**首页相关 get_single get_multi*/
	public static final String HOME_GET_TAG              = "home/get_tag";
	/**
	 * home/get_multi and home/get_single differ only in the last word; home/add_follow below is
	 * separate from user/add_follow and live/add_follow.
	 */
	public static final String HOME_GET_MULTI            = "home/get_multi";
	public static final String HOME_GET_SINGLE           = "home/get_single";

	public static final String HOME_ADD_FOLLOW          =  "home/add_follow";//添加到关注

	public static final String CAR_GET_LIST              = "car/get_list";
	public static final String CAR_GET_INFO              = "car/get_info";
	/**
	 * One of the paths with no module segment, like exchange, version, preload and badword.
	 */
	public static final String ASSET                     = "asset";
	public static final String FAMILY_GET_TAG            = "family/get_tag";
	public static final String FAMILY_GET_SITE           = "family/get_site";//家族详情 tab2
	public static final String FAMILY_GET_PERSON         = "family/get_person";//家族详情 tab1
	/**
	 * Link-mic paths form a user-side set and a live-side set. agree, refuse and hangup exist in
	 * both, user apply/apply_del lines up with live invite/invite_del, and user confirm,
	 * apply_invite and live set, receive have no counterpart.
	 */
	public static final String LIVE_LINK_MIC_USER_APPLY = "live/link_mic_user_apply";//连麦——用户申请
	public static final String LIVE_LINK_MIC_USER_APPLY_DEL = "live/link_mic_user_apply_del";//连麦——取消用户申请
	public static final String LIVE_LINK_MIC_USER_AGREE = "live/link_mic_user_agree";//连麦——用户同意
	public static final String LIVE_LINK_MIC_USER_REFUSE = "live/link_mic_user_refuse";//连麦——用户拒绝
    public static final String LIVE_LINK_MIC_USER_HANGUP = "live/link_mic_user_hangup";//连麦——用户挂断
    public static final String LIVE_LINK_MIC_LIVE_INVITE = "live/link_mic_live_invite";//连麦——邀请
    public static final String LIVE_LINK_MIC_LIVE_INVITE_DEL = "live/link_mic_live_invite_del";//连麦——取消邀请
    public static final String LIVE_LINK_MIC_LIVE_AGREE = "live/link_mic_live_agree";//连麦——同意邀请
    public static final String LIVE_LINK_MIC_LIVE_REFUSE = "live/link_mic_live_refuse";//连麦——拒绝邀请
    public static final String LIVE_LINK_MIC_LIVE_HANGUP = "live/link_mic_live_hangup";//连麦——挂断
    public static final String LIVE_LINK_MIC_LIVE_SET= "live/link_mic_live_set";//连麦——编辑无法邀请
    public static final String LIVE_LINK_MIC_USER_CONFIRM= "live/link_mic_user_confirm";//连麦——查用户状态
    public static final String LIVE_LINK_MIC_USER_APPLY_INVITE = "live/link_mic_user_apply_invite";//连麦——同意邀请
    /**
     * Starts with get_ rather than link_mic_, so a search for the live/link_mic_ prefix does not
     * find it.
     */
    public static final String LIVE_GET_LINK_MIC_APPLY_LIST = "live/get_link_mic_apply_list";//连麦——申请列表

    public static final String LIVE_LINK_MIC_LIVE_RECEIVE= "live/link_mic_live_receive";//连麦——主播心跳

    /**
     * The group/ module holds its own add/del, get and edit paths, separate from the same verbs
     * under other modules.
     */
    public static final String GROUP_GET_LIST = "group/get_list";
	public static final String GROUP_ADD = "group/add";
	public static final String GROUP_GET_USER_FANS = "group/get_user_fans";
	public static final String GROUP_ADD_USER = "group/add_user";
	public static final String GROUP_GET_IMPLODED = "group/get_imploded";
	public static final String GROUP_GET_USER = "group/get_user";
	public static final String GROUP_EDIT_NAME = "group/edit_name";
	public static final String GROUP_EDIT_IMAGE = "group/edit_image";
	public static final String GROUP_DEL_USER = "group/del_user";
	public static final String GROUP_DEL = "group/del";
    /**
     * Separate from live/manage_user and live/get_user_manage declared above, even though all
     * three deal with manage.
     */
    public static final String GROUP_EDIT_USER_MANAGE = "group/edit_user_manage";





	/**
	 * The last user/ block; its values do not repeat earlier ones, e.g. add_follow here versus
	 * del_follow at the top.
	 */
	public static final String USER_AGREE_DEALING = "user/agree_dealing";
	public static final String USER_CHECK_ACTIVE_INVITE = "user/check_active_invite";
	public static final String USER_COMPLAINT_DEALING = "user/complaint_dealing";
	public static final String USER_ADD_FOLLOW = "user/add_follow";
	public static final String USER_ADD_KEY = "user/add_key";
	public static final String USER_GET_LIST = "user/get_list";
	public static final String USER_GET_IMPLODED = "user/get_imploded";

	public static final String USER_EDIT_USER_PARENTUID = "user/edit_user_parentuid";//填写介绍人
	public static final String USER_EDIT_USER_FAMILY_PARENTUID = "user/edit_user_family_parentuid";//编辑用户介绍家族人
	public static final String USER_EDIT_USER_SETTING = "user/edit_user_setting";//用户编辑设置
	public static final String USER_TROMBA = "user/tromba";
	public static final String USER_GET_BLACK = "user/get_black";
	public static final String USER_DEL_BLACK = "user/del_black";
	public static final String USER_GET_DEALING_LIST = "user/get_dealing_list";
	public static final String USER_GET_FANS = "user/get_fans";
	public static final String USER_GET_FRIEND = "user/get_friend";
	public static final String USER_GET_FOLLOW = "user/get_follow";
    /**
     * Equals user/get_follow with a trailing 2; a startsWith test on USER_GET_FOLLOW also matches
     * this one.
     */
    public static final String USER_GET_FOLLOW2 = "user/get_follow2";
    /**
     * find_user_password and edit_user_password share only the _user_password ending.
     */
    public static final String USER_FIND_USER_PASSWORD = "user/find_user_password";
	public static final String USER_EDIT_USER_PASSWORD = "user/edit_user_password";
	public static final String USER_ADD_EXCELLENT = "user/add_excellent";
	public static final String USER_ADD_BLACK = "user/add_black";
	/**
	 * Completes the image set together with del_image and def_image at the top of the class.
	 */
	public static final String USER_ADD_IMAGE = "user/add_image";



}
