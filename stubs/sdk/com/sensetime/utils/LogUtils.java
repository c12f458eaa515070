// Stand-in for the SenseTime mobile SDK (no native library): log helper of its sample code.
package com.sensetime.utils;

import android.util.Log;

public class LogUtils {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
