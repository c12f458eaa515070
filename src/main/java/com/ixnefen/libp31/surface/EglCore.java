/*
 * Sets up an EGL display, picks an RGBA 8888 config that can render OpenGL ES 2, and creates a
 * context on it, shared with the given context if there is one. Window surfaces created from a
 * Surface or SurfaceTexture use that same display and config. makeCurrent binds a surface to the
 * context, swapBuffers and setPresentationTime act on it, and releaseSurface and release tear
 * surfaces and the context down. Failures in setup, context creation, surface creation and
 * makeCurrent are logged rather than thrown; only a wrong surface type throws.
 */
package com.ixnefen.libp31.surface;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;

/**
 * An EGL display and an OpenGL ES 2 context, optionally shared with another context. With
 * FLAG_RECORDABLE the config can feed a MediaCodec input surface.
 */
@TargetApi(18)
public final class EglCore {
    private static final String TAG = "libP31-EglCore";

    public static final int FLAG_RECORDABLE = 0x01;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig eglConfig;

    public EglCore(EGLContext sharedContext, int flags) {
        if (sharedContext == null) {
            // A null shared context means the new context shares with none.
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            PSLog.e(TAG, "unable to initialize EGL14");
            // On failure the constructor returns early, leaving eglContext at EGL_NO_CONTEXT and
            // eglConfig null.
            return;
        }
        // Without FLAG_RECORDABLE the recordable pair becomes EGL_NONE, 1, which ends the list at
        // that point, so the entries after it are ignored.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        // There is room for one config, so the first match EGL returns is used.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            PSLog.e(TAG, "unable to find a suitable EGLConfig");
            return;
        }
        eglConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttribs, 0);
        checkEglError("eglCreateContext");
    }

    /**
     * Creates a window surface on a Surface or a SurfaceTexture.
     */
    public EGLSurface createWindowSurface(Object surface) {
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
            throw new IllegalArgumentException("invalid surface: " + surface);
        }
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface,
                surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        // The same surface serves for both drawing and reading.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            PSLog.e(TAG, "eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        // eglPresentationTimeANDROID sets the timestamp attached to the next frame swapped to that
        // surface.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs);
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
    }

    public void release() {
        // Unbinds before destroying the context, then frees the thread's EGL state and the
        // display. Clearing the fields afterwards makes a second call do nothing. Surfaces are not
        // destroyed here.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglConfig = null;
    }

    private void checkEglError(String msg) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            PSLog.e(TAG, msg + ": EGL error 0x" + Integer.toHexString(error));
        }
    }
}
