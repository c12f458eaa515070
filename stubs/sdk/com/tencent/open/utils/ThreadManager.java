// Stand-in for the Tencent QQ open SDK: its thread helpers.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    /** a Handler on the main looper */
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
