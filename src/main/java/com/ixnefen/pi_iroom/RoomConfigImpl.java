/*
 * Holds seventeen room settings as an immutable value: nine strings (a base URL plus main and sub
 * URL parameters for each of push, link and enc), seven int timeouts and thresholds, and the
 * stopPlayOnPause flag. Instances come only from the nested ConfigBuilder. Its build() refuses to
 * construct until every value has been set, and its string setters refuse null, so all string
 * fields are non-null. equals accepts any PSiRoom.Config and compares every value through its
 * accessors. hashCode folds the same values in the same order, keeping the two consistent.
 */
package com.ixnefen.pi_iroom;

final class RoomConfigImpl extends PSiRoom.Config {
    /**
     * The nine string settings. They are non-null in every instance because the builder checks
     * them, which lets equals and hashCode call methods on them directly.
     */
    private final String pushBaseUrl;
    private final String pushMainUrlParam;
    private final String pushSubUrlParam;
    private final String linkBaseUrl;
    private final String linkMainUrlParam;
    private final String linkSubUrlParam;
    private final String encBaseUrl;
    private final String encMainUrlParam;
    private final String encSubUrlParam;
    /**
     * The int settings are stored exactly as given. The builder does no range check, so zero or
     * negative values pass through to callers of the accessors.
     */
    private final int joinResponseTimeout;
    private final int joinConfirmTimeout;
    private final int pushDelayThreshold;
    private final int creatorPushWarningTimeout;
    private final int creatorPushFailTimeout;
    private final int participantPushFailTimeout;
    private final int receiveFailTimeout;
    /**
     * A primitive boolean; equals compares it with == and hashCode maps it to 1231 or 1237.
     */
    private final boolean stopPlayOnPause;

    /**
     * Private, so ConfigBuilder.build() is the only caller. Its Integer and Boolean arguments
     * unbox into these int and boolean parameters, and that cannot fail because build() has
     * already checked each one for null.
     */
    private RoomConfigImpl(String pushBaseUrl, String pushMainUrlParam, String pushSubUrlParam, String linkBaseUrl,
            String linkMainUrlParam, String linkSubUrlParam, String encBaseUrl, String encMainUrlParam,
            String encSubUrlParam, int joinResponseTimeout, int joinConfirmTimeout, int pushDelayThreshold,
            int creatorPushWarningTimeout, int creatorPushFailTimeout, int participantPushFailTimeout,
            int receiveFailTimeout, boolean stopPlayOnPause) {
        // Plain field copies; strings are immutable, so the stored values cannot change after
        // construction.
        this.pushBaseUrl = pushBaseUrl;
        this.pushMainUrlParam = pushMainUrlParam;
        this.pushSubUrlParam = pushSubUrlParam;
        this.linkBaseUrl = linkBaseUrl;
        this.linkMainUrlParam = linkMainUrlParam;
        this.linkSubUrlParam = linkSubUrlParam;
        this.encBaseUrl = encBaseUrl;
        this.encMainUrlParam = encMainUrlParam;
        this.encSubUrlParam = encSubUrlParam;
        this.joinResponseTimeout = joinResponseTimeout;
        this.joinConfirmTimeout = joinConfirmTimeout;
        this.pushDelayThreshold = pushDelayThreshold;
        this.creatorPushWarningTimeout = creatorPushWarningTimeout;
        this.creatorPushFailTimeout = creatorPushFailTimeout;
        this.participantPushFailTimeout = participantPushFailTimeout;
        this.receiveFailTimeout = receiveFailTimeout;
        this.stopPlayOnPause = stopPlayOnPause;
    }

    /**
     * Accessors return the stored values unchanged. Each overrides an abstract method of
     * PSiRoom.Config, which is how equals reads the other object's values.
     */
    @Override
    public String pushBaseUrl() {
        return pushBaseUrl;
    }

    @Override
    public String pushMainUrlParam() {
        return pushMainUrlParam;
    }

    @Override
    public String pushSubUrlParam() {
        return pushSubUrlParam;
    }

    @Override
    public String linkBaseUrl() {
        return linkBaseUrl;
    }

    @Override
    public String linkMainUrlParam() {
        return linkMainUrlParam;
    }

    @Override
    public String linkSubUrlParam() {
        return linkSubUrlParam;
    }

    @Override
    public String encBaseUrl() {
        return encBaseUrl;
    }

    @Override
    public String encMainUrlParam() {
        return encMainUrlParam;
    }

    @Override
    public String encSubUrlParam() {
        return encSubUrlParam;
    }

    /**
     * The timeout and threshold accessors return raw ints with no unit attached in this class, so
     * callers decide how to interpret them.
     */
    @Override
    public int joinResponseTimeout() {
        return joinResponseTimeout;
    }

    @Override
    public int joinConfirmTimeout() {
        return joinConfirmTimeout;
    }

    @Override
    public int pushDelayThreshold() {
        return pushDelayThreshold;
    }

    @Override
    public int creatorPushWarningTimeout() {
        return creatorPushWarningTimeout;
    }

    @Override
    public int creatorPushFailTimeout() {
        return creatorPushFailTimeout;
    }

    @Override
    public int participantPushFailTimeout() {
        return participantPushFailTimeout;
    }

    @Override
    public int receiveFailTimeout() {
        return receiveFailTimeout;
    }

    /**
     * Returns the flag as built. Like every other value, it takes part in equals, hashCode and
     * toString.
     */
    @Override
    public boolean stopPlayOnPause() {
        return stopPlayOnPause;
    }

    @Override
    public String toString() {
        // Lists every value by name, including the URL and parameter strings, in the same order as
        // the fields.
        return "Config{pushBaseUrl=" + pushBaseUrl + ", pushMainUrlParam=" + pushMainUrlParam
                + ", pushSubUrlParam=" + pushSubUrlParam + ", linkBaseUrl=" + linkBaseUrl
                + ", linkMainUrlParam=" + linkMainUrlParam + ", linkSubUrlParam=" + linkSubUrlParam
                + ", encBaseUrl=" + encBaseUrl + ", encMainUrlParam=" + encMainUrlParam
                + ", encSubUrlParam=" + encSubUrlParam + ", joinResponseTimeout=" + joinResponseTimeout
                + ", joinConfirmTimeout=" + joinConfirmTimeout + ", pushDelayThreshold=" + pushDelayThreshold
                + ", creatorPushWarningTimeout=" + creatorPushWarningTimeout
                + ", creatorPushFailTimeout=" + creatorPushFailTimeout
                + ", participantPushFailTimeout=" + participantPushFailTimeout
                + ", receiveFailTimeout=" + receiveFailTimeout + ", stopPlayOnPause=" + stopPlayOnPause + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against the abstract PSiRoom.Config type, not RoomConfigImpl, so any
        // implementation returning equal values is equal to this one.
        if (!(o instanceof PSiRoom.Config)) {
            return false;
        }
        // The cast is safe after the instanceof test. Values are read through the abstract
        // accessors, so the fields of other implementations need not be visible.
        PSiRoom.Config config = (PSiRoom.Config) o;
        // Strings compare by content with equals, and ints and the flag with ==. The && chain
        // stops at the first mismatch, and the receiver side cannot be null because of the
        // builder's checks.
        return pushBaseUrl.equals(config.pushBaseUrl())
                && pushMainUrlParam.equals(config.pushMainUrlParam())
                && pushSubUrlParam.equals(config.pushSubUrlParam())
                && linkBaseUrl.equals(config.linkBaseUrl())
                && linkMainUrlParam.equals(config.linkMainUrlParam())
                && linkSubUrlParam.equals(config.linkSubUrlParam())
                && encBaseUrl.equals(config.encBaseUrl())
                && encMainUrlParam.equals(config.encMainUrlParam())
                && encSubUrlParam.equals(config.encSubUrlParam())
                && joinResponseTimeout == config.joinResponseTimeout()
                && joinConfirmTimeout == config.joinConfirmTimeout()
                && pushDelayThreshold == config.pushDelayThreshold()
                && creatorPushWarningTimeout == config.creatorPushWarningTimeout()
                && creatorPushFailTimeout == config.creatorPushFailTimeout()
                && participantPushFailTimeout == config.participantPushFailTimeout()
                && receiveFailTimeout == config.receiveFailTimeout()
                && stopPlayOnPause == config.stopPlayOnPause();
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each value multiplies by 1000003 and XORs in that value's hash, in
        // the order equals checks them. Strings contribute String.hashCode() and ints their own
        // value, so a joinResponseTimeout of 5 flips bits 101 of the running hash. Overflow wraps
        // silently.
        int hash = 1;
        hash *= 1000003;
        hash ^= pushBaseUrl.hashCode();
        hash *= 1000003;
        hash ^= pushMainUrlParam.hashCode();
        hash *= 1000003;
        hash ^= pushSubUrlParam.hashCode();
        hash *= 1000003;
        hash ^= linkBaseUrl.hashCode();
        hash *= 1000003;
        hash ^= linkMainUrlParam.hashCode();
        hash *= 1000003;
        hash ^= linkSubUrlParam.hashCode();
        hash *= 1000003;
        hash ^= encBaseUrl.hashCode();
        hash *= 1000003;
        hash ^= encMainUrlParam.hashCode();
        hash *= 1000003;
        hash ^= encSubUrlParam.hashCode();
        hash *= 1000003;
        hash ^= joinResponseTimeout;
        hash *= 1000003;
        hash ^= joinConfirmTimeout;
        hash *= 1000003;
        hash ^= pushDelayThreshold;
        hash *= 1000003;
        hash ^= creatorPushWarningTimeout;
        hash *= 1000003;
        hash ^= creatorPushFailTimeout;
        hash *= 1000003;
        hash ^= participantPushFailTimeout;
        hash *= 1000003;
        hash ^= receiveFailTimeout;
        hash *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode() returns for true and false, so the flag
        // hashes as a Boolean would.
        hash ^= stopPlayOnPause ? 1231 : 1237;
        return hash;
    }

    /**
     * Gathers the seventeen values one by one. Each setter returns this so calls chain, and
     * calling a setter again replaces the earlier value. build() does not clear the builder, so it
     * can build several configs that share the values set so far.
     */
    static final class ConfigBuilder extends PSiRoom.Config.Builder {
        private String pushBaseUrl;
        private String pushMainUrlParam;
        private String pushSubUrlParam;
        private String linkBaseUrl;
        private String linkMainUrlParam;
        private String linkSubUrlParam;
        private String encBaseUrl;
        private String encMainUrlParam;
        private String encSubUrlParam;
        /**
         * Boxed Integer and Boolean types let null stand for never set. Primitive int and boolean
         * could not do this, since their defaults of 0 or false would look like real values.
         */
        private Integer joinResponseTimeout;
        private Integer joinConfirmTimeout;
        private Integer pushDelayThreshold;
        private Integer creatorPushWarningTimeout;
        private Integer creatorPushFailTimeout;
        private Integer participantPushFailTimeout;
        private Integer receiveFailTimeout;
        private Boolean stopPlayOnPause;

        @Override
        public PSiRoom.Config.Builder pushBaseUrl(String pushBaseUrl) {
            // Null is rejected immediately with a NullPointerException naming the property,
            // because a null field would otherwise read as unset in build(). The other eight
            // string setters do the same.
            if (pushBaseUrl == null) {
                throw new NullPointerException("Null pushBaseUrl");
            }
            this.pushBaseUrl = pushBaseUrl;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder pushMainUrlParam(String pushMainUrlParam) {
            if (pushMainUrlParam == null) {
                throw new NullPointerException("Null pushMainUrlParam");
            }
            this.pushMainUrlParam = pushMainUrlParam;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder pushSubUrlParam(String pushSubUrlParam) {
            if (pushSubUrlParam == null) {
                throw new NullPointerException("Null pushSubUrlParam");
            }
            this.pushSubUrlParam = pushSubUrlParam;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder linkBaseUrl(String linkBaseUrl) {
            if (linkBaseUrl == null) {
                throw new NullPointerException("Null linkBaseUrl");
            }
            this.linkBaseUrl = linkBaseUrl;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder linkMainUrlParam(String linkMainUrlParam) {
            if (linkMainUrlParam == null) {
                throw new NullPointerException("Null linkMainUrlParam");
            }
            this.linkMainUrlParam = linkMainUrlParam;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder linkSubUrlParam(String linkSubUrlParam) {
            if (linkSubUrlParam == null) {
                throw new NullPointerException("Null linkSubUrlParam");
            }
            this.linkSubUrlParam = linkSubUrlParam;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder encBaseUrl(String encBaseUrl) {
            if (encBaseUrl == null) {
                throw new NullPointerException("Null encBaseUrl");
            }
            this.encBaseUrl = encBaseUrl;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder encMainUrlParam(String encMainUrlParam) {
            if (encMainUrlParam == null) {
                throw new NullPointerException("Null encMainUrlParam");
            }
            this.encMainUrlParam = encMainUrlParam;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder encSubUrlParam(String encSubUrlParam) {
            if (encSubUrlParam == null) {
                throw new NullPointerException("Null encSubUrlParam");
            }
            this.encSubUrlParam = encSubUrlParam;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder joinResponseTimeout(int joinResponseTimeout) {
            // The int setters need no null check, since a primitive argument cannot be null.
            // Autoboxing stores the value as an Integer, which marks the property as set; any
            // value, including 0 or a negative, is accepted.
            this.joinResponseTimeout = joinResponseTimeout;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder joinConfirmTimeout(int joinConfirmTimeout) {
            this.joinConfirmTimeout = joinConfirmTimeout;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder pushDelayThreshold(int pushDelayThreshold) {
            this.pushDelayThreshold = pushDelayThreshold;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder creatorPushWarningTimeout(int creatorPushWarningTimeout) {
            this.creatorPushWarningTimeout = creatorPushWarningTimeout;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder creatorPushFailTimeout(int creatorPushFailTimeout) {
            this.creatorPushFailTimeout = creatorPushFailTimeout;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder participantPushFailTimeout(int participantPushFailTimeout) {
            this.participantPushFailTimeout = participantPushFailTimeout;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder receiveFailTimeout(int receiveFailTimeout) {
            this.receiveFailTimeout = receiveFailTimeout;
            return this;
        }

        @Override
        public PSiRoom.Config.Builder stopPlayOnPause(boolean stopPlayOnPause) {
            // Boxed to Boolean here. Setting false still counts as set, since only null is treated
            // as missing.
            this.stopPlayOnPause = stopPlayOnPause;
            return this;
        }

        /**
         * Validates before constructing, so a partly filled builder never yields an instance.
         */
        @Override
        public PSiRoom.Config build() {
            // collect the names of all properties that were never set
            String missing = "";
            // Checks every property rather than stopping at the first gap, so one exception names
            // all that are missing. With only the nine strings set, the message ends with
            // joinResponseTimeout joinConfirmTimeout pushDelayThreshold creatorPushWarningTimeout
            // creatorPushFailTimeout participantPushFailTimeout receiveFailTimeout
            // stopPlayOnPause.
            if (pushBaseUrl == null) {
                missing += " pushBaseUrl";
            }
            if (pushMainUrlParam == null) {
                missing += " pushMainUrlParam";
            }
            if (pushSubUrlParam == null) {
                missing += " pushSubUrlParam";
            }
            if (linkBaseUrl == null) {
                missing += " linkBaseUrl";
            }
            if (linkMainUrlParam == null) {
                missing += " linkMainUrlParam";
            }
            if (linkSubUrlParam == null) {
                missing += " linkSubUrlParam";
            }
            if (encBaseUrl == null) {
                missing += " encBaseUrl";
            }
            if (encMainUrlParam == null) {
                missing += " encMainUrlParam";
            }
            if (encSubUrlParam == null) {
                missing += " encSubUrlParam";
            }
            if (joinResponseTimeout == null) {
                missing += " joinResponseTimeout";
            }
            if (joinConfirmTimeout == null) {
                missing += " joinConfirmTimeout";
            }
            if (pushDelayThreshold == null) {
                missing += " pushDelayThreshold";
            }
            if (creatorPushWarningTimeout == null) {
                missing += " creatorPushWarningTimeout";
            }
            if (creatorPushFailTimeout == null) {
                missing += " creatorPushFailTimeout";
            }
            if (participantPushFailTimeout == null) {
                missing += " participantPushFailTimeout";
            }
            if (receiveFailTimeout == null) {
                missing += " receiveFailTimeout";
            }
            if (stopPlayOnPause == null) {
                missing += " stopPlayOnPause";
            }
            // An empty string means every check passed. Otherwise an IllegalStateException carries
            // the list, with one space before each name.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Arguments follow the constructor's parameter order exactly, and the unboxing here is
            // safe because each boxed value was checked above.
            return new RoomConfigImpl(pushBaseUrl, pushMainUrlParam, pushSubUrlParam, linkBaseUrl,
                    linkMainUrlParam, linkSubUrlParam, encBaseUrl, encMainUrlParam, encSubUrlParam,
                    joinResponseTimeout, joinConfirmTimeout, pushDelayThreshold, creatorPushWarningTimeout,
                    creatorPushFailTimeout, participantPushFailTimeout, receiveFailTimeout, stopPlayOnPause);
        }
    }

}
