// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): a chat-room message.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ChatRoomMessage extends IMMessage {
}
