// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): an IM message (text content).
// Built by MessageBuilder / ChatRoomMessageBuilder or StandInRouter.createMessage/createRoomMessage.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {
    String getUuid();

    /** the other account (P2P), the team id (Team) or the room id (ChatRoom) */
    String getSessionId();

    SessionTypeEnum getSessionType();

    /** the sender's account; set when the message is sent */
    String getFromAccount();

    String getContent();

    /** milliseconds since the epoch */
    long getTime();

    MsgStatusEnum getStatus();

    Map<String, Object> getRemoteExtension();

    void setPushContent(String pushContent);

    String getPushContent();

    void setConfig(CustomMessageConfig config);

    CustomMessageConfig getConfig();
}
