// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): login and logout of the IM account.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /**
     * Logs in; the callback gets the LoginInfo on success, or onFailed(302) for an empty account or
     * a token that differs from the one StandInRouter.setToken registered for the account.
     */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    /** Logs out: leaves every chat room; observers see StatusCode.UNLOGIN. */
    void logout();
}
