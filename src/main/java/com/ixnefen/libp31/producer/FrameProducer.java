/*
 * Base for frame sources: it stores the activity rotation and desired size given at construction
 * and leaves start, stop and destroy to subclasses, which fill previewWidth and previewHeight with
 * the size actually chosen. Config and its Builder describe these construction values, and
 * builder() returns a ConfigImpl builder with cameraFace already set to 1.
 */
package com.ixnefen.libp31.producer;

import android.support.annotation.Keep;
import android.support.annotation.UiThread;

import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.libp31.functions.Action2;

public abstract class FrameProducer {

    /**
     * Values for Config.type.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_SCREEN = 2;

    protected final int activityRotation;

    protected final int desiredWidth;

    protected final int desiredHeight;

    /**
     * Set by subclasses during start; both stay 0 until then.
     */
    protected int previewWidth;

    protected int previewHeight;

    protected FrameProducer(int activityRotation, int desiredWidth, int desiredHeight) {
        this.activityRotation = activityRotation;
        this.desiredWidth = desiredWidth;
        this.desiredHeight = desiredHeight;
    }

    public abstract void start(boolean rotationForCamera, Action2<Integer, Integer> onStarted);

    public abstract void stop(Action0 onStopped);

    @UiThread
    public abstract void destroy();

    @Keep
    public static abstract class Config {
        public static Builder builder() {
            return new ConfigImpl.BuilderImpl().cameraFace(1);
        }

        public abstract int activityRotation();

        public abstract int desiredWidth();

        public abstract int desiredHeight();

        public abstract int type();

        public abstract int cameraFace();

        @Keep
        public abstract static class Builder {
            public abstract Builder activityRotation(int val);

            public abstract Builder desiredWidth(int val);

            public abstract Builder desiredHeight(int val);

            public abstract Builder type(int val);

            public abstract Builder cameraFace(int val);

            public abstract Config build();
        }
    }
}
