// Stand-in for the Sina Weibo SDK: creates the share API. There is no Weibo app: sendRequest()
// reports success. On the main looper it first signs in when the token is empty (authListener gets
// the identity of SsoHandler, see the settings there), then builds the result intent
// (extras _weibo_resp_errcode = 0, _weibo_resp_errstr, _weibo_transaction) and hands it to the
// activity through handleWeiboResponse when the activity is an IWeiboHandler.Response, otherwise
// starts the activity with it (FLAG_ACTIVITY_SINGLE_TOP), as the Weibo app would.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboShareSDK {
    static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    static final String EXTRA_ERRSTR = "_weibo_resp_errstr";
    static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(appKey);
    }

    private static final class ShareApi implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        ShareApi(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = !TextUtils.isEmpty(appKey);
            return registered;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
            response.errMsg = intent.getStringExtra(EXTRA_ERRSTR);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean sendRequest(final Activity activity, final SendMultiMessageToWeiboRequest request,
                                   AuthInfo authInfo, final String token, final WeiboAuthListener authListener) {
            if (activity == null || request == null || request.multiMessage == null) {
                return false;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(token) && authListener != null) {
                        authListener.onComplete(SsoHandler.identity());
                    }
                    Intent result = new Intent(activity, activity.getClass());
                    result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    result.putExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_OK);
                    result.putExtra(EXTRA_ERRSTR, "");
                    result.putExtra(EXTRA_TRANSACTION, request.transaction);
                    if (activity instanceof IWeiboHandler.Response) {
                        handleWeiboResponse(result, (IWeiboHandler.Response) activity);
                    } else {
                        activity.startActivity(result);
                    }
                }
            });
            return true;
        }
    }
}
