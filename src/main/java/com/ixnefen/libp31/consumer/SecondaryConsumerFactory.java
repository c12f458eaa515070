package com.ixnefen.libp31.consumer;

import android.support.annotation.Keep;

import java.util.List;

/**
 * An interface of factory that creates {@link SecondaryFrameConsumer}.
 */
@Keep
public interface SecondaryConsumerFactory {
  /**
   * Creates a {@link SecondaryFrameConsumer} with the specified configuration.
   *
   * @param previewViewLock a lock object handed to the created consumers
   * @param config the configuration for the secondary consumer
   * @return a list of one or more secondary consumers
   */
  List<SecondaryFrameConsumer> create(Object previewViewLock, SecondaryFrameConsumer.Config config);
}
