package com.elvivio.boluojie.common;

import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.entity.Gpmsg;

/**
 * Shows a room message the user sends in their own room at once, as if it had arrived: the room
 * does not echo a message to its sender, and the echo (same id) would be dropped as a duplicate.
 */
public class LocalMessageHandler {

    public static void handle(Gpmsg gpmsg, BaseLiveActivity activity) {
        if (gpmsg == null || activity == null || activity.isFinishing()) {
            return;
        }
        activity.dispatchMessage(gpmsg);
    }
}
