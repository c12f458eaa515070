// Stand-in for the Tencent Bugly crash-report SDK: nothing is reported; the user id is only kept.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static volatile String userId;

    public static void setUserId(Context context, String id) {
        userId = id;
    }
}
