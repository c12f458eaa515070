package com.ixnefen.libp31.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * An EGL surface backed by a {@link Surface} or a {@link SurfaceTexture}.
 */
public class SurfaceFrameConsumer extends FrameEncoder {
  /**
   * Stays null when built from a SurfaceTexture; release() and setEncoder() both branch on that.
   */
  private Surface surface;
  private boolean releaseSurface;

  /**
   * Create FrameEncoder to capture to &quot;surface&quot;.
   * <p/>
   * If &quot;releaseSurface&quot; is true, the surface will be released when release() is
   * called.
   */
  public SurfaceFrameConsumer(EglCore eglCore, Surface surface, boolean releaseSurface) {
    super(eglCore);
    createEglSurface(surface);
    this.surface = surface;
    this.releaseSurface = releaseSurface;
  }

  /**
   * Create FrameEncoder to capture to &quot;surfaceTexture&quot;.
   */
  public SurfaceFrameConsumer(EglCore eglCore, SurfaceTexture surfaceTexture) {
    super(eglCore);
    // The surface field is left null, so release() never touches the SurfaceTexture and
    // setEncoder() always throws.
    createEglSurface(surfaceTexture);
  }

  /**
   * Releases the EGL surface and, if requested, the Surface.
   */
  public void release() {
    releaseEglSurface();
    // The null check makes a second release() skip the Surface. The field is cleared even when the
    // caller keeps ownership.
    if (this.surface != null) {
      if (releaseSurface) {
        surface.release();
      }
      surface = null;
    }
  }

  /**
   * Recreates the EGL surface on a new EglCore.
   *
   * @param eglCore new core for this frame encoder
   * @throws RuntimeException if the frame encoder uses a SurfaceTexture object.
   */
  public void setEncoder(EglCore eglCore) {
    if (surface == null) {
      throw new RuntimeException("not yet implemented for SurfaceTexture");
    }
    // The core must be swapped first so that the new EGL surface is created on the new core.
    this.eglCore = eglCore;
    createEglSurface(surface);
  }
}
