package com.elvivio.boluojie.utils;

import android.os.SystemClock;

/**
 * Guards against repeated taps.
 */
public class ClickUtils {

    private static final long FAST_CLICK_INTERVAL_MS = 1000;
    private static final long RAPID_CLICK_INTERVAL_MS = 500;

    private static long lastFastClick;
    private static long lastRapidClick;

    /**
     * True when the previous call was less than a second ago (the tap should be ignored).
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastFastClick != 0 && now - lastFastClick < FAST_CLICK_INTERVAL_MS;
        lastFastClick = now;
        return fast;
    }

    /**
     * True when the previous call was less than half a second ago.
     */
    public static synchronized boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        boolean rapid = lastRapidClick != 0 && now - lastRapidClick < RAPID_CLICK_INTERVAL_MS;
        lastRapidClick = now;
        return rapid;
    }
}
