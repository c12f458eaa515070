// Stand-in for the LinkedME deep-link SDK: its settings and log helper. Debug output is off unless
// setDebug(true) is called.
package com.microquation.linkedme.android.f;

import android.content.Context;
import android.util.Log;

public class SdkConfig {
    private static volatile boolean debug;
    private static final SdkConfig INSTANCE = new SdkConfig();

    public static SdkConfig create(Context context) {
        return INSTANCE;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public boolean isDebug() {
        return debug;
    }

    /** logs at INFO level when debug output is on */
    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }
}
