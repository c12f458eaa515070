// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): observers of incoming messages and of the sending state.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgServiceObserve {
    /** P2P and team messages received by the logged-in account, on the main looper. */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** every message this client sends, once its status is success or fail, on the main looper. */
    void observeMsgStatus(Observer<IMMessage> observer, boolean register);
}
