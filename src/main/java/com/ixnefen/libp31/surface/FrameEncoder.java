package com.ixnefen.libp31.surface;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL surface on an {@link EglCore}, which frames are drawn into.
 */
@TargetApi(18)
public class FrameEncoder {
    protected EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    protected FrameEncoder(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /**
     * Creates the window surface on a Surface or a SurfaceTexture.
     */
    public void createEglSurface(Object surface) {
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    /**
     * Sets the presentation time of the next frame, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }
}
