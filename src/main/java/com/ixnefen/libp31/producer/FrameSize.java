/*
 * Width and height pair whose natural order is by area, so the smallest fitting preview size can
 * be picked.
 */
package com.ixnefen.libp31.producer;

import android.support.annotation.NonNull;

class FrameSize implements Comparable {
    private final int width;
    private final int height;

    @Override
    public int compareTo(@NonNull Object o) {
        FrameSize other = (FrameSize) o;
        return this.compareArea(other);
    }

    FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    public int compareArea(@NonNull FrameSize other) {
        // Sign of the area difference: 1280x720 against 1920x1080 gives -1, and 1920x1080 against
        // 1080x1920 gives 0.
        return Integer.signum(getWidth() * getHeight() - other.getWidth() * other.getHeight());
    }
}
