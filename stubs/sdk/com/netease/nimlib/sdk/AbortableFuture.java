// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): pending result that can be abandoned.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** Abandons the call: its callback is not run any more. Returns false when it had already completed. */
    boolean abort();
}
