package com.ixnefen.libp31.consumer;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.ixnefen.libp31.preprocessor.FramePreprocessor;
import com.ixnefen.libp31.preprocessor.PassthroughPreprocessor;
import com.ixnefen.libp31.utils.DeviceUtil;

/**
 * Creates the preview consumer for the OS version: from KitKat on (unless the device is forced
 * onto the older path) an OpenGL preview whose frames pass through a preprocessor, otherwise a
 * plain TextureView preview. Frames are left untouched unless a subclass supplies a preprocessor.
 */
@Keep
public class PreviewConsumerFactory implements PrimaryConsumerFactory {
    private final Context context;
    private final FramePreprocessor preprocessor = new PassthroughPreprocessor();

    public PreviewConsumerFactory(Context context) {
        this.context = context;
    }

    @Override
    public PrimaryFrameConsumer create(Object textureLock, int orientation, int fps, ViewGroup previewContainer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !DeviceUtil.forceV16Preview(context)) {
            return createWithPreprocessor(textureLock, orientation, fps, previewContainer, getPreprocessor());
        }
        return new com.ixnefen.libp31.consumer.mediacodec.PreviewConsumer(orientation, fps, previewContainer);
    }

    /**
     * The OpenGL preview, with frames passed through the given preprocessor.
     */
    protected PrimaryFrameConsumer createWithPreprocessor(Object textureLock, int orientation, int fps,
                                                          ViewGroup previewContainer,
                                                          FramePreprocessor preprocessor) {
        return new com.ixnefen.libp31.consumer.encoder.PreviewConsumer(textureLock, orientation, fps,
                previewContainer, preprocessor);
    }

    @Override
    public FramePreprocessor getPreprocessor() {
        return preprocessor;
    }

    @Override
    public boolean needRotateDisplay() {
        return true;
    }
}
