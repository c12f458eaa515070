// Stand-in for the Tencent QQ open SDK: sign-in and share. There is no QQ app here:
// - login() completes at once (on the main looper) with a JSONObject {ret:0, openid, access_token,
//   expires_in, pay_token:""} whose values come from the Java system properties
//     standin.qq.openid        (absent: "standin-qq-openid")
//     standin.qq.access_token  (absent: "standin-qq-token-" + openid)
//     standin.qq.expires_in    (absent: "7776000")
//   The defaults are used only when a property is absent. The session stays valid until logout().
// - shareToQQ / shareToQzone report success: onComplete({ret:0}); without a title or targetUrl,
//   onError(-6).
// - onActivityResultData hands nothing over (results went to the listeners directly) and returns false.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = System.getProperty("standin.qq.openid", "standin-qq-openid");
        final String accessToken = System.getProperty("standin.qq.access_token", "standin-qq-token-" + openId);
        final String expiresIn = System.getProperty("standin.qq.expires_in", "7776000");
        token.setOpenId(openId);
        token.setAccessToken(accessToken, expiresIn);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("openid", openId);
                    json.put("access_token", accessToken);
                    json.put("expires_in", expiresIn);
                    json.put("pay_token", "");
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void releaseResource() {
    }

    private static void share(final Bundle params, final IUiListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (params == null || TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
                    listener.onError(new UiError(-6, "title or targetUrl missing", null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
