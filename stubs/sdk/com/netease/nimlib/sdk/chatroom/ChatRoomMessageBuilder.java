// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): builds chat-room messages.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.StandInRouter;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

public class ChatRoomMessageBuilder {
    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return StandInRouter.createRoomMessage(null, roomId, null, text, null, System.currentTimeMillis());
    }
}
