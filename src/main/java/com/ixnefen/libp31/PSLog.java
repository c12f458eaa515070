package com.ixnefen.libp31;

import android.util.Log;

/**
 * Log helper of libP31. s is the status log the library writes at every step; d, w and e are the
 * usual levels.
 */
public final class PSLog {

    private PSLog() {
    }

    public static void s(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
