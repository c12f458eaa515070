package com.ixnefen.libp31.consumer;

import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.ixnefen.libp31.preprocessor.FramePreprocessor;

/**
 * An interface of factory that creates the {@link PrimaryFrameConsumer} showing the preview.
 */
@Keep
public interface PrimaryConsumerFactory {
    PrimaryFrameConsumer create(Object textureLock, int orientation, int fps, ViewGroup previewContainer);

    /**
     * The preprocessor the created consumers pass frames through.
     */
    FramePreprocessor getPreprocessor();

    /**
     * Whether the camera should rotate its display to the activity orientation.
     */
    boolean needRotateDisplay();
}
