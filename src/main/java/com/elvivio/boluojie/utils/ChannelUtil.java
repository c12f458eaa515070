/*
 * Finds the distribution channel once per process. It checks the installed APK's zip entries
 * first, then the manifest meta-data, and stores the first non-empty value in the static field. A
 * null context skips both lookups.
 */
package com.elvivio.boluojie.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The distribution channel id sent to the server (preload, version check, sign-up, install log).
 */
public class ChannelUtil {

    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";
    private static final String CHANNEL_FILE_PREFIX = "META-INF/channel_";

    /**
     * Set only when a lookup found a value, and never cleared afterwards.
     */
    private static String channel;

    /**
     * The channel from an APK entry "META-INF/channel_&lt;id&gt;", else from the manifest meta-data
     * UMENG_CHANNEL, else defaultChannel. The result is kept for the life of the process.
     */
    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String found = context == null ? null : channelFromApk(context);
        if (TextUtils.isEmpty(found) && context != null) {
            found = channelFromManifest(context);
        }
        // defaultChannel is returned without being stored, so a later call with a usable context
        // can still find and cache a real channel.
        if (TextUtils.isEmpty(found)) {
            return defaultChannel;
        }
        channel = found;
        return channel;
    }

    private static String channelFromApk(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return null;
        }
        ZipFile zip = null;
        try {
            // The installed APK is a zip whose entries are scanned in order, and the first name
            // with the prefix wins: "META-INF/channel_abc" gives "abc". An entry named exactly the
            // prefix yields "", which getChannel treats as not found.
            zip = new ZipFile(info.sourceDir);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_FILE_PREFIX)) {
                    return name.substring(CHANNEL_FILE_PREFIX.length());
                }
            }
        } catch (IOException e) {
            // An I/O error while opening or reading the APK counts as no channel; the finally
            // block still closes the zip.
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    private static String channelFromManifest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // The meta-data value may be stored as a number or as text, so String.valueOf turns it
            // into text; an integer 7 gives "7".
            if (meta != null && meta.get(CHANNEL_META_KEY) != null) {
                return String.valueOf(meta.get(CHANNEL_META_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
