// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): online status observers.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {
    /** register true adds the observer, false removes that same observer object. */
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
