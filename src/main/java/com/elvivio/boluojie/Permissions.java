/*
 * Permission name strings built from the application id, one for receiving push messages and one
 * for the push service, so both follow the package name.
 */
package com.elvivio.boluojie;

public final class Permissions {
    public static final class PushPermissions {
        public static final String RECEIVE_MSG_PERMISSION =
                BuildConfig.APPLICATION_ID + ".permission.RECEIVE_MSG";
        public static final String GETUI_SERVICE_PERMISSION =
                "getui.permission.GetuiService." + BuildConfig.APPLICATION_ID;
    }
}
