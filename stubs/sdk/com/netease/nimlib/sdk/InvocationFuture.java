// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): pending result of an asynchronous call.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
