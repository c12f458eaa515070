package com.ixnefen.pi_iroom.window;

import android.support.annotation.Keep;

/**
 * Told when a user is given a window, gives it back, or moves to another window.
 */
@Keep
public interface UserWindowUpdateListener {
    void onWindowAdded(UserWindow userWindow);

    void onWindowRemoved(UserWindow userWindow);

    void onWindowMoved(UserWindow oldWindow, UserWindow newWindow);
}
