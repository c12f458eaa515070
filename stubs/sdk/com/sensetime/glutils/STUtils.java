// Stand-in for the SenseTime mobile SDK (no native library): file helper of its sample code: makes sure the model files
// are in the app's files directory (see com.sensetime.utils.FileUtils).
package com.sensetime.glutils;

import android.content.Context;

import com.sensetime.utils.FileUtils;

public class STUtils {
    public static void copyFilesToLocalIfNeed(Context context) {
        FileUtils.copyModelFiles(context);
    }
}
