// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): what ChatRoomService.enterChatRoom enters.
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

public class EnterChatRoomData implements Serializable {
    private final String roomId;

    public EnterChatRoomData(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
