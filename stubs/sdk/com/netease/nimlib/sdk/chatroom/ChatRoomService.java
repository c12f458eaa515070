// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): enter, leave and send to chat rooms.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

public interface ChatRoomService {
    /** Needs a logged-in account, else onFailed(1000); an empty room id gives onFailed(404). */
    AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data);

    void exitChatRoom(String roomId);

    /**
     * Sends to a room this client has entered (else onFailed(404)): it reaches
     * StandInRouter.observeOutgoing observers (the sender does not receive its own room message).
     */
    InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend);
}
