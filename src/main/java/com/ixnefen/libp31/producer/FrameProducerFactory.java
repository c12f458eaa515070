package com.ixnefen.libp31.producer;

import android.support.annotation.Keep;

/**
 * Creates the {@link FrameProducer} a Transcoder takes its frames from.
 */
@Keep
public interface FrameProducerFactory {
    FrameProducer create(FrameProducer.Config config);
}
