/*
 * Drives Weixin login, payment and sharing for the app. Login takes two steps: startWeixinLogin
 * opens WXEntryActivity for an authorization code, and loginWithWeixin later sends the code held
 * in BaseApplication.mWXCode in one Rx chain. That chain exchanges the code for a token and
 * openid, fetches the user profile, and signs up on the app server. Along the way it stages the
 * profile in application fields, and it clears them again after a successful login. payWithWeixin
 * asks the app server for an order and passes its payment data to WXPayEntryActivity, while the
 * share methods build a webpage message and send it through a caller-supplied IWXAPI.
 */
package com.elvivio.boluojie.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.WeixinTokenModule;
import com.elvivio.boluojie.network.retrofitmodule.WeixinUserInfoModule;
import com.elvivio.boluojie.network.retrofitmodule.WxPayModule;
import com.elvivio.boluojie.utils.DeviceUtils;
import com.elvivio.boluojie.utils.AppInfoUtil;
import com.elvivio.boluojie.utils.ChannelUtil;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.elvivio.boluojie.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class WeixinManager {

    private BaseApplication application;
    /**
     * startWeixinLogin casts this to Activity. The loading dialog, the login hand-off and the
     * payment launch only happen when it is a BaseActivity.
     */
    private Context context;

    public WeixinManager(BaseApplication application, Context context) {
        this.application = application;
        this.context = context;
    }

    public void startWeixinLogin() {
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra("getCode", true);
        // 57: request code under which the authorization result comes back
        ((Activity) context).startActivityForResult(intent, 57);
    }

    /**
     * Sent as appid in the token request and used again by createWXAPI in isWeixinSupported; the
     * secret is sent only in the token request.
     */
    public static String wxAppId = "YOUR_WEIXIN_APP_ID";
    public static String wxAppSecret = "YOUR_WEIXIN_APP_SECRET";

    public static String tencentAppId = "YOUR_TENCENT_APP_ID";

    /**
     * Appends "&key=value" with the value percent-encoded, so key "a" and value "x y" give
     * "&a=x%20y". The caller's URL must already contain a query string for the leading "&" to fit.
     */
    protected void appendParam(StringBuilder url, String keyRequest, String urlRequest) {
        url.append("&").append(keyRequest).append("=").append(Uri.encode(urlRequest));
    }

    public void loginWithWeixin() {
        // Each stage feeds the next one: token, then profile, then app sign-up. An error at any
        // stage skips the rest of the chain and lands in the subscriber's onError.
        RetrofitNetwork.getRetrofitNoBaseUri()
                .baseUrl("https://api.weixin.qq.com")
                .build()
                .create(API.WeixinApi.class)
                .accessToken(wxAppId, wxAppSecret, BaseApplication.mWXCode, "authorization_code")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The loading dialog is shown when the chain is subscribed, and
                        // doOnTerminate below dismisses it.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLoadingDialog("登录中...");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<WeixinTokenModule, Boolean>() {
                    @Override
                    public Boolean call(WeixinTokenModule weixinTokenModule) {
                        // A token reply with an empty openid is filtered out. The chain then
                        // completes with no sign-up and no toast, and the dialog is still
                        // dismissed.
                        return !weixinTokenModule.getOpenId().isEmpty();
                    }
                })
                .flatMap(new Func1<WeixinTokenModule, Observable<WeixinUserInfoModule>>() {
                    @Override
                    public Observable<WeixinUserInfoModule> call(WeixinTokenModule tokenModule) {
                        // The openid is stored on the application before the profile fetch,
                        // because the sign-up stage later reads it from there.
                        application.mOpenID = tokenModule.getOpenId();
                        return RetrofitNetwork.getRetrofitNoBaseUri()
                                .baseUrl("https://api.weixin.qq.com")
                                .build()
                                .create(API.WeixinApi.class)
                                .getUserInfo(tokenModule.getOpenId(), tokenModule.getAccess_token())
                                .subscribeOn(Schedulers.io())
                                .filter(new Func1<WeixinUserInfoModule, Boolean>() {
                                    @Override
                                    public Boolean call(WeixinUserInfoModule userInfoModule) {
                                        // A null profile is dropped, which ends the login
                                        // silently, just as an empty openid does.
                                        return null != userInfoModule;
                                    }
                                });
                    }
                })
                .flatMap(new Func1<WeixinUserInfoModule, Observable<? extends BaseSelfModule>>() {
                    @Override
                    public Observable<BaseSelfModule> call(WeixinUserInfoModule userInfoModule) {
                        application.mRegisterNickname = userInfoModule.getNickname();
                        // Nicknames are cut to at most 8 UTF-16 units. If index 7 holds the first
                        // half of a surrogate pair, the cut is made at 7 so the pair is not split.
                        // For example, a 10-unit name with an emoji at indices 7 and 8 keeps only
                        // its first 7 units.
                        if (application.mRegisterNickname.length() > 8) {
                            int end = Character.isHighSurrogate(application.mRegisterNickname.charAt(7)) ? 7 : 8;
                            application.mRegisterNickname = application.mRegisterNickname.substring(0, end);
                        }
                        application.mRegisterAvatar = userInfoModule.getHeadimgurl();
                        application.mRegisterGender = userInfoModule.getSex();

                        API.UserApi retrofitAPI = RetrofitNetwork.retrofitAPI.create(API.UserApi.class);
                        // The channel falls back to "1" when ChannelUtil finds none.
                        String channel = "" + ChannelUtil.getChannel(context, "1");
                        // The same device id is sent both as deviceMac and as deviceToken.
                        String deviceMac = DeviceUtils.getDeviceId(context);
                        String gender = "" + application.mRegisterGender;
                        String nickname = application.mRegisterNickname;
                        String avatar = application.mRegisterAvatar;
                        String deviceToken = DeviceUtils.getDeviceId(context);
                        String lat = "" + application.mLat;
                        String lng = "" + application.mLng;
                        // getClientId may query the push SDK and cache the result before the
                        // sign-up is sent.
                        String clientId = "" + getClientId();
                        String parentUid = "" + application.mRegisterParentUid;
                        String hobby = "" + application.mRegisterHobby;

                        // The request carries the Weixin openid and unionid along with the staged
                        // profile, device, location and app-version data. The username, password
                        // and related fields are sent empty or null.
                        return retrofitAPI.signUp("", "", "", "android", channel, deviceMac,
                                gender, nickname, "20", avatar, deviceToken, lat, lng, clientId,
                                parentUid, hobby, null, null, application.mOpenID,
                                null, null, userInfoModule.getUnionid(), null,
                                AppInfoUtil.getVersionName(context), AppInfoUtil.getDeviceModel(),
                                AppInfoUtil.getSystemVersion(), AppInfoUtil.getVersionCode(context))
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // doOnTerminate runs on both completion and error, so the dialog is
                        // dismissed on every path that ends the chain.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissLoadingDialog();
                        }
                    }
                })
                .subscribe(new Subscriber<BaseSelfModule>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // This catches failures from the token, profile and sign-up stages alike.
                        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseSelfModule baseSelfModule) {
                        if (context instanceof BaseActivity) {
                            BaseActivity baseActivity = (BaseActivity) context;
                            // The staged registration fields are cleared and null is written for
                            // the saved oauth_open_id before dealLogin stores the session and the
                            // app moves to the main screen. A response that isCorrectRet rejects
                            // leaves everything unchanged.
                            if (baseActivity.isCorrectRet(baseSelfModule)) {
                                application.mRegisterUsername = "";
                                application.mRegisterPassword = "";
                                application.mRegisterAvatar = "";
                                application.mRegisterNickname = "";
                                application.mOpenID = "";
                                Prefs.putString("oauth_open_id", null);

                                baseActivity.dealLogin(baseSelfModule);
                                baseActivity.toMainActivity();
                            }
                        }
                    }
                });
    }

    // cached push client id, fetched from the push SDK when missing
    public String getClientId() {
        // TextUtils.isEmpty treats both null and "" as missing. Whatever the SDK returns, even an
        // empty value, is written back, so an empty id makes the next call ask the SDK again.
        String clientId = Prefs.getString("client_id", "");
        if (TextUtils.isEmpty(clientId)) {
            clientId = PushManager.getInstance().getClientid(context);
            Prefs.putString("client_id", clientId);
        }
        return clientId;
    }

    public static void payWithWeixin(
            int ordersType, int productId, int number, int vipPaymentId, int couponId, final Context context, final int resultType) {
        Observable<WxPayModule> voDataObservable = null;
        // ordersType selects the endpoint: 1 calls ordersWeixin and 2 calls ordersWeixinVip, and
        // both receive the same four ids.
        if (1 == ordersType) {
            voDataObservable = RetrofitNetwork.retrofitAPI.create(API.PayApi.class)
                    .ordersWeixin(productId, number, vipPaymentId, couponId);
        } else if (2 == ordersType) {
            voDataObservable = RetrofitNetwork.retrofitAPI.create(API.PayApi.class)
                    .ordersWeixinVip(productId, number, vipPaymentId, couponId);
        }
        voDataObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WxPayModule>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(WxPayModule wxPayModule) {
                        if (context instanceof BaseActivity) {
                            BaseActivity baseActivity = (BaseActivity) context;
                            // Only a response that isCorrectRet accepts opens WXPayEntryActivity,
                            // carrying resultType and the payment payload. A context that is not a
                            // BaseActivity gets no payment screen.
                            if (baseActivity.isCorrectRet(wxPayModule)) {
                                Intent weixinIntent = new Intent(context, WXPayEntryActivity.class);
                                weixinIntent.putExtra("type", resultType);
                                weixinIntent.putExtra("weixin", wxPayModule.getWeixin());
                                context.startActivity(weixinIntent);
                            }
                        }
                    }
                });

    }

    public static void shareWebpage(
            Context context, int scene, IWXAPI iwxapi, String webpageUrl, String title, String content) {
        // The thumbnail always comes from the bundled ic_share_logo drawable.
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = webpageUrl;

        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = content;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_logo);
        message.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // A scene value of 0 shares to a chat session, and any other value shares to the timeline,
        // so 1 and 5 both post to the timeline.
        req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        iwxapi.sendReq(req);
    }

    public static void shareWebpageWithThumb(
            Context context, int scene, Bitmap thumb, IWXAPI iwxapi, String webpageUrl, String title, String content) {
        // This matches shareWebpage, except that the caller supplies the thumbnail bitmap instead
        // of the bundled logo.
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = webpageUrl;

        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = content;
        message.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        iwxapi.sendReq(req);
    }


    public static boolean isWeixinSupported(Context context) {
        // The API object is created with signature checking enabled.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        boolean unSupported;
        try {
            // This returns true only when Weixin is installed and supports the API. Any exception
            // thrown by either check is treated as not supported.
            unSupported = !iwxapi.isWXAppInstalled() || !iwxapi.isWXAppSupportAPI();
        } catch (Exception e) {
            e.printStackTrace();
            unSupported = true;
        }
        return !unSupported;
    }

}
