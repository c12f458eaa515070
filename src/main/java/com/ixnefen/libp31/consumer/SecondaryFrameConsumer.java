package com.ixnefen.libp31.consumer;

import android.opengl.EGLContext;
import android.support.annotation.Keep;
import android.view.Surface;

/**
 * Consumes camera frames from a GL texture.
 */
@Keep
public interface SecondaryFrameConsumer {
  /**
   * Starts the consumer.
   *
   * @param eglCtx GL context
   * @param videoTextureId GL texture ID
   */
  void start(EGLContext eglCtx, int videoTextureId);

  /**
   * Consumes the camera frame represented by the GL texture.
   *
   * @param videoTextureId the GL texture ID
   * @param timestampNs timestamp of the GL texture
   * @param texMatrix the transform matrix
   */
  void consumeFrame(int videoTextureId, long timestampNs, float[] texMatrix);

  /**
   * Stops the consumer.
   */
  void stop(boolean unFreeze);

  /**
   * Releases the consumer.
   */
  void release();

  /**
   * Changes the bit-rate of on-going encoding.
   * @param newKbps the new bit-rate in kbps, the unit of {@link Config#bitRate()}
   */
  void changeBitRate(int newKbps);

  /**
   * The input surface that frames are drawn into for encoding.
   */
  Surface getEncoderSurface();

  void drainEncoder();

  /**
   * The encoded size, which may differ from the camera input size in Config.
   */
  int outputWidth();

  int outputHeight();

  /**
   * A value type. Two configs are equal when all nine values match, whatever the implementing
   * class.
   */
  @Keep
  abstract class Config {

    /**
     * cameraFace defaults to 1 and iFrameInterval to 2. The other seven values must be set, or
     * build() throws IllegalStateException.
     */
    public static Builder builder() {
      return new AutoValueConsumerConfig.AutoValueConsumerConfigBuilder()
        .cameraFace(1)
        .iFrameInterval(2);
    }

    public abstract int orientation();

    public abstract int cameraFace();

    public abstract int inputWidth();

    public abstract int inputHeight();

    public abstract int outputWidth();

    public abstract int outputHeight();

    public abstract int bitRate();

    public abstract int fps();

    public abstract int iFrameInterval();

    @Keep
    public abstract static class Builder {
      public abstract Builder orientation(int orientation);

      public abstract Builder cameraFace(int cameraFace);

      public abstract Builder inputWidth(int w);

      public abstract Builder inputHeight(int h);

      public abstract Builder outputWidth(int w);

      public abstract Builder outputHeight(int h);

      public abstract Builder bitRate(int bps);

      public abstract Builder fps(int fps);

      public abstract Builder iFrameInterval(int iFrameInterval);

      public abstract Config build();
    }
  }
}
