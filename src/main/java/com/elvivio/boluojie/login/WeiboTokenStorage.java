/*
 * Persists a Weibo OAuth token in its own SharedPreferences file as uid, token string and expiry
 * time, and rebuilds the token on demand. Writes use commit, so they finish before the call
 * returns. A null context makes each method do nothing or return null.
 */
package com.elvivio.boluojie.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/***
 * 保存和读取 Token
 *
 */
public class WeiboTokenStorage {
    private static final String PREFS_NAME    = "com_weibo_sdk_android";
    private static final String KEY_UID           = "uid";
    private static final String KEY_ACCESS_TOKEN  = "access_token";
    private static final String KEY_EXPIRES_IN    = "expires_in";

    public static void saveToken(Context context, Oauth2AccessToken token) {

        // A null token leaves any earlier values in place.
        if (context == null || token == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        // The key is named expires_in but holds getExpiresTime; loadToken restores it with
        // setExpiresTime, so the pair round-trips the same value.
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        editor.commit();
    }

    public static Oauth2AccessToken loadToken(Context context) {
        if (context == null) {
            return null;
        }

        // Missing entries come back as "" and 0, so with nothing saved the result is an empty
        // token rather than null.
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return token;
    }

    public static void clearToken(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        Editor editor = pref.edit();
        // Removes every entry in this preferences file, not only the three keys above.
        editor.clear();
        editor.commit();
    }
}
