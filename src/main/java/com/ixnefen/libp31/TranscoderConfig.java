/*
 * Immutable streaming settings created through an abstract builder whose concrete form is
 * TranscoderConfigImpl.BuilderImpl. builder() presets every property except orientation and
 * defaultCamera, which callers must set or build() fails. build() first snaps certain output
 * heights, then overrides the output size on two device models, and finally validates and creates
 * the object.
 */
package com.ixnefen.libp31;

import android.os.Build;
import android.support.annotation.Keep;

import java.util.Arrays;

@Keep
public abstract class TranscoderConfig {

    public static final int OUTPUT_WIDTH_V16 = 640;
    public static final int OUTPUT_HEIGHT_V16 = 384;

    public static final int PREVIEW_WIDTH_V16 = 640;
    public static final int PREVIEW_HEIGHT_V16 = 480;

    public abstract int orientation();

    public abstract int defaultCamera();

    public abstract int previewWidth();

    public abstract int previewHeight();

    public abstract int outputWidth();

    public abstract int outputHeight();

    public abstract int bitRate();

    public abstract int bitRateMaxPercent();

    public abstract int bitRateMinPercent();

    public abstract int fps();

    public abstract int fpsMinPercent();

    public abstract int iFrameInterval();

    public abstract int maxDelayThreshold();

    /**
     * Defaults include 800x448 output, bitrate 800, 25 fps and a 3000 delay threshold; orientation
     * and defaultCamera are absent, so autoBuild rejects the builder unless both are set.
     */
    public static Builder builder() {
        return new TranscoderConfigImpl.BuilderImpl()
                .previewWidth(1280)
                .previewHeight(720)
                .outputWidth(800)
                .outputHeight(448)
                .bitRate(800)
                .bitRateMaxPercent(120)
                .bitRateMinPercent(50)
                .fps(25)
                .fpsMinPercent(40)
                .iFrameInterval(2)
                .maxDelayThreshold(3000);
    }

    @Keep
    public static abstract class Builder {

        public abstract Builder orientation(int orientation);

        abstract int orientation();

        public abstract Builder defaultCamera(int defaultCamera);

        public abstract Builder previewWidth(int previewWidth);

        public abstract Builder previewHeight(int previewHeight);

        public abstract Builder outputWidth(int outputWidth);

        abstract int outputWidth();

        public abstract Builder outputHeight(int outputHeight);

        abstract int outputHeight();

        public abstract Builder bitRate(int bitRate);

        public abstract Builder bitRateMaxPercent(int bitRateMaxPercent);

        public abstract Builder bitRateMinPercent(int bitRateMinPercent);

        public abstract Builder fps(int fps);

        public abstract Builder fpsMinPercent(int fpsMinPercent);

        public abstract Builder iFrameInterval(int iFrameInterval);

        public abstract Builder maxDelayThreshold(int maxDelayThreshold);

        abstract TranscoderConfig autoBuild();

        /**
         * The order matters: refineOutputSize and handleSpecialPhones read outputWidth,
         * outputHeight and orientation, which throw IllegalStateException if unset, and the model
         * override runs last so its values are not snapped again.
         */
        public TranscoderConfig build() {
            refineOutputSize();
            handleSpecialPhones();
            return autoBuild();
        }

        /**
         * Each snapped height is a multiple of 16: 360 becomes 368 (23 * 16), 450 becomes 448 (28
         * * 16), 540 becomes 544 (34 * 16); other sizes pass unchanged.
         */
        private void refineOutputSize() {
            if (outputWidth() == 640 && outputHeight() == 360) {
                outputHeight(368);
            } else if (outputWidth() == 800 && outputHeight() == 450) {
                outputHeight(448);
            } else if (outputWidth() == 960 && outputHeight() == 540) {
                outputHeight(544);
            }
        }

        private void handleSpecialPhones() {
            // On these two models the output size is replaced whatever the caller set, 720x406 for
            // orientation 0 and 640x360 otherwise; orientation is read only on these models.
            if (Arrays.asList("XT1058", "Nexus 4").contains(Build.MODEL)) {
                if (orientation() == 0) {
                    outputWidth(720);
                    outputHeight(406);
                } else {
                    outputWidth(640);
                    outputHeight(360);
                }
            }
        }

    }

}
