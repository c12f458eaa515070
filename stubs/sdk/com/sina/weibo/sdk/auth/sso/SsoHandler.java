// Stand-in for the Sina Weibo SDK: sign-in. There is no Weibo app or web page: authorize() completes
// at once (on the main looper) with the identity taken from these Java system properties:
//   standin.weibo.uid           the Weibo uid       (absent: "standin-weibo-uid")
//   standin.weibo.access_token  the access token    (absent: "standin-weibo-token-" + uid)
//   standin.weibo.expires_in    seconds, as string  (absent: "2592000")
// The defaults are used only when a property is absent.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Bundle values = identity();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The result was handed to the listener by authorize() already: nothing is pending here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** The sign-in result built from the settings described at the top of this file. */
    public static Bundle identity() {
        String uid = System.getProperty("standin.weibo.uid", "standin-weibo-uid");
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", System.getProperty("standin.weibo.access_token", "standin-weibo-token-" + uid));
        values.putString("expires_in", System.getProperty("standin.weibo.expires_in", "2592000"));
        values.putString("refresh_token", "");
        return values;
    }
}
