package com.ixnefen.libp31.utils;

import android.graphics.ImageFormat;
import android.hardware.Camera;

/**
 * A pool of preview callback buffers for Camera.setPreviewCallbackWithBuffer. The buffers are
 * sized for one NV21 frame of the preview size and are reallocated when that size changes.
 */
public class CameraCallbackBuffers {
    private final int count;
    private byte[][] buffers;
    private Size size;

    public CameraCallbackBuffers(int count) {
        this.count = count;
    }

    /**
     * Queues all buffers of the pool to the camera, allocating them first for a new size.
     */
    public synchronized void addCallbackBuffers(Camera camera, Size size) {
        if (buffers == null || !size.equals(this.size)) {
            int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            buffers = new byte[count][];
            for (int i = 0; i < count; i++) {
                buffers[i] = new byte[bufferSize];
            }
            this.size = size;
        }
        for (byte[] buffer : buffers) {
            camera.addCallbackBuffer(buffer);
        }
    }

    public synchronized void release() {
        buffers = null;
        size = null;
    }

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Size)) {
                return false;
            }
            Size other = (Size) o;
            return width == other.width && height == other.height;
        }

        @Override
        public int hashCode() {
            return width * 31 + height;
        }
    }
}
