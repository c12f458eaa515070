/*
 * Immutable implementation of TranscoderConfig, together with the builder that creates it.
 * BuilderImpl keeps each property as a nullable Integer so unset ones can be detected; autoBuild
 * rejects the builder if any property is still null and otherwise passes all values to the private
 * constructor. Equality, hashing and toString cover the same thirteen properties in the same
 * order.
 */
package com.ixnefen.libp31;

final class TranscoderConfigImpl extends TranscoderConfig {

    private final int orientation;
    private final int defaultCamera;
    private final int previewWidth;
    private final int previewHeight;
    private final int outputWidth;
    private final int outputHeight;
    private final int bitRate;
    private final int bitRateMaxPercent;
    private final int bitRateMinPercent;
    private final int fps;
    private final int fpsMinPercent;
    private final int iFrameInterval;
    private final int maxDelayThreshold;

    /**
     * Private, so instances come only from BuilderImpl.autoBuild after every property has been
     * checked.
     */
    private TranscoderConfigImpl(
            final int orientation,
            final int defaultCamera,
            final int previewWidth,
            final int previewHeight,
            final int outputWidth,
            final int outputHeight,
            final int bitRate,
            final int bitRateMaxPercent,
            final int bitRateMinPercent,
            final int fps,
            final int fpsMinPercent,
            final int iFrameInterval,
            final int maxDelayThreshold) {
        this.orientation = orientation;
        this.defaultCamera = defaultCamera;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.bitRate = bitRate;
        this.bitRateMaxPercent = bitRateMaxPercent;
        this.bitRateMinPercent = bitRateMinPercent;
        this.fps = fps;
        this.fpsMinPercent = fpsMinPercent;
        this.iFrameInterval = iFrameInterval;
        this.maxDelayThreshold = maxDelayThreshold;
    }

    @Override
    public int orientation() {
        return orientation;
    }

    @Override
    public int defaultCamera() {
        return defaultCamera;
    }

    @Override
    public int previewWidth() {
        return previewWidth;
    }

    @Override
    public int previewHeight() {
        return previewHeight;
    }

    @Override
    public int outputWidth() {
        return outputWidth;
    }

    @Override
    public int outputHeight() {
        return outputHeight;
    }

    @Override
    public int bitRate() {
        return bitRate;
    }

    @Override
    public int bitRateMaxPercent() {
        return bitRateMaxPercent;
    }

    @Override
    public int bitRateMinPercent() {
        return bitRateMinPercent;
    }

    @Override
    public int fps() {
        return fps;
    }

    @Override
    public int fpsMinPercent() {
        return fpsMinPercent;
    }

    @Override
    public int iFrameInterval() {
        return iFrameInterval;
    }

    @Override
    public int maxDelayThreshold() {
        return maxDelayThreshold;
    }

    @Override
    public String toString() {
        // Lists all thirteen properties by name, which is what the builder's log lines and
        // debugging show.
        return "TranscoderConfig{"
                + "orientation=" + orientation
                + ", defaultCamera=" + defaultCamera
                + ", previewWidth=" + previewWidth
                + ", previewHeight=" + previewHeight
                + ", outputWidth=" + outputWidth
                + ", outputHeight=" + outputHeight
                + ", bitRate=" + bitRate
                + ", bitRateMaxPercent=" + bitRateMaxPercent
                + ", bitRateMinPercent=" + bitRateMinPercent
                + ", fps=" + fps
                + ", fpsMinPercent=" + fpsMinPercent
                + ", iFrameInterval=" + iFrameInterval
                + ", maxDelayThreshold=" + maxDelayThreshold
                + "}";
    }

    @Override
    public boolean equals(final Object o) {
        // Identity shortcut; a config always equals itself without comparing fields.
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so null yields false without a separate check.
        if (o instanceof TranscoderConfig) {
            final TranscoderConfig that = (TranscoderConfig) o;
            // The other side is read through its getters, so a different TranscoderConfig subclass
            // with the same thirteen values compares equal.
            return (this.orientation == that.orientation())
                    && (this.defaultCamera == that.defaultCamera())
                    && (this.previewWidth == that.previewWidth())
                    && (this.previewHeight == that.previewHeight())
                    && (this.outputWidth == that.outputWidth())
                    && (this.outputHeight == that.outputHeight())
                    && (this.bitRate == that.bitRate())
                    && (this.bitRateMaxPercent == that.bitRateMaxPercent())
                    && (this.bitRateMinPercent == that.bitRateMinPercent())
                    && (this.fps == that.fps())
                    && (this.fpsMinPercent == that.fpsMinPercent())
                    && (this.iFrameInterval == that.iFrameInterval())
                    && (this.maxDelayThreshold == that.maxDelayThreshold());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and then XORs in the next field, with int overflow
        // wrapping; starting from 1, the first step gives 1000003, and an orientation of 1 turns
        // it into 1000002.
        int h = 1;
        h *= 1000003;
        h ^= this.orientation;
        h *= 1000003;
        h ^= this.defaultCamera;
        h *= 1000003;
        h ^= this.previewWidth;
        h *= 1000003;
        h ^= this.previewHeight;
        h *= 1000003;
        h ^= this.outputWidth;
        h *= 1000003;
        h ^= this.outputHeight;
        h *= 1000003;
        h ^= this.bitRate;
        h *= 1000003;
        h ^= this.bitRateMaxPercent;
        h *= 1000003;
        h ^= this.bitRateMinPercent;
        h *= 1000003;
        h ^= this.fps;
        h *= 1000003;
        h ^= this.fpsMinPercent;
        h *= 1000003;
        h ^= this.iFrameInterval;
        h *= 1000003;
        h ^= this.maxDelayThreshold;
        // Equal configs give equal hashes because the same fields are mixed in the same order that
        // equals compares them.
        return h;
    }

    /**
     * build() in the abstract Builder calls the size hooks and then autoBuild here.
     */
    static final class BuilderImpl extends Builder {

        /**
         * Boxed Integer fields stay null until their setter runs, which is how autoBuild and the
         * checked getters detect unset properties.
         */
        private Integer orientation;
        private Integer defaultCamera;
        private Integer previewWidth;
        private Integer previewHeight;
        private Integer outputWidth;
        private Integer outputHeight;
        private Integer bitRate;
        private Integer bitRateMaxPercent;
        private Integer bitRateMinPercent;
        private Integer fps;
        private Integer fpsMinPercent;
        private Integer iFrameInterval;
        private Integer maxDelayThreshold;

        @Override
        public Builder orientation(final int orientation) {
            // The int is autoboxed into the field; calling a setter again simply overwrites the
            // earlier value, so callers can replace builder() defaults.
            this.orientation = orientation;
            return this;
        }

        /**
         * Package-private getter used by handleSpecialPhones; it throws if orientation was never
         * set, so build() fails on those models before autoBuild runs.
         */
        @Override
        int orientation() {
            if (orientation == null) {
                throw new IllegalStateException("Property \"orientation\" has not been set");
            }
            return orientation;
        }

        @Override
        public Builder defaultCamera(final int defaultCamera) {
            this.defaultCamera = defaultCamera;
            return this;
        }

        @Override
        public Builder previewWidth(final int previewWidth) {
            this.previewWidth = previewWidth;
            return this;
        }

        @Override
        public Builder previewHeight(final int previewHeight) {
            this.previewHeight = previewHeight;
            return this;
        }

        @Override
        public Builder outputWidth(final int outputWidth) {
            this.outputWidth = outputWidth;
            return this;
        }

        /**
         * Read by refineOutputSize and handleSpecialPhones; builder() presets it, so it throws
         * only if a subclass or caller bypassed the defaults.
         */
        @Override
        int outputWidth() {
            if (outputWidth == null) {
                throw new IllegalStateException("Property \"outputWidth\" has not been set");
            }
            return outputWidth;
        }

        @Override
        public Builder outputHeight(final int outputHeight) {
            this.outputHeight = outputHeight;
            return this;
        }

        /**
         * Same rule as outputWidth(): refineOutputSize reads it on every build, so it must be set
         * before build().
         */
        @Override
        int outputHeight() {
            if (outputHeight == null) {
                throw new IllegalStateException("Property \"outputHeight\" has not been set");
            }
            return outputHeight;
        }

        @Override
        public Builder bitRate(final int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        @Override
        public Builder bitRateMaxPercent(final int bitRateMaxPercent) {
            this.bitRateMaxPercent = bitRateMaxPercent;
            return this;
        }

        @Override
        public Builder bitRateMinPercent(final int bitRateMinPercent) {
            this.bitRateMinPercent = bitRateMinPercent;
            return this;
        }

        @Override
        public Builder fps(final int fps) {
            this.fps = fps;
            return this;
        }

        @Override
        public Builder fpsMinPercent(final int fpsMinPercent) {
            this.fpsMinPercent = fpsMinPercent;
            return this;
        }

        @Override
        public Builder iFrameInterval(final int iFrameInterval) {
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        @Override
        public Builder maxDelayThreshold(final int maxDelayThreshold) {
            this.maxDelayThreshold = maxDelayThreshold;
            return this;
        }

        @Override
        TranscoderConfig autoBuild() {
            // Names accumulate with leading spaces, so a builder from builder() with nothing else
            // set yields "Missing required properties: orientation defaultCamera".
            String missing = "";
            if (orientation == null) {
                missing += " orientation";
            }
            if (defaultCamera == null) {
                missing += " defaultCamera";
            }
            if (previewWidth == null) {
                missing += " previewWidth";
            }
            if (previewHeight == null) {
                missing += " previewHeight";
            }
            if (outputWidth == null) {
                missing += " outputWidth";
            }
            if (outputHeight == null) {
                missing += " outputHeight";
            }
            if (bitRate == null) {
                missing += " bitRate";
            }
            if (bitRateMaxPercent == null) {
                missing += " bitRateMaxPercent";
            }
            if (bitRateMinPercent == null) {
                missing += " bitRateMinPercent";
            }
            if (fps == null) {
                missing += " fps";
            }
            if (fpsMinPercent == null) {
                missing += " fpsMinPercent";
            }
            if (iFrameInterval == null) {
                missing += " iFrameInterval";
            }
            if (maxDelayThreshold == null) {
                missing += " maxDelayThreshold";
            }
            // One exception names every unset property at once instead of failing on the first.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Each Integer is unboxed here, which cannot hit null because every property was
            // checked just above.
            return new TranscoderConfigImpl(
                    orientation,
                    defaultCamera,
                    previewWidth,
                    previewHeight,
                    outputWidth,
                    outputHeight,
                    bitRate,
                    bitRateMaxPercent,
                    bitRateMinPercent,
                    fps,
                    fpsMinPercent,
                    iFrameInterval,
                    maxDelayThreshold);
        }

    }
}
