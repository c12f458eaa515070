/*
 * Creates a payment order on the server, hands the returned order string to the Alipay SDK, tells
 * the user the outcome and then refreshes the cached user profile. Three nested RxJava
 * subscriptions run in sequence. The order request runs on an io thread, the blocking payV2 call
 * on a new thread, and a getSelf request on an io thread, and each delivers its result on the main
 * thread. The passed context is the activity for the SDK and the messages, and it also picks which
 * screen-specific success callback runs.
 */
package com.elvivio.boluojie.login;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.activity.VIPCenterActivity;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.entity.PayResult;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.AliPayModule;
import com.elvivio.boluojie.network.retrofitmodule.UserSelfModule;
import com.elvivio.boluojie.utils.MessageUtils;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaymentHelper {

    /**
     * orderbtn chooses the endpoint: 1 calls orders and 2 calls ordersVip, both with the same id,
     * amount, price and channel plus the "json" format. Only those two values build a request.
     * context must be a BaseActivity, because the order callback casts it.
     */
    public static void payOrder(int orderbtn, int currentID, int goldNum,
                                int goldPrice, int channel, final Context context) {
        Observable<AliPayModule> observable = null;
        if (1 == orderbtn) {
            observable = RetrofitNetwork
                    .retrofitAPI
                    .create(API.PayApi.class)
                    .orders(currentID, goldNum, goldPrice, channel, "json");
        } else if (2 == orderbtn) {
            observable = RetrofitNetwork
                    .retrofitAPI
                    .create(API.PayApi.class)
                    .ordersVip(currentID, goldNum, goldPrice, channel, "json");
        }
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AliPayModule>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(AliPayModule aliPayModule) {
                        onOrderCreated(aliPayModule);
                    }

                    // Continues only when isCorrectRet returns true for the order response; on
                    // false nothing further happens in this method.
                    public void onOrderCreated(final AliPayModule model) {
                        // The cast throws ClassCastException if the caller passed a context that
                        // is not a BaseActivity.
                        final BaseActivity activity = (BaseActivity) context;
                        if (activity.isCorrectRet(model)) {
                            // payV2 blocks until the Alipay flow returns, so it is wrapped in a
                            // custom Observable. That Observable runs on a new thread and hands
                            // the result map back to the main thread, where the messages are
                            // shown.
                            Observable.create(new Observable.OnSubscribe<Map<String, String>>() {
                                         @Override
                                         public void call(Subscriber<? super Map<String, String>> subscriber) {
                                             if (!subscriber.isUnsubscribed()) {
                                                 // 构造PayTask 对象
                                                 PayTask alipay = new PayTask(activity);
                                                 // model.getAli() supplies the order string returned
                                                 // by the server; the true flag asks the SDK to show
                                                 // its own loading indicator.
                                                 subscriber.onNext(alipay.payV2(model.getAli(), true));
                                             }
                                         }
                                     }
                            )
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Map<String, String>>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }

                                        @Override
                                        public void onNext(Map<String, String> o) {
                                            handlePayResult(o);
                                        }

                                        // Only resultStatus decides the branch. A null or
                                        // unexpected status falls through to the failure message,
                                        // because TextUtils.equals treats null as unequal to any
                                        // non-null string.
                                        public void handlePayResult(Map<String, String> o) {
                                            PayResult payResult = new PayResult(o);
                                            payResult.getResult();
                                            String resultStatus = payResult.getResultStatus();
                                            // 判断resultStatus 为9000则代表支付成功
                                            if (TextUtils.equals(resultStatus, "9000")) {
                                                MessageUtils.showSnackbarWithFallback(activity, "支付成功", true);
                                                // The follow-up depends on the concrete screen:
                                                // RechargeActivity prompts phone binding,
                                                // VIPCenterActivity opens user info and
                                                // LivePlayerActivity gets onPaySuccess. Any other
                                                // activity only sees the message.
                                                if (context instanceof RechargeActivity) {
                                                    ((RechargeActivity) context).promptBindPhone();
                                                } else if (context instanceof VIPCenterActivity) {
                                                    ((VIPCenterActivity) context).startUserInfoActivity();
                                                }else if (context instanceof LivePlayerActivity){
                                                    ((LivePlayerActivity) context).onPaySuccess();
                                                }
                                            } else {
                                                if (TextUtils.equals(resultStatus, "8000")) {
                                                    // 判断resultStatus 为"8000"则代表支付结果确认中
                                                    MessageUtils.showSnackbarWithFallback(activity, "支付结果确认中", true);
                                                } else {
                                                    // 其他值判断为支付失败
                                                    MessageUtils.showSnackbarWithFallback(activity, "支付失败", true);
                                                }
                                            }
                                            // Runs after every outcome, pending and failure
                                            // included, so the cached user and the stored gold
                                            // balance are refreshed from the server rather than
                                            // changed locally.
                                            RetrofitNetwork.retrofitAPI
                                                    .create(API.UserApi.class)
                                                    .getSelf()
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Subscriber<UserSelfModule>() {
                                                        @Override
                                                        public void onCompleted() {
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                        }

                                                        @Override
                                                        public void onNext(UserSelfModule userSelfModule) {
                                                            onUserSelfLoaded(userSelfModule);
                                                        }

                                                        public void onUserSelfLoaded(UserSelfModule model) {
                                                            BaseApplication app = (BaseApplication) activity.getApplicationContext();
                                                            // The profile is replaced only when isCorrectRet
                                                            // accepts the response. The gold value is then
                                                            // mirrored into Prefs under "user_gold", so code
                                                            // that reads preferences sees the same balance as
                                                            // app.mUserInfo.
                                                            if (activity.isCorrectRet(model)) {
                                                                app.mUserInfo = model.getSelf();
                                                                Prefs.putLong("user_gold", app.mUserInfo.getGold());
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }
                    }
                });
    }
}
