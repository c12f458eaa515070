package com.ixnefen.libp31.producer;

import android.support.annotation.Keep;

/**
 * Creates a {@link Camera1Producer} for the configured camera face and desired size.
 */
@Keep
public class CameraProducerFactory implements FrameProducerFactory {
    @Override
    public FrameProducer create(FrameProducer.Config config) {
        return new Camera1Producer(config.activityRotation(), config.desiredWidth(),
                config.desiredHeight(), config.cameraFace());
    }
}
