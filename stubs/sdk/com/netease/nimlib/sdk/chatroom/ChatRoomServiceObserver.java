// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): observers of room messages.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public interface ChatRoomServiceObserver {
    /** messages of the rooms this client has entered, on the main looper. */
    void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register);
}
