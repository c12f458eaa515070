/*
 * Shows the camera preview in a TextureView and forwards raw preview frames to a single
 * MediaCodecConsumer for encoding. The view sits in a FrameLayout that is added to the given
 * container, and the preview starts once the surface texture exists, either already at start or
 * later through onSurfaceTextureAvailable. handleDrainEncoder hands the surface texture, this
 * object and the callback buffers to the transcoder, and camera frames then arrive in
 * onPreviewFrame. attachSecondaryConsumers must supply the consumer before startForward runs.
 */
package com.ixnefen.libp31.consumer.mediacodec;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.consumer.BasePrimaryFrameConsumer;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.utils.CheckUtil;

import java.util.List;

@TargetApi(18)
public class PreviewConsumer extends BasePrimaryFrameConsumer implements TextureView.SurfaceTextureListener {
  private final static String TAG = "libP31-PreviewConsumerV16";
  private final TextureView textureView;
  private final FrameLayout displayContainer;
  private MediaCodecConsumer mediaCodecConsumer;

  public PreviewConsumer(int width, int height, ViewGroup container) {
    super(container, width, height);
    displayContainer = new FrameLayout(container.getContext());
    displayContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    container.addView(displayContainer);
    textureView = new TextureView(displayContainer.getContext());
    textureView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    textureView.setSurfaceTextureListener(this);
    displayContainer.addView(textureView);
  }

  @Override
  public void start() {
    PSLog.s(TAG, "start " + surfaceTexture);
    // Without a texture, start does nothing, and onSurfaceTextureAvailable starts the preview once
    // the view creates one.
    if (surfaceTexture != null) {
      surfaceReady = true;
      tryStartPreview();
    }
  }

  @Override
  protected void handleDrainEncoder() {
    transcoder.setPreviewDisplayV16(surfaceTexture, this, callbackBuffers);
  }

  @Override
  protected void createEncoder() {

  }

  @Override
  public TextureView getDisplayView() {
    return textureView;
  }

  @Override
  public void changeBitRate(int bitRate) {

  }

  @Override
  public FrameLayout getDisplayViewContainer() {
    return displayContainer;
  }

  @Override
  public synchronized void attachSecondaryConsumers(List<SecondaryFrameConsumer> consumers) {
    PSLog.s(TAG, "attachSecondaryConsumers");
    // Only a list of exactly one MediaCodecConsumer is accepted; a consumer attached earlier is
    // released first so its encoder and thread do not linger.
    if (consumers.size() == 1 && consumers.get(0) instanceof MediaCodecConsumer) {
      if (mediaCodecConsumer != null) {
        mediaCodecConsumer.release();
      }
      mediaCodecConsumer = (MediaCodecConsumer) consumers.get(0);
    } else {
      throw new IllegalArgumentException("API < 18 must use MediaCodecConsumerV16!");
    }
  }

  @Override
  public void startForward() {
    super.startForward();
    PSLog.s(TAG, "startSecondaryConsumers");
    synchronized (this) {
      mediaCodecConsumer.start(null, 0);
    }
  }

  @Override
  public void stopForward(boolean recreateEncoder) {
    super.stopForward(recreateEncoder);
    mediaCodecConsumer.stop(recreateEncoder);
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Frames that frameLimiter rejects for the current wall-clock time are not encoded.
    if (CheckUtil.requireNonNull(mediaCodecConsumer) && frameLimiter.tryAcquire(System.currentTimeMillis())) {
      mediaCodecConsumer.enqueueFrame(data);
    }
    // The buffer is always returned to the camera, even for skipped frames, so the callback buffer
    // pool does not run dry; MediaCodecConsumer has already copied the data.
    camera.addCallbackBuffer(data);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    PSLog.s(TAG, "onSurfaceTextureAvailable " + width + "*" + height);
    onSurfaceTextureCreated(surface);
    surfaceReady = true;
    tryStartPreview();
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    PSLog.s(TAG, "onSurfaceTextureSizeChanged " + width + "*" + height);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    PSLog.s(TAG, "onSurfaceTextureDestroyed");
    surfaceTexture = null;
    // Returning true tells the TextureView it may release the SurfaceTexture itself, so the
    // reference is cleared here first.
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }
}
