// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): builds P2P and team messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.StandInRouter;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {
    /** sessionId: the receiving account (P2P) or the team id (Team). */
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return StandInRouter.createMessage(null, sessionId, sessionType, null, text, null, System.currentTimeMillis());
    }
}
