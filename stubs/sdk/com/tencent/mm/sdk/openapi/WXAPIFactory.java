// Stand-in for the WeChat open SDK: creates the API object. There is no WeChat app here; it counts
// as installed, and sendReq answers on the main looper:
//   SendAuth.Req        -> SendAuth.Resp, ERR_OK, code = Java system property "standin.wechat.code"
//                          (absent: "standin-wechat-code"; the default is used only then), state echoed;
//   SendMessageToWX.Req -> SendMessageToWX.Resp, ERR_OK (share reported done);
//   PayReq              -> PayResp, ERR_USER_CANCEL (-2): WeChat Pay always answers unpaid.
// The answer goes to the handler last given to handleIntent on the same API object; when there is
// none it comes, as from WeChat, in an intent that starts <package>.wxapi.WXEntryActivity
// (WXPayEntryActivity for pay), which hands it to handleIntent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, while the WeChat SDK uses it to verify the WeChat app's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private Context context;
        private String appId;
        private IWXAPIEventHandler handler;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            if (!TextUtils.isEmpty(id)) {
                appId = id;
            }
            return !TextUtils.isEmpty(appId);
        }

        @Override
        public void unregisterApp() {
            handler = null;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
            if (h != null) {
                handler = h;
            }
            if (intent == null || h == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            h.onResp(fromIntent(intent));
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || context == null) {
                return false;
            }
            final BaseResp resp = answer(req);
            if (resp == null) {
                return false;
            }
            final IWXAPIEventHandler h = handler;
            final Context ctx = context;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (h != null) {
                        h.onResp(resp);
                        return;
                    }
                    String entry = resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
                    Intent intent = toIntent(resp);
                    intent.setClassName(ctx.getPackageName(), ctx.getPackageName() + entry);
                    if (!(ctx instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ctx.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public void detach() {
            handler = null;
            context = null;
        }
    }

    private static BaseResp answer(BaseReq req) {
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp r = new SendAuth.Resp();
            r.errCode = BaseResp.ErrCode.ERR_OK;
            r.code = System.getProperty("standin.wechat.code", "standin-wechat-code");
            r.state = ((SendAuth.Req) req).state;
            resp = r;
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        } else if (req instanceof PayReq) {
            PayResp r = new PayResp();
            r.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            r.prepayId = ((PayReq) req).prepayId;
            resp = r;
        } else {
            return null;
        }
        resp.transaction = req.transaction;
        return resp;
    }

    private static Intent toIntent(BaseResp resp) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TYPE, resp.getType());
        intent.putExtra(EXTRA_ERRCODE, resp.errCode);
        intent.putExtra(EXTRA_ERRSTR, resp.errStr);
        intent.putExtra(EXTRA_TRANSACTION, resp.transaction);
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra(EXTRA_AUTH_CODE, ((SendAuth.Resp) resp).code);
            intent.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Resp) resp).state);
        } else if (resp instanceof PayResp) {
            intent.putExtra(EXTRA_PREPAY_ID, ((PayResp) resp).prepayId);
        }
        return intent;
    }

    private static BaseResp fromIntent(Intent intent) {
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp resp;
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp r = new SendAuth.Resp();
            r.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            r.state = intent.getStringExtra(EXTRA_AUTH_STATE);
            resp = r;
        } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp r = new PayResp();
            r.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            resp = r;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        return resp;
    }
}
