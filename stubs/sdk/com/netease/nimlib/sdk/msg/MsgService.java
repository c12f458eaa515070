// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): sends P2P and team messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgService {
    /**
     * Sends as the logged-in account. The message reaches the receive observers of the account
     * (P2P) or of the team's members other than the sender (Team) that are logged in in this
     * process, and StandInRouter.observeOutgoing observers; MsgServiceObserve.observeMsgStatus
     * observers then see it with status success (or fail, with onFailed(1000), when not logged in).
     */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);
}
