// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): online status of the client, reported
// to AuthServiceObserver.observeOnlineStatus observers.
package com.netease.nimlib.sdk;

public enum StatusCode {
    /** not logged in (never logged in, or logged out) */
    UNLOGIN,
    /** login in progress */
    LOGINING,
    /** logged in */
    LOGINED,
    /** kicked out: the same account logged in elsewhere */
    KICKOUT,
    /** login refused: wrong account or token */
    PWD_ERROR
}
