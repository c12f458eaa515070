/*
 * Declares the hooks a frame preprocessor offers for the GL surface lifecycle, camera preview data
 * and per-frame work; preprocess returns the texture name to use in place of the input texture,
 * and getTargetType gives its GL texture target.
 */
package com.ixnefen.libp31.preprocessor;

import android.hardware.Camera;
import android.support.annotation.Keep;

import com.ixnefen.libp31.Transcoder;

@Keep
public interface FramePreprocessor {
  void setTranscoder(Transcoder transcoder);

  void onSurfaceCreated();

  void onSurfaceChanged(int width, int height);

  int getTargetType();

  void onPreviewFrame(byte[] data, Camera camera);

  int preprocess(int texName, int width, int height, long timestamp, float[] transformMatrix);

  void onSurfaceDestroyed();
}
