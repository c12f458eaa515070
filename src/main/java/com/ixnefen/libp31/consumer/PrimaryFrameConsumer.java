/*
 * Contract for a consumer that shows camera frames in a TextureView inside a FrameLayout and
 * forwards frames to attached secondary consumers while forwarding is on. start, stop and
 * frameSizeDetermined are annotated for worker threads, and destroy for the UI thread.
 */
package com.ixnefen.libp31.consumer;

import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ixnefen.libp31.Transcoder;

import java.util.List;

/**
 * Consumes camera frames and shows them in a display view.
 */
@Keep
public interface PrimaryFrameConsumer {
  void attachSecondaryConsumers(List<SecondaryFrameConsumer> secondaryConsumers);

  boolean forwarding();

  void startForward();

  /**
   * releaseResources is passed as the destroy argument in BasePrimaryFrameConsumer, whose own
   * stopForward only clears the forwarding flag.
   */
  void stopForward(boolean releaseResources);

  void changeFps(int fps);

  void changeBitRate(int bitrate);

  @WorkerThread
  void frameSizeDetermined(int width, int height);

  @WorkerThread
  void start();

  @WorkerThread
  void stop();

  @UiThread
  void destroy();

  Bitmap saveFrame();

  TextureView getDisplayView();

  FrameLayout getDisplayViewContainer();

  void setTranscoder(final Transcoder transcoder);

}
