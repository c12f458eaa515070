/*
 * Chooses one of three secondary consumer implementations from the API level and a device check,
 * and returns it as the only element of an immutable list.
 */
package com.ixnefen.libp31.consumer;

import android.content.Context;
import android.os.Build;

import com.ixnefen.libp31.utils.DeviceUtil;

import java.util.Collections;
import java.util.List;

/**
 * A secondary consumer factory that creates a {@link SecondaryFrameConsumer} instance based
 * on the OS version.
 */
public final class MediaCodecConsumerFactory implements SecondaryConsumerFactory {
  private final Context context;

  public MediaCodecConsumerFactory(Context context) {
    this.context = context;
  }

  @Override
  public List<SecondaryFrameConsumer> create(Object textureLock, SecondaryFrameConsumer.Config config) {
    SecondaryFrameConsumer consumer;
    // API 19 and 20 get encoder.MediaCodecConsumer, and API 21 and up get MediaCodecConsumerV21;
    // below 19, or when forceV16Preview is true, the mediacodec variant is built without the
    // texture lock. Example: API 23 without forcing gives MediaCodecConsumerV21.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !DeviceUtil.forceV16Preview(context)) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        consumer = new com.ixnefen.libp31.consumer.encoder.MediaCodecConsumer(textureLock, config);
      } else {
        consumer = new com.ixnefen.libp31.consumer.encoder2.MediaCodecConsumerV21(textureLock, config);
      }
    } else {
      consumer = new com.ixnefen.libp31.consumer.mediacodec.MediaCodecConsumer(config);
    }
    // singletonList is immutable, so callers cannot add further consumers to this result.
    return Collections.singletonList(consumer);
  }
}
