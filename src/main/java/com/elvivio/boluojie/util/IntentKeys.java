/*
 * Fixed string keys kept in one place so every writer and reader of a passed value uses the same
 * name.
 */
package com.elvivio.boluojie.util;

public class IntentKeys {
	public static final String MSG_UID = "msg_uid";
	public static final String LIVE_UID = "live_uid";
	public static final String FROM_ACTIVITY = "from_activity";
}
