/*
 * Signs a user in through Weibo and posts a share message to Weibo, with WeiboTokenStorage as the
 * persistent store for the OAuth token. authorize hands a LoginAuthListener to the SSO handler.
 * Its onComplete saves a valid token, fetches the Weibo profile, calls signUp on the app server
 * and passes an accepted result to dealLogin. shareToWeibo loads the stored token, sends it with
 * the share request and saves any token the SDK returns. The token field, BaseApplication.mOpenID
 * and the app's mRegister fields are the state these steps share.
 */
package com.elvivio.boluojie.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.WeiboUserModule;
import com.elvivio.boluojie.utils.DeviceUtils;
import com.elvivio.boluojie.utils.AppInfoUtil;
import com.elvivio.boluojie.utils.ChannelUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeiboShareHelper {
    /**
     * Passed both to the AuthInfo built for sharing and to the profile request during login.
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public final static String APP_INFO_URL = "http://open.weibo.com/apps/YOUR_WEIBO_APP_ID/info/advanced";
    /**
     * Comma-joined list of permissions requested through the AuthInfo.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";
    // 微博回调页
    public static final String REDIRECT_URL = "http://www.sina.com";

    private Context context;
    private BaseApplication app;
    /**
     * Stays empty until shareToWeibo runs or a login returns a valid session; shareToWeibo resets
     * it on each call.
     */
    private String token = "";

    public String getToken() {
        return token;
    }

    public WeiboShareHelper(BaseApplication app, Context context) {
        this.app = app;
        this.context = context;
    }

    /**
     * context must be an Activity for the sendRequest cast. The title argument becomes the webpage
     * object's actionUrl and description becomes the text. The bitmap serves both as the thumbnail
     * and as the image. The transaction id is the current time in milliseconds, which keeps
     * separate requests apart.
     */
    public void shareToWeibo(IWeiboShareAPI weiboShareAPI, Bitmap bitmap, String title, String description) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = "";
        webpageObject.description = "星河秀场";
        webpageObject.setThumbImage(bitmap);
        webpageObject.actionUrl = title;
        webpageObject.defaultText = "";

        TextObject textObject = new TextObject();
        textObject.text = description;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);

        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = webpageObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo mAuthInfo = new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE);
        // loadToken returns a non-null object whenever context is non-null, so token becomes the
        // stored string, or "" when nothing was saved.
        Oauth2AccessToken accessToken = WeiboTokenStorage.loadToken(context);
        // The token field is updated here and is returned by getToken.
        token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }

        /**
         * 第一个参数，需要请求共享的Activity
         * 第二个参数，WeiboMultiMessage对象
         * 第三个参数，AuthInfo对象
         * 第四个参数，Token信息
         * 第五个参数，微博认证回调类
         */
        weiboShareAPI.sendRequest((Activity) context, request, mAuthInfo, token, new WeiboAuthListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onWeiboException(WeiboException e) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // saveToken returns without writing if parsing yields null.
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                WeiboTokenStorage.saveToken(context, accessToken);
            }
        });
    }

    public void authorize(SsoHandler handler) {
        handler.authorize(new LoginAuthListener());

    }

    /**
     * Receives the SSO result bundle and starts the sign-in chain from it.
     */
    private class LoginAuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // This local shadows the field. The profile request uses the raw bundle value even
            // when the session check below fails, while the field changes only for a valid
            // session.
            String token = values.getString("access_token");
            values.getString("expires_in");
            String uid = values.getString("uid");
            // The uid becomes the identity that signUp sends.
            BaseApplication.mOpenID = uid;
            final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid()) {
                WeiboTokenStorage.saveToken(context.getApplicationContext(), accessToken);
                WeiboShareHelper.this.token = accessToken.getToken();
            }
            // Fetches the profile on an io thread and then calls signUp, with the loading dialog
            // opened on subscription.
            RetrofitNetwork
                    .getRetrofitNoBaseUri()
                    .baseUrl("https://api.weibo.com")
                    .build()
                    .create(API.WeiboApi.class)
                    .getUserInfo(APP_KEY, token, uid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showLoadingDialog("登录中...");
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(new Func1<WeiboUserModule, Boolean>() {
                        @Override
                        public Boolean call(WeiboUserModule weiboUserModule) {
                            return isValidUser(weiboUserModule);
                        }

                        // A null profile is dropped. The chain then completes with no onNext, and
                        // doOnTerminate still closes the dialog.
                        public Boolean isValidUser(WeiboUserModule o) {
                            return (o != null);
                        }
                    })
                    .flatMap(new Func1<WeiboUserModule, Observable<BaseSelfModule>>() {
                        @Override
                        public Observable<BaseSelfModule> call(WeiboUserModule weiboUserModule) {
                            return buildSignUpRequest(weiboUserModule);
                        }

                        // Fills the same registration fields as the QQ path from the Weibo
                        // profile; any gender other than "m" becomes 2.
                        public Observable<BaseSelfModule> buildSignUpRequest(WeiboUserModule o) {
                            app.mRegisterNickname = o.getScreen_name();
                            // Keeps at most 8 UTF-16 units without splitting a surrogate pair, the
                            // same rule as the QQ path.
                            if (app.mRegisterNickname.length() > 8) {
                                int end = Character.isHighSurrogate(app.mRegisterNickname.charAt(7)) ? 7 : 8;
                                app.mRegisterNickname = app.mRegisterNickname.substring(0, end);
                            }
                            app.mRegisterAvatar = o.getAvatar_hd();
                            if (o.getGender().equals("m")) {
                                app.mRegisterGender = 1;
                            } else {
                                app.mRegisterGender = 2;
                            }
                            // Unlike the QQ path, no access token or unionid is sent. The uid goes
                            // in the fourth slot after the hobby, while the QQ path puts its
                            // openid in the second.
                            return RetrofitNetwork
                                    .retrofitAPI
                                    .create(API.UserApi.class)
                                    .signUp(
                                            "",
                                            "",
                                            "",
                                            "android",
                                            ChannelUtil.getChannel(context, "1") + "",
                                            DeviceUtils.getDeviceId(context),
                                            app.mRegisterGender + "",
                                            app.mRegisterNickname,
                                            "20",
                                            app.mRegisterAvatar,
                                            DeviceUtils.getDeviceId(context),
                                            app.mLat + "",
                                            app.mLng + "",
                                            getClientId() + "",
                                            app.mRegisterParentUid + "",
                                            app.mRegisterHobby + "",
                                            null,
                                            null,
                                            null,
                                            BaseApplication.mOpenID,
                                            null,
                                            null,
                                            null,
                                            AppInfoUtil.getVersionName(context),
                                            AppInfoUtil.getOsVersion(),
                                            AppInfoUtil.getDeviceModel(),
                                            AppInfoUtil.getVersionCode(context))
                                    .subscribeOn(Schedulers.io());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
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
                            // doOnTerminate has already closed the dialog before this runs, so
                            // only the toast is needed.
                            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(BaseSelfModule o) {
                            onSignUpComplete(o);
                        }

                        // An accepted response clears the registration fields, the static openid
                        // and the saved "oauth_open_id" before dealLogin and the move to the main
                        // screen; a rejected one changes nothing here.
                        public void onSignUpComplete(BaseSelfModule model) {
                            if (context instanceof BaseActivity) {
                                BaseActivity activity = (BaseActivity) context;
                                if (activity.isCorrectRet(model)) {
                                    app.mRegisterUsername = "";
                                    app.mRegisterPassword = "";
                                    app.mRegisterAvatar = "";
                                    app.mRegisterNickname = "";
                                    BaseApplication.mOpenID = "";
                                    Prefs.putString("oauth_open_id", null);
                                    activity.dealLogin(model);
                                    activity.toMainActivity();
                                }
                            }
                        }
                    });

            // subscribe returns at once, so this is logged before the profile request answers.
            AppLogger.logCallerTrace("onComplete");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            AppLogger.logCallerTrace("onWeiboException");
        }

        @Override
        public void onCancel() {
            AppLogger.logCallerTrace("onCancel");
        }
    }

    /**
     * 获取clientid
     */
    public String getClientId() {
        String clientid = Prefs.getString("client_id", "");
        if (TextUtils.isEmpty(clientid)) {
            clientid = PushManager.getInstance().getClientid(context);
            Prefs.putString("client_id", clientid);
        }
        return clientid;
    }
}
