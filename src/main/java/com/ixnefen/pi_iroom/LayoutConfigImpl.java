/*
 * Holds the four settings of a layout configuration (an Activity, a root ViewGroup, a list of
 * initial UserWindow objects and a UserWindowUpdateListener) as an immutable value built only
 * through the nested LayoutConfigBuilder. The builder rejects null in each setter, and build()
 * will not construct until all four are set, so every instance has non-null fields. equals and
 * hashCode rely on that and read the fields without null checks. equals accepts any
 * PSiRoom.LayoutConfig and compares it through its accessor methods.
 */
package com.ixnefen.pi_iroom;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;

import java.util.List;

final class LayoutConfigImpl extends PSiRoom.LayoutConfig {
    private final Activity activity;
    private final ViewGroup rootLayout;
    private final List<UserWindow> initWindows;
    private final UserWindowUpdateListener userWindowUpdateListener;

    /**
     * Private, so LayoutConfigBuilder.build() is the only creator, and it passes values already
     * checked for null. The list is stored by reference, so later changes the caller makes to it
     * show through initWindows(), equals and hashCode.
     */
    private LayoutConfigImpl(Activity activity, ViewGroup rootLayout, List<UserWindow> initWindows,
            UserWindowUpdateListener userWindowUpdateListener) {
        this.activity = activity;
        this.rootLayout = rootLayout;
        this.initWindows = initWindows;
        this.userWindowUpdateListener = userWindowUpdateListener;
    }

    @Override
    public Activity activity() {
        return activity;
    }

    @Override
    public ViewGroup rootLayout() {
        return rootLayout;
    }

    @Override
    public List<UserWindow> initWindows() {
        return initWindows;
    }

    @Override
    public UserWindowUpdateListener userWindowUpdateListener() {
        return userWindowUpdateListener;
    }

    @Override
    public String toString() {
        return "LayoutConfig{activity=" + activity + ", rootLayout=" + rootLayout + ", initWindows=" + initWindows
                + ", userWindowUpdateListener=" + userWindowUpdateListener + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The check is against the abstract type, not this class, so another LayoutConfig
        // implementation with equal values compares equal.
        if (!(o instanceof PSiRoom.LayoutConfig)) {
            return false;
        }
        PSiRoom.LayoutConfig config = (PSiRoom.LayoutConfig) o;
        return activity.equals(config.activity())
                && rootLayout.equals(config.rootLayout())
                && initWindows.equals(config.initWindows())
                && userWindowUpdateListener.equals(config.userWindowUpdateListener());
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field's hash, in the same field
        // order equals uses; after the first field, hash is 1000003 ^ activity.hashCode(). The
        // multiplications overflow and wrap as int arithmetic does.
        int hash = 1;
        hash *= 1000003;
        hash ^= activity.hashCode();
        hash *= 1000003;
        hash ^= rootLayout.hashCode();
        hash *= 1000003;
        hash ^= initWindows.hashCode();
        hash *= 1000003;
        hash ^= userWindowUpdateListener.hashCode();
        return hash;
    }

    /**
     * Collects the four values one at a time. Setters return this for chaining and can be called
     * again to overwrite a value. Fields stay null until set, which build() uses to tell what is
     * missing.
     */
    static final class LayoutConfigBuilder extends PSiRoom.LayoutConfig.Builder {
        private Activity activity;
        private ViewGroup rootLayout;
        private List<UserWindow> initWindows;
        private UserWindowUpdateListener userWindowUpdateListener;

        @Override
        public PSiRoom.LayoutConfig.Builder activity(Activity activity) {
            // Null is rejected at once rather than left for build(), because a null field is read
            // as unset there.
            if (activity == null) {
                throw new NullPointerException("Null activity");
            }
            this.activity = activity;
            return this;
        }

        @Override
        public PSiRoom.LayoutConfig.Builder rootLayout(ViewGroup rootLayout) {
            if (rootLayout == null) {
                throw new NullPointerException("Null rootLayout");
            }
            this.rootLayout = rootLayout;
            return this;
        }

        @Override
        public PSiRoom.LayoutConfig.Builder initWindows(List<UserWindow> initWindows) {
            if (initWindows == null) {
                throw new NullPointerException("Null initWindows");
            }
            this.initWindows = initWindows;
            return this;
        }

        @Override
        public PSiRoom.LayoutConfig.Builder userWindowUpdateListener(
                UserWindowUpdateListener userWindowUpdateListener) {
            if (userWindowUpdateListener == null) {
                throw new NullPointerException("Null userWindowUpdateListener");
            }
            this.userWindowUpdateListener = userWindowUpdateListener;
            return this;
        }

        @Override
        public PSiRoom.LayoutConfig build() {
            // collect the names of all properties that were never set
            String missing = "";
            // Each unset field appends a space and its name. With only activity and rootLayout
            // set, the message reads Missing required properties: initWindows
            // userWindowUpdateListener.
            if (activity == null) {
                missing += " activity";
            }
            if (rootLayout == null) {
                missing += " rootLayout";
            }
            if (initWindows == null) {
                missing += " initWindows";
            }
            if (userWindowUpdateListener == null) {
                missing += " userWindowUpdateListener";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new LayoutConfigImpl(activity, rootLayout, initWindows, userWindowUpdateListener);
        }
    }

}
