// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): result callback of an asynchronous call.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
