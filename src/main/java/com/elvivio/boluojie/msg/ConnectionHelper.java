package com.elvivio.boluojie.msg;

import android.content.Context;
import android.text.TextUtils;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * The application's NIM connection (BaseApplication.connectionHelper). NimMessageReceiver does the
 * message work and its listener types are the ones callers implement; this adds the IM sign-in of
 * the signed-in account.
 */
public class ConnectionHelper extends NimMessageReceiver {
	private AbortableFuture<LoginInfo> loginFuture;

	public ConnectionHelper(Context context, BaseApplication app) {
		super(context, app);
	}

	/**
	 * Signs in to NIM as Prefs "user_jid" with Prefs "netease_token". Does nothing while a sign-in
	 * is under way or done, or when no account is stored.
	 */
	public void connect() {
		String account = Prefs.getString(Prefs.USER_JID, "");
		if (loginFuture != null || TextUtils.isEmpty(account)) {
			return;
		}
		loginFuture = NIMClient.getService(AuthService.class)
				.login(new LoginInfo(account, Prefs.getString(Prefs.NETEASE_TOKEN, "")));
		loginFuture.setCallback(new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo result) {
				AppLogger.logInfo("NIM login ok: " + result.getAccount());
			}

			@Override
			public void onFailed(int code) {
				AppLogger.logError("NIM login failed: " + code);
				loginFuture = null;
			}

			@Override
			public void onException(Throwable exception) {
				AppLogger.logError("NIM login error: " + exception);
				loginFuture = null;
			}
		});
	}

	/**
	 * Signs out of NIM, so the next connect signs in again (e.g. as another account).
	 */
	public void disconnect() {
		if (loginFuture != null) {
			loginFuture.abort();
			loginFuture = null;
		}
		NIMClient.getService(AuthService.class).logout();
	}
}
