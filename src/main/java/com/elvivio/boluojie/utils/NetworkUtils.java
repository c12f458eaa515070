/*
 * Reads the active network from ConnectivityManager through the application context.
 * isNetworkAvailable counts a network that is still connecting, while getNetworkType answers
 * "none" until it is fully connected. A null context or manager gives false or "none".
 */
package com.elvivio.boluojie.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class NetworkUtils {

    /**
     * Whether some network is connected (or connecting) now.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * "wifi", "mobile" (or the type name of another network), or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Types other than wifi and mobile are named by their lowercased type name; "other" only
        // when the name is null.
        return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase();
    }
}
