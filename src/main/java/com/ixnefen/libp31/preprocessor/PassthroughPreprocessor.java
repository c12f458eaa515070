/*
 * Leaves frames untouched: every lifecycle and preview callback does nothing, preprocess returns
 * the input texture name unchanged, and the reported target is the external OES texture, the
 * target of camera frames delivered through a SurfaceTexture.
 */
package com.ixnefen.libp31.preprocessor;

import android.hardware.Camera;
import android.opengl.GLES11Ext;

import com.ixnefen.libp31.Transcoder;

public class PassthroughPreprocessor implements FramePreprocessor {

  @Override
  public void setTranscoder(Transcoder transcoder) {

  }

  @Override
  public void onSurfaceCreated() {
  }

  @Override
  public void onSurfaceChanged(int width, int height) {

  }

  @Override
  public int getTargetType() {
    return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {

  }

  /**
   * Width, height, timestamp and matrix are ignored; the caller keeps using its own texture.
   */
  @Override
  public int preprocess(int texName, int width, int height, long timestamp, float[] transformMatrix) {
    return texName;
  }

  @Override
  public void onSurfaceDestroyed() {

  }
}
