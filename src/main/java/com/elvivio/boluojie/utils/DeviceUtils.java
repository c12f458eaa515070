package com.elvivio.boluojie.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvivio.boluojie.util.Prefs;

import java.util.UUID;

/**
 * Identifies this device to the server (sign-up, install log).
 */
public class DeviceUtils {

    /**
     * The Android id; when the system has none, a random id made once and kept in Prefs
     * "phone_id".
     */
    public static String getDeviceId(Context context) {
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = Prefs.getString(Prefs.PHONE_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                Prefs.putString(Prefs.PHONE_ID, id);
            }
        }
        return id;
    }
}
