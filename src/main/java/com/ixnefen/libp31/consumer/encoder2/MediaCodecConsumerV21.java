/*
 * Feeds GL textures into a surface-input hardware encoder, running all codec and EGL work on one
 * dedicated HandlerThread. Public calls only post messages: the constructor queues encoder
 * creation, start sets up an EGL context and window surface on the encoder's input surface, each
 * frame is drawn there and stamped with a presentation time, and stop tears this down and can
 * build a new encoder. Because the looper handles messages in order, creation always runs before a
 * later start, and frames queued before a stop are handled before it. The started flag, guarded by
 * stateLock, gates both consumeFrame and stop, while renderLock is shared with the caller to keep
 * drawing exclusive.
 */
package com.ixnefen.libp31.consumer.encoder2;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.surface.EglCore;
import com.ixnefen.libp31.surface.SurfaceFrameConsumer;
import com.ixnefen.libp31.surface.TextureDrawer;
import com.ixnefen.libp31.surface.TextureProgram;
import com.ixnefen.libp31.utils.CheckUtil;

import java.lang.ref.WeakReference;

@TargetApi(21)
public class MediaCodecConsumerV21 implements SecondaryFrameConsumer {

  private static final String TAG = "libP31-MediaCodecConsumerV21";

  private static final int MSG_CREATE_ENCODER = 0;

  private static final int MSG_START = 1;
  private static final int MSG_CONSUME_FRAME = 2;
  private static final int MSG_STOP = 3;

  private static class StartParams {
    private final EGLContext sharedContext;
    private final int targetType;

    private StartParams(EGLContext sharedContext, int targetType) {
      this.sharedContext = sharedContext;
      this.targetType = targetType;
    }
  }

  private static class FrameData {
    private final int texName;
    private final long timestamp;
    private final float[] transformMatrix;

    private FrameData(int texName, long timestamp, float[] transformMatrix) {
      this.texName = texName;
      this.timestamp = timestamp;
      this.transformMatrix = transformMatrix;
    }
  }

  /**
   * Holds its owner weakly so queued messages do not keep the consumer alive; messages that arrive
   * after the owner has been collected are dropped.
   */
  private static class EncoderHandler extends Handler {
    private WeakReference<MediaCodecConsumerV21> ownerRef;

    EncoderHandler(MediaCodecConsumerV21 owner, Looper looper) {
      super(looper);
      ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message inputMessage) {
      int what = inputMessage.what;
      Object obj = inputMessage.obj;
      MediaCodecConsumerV21 owner = ownerRef.get();

      if (owner == null) {
        PSLog.s(TAG, "EncoderHandler.handleMessage: encoder is null");
        return;
      }

      switch (what) {
        case MSG_CREATE_ENCODER:
          owner.createVideoEncoder();
          break;
        case MSG_START:
          StartParams startParams = (StartParams)obj;
          owner.handleStart(startParams.sharedContext, startParams.targetType);
          break;
        case MSG_CONSUME_FRAME:
          FrameData frameData = (FrameData)obj;
          owner.handleConsumeFrame(frameData.texName, frameData.timestamp, frameData.transformMatrix);
          break;
        case MSG_STOP:
          //noinspection UnnecessaryUnboxing
          owner.handleStop(((Boolean)obj).booleanValue());
          break;
        default:
          throw new RuntimeException("Unhandled msg what=" + what);
      }
    }
  }

  private final HandlerThread thread;
  private final EncoderHandler handler;

  private final SecondaryFrameConsumer.Config config;

  private final Object stateLock = new Object();
  /**
   * Supplied by the caller and held during drawing and swapping, so rendering here cannot
   * interleave with other code that locks the same object.
   */
  private final Object renderLock;
  /**
   * Volatile because getEncoderSurface and changeBitRate read it from the caller's thread while
   * the handler thread replaces it.
   */
  private volatile HwAvcEncoderV21 encoder;
  /**
   * The EGL objects are created, used and released only on the handler thread.
   */
  private EglCore eglCore;
  private SurfaceFrameConsumer eglSurface;
  private TextureDrawer textureDrawer;
  private volatile boolean started;

  private int frameCount;
  private long lastFpsLogTime;

  /**
   * -1 means not yet fixed; the first frame with a nonzero timestamp sets it, and handleStop
   * resets it for the next session.
   */
  private long ptsOffsetNs = -1;

  public MediaCodecConsumerV21(Object renderLock, SecondaryFrameConsumer.Config config) {
    this.renderLock = renderLock;
    this.config = config;

    thread = new HandlerThread("MediaCodecConsumerV21");
    thread.start();
    handler = new EncoderHandler(this, thread.getLooper());
    requestCreateEncoder();
  }

  private void requestCreateEncoder() {
    PSLog.s(TAG, "createVideoEncoder");
    handler.sendMessage(handler.obtainMessage(MSG_CREATE_ENCODER));
  }

  private void createVideoEncoder() {
    PSLog.s(TAG, "handleCreateVideoEncoder");
    long time0 = System.nanoTime();
    encoder =
        HwAvcEncoderV21.create(
            config.outputWidth(),
            config.outputHeight(),
            config.bitRate(),
            config.fps(),
            config.iFrameInterval());

    long time1 = System.nanoTime();
    if (encoder == null) {
      PSLog.s(TAG, "handleStart fail to create encoder");
    }
    PSLog.s(TAG, "handleCreateVideoEncoder: " + (time1 - time0));
  }

  @Override
  public void start(EGLContext sharedContext, int targetType) {
    PSLog.s(TAG, "startRecording " + stateLock + ", " + sharedContext);
    handler.sendMessage(handler.obtainMessage(MSG_START, new StartParams(sharedContext, targetType)));
  }

  /**
   * Returns early without setting started when there is no encoder or start fails, so later frames
   * and stop calls are ignored. A null context together with target type -1 skips EGL setup;
   * started is still set, but handleConsumeFrame then returns early for every frame because no
   * drawer or window surface exists.
   */
  private void handleStart(EGLContext sharedContext, int targetType) {
    PSLog.s(TAG, "handleStart " + config);
    if (encoder == null) {
      PSLog.s(TAG, "handleStart skipped, encoder is null");
      return;
    }
    try {
      encoder.start();
    } catch (IllegalStateException e) {
      Transcoder.onError(
          new IllegalStateException("start MediaCodec fail"), 1005);
      return;
    }

    if (sharedContext == null && targetType == -1) {
      PSLog.s(TAG, "handleStart skip create drawer");
      synchronized (stateLock) {
        started = true;
      }
    } else {
      eglCore = new EglCore(sharedContext, 1);
      eglSurface = new SurfaceFrameConsumer(eglCore, encoder.getInputSurface(), true);
      eglSurface.makeCurrent();
      // The external OES target needs the external-texture shader; every other value is drawn as a
      // plain 2D texture.
      if (targetType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
        textureDrawer = new TextureDrawer(new TextureProgram(TextureProgram.TextureKind.TEXTURE_EXT));
      } else {
        textureDrawer = new TextureDrawer(new TextureProgram(TextureProgram.TextureKind.TEXTURE_2D));
      }
      synchronized (stateLock) {
        started = true;
      }
      PSLog.s(TAG, "handleStart success");
    }
  }

  @Override
  public void consumeFrame(int texName, long timestamp, float[] transformMatrix) {
    synchronized (stateLock) {
      if (!started) {
        return;
      }
    }

    try {
      handler.sendMessage(handler.obtainMessage(MSG_CONSUME_FRAME,
          new FrameData(texName, timestamp, transformMatrix)));
    } catch (IllegalStateException e) {
      PSLog.e(TAG, "consumeFrame sendMessage fail: " + e.getMessage());
    }
  }

  private void handleConsumeFrame(int texName, long timestamp, float[] transformMatrix) {
    if (!CheckUtil.requireNonNull(
        encoder,
        textureDrawer,
        eglSurface)) {
      PSLog.s(TAG, "handleConsumeFrame early return");
      return;
    }

    // Maps the source timeline onto wall-clock nanoseconds: at wall time 1,000 ms and timestamp
    // 400,000,000 ns the offset is 600,000,000, so a later frame at 433,000,000 is stamped
    // 1,033,000,000. A timestamp of 0 instead takes the current wall-clock time as its stamp.
    if (ptsOffsetNs == -1 && timestamp != 0) {
      ptsOffsetNs = System.currentTimeMillis() * 1000000L - timestamp;
    }

    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    synchronized (renderLock) {

      textureDrawer.drawFrame(texName, transformMatrix);

      if (timestamp == 0) {
        eglSurface.setPresentationTime(System.currentTimeMillis() * 1000000L);
      } else {
        eglSurface.setPresentationTime(ptsOffsetNs + timestamp);
      }
      eglSurface.swapBuffers();

      frameCount += 1;
      long currentTime = System.currentTimeMillis();
      // The rate assumes a 5 s window: 150 frames gives 30.0. As lastFpsLogTime starts at 0, the
      // first frame logs at once with a count of 1.
      if (currentTime - lastFpsLogTime >= 5000) {
        PSLog.s(TAG, "encoder draw frames in 5s: " + frameCount / 5.0);
        frameCount = 0;
        lastFpsLogTime = currentTime;
      }
    }
  }

  @Override
  public void stop(boolean recreateEncoder) {
    PSLog.s(TAG, "stop " + started);
    synchronized (stateLock) {
      if (!started) {
        return;
      }
    }
    // Clearing started before posting the stop means no new frame messages are queued after it.
    synchronized (stateLock) {
      started = false;
    }

    handler.sendMessage(
        handler.obtainMessage(MSG_STOP,
            Boolean.valueOf(recreateEncoder)));
    PSLog.s(TAG, "stopRecording finish");
  }

  private void handleStop(boolean recreateEncoder) {
    PSLog.s(TAG, "handleStop, recreateEncoder " + recreateEncoder);

    if (CheckUtil.requireNonNull(encoder)) {
      // The encoder releases itself once its end-of-stream output arrives, so only the reference
      // is dropped here. A codec that cannot take the end of stream sends no such output, so it is
      // released here instead.
      try {
        encoder.signalEndOfStream();
      } catch (IllegalStateException e) {
        encoder.release();
      }
      encoder = null;
    }

    // The EGL surface, drawer and core are released in that order, with the core last.
    if (CheckUtil.requireNonNull(eglSurface)) {
      eglSurface.release();
      eglSurface = null;
    }

    if (CheckUtil.requireNonNull(textureDrawer)) {
      textureDrawer.release( false);
      textureDrawer = null;
    }

    if (CheckUtil.requireNonNull(eglCore)) {
      eglCore.release();
      eglCore = null;
    }

    // Built synchronously on this thread, so a start posted after this stop finds the new encoder
    // ready.
    if (recreateEncoder) {
      createVideoEncoder();
    }

    ptsOffsetNs = -1;
  }

  @Override
  public int outputWidth() {
    return config.outputWidth();
  }

  @Override
  public int outputHeight() {
    return config.outputHeight();
  }

  /**
   * Null when creation failed, or after a stop that did not ask for a new encoder.
   */
  @Override
  public Surface getEncoderSurface() {
    return encoder == null ? null : encoder.getInputSurface();
  }

  /**
   * Left empty because output is delivered by the codec's asynchronous callback.
   */
  @Override
  public void drainEncoder() {
  }

  /**
   * Runs on the caller's thread and passes the value in kbps to the encoder, which sets it on the
   * codec.
   */
  @Override
  public void changeBitRate(int bitRate) {
    PSLog.s(TAG, "changeBitRate " + bitRate);
    if (CheckUtil.requireNonNull(encoder)) {
      encoder.onOutputBufferReleased(bitRate);
    }
  }

  @Override
  public void release() {
    PSLog.s(TAG, "release");
    // Runs on the handler thread after the messages already queued, so a frame or stop being
    // handled there never meets freed objects; the thread then quits.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (CheckUtil.requireNonNull(encoder)) {
          encoder.release();
          encoder = null;
        }

        if (CheckUtil.requireNonNull(eglSurface)) {
          eglSurface.release();
          eglSurface = null;
        }

        if (CheckUtil.requireNonNull(textureDrawer)) {
          textureDrawer.release( false);
          textureDrawer = null;
        }

        if (CheckUtil.requireNonNull(eglCore)) {
          eglCore.release();
          eglCore = null;
        }
      }
    });

    // quitSafely still delivers messages that are already due, which includes the cleanup just
    // posted, before the looper stops.
    thread.quitSafely();
  }
}
