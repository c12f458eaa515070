// Stand-in for the LinkedME deep-link SDK: the SDK singleton. No link service is contacted: links reach the app
// only through the intents that open it (MainActivity reads those itself); this keeps the
// "immediate" and "link handled" flags that the app and the SDK's listeners use.
package com.microquation.linkedme.android;

public class LinkedME {
    public static final String TAG = "LinkedME";

    private static final LinkedME INSTANCE = new LinkedME();

    private volatile boolean immediate;
    private volatile boolean linkHandled;

    public static LinkedME getInstance() {
        return INSTANCE;
    }

    /** true: the app is ready for a pending link to open its screen now */
    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public boolean isLinkHandled() {
        return linkHandled;
    }

    public void setLinkHandled(boolean linkHandled) {
        this.linkHandled = linkHandled;
    }
}
