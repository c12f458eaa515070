/*
 * Shared base for primary consumers that show camera frames in a TextureView and start encoder
 * draining once two conditions hold. frameSizeDetermined fits the view to the frame ratio and
 * marks the camera started. tryStartPreview calls the subclass handleDrainEncoder once, and only
 * when cameraStarted and surfaceReady are both true; nothing in this class sets surfaceReady to
 * true. stop calls createEncoder and clears all three flags so the sequence can run again.
 * Subclasses that override startForward, stopForward or stop must call super, because those
 * methods maintain the shared flags.
 */
package com.ixnefen.libp31.consumer;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.annotation.CallSuper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.utils.CameraCallbackBuffers;
import com.ixnefen.libp31.utils.ViewSizeUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePrimaryFrameConsumer implements Camera.PreviewCallback,
  TranscoderCallbacks.CreateSurfaceTextureCallback, PrimaryFrameConsumer {
  private final static String TAG = "libP31-BasePrimaryFrameConsumer";
  protected final List<SecondaryFrameConsumer> secondaryConsumers = new ArrayList<>();
  /**
   * Pool of 10 preview callback buffers; destroy releases it.
   */
  protected final CameraCallbackBuffers callbackBuffers = new CameraCallbackBuffers(10);
  protected final ViewGroup container;
  protected final int scaleMode;
  protected final FrameRateLimiter frameLimiter;
  protected volatile boolean forwardingActive;
  protected Transcoder transcoder;
  protected volatile boolean surfaceReady;
  protected volatile boolean cameraStarted;
  protected volatile boolean previewStarted;
  protected volatile SurfaceTexture surfaceTexture;

  protected BasePrimaryFrameConsumer(ViewGroup container, int scaleMode, int fps) {
    this.container = container;
    this.scaleMode = scaleMode;
    // Interval in milliseconds by integer division: fps 15 gives 66 ms, fps 30 gives 33 ms; fps 0
    // throws ArithmeticException.
    this.frameLimiter = new FrameRateLimiter(1000 / fps);
  }

  @Override
  public void setTranscoder(Transcoder transcoder) {
    this.transcoder = transcoder;
  }

  @Override
  @WorkerThread
  public void frameSizeDetermined(int frameWidth, int frameHeight) {
    TextureView videoView = getDisplayView();
    // Posted to the view's UI thread because this method runs on a worker thread; the container
    // size is read when the runnable runs, not at post time.
    videoView.post(new Runnable() {
      @Override public void run() {
        TextureView videoView = getDisplayView();
        FrameLayout videoViewContainer = getDisplayViewContainer();
        ViewSizeUtil.fitViewToRatio(videoViewContainer.getWidth(),
          videoViewContainer.getHeight(), videoView, scaleMode, frameWidth, frameHeight);
      }
    });
    cameraStarted = true;
    tryStartPreview();
  }

  /**
   * Releases every previously attached consumer before replacing them, so a consumer in both the
   * old and new lists ends up released and still attached; the given list's elements are copied
   * into the owned list.
   */
  @Override public synchronized void attachSecondaryConsumers(List<SecondaryFrameConsumer> secondaryConsumers) {
    for (SecondaryFrameConsumer consumer : this.secondaryConsumers) {
      consumer.release();
    }
    this.secondaryConsumers.clear();
    this.secondaryConsumers.addAll(secondaryConsumers);
  }

  @Override public boolean forwarding() {
    return forwardingActive;
  }

  @Override
  @CallSuper
  public void startForward() {
    PSLog.s(TAG, "startForward");
    forwardingActive = true;
  }

  @Override public void changeFps(int fps) {
    frameLimiter.setInterval(1000 / fps);
  }

  @Override
  @CallSuper
  public void stopForward(boolean destroy) {
    PSLog.s(TAG, "stopForward");
    forwardingActive = false;
  }

  @Override
  @WorkerThread
  @CallSuper
  public void stop() {
    PSLog.s(TAG, "stop");
    PSLog.s(TAG, "releaseTexture");
    // Subclass hook runs before the flags are cleared; afterwards a new frameSizeDetermined plus a
    // ready surface can start the drain again.
    createEncoder();
    surfaceReady = false;
    cameraStarted = false;
    previewStarted = false;
  }

  @UiThread
  @Override public void destroy() {
    // Removes the display container from the parent view group passed at construction.
    container.removeView(getDisplayViewContainer());
    callbackBuffers.release();
  }

  @Override public Bitmap saveFrame() {
    TextureView capturedView = getDisplayView();
    return capturedView.getBitmap();
  }

  protected abstract void createEncoder();

  protected void tryStartPreview() {
    PSLog.s(TAG, "tryStartPreview: mCameraStarted "
      + this.cameraStarted + ", mSurfaceReady " + this.surfaceReady + ", mPreviewStarted " + previewStarted);
    // previewStarted is set before the drain starts, so a later call with both other flags still
    // true does not start a second drain.
    if (this.cameraStarted && this.surfaceReady && !previewStarted) {
      previewStarted = true;
      handleDrainEncoder();
    }
  }

  @Override public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
    PSLog.s(TAG, "onSurfaceTextureCreated " + surfaceTexture);
    this.surfaceTexture = surfaceTexture;
  }

  protected abstract void handleDrainEncoder();

}
