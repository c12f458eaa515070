/*
 * Gathers device and app details as strings, each call handing off to Build or to the app's
 * DeviceUtils, NetworkUtils and AppVersion helpers; several methods are alternate names that
 * return the same value.
 */
package com.elvivio.boluojie.utils;

import android.content.Context;
import android.os.Build;

import com.elvivio.boluojie.common.AppVersion;

/**
 * App and device facts sent with sign-up and login.
 */
public class AppInfoUtil {

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /** Manufacturer and model, e.g. "Google Pixel 7". */
    public static String getDeviceModel() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        // Drops the maker when the model already begins with it, ignoring case: maker "abc" with
        // model "ABC 5" gives "ABC 5", with model "X1" gives "abc X1"; an empty maker gives the
        // model alone.
        if (maker.length() == 0 || model.toLowerCase().startsWith(maker.toLowerCase())) {
            return model;
        }
        return maker + " " + model;
    }

    /**
     * Same result as getDeviceModel.
     */
    public static String getModel() {
        return getDeviceModel();
    }

    public static String getPhoneModel() {
        return getDeviceModel();
    }

    /** Android release, e.g. "15". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        return getSystemVersion();
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static String getVersionName(Context context) {
        return AppVersion.getVersionName(context);
    }

    public static String getVersionCode(Context context) {
        // The numeric version code is returned as its decimal text.
        return String.valueOf(AppVersion.getVersionCode(context));
    }
}
