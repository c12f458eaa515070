// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): observer of an event stream,
// registered through the observe*(observer, register) methods of the *Observer services.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
