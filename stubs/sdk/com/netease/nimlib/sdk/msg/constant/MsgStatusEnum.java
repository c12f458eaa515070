// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): sending state of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending,
    success,
    fail
}
