// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): kind of conversation a message belongs to.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /** one-to-one: the session id is the other account */
    P2P,
    /** group: the session id is the team id */
    Team,
    /** chat room: the session id is the room id */
    ChatRoom
}
