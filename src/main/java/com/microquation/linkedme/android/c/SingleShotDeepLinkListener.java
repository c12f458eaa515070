/*
 * Abstract DeepLinkListener that passes a link to handle() once, then ignores later links while
 * both its own flag and the shared LinkedME link-handled flag are set.
 */
package com.microquation.linkedme.android.c;

import android.support.annotation.Nullable;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.f.LinkResult;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;

/**
 * 只返回一次参数的回调,处理后置handled为TRUE 并且将LinkedME的状态置为TRUE
 */
public abstract class SingleShotDeepLinkListener implements DeepLinkListener {

    private boolean handled = false;

    /**
     * Clears only this listener's flag, not LinkedME's.
     */
    public void reset() {
        handled = false;
    }

    @Override
    public void onLink(@Nullable LMUniversalObject linkedmeUniversalObject, @Nullable LinkProperties linkProperties, @Nullable LinkResult error) {
        // Example: after one call both flags are true, so later calls are skipped; if LinkedME's
        // flag is set back to false elsewhere, handle runs again.
        if (!handled || (!LinkedME.getInstance().isLinkHandled())) {
            handle(linkedmeUniversalObject, linkProperties, error);
            LinkedME.getInstance().setLinkHandled(true);
            handled = true;
        }
    }

    public abstract void handle(@Nullable LMUniversalObject linkedmeUniversalObject, @Nullable LinkProperties linkProperties, @Nullable LinkResult error);
}
