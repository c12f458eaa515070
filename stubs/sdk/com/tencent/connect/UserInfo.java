// Stand-in for the Tencent QQ open SDK: the signed-in user's profile. getUserInfo answers (on the
// main looper) a JSONObject {ret:0, msg:"", nickname, figureurl_qq_2, gender} whose values come from
// the Java system properties
//   standin.qq.nickname  (absent: "QQ" + the last 4 characters of the openid)
//   standin.qq.avatar    (absent: "")
//   standin.qq.gender    (absent: "男")
// The defaults are used only when a property is absent. Without a valid token: onError(100030).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token invalid", null));
                    return;
                }
                String openId = token.getOpenId();
                String tail = openId.length() > 4 ? openId.substring(openId.length() - 4) : openId;
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("msg", "");
                    json.put("nickname", System.getProperty("standin.qq.nickname", "QQ" + tail));
                    json.put("figureurl_qq_2", System.getProperty("standin.qq.avatar", ""));
                    json.put("gender", System.getProperty("standin.qq.gender", "男"));
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
