// Stand-in for the SenseTime mobile SDK (no native library): licence check. There is no licence file or native check:
// it always answers true (licensed), so the Java code runs.
package com.sensetime.utils;

import android.content.Context;

public class STLicenseUtils {
    public static boolean checkLicense(Context context) {
        return true;
    }
}
