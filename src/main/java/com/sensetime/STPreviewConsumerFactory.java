/*
 * Builds the preview frame consumer. On API 18 and above, every consumer it creates is wired to
 * the one STPreprocessor made in the constructor. On older versions it falls back to the parent's
 * plain consumer. getPreprocessor hands out that same shared instance whatever the API level, and
 * display rotation is reported as not needed.
 */
package com.sensetime;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import com.ixnefen.libp31.consumer.PreviewConsumerFactory;
import com.ixnefen.libp31.consumer.PrimaryFrameConsumer;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;

public class STPreviewConsumerFactory extends PreviewConsumerFactory {

    private final STPreprocessor mSTPreprocessor;

    public STPreviewConsumerFactory(Context context) {
        super(context);
        mSTPreprocessor = new STPreprocessor(context);
    }

    @Override
    public PrimaryFrameConsumer create(Object textureLock, int orientation, int fps, ViewGroup previewContainer) {
        PrimaryFrameConsumer consumer = null;
        // Below API 18 the preprocessor is not attached to the consumer, even though
        // getPreprocessor still returns it.
        if (Build.VERSION.SDK_INT >= 18) {
            consumer = createWithPreprocessor(textureLock, orientation, fps, previewContainer, mSTPreprocessor);
        } else {
            consumer = super.create(textureLock, orientation, fps, previewContainer);
        }
        return consumer;
    }

    @Override
    public FramePreprocessor getPreprocessor() {
        return mSTPreprocessor;
    }

    @Override
    public boolean needRotateDisplay() {
        return false;
    }


}
