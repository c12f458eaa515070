// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): per-message options.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    /** whether the message is kept in the local history; the in-process router keeps no history. */
    public boolean enableHistory = true;
}
