/*
 * Encodes camera preview byte frames on its own handler thread through HwAvcEncoder, while the
 * texture and surface entry points of the consumer interface do nothing. start creates and starts
 * the encoder, enqueueFrame passes one copied frame at a time to the handler thread, and stop or
 * release drain the encoder and free it. encoderLock keeps a frame being encoded on the handler
 * thread from overlapping a drain or release, and release also quits the thread.
 */
package com.ixnefen.libp31.consumer.mediacodec;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.utils.CheckUtil;

@TargetApi(16)
public class MediaCodecConsumer implements SecondaryFrameConsumer {
  private static final String TAG = "libP31-MediaCodecConsumerV16";
  private final SecondaryFrameConsumer.Config config;
  private volatile HwAvcEncoder encoder;
  /**
   * Guards use of the encoder on the handler thread against stop and release.
   */
  private final Object encoderLock = new Object();
  private final HandlerThread handlerThread;
  private final Handler handler;
  private volatile byte[] pendingFrame;
  private volatile boolean pending;
  private final int inputWidth;
  private final int inputHeight;
  private final int orientation;
  private final boolean frontFacing;

  public MediaCodecConsumer(SecondaryFrameConsumer.Config config) {
    this.config = config;
    inputWidth = config.inputWidth();
    inputHeight = config.inputHeight();
    orientation = config.orientation();
    frontFacing = config.cameraFace() == Camera.CameraInfo.CAMERA_FACING_FRONT;
    handlerThread = new HandlerThread("MediaCodecConsumerV16");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  @Override
  public int outputWidth() {
    return config.outputWidth();
  }

  @Override
  public int outputHeight() {
    return config.outputHeight();
  }

  @Override
  public void consumeFrame(int texName, long timestamp, float[] transformMatrix) {

  }

  @Override
  public void start(EGLContext sharedContext, int targetType) {
    PSLog.s(TAG, "startRecording");
    HwAvcEncoder enc = HwAvcEncoder.create(
        config.outputWidth(), config.outputHeight(),
        config.bitRate(), config.fps(), config.iFrameInterval(),
        orientation, frontFacing, inputWidth, inputHeight
    );
    if (enc == null) {
      PSLog.s(TAG, "startRecording fail to create encoder");
    } else {
      // The encoder is started before it is published to the field, so the handler thread never
      // sees an unstarted codec.
      enc.start();
      encoder = enc;
    }
  }

  @Override
  public void drainEncoder() {

  }

  @Override
  public Surface getEncoderSurface() {
    return null;
  }

  @Override
  public void stop(boolean recreateEncoder) {
    PSLog.s(TAG, "stopRecording");
    // Holding encoderLock waits out any frame being encoded on the handler thread, so the codec is
    // not released in the middle of a frame.
    synchronized (encoderLock) {
      if (CheckUtil.requireNonNull(encoder)) {
        encoder.drainEncoder(true);
        encoder.release();
        encoder = null;
      }
    }
  }

  @Override
  public void changeBitRate(int bitRate) {

  }

  @Override
  public void release() {
    PSLog.s(TAG, "release");
    synchronized (encoderLock) {
      if (CheckUtil.requireNonNull(encoder)) {
        encoder.drainEncoder(true);
        encoder.release();
        encoder = null;
      }
    }
    // Quitting the looper discards runnables still queued; any runnable that already ran found the
    // encoder null.
    handlerThread.quit();
  }

  synchronized void enqueueFrame(final byte[] data) {
    // Frames arriving while the previous one is still being encoded are dropped
    if (CheckUtil.requireNonNull(encoder) && !pending) {
      pending = true;
      // The copy is needed because the caller returns the camera buffer as soon as this call
      // returns; the array is reallocated only when the frame size changes.
      if (pendingFrame == null || pendingFrame.length != data.length) {
        pendingFrame = new byte[data.length];
      }
      System.arraycopy(data, 0, pendingFrame, 0, data.length);
      handler.post(new Runnable() {
        @Override
        public void run() {
          synchronized (encoderLock) {
            HwAvcEncoder enc = encoder;
            if (enc != null) {
              enc.enqueueFrame(pendingFrame);
              enc.drainEncoder(false);
            }
            // pending is cleared even when the encoder is gone, so later frames are not blocked
            // forever.
            pending = false;
          }
        }
      });
    }
  }
}
