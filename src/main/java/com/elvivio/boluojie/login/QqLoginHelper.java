/*
 * Drives QQ sign-in through the Tencent SDK, forwards the results to the app server, and shares
 * links to QQ and Qzone. Each login step is an SDK callback or a Retrofit call adapted into one
 * RxJava flatMap chain, so a step runs only after the previous one emitted. The steps pass data
 * through shared state. The static BaseApplication.mOpenID and mUnionID and the app's mRegister
 * fields are written early, read by signUp and cleared on success. A successful login releases and
 * nulls tencent, so login and the share methods need a new helper after that.
 */
package com.elvivio.boluojie.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.utils.DeviceUtils;
import com.elvivio.boluojie.utils.AppInfoUtil;
import com.elvivio.boluojie.utils.ChannelUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * QQ login runs as one chain: QQ authorization, then a unionid lookup on graph.qq.com, then the QQ
 * user profile, then signUp on our server, then dealLogin. An error at any step ends the chain in
 * the final subscriber, which logs it and dismisses the loading dialog.
 */
public class QqLoginHelper {
    /**
     * Serves both as the Activity for SDK screens and as a BaseActivity for dialogs; login,
     * shareToQQ and shareToQzone cast it to Activity.
     */
    private Context context;
    private BaseApplication app;
    /**
     * Created once per helper and set to null after a successful login, a case release tolerates.
     */
    private Tencent tencent;
    /**
     * Holds the listener of the authorization in progress; getListener hands it out, and a
     * successful login clears it.
     */
    private IUiListener uiListener;
    private int loginAttempts = 0;

    public QqLoginHelper(BaseApplication app, Context context) {
        this.app = app;
        this.context = context;
        if (tencent == null) {
            // Binds the SDK instance to the helper's context; every SDK call in this class goes
            // through it.
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
    }

    /**
     * Returns at once, and the chain then advances on callbacks. The loading dialog opens on
     * subscription and is closed by doOnTerminate, by the final error handler or by a rejected
     * sign-up.
     */
    public void login() {
        AppLogger.logInfo("QQ onClickLogin");
        Observable
                .create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(final Subscriber<? super Object> subscriber) {
                        if (!subscriber.isUnsubscribed()) {
                            // With no valid session, the SDK authorization screen opens. If a
                            // session is already valid, it is logged out and this attempt fails
                            // with "授权失败", so the next call to login starts a fresh authorization.
                            if (!tencent.isSessionValid()) {
                                // Kept in the field so getListener can return this exact instance
                                // to whoever forwards the SDK result. Each callback either emits
                                // the raw result or ends the chain with an error.
                                uiListener = new IUiListener() {
                                    @Override
                                    public void onCancel() {
                                        AppLogger.logInfo("内容" + "cancel");
                                        subscriber.onError(new Throwable("授权失败"));

                                    }

                                    @Override
                                    public void onComplete(Object o) {
                                        AppLogger.logInfo("内容" + "complete");
                                        // The raw result is passed on untyped and is cast to
                                        // JSONObject in handleAuthJson.
                                        subscriber.onNext(o);

                                    }

                                    @Override
                                    public void onError(UiError uiError) {
                                        AppLogger.logInfo("内容" + uiError.errorMessage);
                                        subscriber.onError(new Throwable(uiError.errorMessage));
                                    }
                                };
                                tencent.login((Activity) context, "all", uiListener);

                            } else {
                                tencent.logout(context.getApplicationContext());
                                subscriber.onError(new Throwable("授权失败"));
                            }
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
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
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissLoadingDialog();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<String>>() {
                    @Override
                    public Observable<String> call(Object obj) {
                        return handleAuthJson(obj);
                    }

                    // optString yields "" for any missing field. The token and openid are set on
                    // tencent before the next step, because UserInfo in fetchUserInfo reads them
                    // through getQQToken. The openid is also kept statically for signUp.
                    public Observable<String> handleAuthJson(Object obj) {
                        JSONObject json = (JSONObject) obj;
                        AppLogger.logInfo("auth json received");
                        String oauth_open_id = json.optString("openid");
                        String access_token = json.optString("access_token");
                        String expires_in = json.optString("expires_in");
                        tencent.setOpenId(oauth_open_id);
                        tencent.setAccessToken(access_token, expires_in);
                        BaseApplication.mOpenID = oauth_open_id;

                        // Uses a separate Retrofit builder with its own base URL for the QQ graph
                        // endpoint; the reply arrives as a raw string, and the request runs on an
                        // io thread.
                        return RetrofitNetwork
                                .getRetrofitNoBaseUri(false)
                                .baseUrl("https://graph.qq.com")
                                .build()
                                .create(API.QqApi.class)
                                .getUnionid(access_token, 1)
                                .subscribeOn(Schedulers.io());

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<String, Observable<?>>() {
                    @Override
                    public Observable<?> call(String s) {
                        return fetchUserInfo(s);
                    }

                    public Observable<?> fetchUserInfo(final String response) {
                        return Observable.create(new Observable.OnSubscribe<Object>() {
                            @Override
                            public void call(final Subscriber<? super Object> subscriber) {
                                if (!subscriber.isUnsubscribed()) {
                                    // response 形如 callback( {"client_id":"...","openid":"...","unionid":"..."});
                                    JSONObject result = null;
                                    try {
                                        // Removes the prefix and every closing parenthesis before
                                        // parsing, so callback( {"unionid":"u1"}) becomes
                                        // {"unionid":"u1"}, which JSONObject can read.
                                        result = new JSONObject(response.replace("callback(", "").replace(")", ""));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        subscriber.onError(e);
                                        return;
                                    }
                                    // If parsing fails, the chain ends with the error and the
                                    // static mUnionID is not used.
                                    if (result != null) {
                                        BaseApplication.mUnionID = result.optString("unionid");
                                    }
                                    AppLogger.logInfo(BaseApplication.mUnionID + "");
                                    // Must follow handleAuthJson, which set the openid and token
                                    // that this QQToken carries.
                                    QQToken qqToken = tencent.getQQToken();
                                    UserInfo info = new UserInfo(context.getApplicationContext(), qqToken);
                                    // The profile callback is adapted like the authorization one:
                                    // completion emits the JSON, while cancel or error ends the
                                    // chain.
                                    info.getUserInfo(new IUiListener() {
                                        @Override
                                        public void onComplete(Object o) {
                                            subscriber.onNext(o);
                                        }

                                        @Override
                                        public void onCancel() {
                                            subscriber.onError(new Throwable("cancel"));
                                        }

                                        @Override
                                        public void onError(UiError uiError) {
                                            AppLogger.logInfo("UiError:" + uiError.errorMessage);
                                            subscriber.onError(new Throwable(uiError.errorMessage));
                                        }
                                    });

                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<BaseSelfModule>>() {
                    @Override
                    public Observable<BaseSelfModule> call(Object o) {
                        return signUpWithQq(o);
                    }

                    // Shows the loading dialog again for the sign-up request. The profile fields
                    // written to app stay there until a successful login clears them.
                    public Observable<BaseSelfModule> signUpWithQq(Object obj) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLoadingDialog("登录中...");
                        }
                        JSONObject info = (JSONObject) obj;
                        AppLogger.logInfo("json:" + obj.toString());

                        app.mRegisterNickname = info.optString("nickname");
                        // Keeps at most 8 UTF-16 units without splitting a surrogate pair. For
                        // example, a 10-character nickname keeps its first 8.
                        if(app.mRegisterNickname.length()>8) {
                            // If index 7 is the first half of a surrogate pair, cutting at 8 would
                            // split it, so the cut moves to 7. For example, seven letters followed
                            // by an emoji keep only the seven letters.
                            int end = Character.isHighSurrogate(app.mRegisterNickname.charAt(7)) ? 7 : 8;
                            app.mRegisterNickname = app.mRegisterNickname.substring(0, end);
                        }
                        app.mRegisterAvatar = info.optString("figureurl_qq_2");
                        // Any gender other than "男", a missing one included, is sent as 2.
                        if (info.optString("gender").equals("男")) {
                            app.mRegisterGender = 1;
                        } else {
                            app.mRegisterGender = 2;
                        }
                        // signUp is positional, so the empty leading strings, the device id sent
                        // twice and the nulls must stay in the slots the interface expects. This
                        // path fills the access token, openid and unionid slots, which the Weibo
                        // path mostly leaves null.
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
                                        app.mRegisterParentUid+ "",
                                        app.mRegisterHobby + "",
                                        tencent.getAccessToken(),
                                        BaseApplication.mOpenID,
                                        null,
                                        null,
                                        BaseApplication.mUnionID,
                                        null,
                                        null,
                                        AppInfoUtil.getVersionName(context),
                                        AppInfoUtil.getOsVersion(),
                                        AppInfoUtil.getDeviceModel(),
                                        AppInfoUtil.getVersionCode(context)
                                )
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseSelfModule>() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppLogger.logInfo("error:" + throwable.getMessage());
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onNext(BaseSelfModule m) {
                        onLoginSuccess(m);
                    }

                    // An accepted response clears the registration fields, the static openid and
                    // the saved "oauth_open_id" before dealLogin. It then releases the SDK and
                    // unsubscribes before moving to the main screen. A rejected response only
                    // closes the dialog and keeps tencent, so login can run again. A context that
                    // is not a BaseActivity gets none of this.
                    public void onLoginSuccess(BaseSelfModule model) {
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
                                tencent.releaseResource();
                                tencent = null;
                                uiListener = null;
                                // Unsubscribing stops any later event from reaching this
                                // subscriber once the user has been sent on.
                                this.unsubscribe();
                                activity.toMainActivity();
                            } else {
                                activity.dismissLoadingDialog();
                            }
                        }
                    }
                });

    }

    /**
     * Never returns null. When no authorization is in progress, or after a successful login,
     * callers get a fresh listener that ignores every callback.
     */
    public IUiListener getListener() {
        if (uiListener == null) {
            return new IUiListener() {
                @Override
                public void onComplete(Object o) {

                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            };
        }
        return uiListener;
    }

    /**
     * Posting to the SDK's main handler lets callers invoke this from any thread. The context must
     * be an Activity for the cast, and tencent must still be set, so this needs a helper that has
     * not completed a login.
     */
    public void shareToQQ(final String title, final String imageUrl, final String targetUrl, final IUiListener listener) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("targetUrl", targetUrl);
                bundle.putString("imageUrl", imageUrl);
                tencent.shareToQQ((Activity) context, bundle, listener);
            }
        });
    }

    /**
     * Works like shareToQQ, except the images go as a string list under "imageUrl" and the request
     * goes to Qzone.
     */
    public void shareToQzone(final String title, final ArrayList<String> imageUrls, final String targetUrl, final IUiListener listener) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("targetUrl", targetUrl);
                bundle.putStringArrayList("imageUrl", imageUrls);
                tencent.shareToQzone((Activity) context, bundle, listener);
            }
        });
    }

    public void release() {
        // The null check is needed because a successful login already released and cleared
        // tencent.
        if (tencent != null) {
            tencent.releaseResource();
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
