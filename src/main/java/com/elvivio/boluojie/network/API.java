/*
 * Declares the HTTP calls the app makes, grouped into nested Retrofit service interfaces, where
 * most methods bind one fixed relative path plus its query, form or multipart parameters to an
 * RxJava 1 Observable of a parsed response model. Nothing here runs by itself: a Retrofit instance
 * builds an implementation of each nested interface, resolves the paths against its own base URL
 * and turns response bodies into the models through its converter. The Observables are cold, so a
 * request goes out only when someone subscribes, and a second subscription sends the same request
 * again. The interfaces hold no state and never call each other, so any ordering between calls
 * comes from the callers.
 */
package com.elvivio.boluojie.network;

import com.elvivio.boluojie.entity.QcloudSignInfo;
import com.elvivio.boluojie.network.retrofitmodule.AliPayModule;
import com.elvivio.boluojie.network.retrofitmodule.AssetModule;
import com.elvivio.boluojie.network.retrofitmodule.BadWordModule;
import com.elvivio.boluojie.network.retrofitmodule.BankModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.CarInfoModule;
import com.elvivio.boluojie.network.retrofitmodule.CarListModule;
import com.elvivio.boluojie.network.retrofitmodule.EditUserLatLngModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyAddModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyEditModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyInfoModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyInviteListModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyInviteModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyListModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyPersonModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilySiteModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyTagModule;
import com.elvivio.boluojie.network.retrofitmodule.HomeMultiModule;
import com.elvivio.boluojie.network.retrofitmodule.HomeSingleModule;
import com.elvivio.boluojie.network.retrofitmodule.LinkMicApplyListModule;
import com.elvivio.boluojie.network.retrofitmodule.LinkMicInviteModule;
import com.elvivio.boluojie.network.retrofitmodule.LinkMicUserApplyModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveAddModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveAddUserModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveCheckAddModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveDelPublishModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveListModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveManageListModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveShakeModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveTagModule;
import com.elvivio.boluojie.network.retrofitmodule.MsgUploadModule;
import com.elvivio.boluojie.network.retrofitmodule.PayRechargeModule;
import com.elvivio.boluojie.network.retrofitmodule.PluginChinanetCenterModule;
import com.elvivio.boluojie.network.retrofitmodule.PluginFamilyPromptModule;
import com.elvivio.boluojie.network.retrofitmodule.PreloadModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanCommentModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanFollowModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanImplodedModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanPraiseListModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanPraiseModule;
import com.elvivio.boluojie.network.retrofitmodule.RankAllModule;
import com.elvivio.boluojie.network.retrofitmodule.RankListModule;
import com.elvivio.boluojie.network.retrofitmodule.RankTagModule;
import com.elvivio.boluojie.network.retrofitmodule.RankTagSetModule;
import com.elvivio.boluojie.network.retrofitmodule.RecordAddUserModule;
import com.elvivio.boluojie.network.retrofitmodule.SmsModule;
import com.elvivio.boluojie.network.retrofitmodule.UserAlipayCertSignModule;
import com.elvivio.boluojie.network.retrofitmodule.UserBlackModule;
import com.elvivio.boluojie.network.retrofitmodule.UserCarModule;
import com.elvivio.boluojie.network.retrofitmodule.UserDealingListModule;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowListModule;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.network.retrofitmodule.UserImageModule;
import com.elvivio.boluojie.network.retrofitmodule.UserImplodedModule;
import com.elvivio.boluojie.network.retrofitmodule.UserInfoModule;
import com.elvivio.boluojie.network.retrofitmodule.UserIsBlackModule;
import com.elvivio.boluojie.network.retrofitmodule.UserListModule;
import com.elvivio.boluojie.network.retrofitmodule.UserMostDealingListModule;
import com.elvivio.boluojie.network.retrofitmodule.UserRedPacketModule;
import com.elvivio.boluojie.network.retrofitmodule.UserSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.UserShakeModule;
import com.elvivio.boluojie.network.retrofitmodule.UserVisitModule;
import com.elvivio.boluojie.network.retrofitmodule.VersionModule;
import com.elvivio.boluojie.network.retrofitmodule.WeiboUserModule;
import com.elvivio.boluojie.network.retrofitmodule.WeixinTokenModule;
import com.elvivio.boluojie.network.retrofitmodule.WeixinUserInfoModule;
import com.elvivio.boluojie.network.retrofitmodule.WxPayModule;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * The outer interface declares no methods and only groups the nested ones, which are implicitly
 * public and static as members of an interface. For every method, an int or boolean parameter is
 * always written into the request, so 0 reaches the server as a real value, while a String query
 * or field passed as null is left out entirely. A non-2xx reply or a network failure reaches the
 * subscriber through onError rather than as an emitted model.
 */
public interface API {

    /**
     * Read-only family endpoints; getPerson and getSite page through results with pageindex, while
     * getTag takes no arguments at all.
     */
    interface FamilyApi {

        /**
         * All three ints are sent on every call, for example tag_id=3&uid=0&pageindex=1, because
         * primitives cannot be omitted; the server sees uid=0, never a missing uid.
         */
        @GET("family/get_person")
        Observable<FamilyPersonModule> getPerson(@Query("tag_id") int tagId,
                @Query("uid") int uid, @Query("pageindex") int pageindex);

        /**
         * Same paging scheme as getPerson but without a uid, so the query string holds only tag_id
         * and pageindex, in that declared order.
         */
        @GET("family/get_site")
        Observable<FamilySiteModule> getSite(@Query("tag_id") int tagId,
                @Query("pageindex") int pageindex);

        /**
         * Parameterless GET; each subscription requests family/get_tag again and emits one
         * FamilyTagModule, since nothing here caches the result.
         */
        @GET("family/get_tag")
        Observable<FamilyTagModule> getTag();

    }

    /**
     * Car lookups only; adding a car and switching which car is in use go through UserApi.addCar
     * and UserApi.useCar instead.
     */
    interface CarApi {

        /**
         * The id goes out as id=<n>; a caller with no id still sends id=0, because the parameter
         * is a primitive int.
         */
        @GET("car/get_info")
        Observable<CarInfoModule> getInfo(@Query("id") int id);

        /**
         * Fetches the whole list in one response; unlike the paged endpoints elsewhere in this
         * document there is no pageindex to pass.
         */
        @GET("car/get_list")
        Observable<CarListModule> getList();

    }

    /**
     * Order creation for two payment routes: orders and ordersVip parse into AliPayModule, the two
     * weixin variants parse into WxPayModule, and recharge takes no arguments and returns
     * PayRechargeModule.
     */
    interface PayApi {

        /**
         * coupon_uid, msg_uid and live_uid are ints, so a caller with none of them sends 0 for
         * each, e.g. id=5&coupon_uid=0&msg_uid=0&live_uid=0; format is a String and drops out of
         * the URL when null.
         */
        @GET("pay/orders")
        Observable<AliPayModule> orders(@Query("id") int id, @Query("coupon_uid") int couponUid,
                @Query("msg_uid") int msgUid, @Query("live_uid") int liveUid,
                @Query("format") String format);

        /**
         * Uses the same query keys as orders, so the server can tell the two apart only by the
         * path; the vipId argument is sent under the plain id key.
         */
        @GET("pay/orders_vip")
        Observable<AliPayModule> ordersVip(@Query("id") int vipId,
                @Query("coupon_uid") int couponUid, @Query("msg_uid") int msgUid,
                @Query("live_uid") int liveUid, @Query("format") String format);

        /**
         * Unlike the first two order calls it has no format parameter, and its reply is parsed
         * into WxPayModule, so the converter must be able to fill that model from this path's
         * body.
         */
        @GET("pay/orders_weixin")
        Observable<WxPayModule> ordersWeixin(@Query("id") int id,
                @Query("coupon_uid") int couponUid, @Query("msg_uid") int msgUid,
                @Query("live_uid") int liveUid);

        /**
         * VIP counterpart of ordersWeixin; as with ordersVip, the VIP id travels under the id key
         * and the three extra ints are always present.
         */
        @GET("pay/orders_weixin_vip")
        Observable<WxPayModule> ordersWeixinVip(@Query("id") int vipId,
                @Query("coupon_uid") int couponUid, @Query("msg_uid") int msgUid,
                @Query("live_uid") int liveUid);

        /**
         * No inputs at all; each subscription fetches a fresh PayRechargeModule from pay/recharge.
         */
        @GET("pay/recharge")
        Observable<PayRechargeModule> recharge();
    }

    /**
     * Code request and code verification are separate calls here; nothing in the interface ties
     * check to an earlier add, so whatever mobile string the caller passes to check is the only
     * link between them.
     */
    interface SmsApi {

        /**
         * 发送短信
         * <p>
         * mobile 手机号码
         * <p>
         * type 发送短信类型
         */
        @GET("sms/add")
        Observable<SmsModule> add(@Query("mobile") String mobile, @Query("type") int type);

        /**
         * 验证短信验证码
         * <p>
         * mobile 手机号码
         * <p>
         * code 短信验证码
         */
        @GET("sms/check")
        Observable<BaseModule> check(@Query("mobile") String mobile, @Query("code") String code);
    }

    /**
     * Holds the single multipart upload in this document, a voice file sent to msg/upload.
     */
    interface MsgApi {

        /**
         * The part name injects a filename into the header: Retrofit writes form-data;
         * name="<value>", so this value produces name="file"; filename="voice.amr". Each upload
         * therefore carries that filename whatever bytes the RequestBody holds, and the part's
         * content type is taken from the RequestBody itself.
         */
        @Multipart
        @POST("msg/upload")
        Observable<MsgUploadModule> upload(@Part("file\"; filename=\"voice.amr\"") RequestBody file);

    }


    /**
     * Leaderboard endpoints; getDefenderList and getList hit different paths yet both parse into
     * the same RankListModule, so that model has to fit both replies.
     */
    interface RankApi {

        /**
         * @return 获取所有榜
         */
        @GET("rank/all")
        Observable<RankAllModule> all();

        /**
         * The Java name differs from the path, which is rank/get_most_dealing_list; the list is
         * scoped by tag_id and live_uid, and both ints are always sent, even as 0.
         */
        @GET("rank/get_most_dealing_list")
        Observable<RankListModule> getDefenderList(@Query("tag_id") int tag_id,
                @Query("live_uid") int live_uid);

        /**
         * Takes only tag_id and no page number, so the whole list for that tag arrives in one
         * RankListModule.
         */
        @GET("rank/get_list")
        Observable<RankListModule> getList(@Query("tag_id") int tagId);

        /**
         * Maps to rank/get_tag and returns RankTagModule; getTagSet below uses a different path
         * and a different model.
         */
        @GET("rank/get_tag")
        Observable<RankTagModule> getTag();

        /**
         * Maps to rank/get_tag2, a path distinct from getTag's, and parses the reply as
         * RankTagSetModule.
         */
        @GET("rank/get_tag2")
        Observable<RankTagSetModule> getTagSet();
    }

    /**
     * Home feed endpoints; getMulti and getSingle take the same four parameters under the same
     * keys and differ only in path and response model.
     */
    interface HomeApi {

        /**
         * follow_uids is a single String, so several ids must already be joined by the caller in
         * the form the server expects; Retrofit percent-encodes reserved characters in it before
         * sending.
         */
        @GET("home/add_follow")
        Observable<HomeSingleModule> addFollow(@Query("follow_uids") String followUids,
                @Query("tag_id") int tagId);

        /**
         * filterValue travels under the key arg1. With null for filterValue and scope, only the
         * ints reach the server, e.g. home/get_multi?tag_id=2&pageindex=1.
         */
        @GET("home/get_multi")
        Observable<HomeMultiModule> getMulti(@Query("tag_id") int tagId,
                @Query("pageindex") int pageindex, @Query("arg1") String filterValue,
                @Query("dateline_scope") String scope);


        /**
         * 获取首页单列数据
         */
        @GET("home/get_single")
        Observable<HomeSingleModule> getSingle(
                @Query("tag_id") int tagId,      //频道ID
                @Query("pageindex") int pageindex,   //页码
                @Query("arg1") String filterValue,
                @Query("dateline_scope") String scope
        );

        /**
         * 获取首页频道数据
         */
        @GET("home/get_tag")
        Observable<LiveTagModule> getTag();
    }

    /**
     * Update check; the platform string and channel id are both Strings, so either one is dropped
     * from the request when null.
     */
    interface VersionApi {

        /**
         * The path is the single segment version, resolved against the base URL like every other
         * fixed path here.
         */
        @GET("version")
        Observable<VersionModule> checkVersion(@Query("system") String system,
                @Query("channel_id") String channelId);
    }

    /**
     * Holds one parameterless call; each subscription requests asset again, and nothing in this
     * interface keeps a copy of the result.
     */
    interface AssetApi {

        @GET("asset")
        Observable<AssetModule> getAsset();
    }

    /**
     * Word-list download keyed by a version string supplied by the caller.
     */
    interface BadWordApi {

        /**
         * badword_ver is sent exactly as given; with a null version the parameter is omitted and
         * the server receives a bare badword request.
         */
        @GET("badword")
        Observable<BadWordModule> getBadword(@Query("badword_ver") String badwordVer);
    }

    /**
     * The only call that emits a raw String instead of a model, so the Retrofit instance that
     * builds it needs a converter able to return the body as text. unionid is an int and is
     * therefore always sent, for example unionid=1.
     */
    interface QqApi {

        /**
         * access_token
         * unionid
         */
        @GET("oauth2.0/me")
        Observable<String> getUnionid(@Query("access_token") String access_token,
                @Query("unionid") int unionid);
    }

    /**
     * Returns WeiboUserModule; all three parameters are Strings, so any passed as null simply
     * vanish from the URL instead of being sent empty.
     */
    interface WeiboApi {

        /**
         * source
         * access_token
         * uid
         */
        @GET("2/users/show.json")
        Observable<WeiboUserModule> getUserInfo(@Query("source") String source,
                @Query("access_token") String access_token, @Query("uid") String uid);
    }

    /**
     * Two calls that run in sequence for a login: accessToken exchanges a code, and getUserInfo
     * needs an openid and access_token. This interface keeps no token between them, so the caller
     * carries the values from one call to the next.
     */
    interface WeixinApi {

        /**
         * appid
         * secret
         * code
         * grant_type
         */
        @GET("sns/oauth2/access_token")
        Observable<WeixinTokenModule> accessToken(@Query("appid") String appid,
                @Query("secret") String secret, @Query("code") String code,
                @Query("grant_type") String grant_type);

        /**
         * openid
         * access_token
         */
        @GET("sns/userinfo")
        Observable<WeixinUserInfoModule> getUserInfo(@Query("openid") String openid,
                @Query("access_token") String access_token);
    }

    /**
     * Reporting endpoints whose replies are parsed only into BaseModule, so callers learn little
     * beyond whatever that base model holds.
     */
    interface LogApi {

        /**
         * 日志安装统计
         */
        @GET("log/install")
        Observable<BaseModule> install(@Query("channel_id") String channel_id,
                @Query("system") String system, @Query("udid") String udid);

        /**
         * 直播节点上报
         */
        @GET("log/live_node")
        Observable<BaseModule> liveNode(@Query("rtmp") String rtmp, @Query("node_ip") String nodeIp,
                @Query("uid") String uid);
    }

    /**
     * One call keyed by channel_id that returns PreloadModule; each subscription repeats the
     * request.
     */
    interface PreloadApi {

        /**
         * 预加载
         */
        @GET("preload")
        Observable<PreloadModule> getPreload(@Query("channel_id") String channel_id);
    }

    /**
     * The largest group. Three methods are overloaded on a shared path (addDealingLive, getList
     * and signUp), and Retrofit builds each overload from its own annotations, so the server
     * receives exactly the query keys the chosen overload declares; Java picks the overload from
     * the argument types at compile time.
     */
    interface UserApi {

        /**
         * black_uid
         * live_uid
         */
        @GET("user/add_black")
        Observable<BaseModule> addBlack(@Query("black_uid") String blackUid,
                @Query("live_uid") String live_uid);


        /**
         * Returns BaseSelfModule rather than UserCarModule; car state as UserCarModule comes back
         * from getCar or useCar.
         */
        @GET("user/add_car")
        Observable<BaseSelfModule> addCar(@Query("id") int id);


        /**
         * text goes into the query string, percent-encoded by Retrofit, so each three-byte UTF-8
         * character grows to nine characters in the URL; overall is an int flag and is always
         * present.
         */
        @GET("user/add_danmu")
        Observable<BaseSelfModule> addDanmu(@Query("to_uid") String toUid, @Query("text") String text,
                @Query("overall") int overall);

        /**
         * gift_id 礼物ID
         * gift_number 礼物数量
         * to_uid
         * redpacket_overall 是否全服红包
         * redpacket_type 红包类型
         * redpacket_total_money 总金额
         * redpacket_number 红包数量
         */
        @GET("user/add_dealing")
        Observable<BaseSelfModule> addDealing(@Query("gift_id") int giftId,
                @Query("gift_number") int giftNumber, @Query("to_uid") String toUid,
                @Query("redpacket_overall") int isOverall,
                @Query("redpacket_type") int redpacketType,
                @Query("redpacket_total_money") int redpacketMoney,
                @Query("redpacket_number") int redpacketPeople);

        /**
         * This overload and the next both GET user/add_dealing_live. This one sends a packed args
         * String; the next sends gift_id, gift_number and text separately. Their signatures differ
         * (three Strings versus String, String, String, int, String), which is how Java selects
         * between them.
         */
        @GET("user/add_dealing_live")
        Observable<BaseSelfModule> addDealingLive(@Query("from_uid") String fromUid, @Query("to_uid") String toUid,
                @Query("args") String args);

        /**
         * from_uid
         * to_uid
         * gift_id
         * gift_number
         * text
         */
        @GET("user/add_dealing_live")
        Observable<BaseSelfModule> addDealingLive(@Query("from_uid") String from_uid,
                @Query("to_uid") String to_uid, @Query("gift_id") String gift_id,
                @Query("gift_number") int gift_number, @Query("text") String text);

        /**
         * The same path a third time, but as a form POST: the fields travel in the request body,
         * so a large extension value does not lengthen the URL, and a null field is left out of
         * the body just as a null query is left out of a URL.
         */
        @FormUrlEncoded
        @POST("user/add_dealing_live")
        Observable<BaseSelfModule> addDrawGiftLive(@Field("from_uid") String fromUid,
                @Field("to_uid") String toUid, @Field("args") String args,
                @Field("extension") String extension);

        /**
         * alipay
         * name
         * rmb
         * type
         */
        @GET("user/add_exchange")
        Observable<BaseSelfModule> addExchange(@Query("alipay") String alipay,
                @Query("name") String name, @Query("rmb") String rmb, @Query("type") int type);

        /**
         * name 名称
         * slogan 口号
         * notice 公告
         * code 口令
         * fs 图标 字节字符串
         * mobile 手机号码
         * bank_name 提现银行
         * bank_branch 提现分行
         * bank_card 提现卡号
         *
         * @return FamilyAddModule
         */
        @GET("user/add_family")
        Observable<FamilyAddModule> addFamily(@Query("name") String name,
                @Query("slogan") String slogan, @Query("notice") String notice,
                @Query("code") String code, @Query("fs") String fs, @Query("mobile") String mobile,
                @Query("bank_name") String bankName, @Query("bank_branch") String bankBranch,
                @Query("bank_card") String bankCard);

        /**
         * family_uid
         * reason
         */
        @FormUrlEncoded
        @POST("user/add_family_apply")
        Observable<BaseModule> addFamilyApply(@Field("family_uid") int familyUid,
                @Field("reason") String reason);

        /**
         * uid
         * reason
         */
        @FormUrlEncoded
        @POST("user/add_family_invite")
        Observable<FamilyInviteModule> addFamilyInvite(@Field("uid") String uid,
                @Field("reason") String reason);


        /**
         * 添加关注
         */
        @GET("user/add_follow")
        Observable<UserFollowModule> addFollow(@Query("uid") String uid,
                @Query("follow_uid") String followUid, @Query("live_uid") String liveUid,
                @Query("netease_tid") String neteaseTid);

        /**
         * 添加图像
         */
        @GET("user/add_image")
        Observable<UserImageModule> addImage(@Query("uid") String uid,
                @Query("is_avatar") int is_avatar, @Query("fs") String fs);

        /**
         * Pairs by name with addFamilyApply and takes its uid as an int, whereas addFamilyInvite
         * takes its uid as a String.
         */
        @GET("user/agree_family_apply")
        Observable<BaseModule> agreeFamilyApply(@Query("uid") int uid);

        /**
         * Takes family_uid as an int, the same type and key that addFamilyApply posts.
         */
        @GET("user/agree_family_invite")
        Observable<BaseModule> agreeFamilyInvite(@Query("family_uid") int family_uid);

        /**
         * Parameterless; alipayCertification below is the call that carries an auth_code and
         * user_id.
         */
        @GET("user/alipay_cert_sign")
        Observable<UserAlipayCertSignModule> alipayCertSign();

        /**
         * Both values are Strings and are left out of the URL when null.
         */
        @GET("user/alipay_certification")
        Observable<BaseModule> alipayCertification(@Query("auth_code") String auth_code,
                @Query("user_id") String user_id);

        /**
         * 绑定手机
         */
        @GET("user/bind_mobile")
        Observable<BaseSelfModule> bindMobile(@Query("mobile") String mobile,
                @Query("password") String password, @Query("code") String code);


        /**
         * 登录检查
         * uid 用户UID
         * lat 纬度
         * lng 经度
         * getui_id 个推ID
         * mobile_operator 手机运营商
         * mobile_models 手机型号
         * mobile_system 手机系统
         * mobile_network 手机网络
         */
        @GET("user/check_login")
        Observable<BaseSelfModule> checkLogin(@Query("uid") String uid,
                @Query("lat") String lat, @Query("lng") String lng,
                @Query("getui_id") String getui_id,
                @Query("mobile_operator") String mobile_operator,
                @Query("mobile_models") String mobile_models,
                @Query("mobile_system") String mobile_system,
                @Query("mobile_network") String mobile_network
        );

        /**
         * Takes the same String uid and int image id as delImage, and both return UserImageModule.
         */
        @GET("user/def_image")
        Observable<UserImageModule> defImage(@Query("uid") String uid, @Query("id") int imageId);

        /**
         * 删除黑名单
         */
        @GET("user/del_black")
        Observable<BaseModule> delBlack(@Query("black_uid") String blackUid,
                @Query("uid") String uid);

        /**
         * 删除关注
         */
        @GET("user/del_follow")
        Observable<UserFollowModule> delFollow(@Query("uid") String uid,
                @Query("follow_uid") String followUid);

        /**
         * 删除图像
         */
        @GET("user/del_image")
        Observable<UserImageModule> delImage(@Query("uid") String uid, @Query("id") int imageId);

        /**
         * 编辑家族信息
         * uid 用户ID
         * name 名称
         * slogan 口号
         * notice 公告
         * fs 图标 字节字符串
         * mobile 手机号码
         * bank_card 提现卡号
         */
        @FormUrlEncoded
        @POST("user/edit_family")
        Observable<FamilyEditModule> editFamily(@Field("uid") int uid, @Field("name") String name,
                @Field("slogan") String slogan, @Field("notice") String notice,
                @Field("fs") String fs, @Field("mobile") String mobile,
                @Field("bank_card") String card);


        /**
         * 编辑用户信息
         * <p>
         * uid 用户ID
         * nickname 昵称
         * bday 生日
         * job 工作
         * company 公司
         * school 学校
         * haunt 常住
         * hobby 爱好
         * sign 签名
         * height 身高
         * weight 体重
         * income 收入
         * marriage 婚否
         * body 体型
         * age 年龄
         * gender 性别
         */
        @GET("user/edit_user")
        Observable<BaseSelfModule> editUser(@Query("uid") String uid,
                @Query("nickname") String nickname, @Query("bday") String bday,
                @Query("job") String job, @Query("company") String company,
                @Query("school") String school, @Query("haunt") String haunt,
                @Query("hobby") String hobby, @Query("sign") String sign,
                @Query("height") int height, @Query("weight") int weight,
                @Query("income") String income, @Query("marriage") String marriage,
                @Query("body") String body, @Query("age") int age,
                @Query("gender") int gender);

        /**
         * Sibling of editUserParentUid on a different path; both send uid and parent_uid as
         * Strings, so only the path separates the two requests.
         */
        @GET("user/edit_user_family_parentuid")
        Observable<BaseModule> editUserFamilyParentUid(@Query("uid") String uid,
                @Query("parent_uid") String parent_uid);

        /**
         * 更新用户经纬度坐标
         * uid 用户UID
         * lat 纬度
         * lng 经度
         * city 城市
         * province 省份
         */
        @GET("user/edit_user_latlng")
        Observable<EditUserLatLngModule> editUserLatlng(@Query("uid") String uid,
                @Query("lat") String lat, @Query("lng") String lng,
                @Query("city") String city, @Query("province") String province);

        /**
         * Same two keys as editUserFamilyParentUid, sent to user/edit_user_parentuid instead.
         */
        @GET("user/edit_user_parentuid")
        Observable<BaseModule> editUserParentUid(@Query("uid") String uid,
                @Query("parent_uid") String parent_uid);

        /**
         * 密码修改
         * uid 用户ID
         * old_password 旧密码
         * new_password 新密码
         */
        @GET("user/edit_user_password")
        Observable<BaseModule> editUserPassword(@Query("uid") String uid,
                @Query("old_password") String old_password,
                @Query("new_password") String new_password);


        /**
         * The only setting it carries is link_mic_disturb, an int that is sent even when it is 0.
         */
        @GET("user/edit_user_setting")
        Observable<BaseModule> editUserSetting(@Query("link_mic_disturb") int link_mic_disturb);

        /**
         * 找回密码
         */
        @GET("user/find_user_password")
        Observable<BaseModule> findUserPassword(@Query("username") String username,
                @Query("password") String password, @Query("code") String code);

        /**
         * 获取黑名单用户列表
         */
        @GET("user/get_black")
        Observable<UserBlackModule> getBlack(@Query("pageindex") int page,
                @Query("uid") String uid);

        /**
         * Sends no uid, unlike most user calls, so the request consists of the path alone.
         */
        @GET("user/get_car")
        Observable<UserCarModule> getCar();

        /**
         * 获取资产变更列表
         * uid 用户ID
         * type 资产变更的类型
         * pageindex 分页
         */
        @GET("user/get_dealing_list")
        Observable<UserDealingListModule> getDealingList(@Query("uid") String uid,
                @Query("type") String type,
                @Query("pageindex") int page);

        /**
         * 查看家族信息
         * uid 用户ID
         */
        @GET("user/get_family")
        Observable<FamilyInfoModule> getFamily(@Query("uid") int uid);

        /**
         * 获取家族邀请列表
         * <p>
         * pageindex 页码
         * <p>
         * dateline_scope
         */
        @GET("user/get_family_invite")
        Observable<FamilyInviteListModule> getFamilyInvite(@Query("pageindex") int pageindex,
                @Query("dateline_scope") String dateline_scope);


        /**
         * keyword may be null, in which case the request pages through the list using pageindex
         * only.
         */
        @GET("user/get_family_list")
        Observable<FamilyListModule> getFamilyList(@Query("pageindex") int pageindex,
                @Query("keyword") String keyword);

        /**
         * Maps to user/get_follow2; the single query key is pageindex.
         */
        @GET("user/get_follow2")
        Observable<UserFollowListModule> getFollow2(@Query("pageindex") int pageindex);

        /**
         * tag_id 标签ID
         * pageindex 页码
         */
        @GET("user/get_home")
        Observable<UserListModule> getHome(@Query("tag_id") int tag_id,
                @Query("pageindex") int pageindex);

        /**
         * 查看用户
         * <p>
         * uid 用户的ID
         * visit_uid 访问用户的ID
         * lat 纬度
         * lng 经度
         */
        @GET("user/get_imploded")
        Observable<UserImplodedModule> getImploded(@Query("uid") String uid,
                @Query("visit_uid") String visitUid, @Query("lat") String lat,
                @Query("lng") String lng);

        /**
         * 查看用户信息
         * uid 用户ID
         */
        @GET("user/get_info")
        Observable<UserInfoModule> getInfo(@Query("uid") String uid);

        /**
         * 获取用户列表
         * <p>
         * pageindex 页码
         * <p>
         * lat 纬度
         * lng 经度
         * keyword 关键词
         * gender 性别
         * orderby 排序
         * sort 正倒排序
         */
        @GET("user/get_list")
        Observable<UserListModule> getList(@Query("pageindex") int pageindex,
                @Query("lat") String lat, @Query("lng") String lng,
                @Query("keyword") String keyword, @Query("gender") int gender,
                @Query("orderby") String orderby, @Query("sort") String sort);

        /**
         * 获取用户列表
         * <p>
         * pageindex 分页
         * <p>
         * lat 纬度
         * lng 经度
         * city 城市
         * province 省份
         * distance 范围
         * gender 性别
         * age_from 开始年龄
         * age_to 结束年龄
         * orderby 排序
         * constellation 星座
         */
        @GET("user/get_list")
        Observable<UserListModule> getList(@Query("pageindex") int pageindex,
                @Query("lat") String lat, @Query("lng") String lng, @Query("city") String city,
                @Query("province") String province, @Query("distance") int distance,
                @Query("gender") int gender,
                @Query("age_from") int age_from, @Query("age_to") int age_to,
                @Query("orderby") String orderby,
                @Query("constellation") int constellation);

        /**
         * @return 榜单
         */
        @GET("user/get_most_dealing_list")
        Observable<UserMostDealingListModule> getMostDealinglist(@Query("uid") String uid);

        /**
         * 抢红包
         */
        @GET("user/robbed_redpacket")
        Observable<UserRedPacketModule> getRedPocketInfo(@Query("id") String id,
                @Query("uid") String uid, @Query("nickname") String name, @Query("tid") String tid,
                @Query("live_uid") String live_uid);

        /**
         * 获取自身用户信息
         */
        @GET("user/get_self")
        Observable<UserSelfModule> getSelf();

        /**
         * 获取访问列表
         * <p>
         * pageindex 分页
         * uid 用户ID
         * lat 纬度
         * lng 经度
         */
        @GET("user/get_visit")
        Observable<UserVisitModule> getVisit(@Query("pageindex") int pageindex,
                @Query("uid") String uid, @Query("lat") String lat, @Query("lng") String lng);

        /**
         * 是否在黑名单中
         */
        @GET("user/is_black")
        Observable<UserIsBlackModule> isBlack(@Query("black_uid") String black_uid,
                @Query("live") int live);

        /**
         * 登录
         */
        @GET("user/login")
        Observable<BaseSelfModule> login(@Query("username") String username,
                @Query("password") String password, @Query("lat") String lat,
                @Query("lng") String lng, @Query("getui_id") String getuiId,
                @Query("mobile_operator") String mobile_operator,
                @Query("mobile_models") String mobile_models,
                @Query("mobile_system") String mobile_system,
                @Query("mobile_network") String mobile_network
        );

        /**
         * 返回摇一摇用户
         */
        @GET("user/shake")
        Observable<UserShakeModule> shake();

        /**
         * 分享接口
         * live_uid 主播ID
         */
        @GET("user/share_live")
        Observable<BaseSelfModule> shareLive(@Query("live_uid") String live_uid,
                @Query("netease_tid") String tid);

        /**
         * 手机号注册
         */
        @GET("user/signup")
        Observable<BaseSelfModule> signUp(@Query("mobile") String mobile,
                @Query("system") String system, @Query("channel_id") String channelId,
                @Query("udid") String udid, @Query("phone_id") String phoneId,
                @Query("lat") String lat, @Query("lng") String lng,
                @Query("getui_id") String getuiId, @Query("parent_uid") String parentUid,
                @Query("device_id") String deviceId,
                @Query("mobile_operator") String mobile_operator,
                @Query("mobile_models") String mobile_models,
                @Query("mobile_system") String mobile_system,
                @Query("mobile_network") String mobile_network
        );

        /**
         * 用户注册
         */
        @GET("user/signup")
        Observable<BaseSelfModule> signUp(@Query("username") String username,
                @Query("password") String password, @Query("mobile") String mobile,
                @Query("system") String system, @Query("channel_id") String channelId,
                @Query("udid") String udid,
                @Query("gender") String gender, @Query("nickname") String name,
                @Query("age") String age,
                @Query("avatar") String avatar, @Query("phone_id") String phoneId,
                @Query("lat") String lat,
                @Query("lng") String lng, @Query("getui_id") String getuiId,
                @Query("parent_uid") String parentUid,
                @Query("hobby") String hobby, @Query("qq_token") String qq_token,
                @Query("qq") String qq, @Query("weixin") String weixin,
                @Query("weibo") String weibo,
                @Query("qq2") String qq2, @Query("weixin2") String weixin2,
                @Query("fs") String fs,
                @Query("mobile_operator") String mobile_operator,
                @Query("mobile_models") String mobile_models,
                @Query("mobile_system") String mobile_system,
                @Query("mobile_network") String mobile_network
        );

        /**
         * Both id and use are ints, so the caller states the choice as a number in use; the reply
         * is the same UserCarModule type that getCar returns.
         */
        @GET("user/use_car")
        Observable<UserCarModule> useCar(@Query("id") int id, @Query("use") int use);
    }


    /**
     * 朋友圈接口
     */
    interface QuanApi {

        /**
         * 添加评论
         * <p>
         * quan_id 圈ID
         * uid 用户ID
         * reply_uid 回复用户ID
         * text 评论内容
         */
        @GET("quan/add_comment")
        Observable<QuanCommentModule> addComment(@Query("quan_id") int quanId,
                @Query("uid") int uid, @Query("reply_uid") int replyUid,
                @Query("text") String text);

        /**
         * 添加点赞
         * <p>
         * uid
         * quan_id
         */
        @GET("quan/add_praise")
        Observable<QuanPraiseModule> addPraise(@Query("uid") int uid, @Query("quan_id") int quan_id);


        /**
         * Creates an entry through GET, so every String here, fs included, is placed in the query
         * string; any that is null is dropped, while the ints uid and is_follow always go out.
         */
        @GET("quan/add")
        Observable<BaseModule> addQuan(@Query("uid") int uid, @Query("text") String text,
                @Query("is_follow") int is_follow,
                @Query("location") String location, @Query("lat") String lat,
                @Query("lng") String lng, @Query("fs") String fs);

        /**
         * 删除动态
         * <p>
         * id 圈ID
         */
        @GET("quan/del")
        Observable<BaseModule> del(@Query("id") int id);

        /**
         * 删除评论
         * <p>
         * id 评论ID
         */
        @GET("quan/del_comment")
        Observable<BaseModule> delComment(@Query("id") int id);

        /**
         * 取消点赞 quan_id 圈ID
         */
        @GET("quan/del_praise")
        Observable<BaseModule> delPraise(@Query("uid") int uid, @Query("quan_id") int quan_id);

        /**
         * Paged by pageindex and dateline_scope; any of lat, lng, city and province passed as null
         * is omitted, so the server receives only the location values the caller has.
         */
        @GET("quan/get_follow")
        Observable<QuanFollowModule> getFollow(
                @Query("lat") String lat, @Query("lng") String lng, @Query("city") String city,
                @Query("province") String province, @Query("pageindex") int pageindex,
                @Query("dateline_scope") String dateline_scope);

        /**
         * 查看动态 id 圈ID
         */
        @GET("quan/get_imploded")
        Observable<QuanImplodedModule> getImploded(@Query("id") int id, @Query("lat") String lat,
                @Query("lng") String lng);

        /**
         * Uses the same location keys as getFollow, without dateline_scope, but the reply is
         * parsed only as BaseModule, so callers see only the fields that model declares.
         */
        @GET("quan/get_list")
        Observable<BaseModule> getList(@Query("lat") String lat, @Query("lng") String lng,
                @Query("city") String city, @Query("province") String province,
                @Query("pageindex") int pageindex);

        /**
         * 获取点赞列表 quan_id 圈ID
         */
        @GET("quan/get_praise")
        Observable<QuanPraiseListModule> getPraise(@Query("quan_id") int quan_id);
    }

    /**
     * 直播
     */
    interface LiveApi {

        /**
         * 开播添加直播数据
         * <p>
         * title 直播间名称
         * lat 纬度
         * lng 经度
         * city 城市
         * province 省份
         * is_link_mic 是否连麦
         */
        @GET("live/add")
        Observable<LiveAddModule> add(@Query("title") String title,
                @Query("lat") String lat, @Query("lng") String lng,
                @Query("city") String city, @Query("province") String province, @Query("is_link_mic") int lianMai);

        /**
         * 直播间点赞效果 live_uid 直播ID active_id 点赞特效ID
         */
        @GET("live/add_active_praise")
        Observable<BaseModule> addActivePraise(@Query("live_uid") String live_uid,
                @Query("netease_tid") String neteaseTid, @Query("active_id") int activeId);

        /**
         * The path is live/record_all_play rather than an add_user path, and the int id is sent
         * under the key record_id.
         */
        @GET("live/record_all_play")
        Observable<RecordAddUserModule> addRecordUser(@Query("record_id") int id);

        /**
         * 添加观众
         * <p>
         * live_uid 直播ID
         */
        @GET("live/add_user")
        Observable<LiveAddUserModule> addUser(@Query("live_uid") int live_uid);

        /**
         * 禁言用户
         */
        @GET("live/ban_user")
        Observable<BaseModule> banUser(@Query("uid") String uid, @Query("live_uid") String live_uid,
                @Query("netease_tid") String netease_tid);

        /**
         * 开播检测接口
         */
        @GET("live/check_add")
        Observable<LiveCheckAddModule> checkAdd();

        /**
         * Parameterless call to live/del that returns LiveDelPublishModule.
         */
        @GET("live/del")
        Observable<LiveDelPublishModule> del();

        /**
         * 删除直播间观众
         */
        @GET("live/del_user")
        Observable<BaseModule> delUser(@Query("live_uid") int live_uid);

        /**
         * 删除直播间观众
         */
        @GET("live/del_user")
        Observable<BaseModule> delUser(@Query("live_uid") int liveUid,
                @Query("link_mic_id") int linkMicId);

        /**
         * Sends the given String under chat_id to live/record_all_del_quan.
         */
        @GET("live/record_all_del_quan")
        Observable<BaseModule> deleteRecord(@Query("chat_id") String id);

        /**
         * 获取关注的直播列表
         * pageindex 页码
         */
        @GET("live/get_follow")
        Observable<LiveListModule> getFollow(
                @Query("dateline_scope") String dateline_scope,
                @Query("pageindex") int pageindex);

        /**
         * 获取直播列表
         */
        @GET("live/get_list")
        Observable<LiveListModule> getList(
                @Query("dateline_scope") String dateline_scope,
                @Query("pageindex") int pageindex);

        /**
         * 获取附近的直播列表
         * pageindex 页码
         */
        @GET("live/get_nearby")
        Observable<LiveListModule> getNearby(
                @Query("dateline_scope") String dateline_scope,
                @Query("pageindex") int pageindex);

        /**
         * 获取最新的直播列表
         * pageindex 页码
         */
        @GET("live/get_new")
        Observable<LiveListModule> getNew(
                @Query("dateline_scope") String dateline_scope,
                @Query("pageindex") int pageindex);

        /**
         * Fetches LiveManageListModule for a live_uid and netease_tid pair, the same pair
         * manageUser below sends along with each change.
         */
        @GET("live/get_user_manage")
        Observable<LiveManageListModule> getUserManage(@Query("live_uid") String liveUid,
                @Query("netease_tid") String neteaseTid);

        /**
         * 连麦申请列表
         */
        @GET("live/get_link_mic_apply_list")
        Observable<LinkMicApplyListModule> linkGetLinkMicApplyList(@Query("live_uid") String uid);

        /**
         * 主播同意用户连麦请求 slot:显示卡槽
         */
        @GET("live/link_mic_live_agree")
        Observable<BaseModule> linkMicLiveAgree(@Query("id") int id,
                @Query("uid") String live_uid, @Query("link_mic_type") int type,
                @Query("slot") int slot);

        /**
         * Like linkMicLiveInviteDel, it takes the link-mic id and a String uid; the id is always
         * sent, even as 0.
         */
        @GET("live/link_mic_live_hangup")
        Observable<BaseModule> linkMicLiveHangup(@Query("id") int id,
                @Query("uid") String liveUid);

        /**
         * The only call here that returns LinkMicInviteModule; it needs just the uid.
         */
        @GET("live/link_mic_live_invite")
        Observable<LinkMicInviteModule> linkMicLiveInvite(@Query("uid") String uid);

        /**
         * 主播删除邀请
         */
        @GET("live/link_mic_live_invite_del")
        Observable<BaseModule> linkMicLiveInviteDel(@Query("id") int id,
                @Query("uid") String uid);


        /**
         * 主播收到连麦请求
         */
        @GET("live/link_mic_live_receive")
        Observable<BaseModule> linkMicLiveReceive(@Query("id") int id,
                @Query("uid") String live_uid, @Query("link_mic_type") int type);


        /**
         * 主播拒绝连麦
         */
        @GET("live/link_mic_live_refuse")
        Observable<BaseModule> linkMicLiveRefuse(@Query("id") int id,
                @Query("uid") String uid);


        /**
         * 主播设置
         */
        @GET("live/link_mic_live_set")
        Observable<BaseModule> linkMicLiveSet(@Query("is_not_disturb") boolean isNotDisturb);

        /**
         * 连麦用户同意连麦请求
         */
        @GET("live/link_mic_user_agree")
        Observable<BaseModule> linkMicUserAgree(@Query("id") int id,
                @Query("live_uid") String uid);


        /**
         * 用户申请连麦
         */
        @GET("live/link_mic_user_apply")
        Observable<LinkMicUserApplyModule> linkMicUserApply(@Query("live_uid") String liveUid);


        /**
         * 连麦申请删除
         */
        @GET("live/link_mic_user_apply_del")
        Observable<BaseModule> linkMicUserApplyDel(@Query("id") int id,
                @Query("live_uid") String uid);


        /**
         * 接受连麦邀请
         */
        @GET("live/link_mic_user_apply_invite")
        Observable<BaseModule> linkMicUserApplyInvite(@Query("id") int id,
                @Query("live_uid") String live_uid);


        /**
         * 用户确认连麦
         */
        @GET("live/link_mic_user_confirm")
        Observable<BaseModule> linkMicUserConfirm(@Query("id") int id,
                @Query("live_uid") String live_uid, @Query("link_mic_type") int type);


        /**
         * 连麦用户主动挂断连麦
         */
        @GET("live/link_mic_user_hangup")
        Observable<BaseModule> linkMicUserHangup(@Query("id") int id,
                @Query("live_uid") String uid);


        /**
         * 连麦用户拒绝
         */
        @GET("live/link_mic_user_refuse")
        Observable<BaseModule> linkMicUserRefuse(@Query("id") int id,
                @Query("live_uid") String uid);


        /**
         * manage is an int that is always present, so the change is sent as a number; uid, liveUid
         * and the tid are Strings and drop out when null.
         */
        @GET("live/manage_user")
        Observable<BaseModule> manageUser(@Query("uid") String uid, @Query("live_uid") String liveUid,
                @Query("netease_tid") String mNeteaseTid, @Query("manage") int manage);

        /**
         * 申请推荐
         */
        @GET("live/add_apply_rec")
        Observable<BaseModule> recommendation();


        /**
         * 摇一摇
         */
        @GET("live/shake")
        Observable<LiveShakeModule> shake();

    }

    /**
     * A single image edit keyed by an int group id.
     */
    interface GroupApi {

        /**
         * fs rides in the query string like the other fs parameters in this document,
         * percent-encoded by Retrofit.
         */
        @GET("group/edit_image")
        Observable<BaseModule> editGroupImageApi(@Query("id") int id, @Query("fs") String fs);
    }

    /**
     * Parameterless endpoints under plugin/, each returning its own model; every subscription
     * repeats its request.
     */
    interface PluginApi {

        /**
         * No arguments; returns PluginChinanetCenterModule from plugin/chinanet_center.
         */
        @GET("plugin/chinanet_center")
        Observable<PluginChinanetCenterModule> chinanetCenter();

        /**
         * No arguments; the bank data arrives as BankModule.
         */
        @GET("plugin/bank")
        Observable<BankModule> getBank();

        /**
         * No arguments; returns PluginFamilyPromptModule.
         */
        @GET("plugin/family_prompt")
        Observable<PluginFamilyPromptModule> getFamilyPrompt();

        /**
         * Parses the reply straight into the entity type QcloudSignInfo rather than a network
         * module type.
         */
        @GET("plugin/qcloud")
        Observable<QcloudSignInfo> getQcloundSignApi();

    }

    /**
     * The only interface that is not bound to a fixed path.
     */
    interface ServiceApi {

        @GET
        Observable<ResponseBody> downLoadSticker(@Url String downKey);
    }

}
