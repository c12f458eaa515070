/*
 * Caches two device values that native code reports, the audio latency and a capability bit mask,
 * in static fields and in a private preferences file that goes stale one day after its last write.
 * Each public query first calls ensureConfigLoaded, which reads a field from fresh preferences or
 * else asks native code and saves the answer with a new timestamp. setNdSelect hands the ND
 * selection to native code only when neither value is in memory or in fresh preferences. The
 * capability queries each test one bit of the mask.
 */
package com.ixnefen.libp31.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixnefen.libp31.PSJNILib;
import com.ixnefen.libp31.PSLog;

/**
 * Set ND mode and retrieve device latency and capabilities.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    private static final String PREFS_NAME = "libp31-sdk-pref";
    /**
     * One timestamp covers both saved values, so saving either value restarts the one-day period
     * for the other as well.
     */
    private static final String KEY_CONFIG_LAST_TS = "PREF_KEY_CONFIG_LAST_TS";
    //设备的配置信息过期时间,1天
    private static final long CONFIG_CACHE_DURATION_MS = 86400000;

    private static final String KEY_DEVICE_CAPABILITIES = "PREF_KEY_DEVICE_CAPABILITIES";
    private static final String KEY_AUDIO_LATENCY = "PREF_KEY_AUDIO_LATENCY";

    public static final int LATENCY_NOT_RECORDED = 0;
    public static final int LATENCY_NOT_RETRIEVED = -1;
    public static final int LATENCY_RETRIEVING = -2;

    public static final int FALLBACK_LATENCY = 150;

    /**
     * @return a device ID like "MANUFACTURER MODEL Android RELEASE (ID INCREMENTAL)"
     */
    public static String getDeviceId(boolean includeManufacturer) {
        return includeManufacturer
                ? String.format("%s %s Android %s (%s %s)",
                        Build.MANUFACTURER, Build.MODEL,
                        Build.VERSION.RELEASE,
                        Build.ID, Build.VERSION.INCREMENTAL)
                : String.format("%s Android %s (%s %s)",
                        Build.MODEL,
                        Build.VERSION.RELEASE,
                        Build.ID, Build.VERSION.INCREMENTAL);
    }

    /**
     * Bit positions in the capability mask; position 2, for example, is tested with the mask 1 <<
     * 2 = 4.
     */
    private static final int BIT_GROUP_CHAT = 0;
    private static final int BIT_MODIFY_AUDIO_SETTING = 1;
    private static final int BIT_16K_AUDIO_RECORD = 2;
    private static final int BIT_FORCE_V16_PREVIEW = 3;
    private static final int BIT_PUSH_STREAM = 4;
    /**
     * Integer.MIN_VALUE means not loaded yet; it is also the default passed to getInt, so a
     * missing preference reads back as not loaded.
     */
    private static int deviceCapabilities = Integer.MIN_VALUE;
    private static int audioLatency = Integer.MIN_VALUE;

    /**
     * Passes the ND selection to native code, unless a cached device config is still valid.
     */
    public static void setNdSelect(Context context, int ndSelect) {
        // Acts only while nothing is loaded in memory; once a getter has loaded either value, this
        // method does nothing.
        if (audioLatency == Integer.MIN_VALUE && deviceCapabilities == Integer.MIN_VALUE) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long lastTs = prefs.getLong(KEY_CONFIG_LAST_TS, 0);
            // With no saved timestamp lastTs is 0, so the age equals the current epoch time and
            // the cache counts as stale.
            long cacheTime = System.currentTimeMillis() - lastTs;
            //没有超过缓存期限，取缓存，否则走下面流程
            if (cacheTime < CONFIG_CACHE_DURATION_MS) {
                // These reads also fill the in-memory fields, so later getters skip the
                // preferences.
                audioLatency = prefs.getInt(KEY_AUDIO_LATENCY, Integer.MIN_VALUE);
                deviceCapabilities = prefs.getInt(KEY_DEVICE_CAPABILITIES, Integer.MIN_VALUE);
                //只要取到其中一个，就不再调用SetNDSelect()
                if (audioLatency != Integer.MIN_VALUE || deviceCapabilities != Integer.MIN_VALUE) {
                    return;
                }
            }
            // Reached when the cache is older than a day or holds neither value.
            PSJNILib.SetNDSelect(ndSelect);
        }
    }

    //-------get audio latency--------------------------------------------------------------------

    /**
     * @return the audio device latency, or {@link #LATENCY_NOT_RECORDED}.
     */
    public static int getAudioLatency(Context context) {
        ensureConfigLoaded(context);
        return audioLatency;
    }

    public static boolean supportGroupChat(Context context) {
        ensureConfigLoaded(context);
        return hasCapabilityBit(deviceCapabilities, BIT_GROUP_CHAT);
    }

    public static boolean supportModifyAudioSetting(Context context) {
        ensureConfigLoaded(context);
        // Inverted: a set bit means the setting cannot be modified, and a negative mask, having no
        // bits set, reports support.
        return !hasCapabilityBit(deviceCapabilities, BIT_MODIFY_AUDIO_SETTING);
    }

    public static boolean use16KAudioRecord(Context context) {
        ensureConfigLoaded(context);
        return hasCapabilityBit(deviceCapabilities, BIT_16K_AUDIO_RECORD);
    }

    public static boolean forceV16Preview(Context context) {
        ensureConfigLoaded(context);
        return hasCapabilityBit(deviceCapabilities, BIT_FORCE_V16_PREVIEW);
    }

    public static boolean supportPushStream(Context context) {
        ensureConfigLoaded(context);
        // Inverted like supportModifyAudioSetting: true unless the push-stream bit is set.
        return !hasCapabilityBit(deviceCapabilities, BIT_PUSH_STREAM);
    }

    public static boolean supportBeautify(Context context) {
        // Needs KitKat or later and the force-V16-preview bit clear.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                !forceV16Preview(context);
    }

    private static void ensureConfigLoaded(Context context) {
        // Latency loads before capabilities; each loader may call native code and rewrite the
        // shared timestamp.
        loadAudioLatency(context);
        loadDeviceCapabilities(context);
    }

    /**
     * Load audio latency from persistence or Native code.
     *
     * @see #KEY_AUDIO_LATENCY
     */
    private static void loadAudioLatency(Context context) {
        // Once the field holds a value it is not reloaded in this process, even after the day has
        // passed.
        if (audioLatency == Integer.MIN_VALUE) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long lastTs = prefs.getLong(KEY_CONFIG_LAST_TS, 0);
            long cacheTime = System.currentTimeMillis() - lastTs;
            if (cacheTime < CONFIG_CACHE_DURATION_MS) {
                audioLatency = prefs.getInt(KEY_AUDIO_LATENCY, Integer.MIN_VALUE);
                if (audioLatency != Integer.MIN_VALUE) {
                    return;
                }
            }
            // Whatever native code returns is kept and saved, so a restart within a day reads it
            // from preferences without a native call.
            audioLatency = PSJNILib.GetDeviceLatency();
            PSLog.s("libP31-AudioUtil", "GetDeviceLatency: " + audioLatency);
            //时间戳统一放一个就可以了
            prefs.edit().putInt(KEY_AUDIO_LATENCY, audioLatency).putLong(KEY_CONFIG_LAST_TS,
                    System.currentTimeMillis()).apply();
        }
    }

    //-------get device capabilities-------------------------------------------------------------

    /**
     * Load device capabilities from persistence or Native code.
     *
     * @see #KEY_DEVICE_CAPABILITIES
     */
    private static void loadDeviceCapabilities(Context context) {
        // Same flow as loadAudioLatency, applied to the capability mask.
        if (deviceCapabilities == Integer.MIN_VALUE) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            //与latency的共用一个更新时间戳
            long lastTs = prefs.getLong(KEY_CONFIG_LAST_TS, 0);
            long cacheTime = System.currentTimeMillis() - lastTs;
            if (cacheTime < CONFIG_CACHE_DURATION_MS) {
                deviceCapabilities = prefs.getInt(KEY_DEVICE_CAPABILITIES, Integer.MIN_VALUE);
                if (deviceCapabilities != Integer.MIN_VALUE) {
                    return;
                }
            }
            // If native code returned Integer.MIN_VALUE, the field would still look unloaded and
            // the native call would repeat on every query.
            deviceCapabilities = PSJNILib.GetDeviceEnable();
            PSLog.s("DeviceUtil", "GetDeviceEnable: " + deviceCapabilities);
            prefs.edit().putInt(KEY_DEVICE_CAPABILITIES, deviceCapabilities).putLong(KEY_CONFIG_LAST_TS,
                    System.currentTimeMillis()).apply();
        }
    }

    /**
     * @return whether a specific capability bit is set. Negative capabilities have no bit set.
     */
    private static boolean hasCapabilityBit(int capabilities, int bit) {
        // Example: capabilities 5 (binary 101) has bits 0 and 2 set and bit 1 clear, so group chat
        // and 16k recording test true; a negative mask tests false for every bit.
        int audioBit = 1 << bit;
        return capabilities >= 0 && (capabilities & audioBit) == audioBit;
    }


}
