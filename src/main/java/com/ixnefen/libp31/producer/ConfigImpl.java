/*
 * Immutable FrameProducer.Config holding rotation, desired size, producer type and camera face,
 * created only through BuilderImpl. The builder stores each property as a boxed Integer so that
 * null marks it as unset, and build refuses to create a config until all five are set. equals and
 * hashCode cover all five values, so two configs with the same numbers are interchangeable as map
 * keys.
 */
package com.ixnefen.libp31.producer;

final class ConfigImpl extends FrameProducer.Config {

    private final int activityRotation;
    private final int desiredWidth;
    private final int desiredHeight;
    private final int type;
    private final int cameraFace;

    private ConfigImpl(
        int activityRotation,
        int desiredWidth,
        int desiredHeight,
        int type,
        int cameraFace) {
        this.activityRotation = activityRotation;
        this.desiredWidth = desiredWidth;
        this.desiredHeight = desiredHeight;
        this.type = type;
        this.cameraFace = cameraFace;
    }

    @Override
    public int activityRotation() {
        return activityRotation;
    }

    @Override
    public int desiredWidth() {
        return desiredWidth;
    }

    @Override
    public int desiredHeight() {
        return desiredHeight;
    }

    @Override
    public int type() {
        return type;
    }

    @Override
    public int cameraFace() {
        return cameraFace;
    }

    @Override
    public String toString() {
        return "Config{"
            + "activityRotation=" + activityRotation + ", "
            + "desiredWidth=" + desiredWidth + ", "
            + "desiredHeight=" + desiredHeight + ", "
            + "type=" + type + ", "
            + "cameraFace=" + cameraFace
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any Config implementation, not only ConfigImpl, and compares through the
        // accessors.
        if (o instanceof FrameProducer.Config) {
            FrameProducer.Config that = (FrameProducer.Config) o;
            return (this.activityRotation == that.activityRotation())
                && (this.desiredWidth == that.desiredWidth())
                && (this.desiredHeight == that.desiredHeight())
                && (this.type == that.type())
                && (this.cameraFace == that.cameraFace());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies and then xors over the fields in the same order as equals, so equal configs
        // hash alike; int overflow simply wraps.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.activityRotation;
        h$ *= 1000003;
        h$ ^= this.desiredWidth;
        h$ *= 1000003;
        h$ ^= this.desiredHeight;
        h$ *= 1000003;
        h$ ^= this.type;
        h$ *= 1000003;
        h$ ^= this.cameraFace;
        return h$;
    }

    static final class BuilderImpl extends FrameProducer.Config.Builder {
        /**
         * Boxed so that null means never set; a setter call with any int, 0 included, counts as
         * set.
         */
        private Integer activityRotation;
        private Integer desiredWidth;
        private Integer desiredHeight;
        private Integer type;
        private Integer cameraFace;

        BuilderImpl() {
        }

        @Override
        public FrameProducer.Config.Builder activityRotation(int activityRotation) {
            this.activityRotation = activityRotation;
            return this;
        }

        @Override
        public FrameProducer.Config.Builder desiredWidth(int desiredWidth) {
            this.desiredWidth = desiredWidth;
            return this;
        }

        @Override
        public FrameProducer.Config.Builder desiredHeight(int desiredHeight) {
            this.desiredHeight = desiredHeight;
            return this;
        }

        @Override
        public FrameProducer.Config.Builder type(int type) {
            this.type = type;
            return this;
        }

        @Override
        public FrameProducer.Config.Builder cameraFace(int cameraFace) {
            this.cameraFace = cameraFace;
            return this;
        }

        @Override
        public FrameProducer.Config build() {
            // Names of unset properties are added in field order. With only desiredWidth and type
            // unset, the message reads "Missing required properties: desiredWidth type".
            String missing = "";
            if (this.activityRotation == null) {
                missing += " activityRotation";
            }
            if (this.desiredWidth == null) {
                missing += " desiredWidth";
            }
            if (this.desiredHeight == null) {
                missing += " desiredHeight";
            }
            if (this.type == null) {
                missing += " type";
            }
            if (this.cameraFace == null) {
                missing += " cameraFace";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing cannot meet null here, because every property passed the check above.
            return new ConfigImpl(
                this.activityRotation,
                this.desiredWidth,
                this.desiredHeight,
                this.type,
                this.cameraFace);
        }

    }

}
