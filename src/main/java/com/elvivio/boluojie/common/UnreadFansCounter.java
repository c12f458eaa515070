package com.elvivio.boluojie.common;

import com.elvivio.boluojie.util.Prefs;

/**
 * Number of new-follower notices not yet seen, kept in Prefs "unread_fans".
 */
public class UnreadFansCounter {

    public static synchronized int getUnreadFans() {
        return Prefs.getInt(Prefs.UNREAD_FANS, 0);
    }

    public static synchronized void incrementUnreadFans() {
        Prefs.putInt(Prefs.UNREAD_FANS, getUnreadFans() + 1);
    }

    public static synchronized void clearUnreadFans() {
        Prefs.putInt(Prefs.UNREAD_FANS, 0);
    }
}
