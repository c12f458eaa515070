package com.ixnefen.pi_iroom.window;

import android.support.annotation.Keep;

/**
 * A place for one user's video in the room layout: position, size (-1 fills the layout) and
 * z-index (0 is the bottom, fullscreen window). The uid is set while a user holds the window.
 */
@Keep
public class UserWindow {
    private final int top;
    private final int left;
    private final int width;
    private final int height;
    private final int zIndex;
    private String uid;

    public UserWindow(int top, int left, int width, int height, int zIndex) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.zIndex = zIndex;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getZIndex() {
        return zIndex;
    }

    public String getUid() {
        return uid;
    }

    void setUid(String uid) {
        this.uid = uid;
    }

    boolean isUsed() {
        return uid != null;
    }

    @Override
    public String toString() {
        return "UserWindow{uid=" + uid + ", top=" + top + ", left=" + left + ", width=" + width
                + ", height=" + height + ", zIndex=" + zIndex + "}";
    }
}
