/*
 * Runs a GLSurfaceView-style render loop for a TextureView. UI-thread callbacks and the public
 * setters only change fields under lock and then notify. The single GLThread waits on that lock,
 * and each pass picks one action: run a queued event, release EGL while there is no surface or the
 * view is paused, create EGL, report a new size, or draw. The renderer and events then run outside
 * the lock. onSurfaceTextureDestroyed waits briefly for the thread to give up its EGL surface
 * before the SurfaceTexture goes away.
 */
package com.ixnefen.libp31.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.TextureView;

import com.ixnefen.libp31.PSLog;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on its own thread, like GLSurfaceView: the renderer is
 * called on that thread once the view's surface is available and the view is resumed, and queued
 * events run there in order. onPause drops the EGL context, so onResume calls onSurfaceCreated
 * again.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "libP31-GLTextureView";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * All three methods are called only on the GL thread, with the GL10 taken from the current
     * context.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /**
     * This guards eventQueue and the shared fields below. Every writer calls notifyAll so the GL
     * thread wakes up to re-check its state.
     */
    private final Object lock = new Object();
    private final ArrayList<Runnable> eventQueue = new ArrayList<>();
    private Renderer renderer;
    /**
     * The GL thread reads this without the lock each time it creates EGL, so set it before
     * setRenderer starts the thread.
     */
    private int clientVersion = 2;
    /**
     * In continuous mode the thread draws on every idle pass. In the other mode it draws only when
     * renderRequested is set.
     */
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private GLThread glThread;

    // state shared with the GL thread, guarded by lock
    private SurfaceTexture surface;
    private int width;
    private int height;
    private boolean sizeChanged;
    private boolean paused;
    /**
     * This starts true so the first frame is drawn even when not rendering continuously.
     */
    private boolean renderRequested = true;
    /**
     * Nothing clears this flag. Once it is set, the thread returns and releases EGL, and because
     * setRenderer refuses a second call, the thread is never restarted.
     */
    private boolean exiting;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    /**
     * Sets the renderer and starts the GL thread. Call once.
     */
    public void setRenderer(Renderer renderer) {
        // There is exactly one GL thread per view. It starts at once and waits until a surface is
        // available and the view is not paused.
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        glThread = new GLThread();
        glThread.start();
    }

    public void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    /**
     * Several requests made before the thread wakes merge into a single frame.
     */
    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    public void queueEvent(Runnable r) {
        synchronized (lock) {
            eventQueue.add(r);
            lock.notifyAll();
        }
    }

    /**
     * Returns without waiting. The thread releases the EGL surface and context on its next check,
     * so the next resume calls onSurfaceCreated again.
     */
    public void onPause() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
        }
    }

    public void onResume() {
        synchronized (lock) {
            paused = false;
            // Requesting a render here ensures a frame is drawn after resume even when not
            // rendering continuously.
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (lock) {
            exiting = true;
            lock.notifyAll();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        synchronized (lock) {
            surface = surfaceTexture;
            width = w;
            height = h;
            // This makes the thread call onSurfaceChanged with the new size, whether or not EGL
            // has to be created first.
            sizeChanged = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
        synchronized (lock) {
            width = w;
            height = h;
            sizeChanged = true;
            // A resize also requests a frame, so the new size is drawn in every render mode.
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            surface = null;
            lock.notifyAll();
            // wait until the GL thread has let go of the surface
            long deadline = System.currentTimeMillis() + 1000;
            while (glThread != null && glThread.hasSurface() && !exiting
                    && System.currentTimeMillis() < deadline) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Returning true tells TextureView it may release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Only this thread touches the EGL fields, except hasEglSurface.
     */
    private class GLThread extends Thread {
        private EGL10 egl;
        private EGLDisplay eglDisplay;
        private EGLConfig eglConfig;
        private EGLContext eglContext;
        private EGLSurface eglSurface;
        private GL10 gl;
        /**
         * This is volatile because the UI thread reads it through hasSurface while waiting in
         * onSurfaceTextureDestroyed.
         */
        private volatile boolean hasEglSurface;

        GLThread() {
            super("GLTextureView");
        }

        boolean hasSurface() {
            return hasEglSurface;
        }

        @Override
        public void run() {
            // An interrupt while waiting ends the thread. The finally block releases EGL on every
            // exit, including a return for exiting and an exception from the renderer or an event.
            try {
                loop();
            } catch (InterruptedException e) {
                // exit
            } finally {
                releaseEgl();
            }
        }

        /**
         * Each pass chooses one action under the lock and runs it outside the lock, so renderer
         * calls and events never block the UI thread's callbacks.
         */
        private void loop() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean create = false;
                boolean changed = false;
                boolean draw = false;
                int w;
                int h;
                SurfaceTexture target;
                synchronized (lock) {
                    // The order of priority is exit, then queued events, then releasing or
                    // creating EGL, then a size change, then drawing; with nothing to do the
                    // thread waits.
                    while (true) {
                        if (exiting) {
                            return;
                        }
                        if (!eventQueue.isEmpty()) {
                            // Events come out in FIFO order and run whether or not an EGL context
                            // exists.
                            event = eventQueue.remove(0);
                            break;
                        }
                        boolean ready = surface != null && !paused;
                        if (!ready) {
                            if (hasEglSurface || eglContext != null) {
                                // Releasing happens while the lock is held, and notifyAll wakes
                                // onSurfaceTextureDestroyed as soon as the surface is gone.
                                releaseEgl();
                                lock.notifyAll();
                            }
                        } else {
                            if (eglSurface == null) {
                                create = true;
                                // A newly created surface is always reported as changed, so
                                // onSurfaceCreated is followed by onSurfaceChanged and onDrawFrame
                                // in the same pass.
                                changed = true;
                                break;
                            }
                            if (sizeChanged) {
                                changed = true;
                                break;
                            }
                            if (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                                draw = true;
                                break;
                            }
                        }
                        lock.wait();
                    }
                    // Size and surface are read while the lock is held, so the renderer receives
                    // one consistent set of values.
                    w = width;
                    h = height;
                    target = surface;
                    if (changed) {
                        sizeChanged = false;
                    }
                    if (draw || changed) {
                        // Create and resize passes also draw, so they too clear the request; one
                        // request yields one frame.
                        renderRequested = false;
                    }
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (create) {
                    // After a failure the thread waits for any change in surface, size, pause,
                    // render request or events before it tries again, instead of retrying in a
                    // tight loop.
                    if (!createEgl(target)) {
                        synchronized (lock) {
                            // wait for the next surface or state change before trying again
                            if (!exiting && !paused && surface == target && !sizeChanged
                                    && !renderRequested && eventQueue.isEmpty()) {
                                lock.wait();
                            }
                        }
                        continue;
                    }
                    renderer.onSurfaceCreated(gl, eglConfig);
                }
                if (changed) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                // Every pass that is not an event ends with onDrawFrame and a buffer swap.
                renderer.onDrawFrame(gl);
                egl.eglSwapBuffers(eglDisplay, eglSurface);
            }
        }

        /**
         * Obtains the display, initializes it, chooses an RGBA 8888 config with no depth buffer,
         * creates the context and a window surface on the SurfaceTexture, then makes them current.
         * Each failure is logged and returns false; a surface or make-current failure also
         * releases everything created so far.
         */
        private boolean createEgl(SurfaceTexture target) {
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY
                    || !egl.eglInitialize(eglDisplay, new int[2])) {
                PSLog.e(TAG, "eglInitialize failed");
                return false;
            }
            int[] configSpec = {
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_RENDERABLE_TYPE, clientVersion >= 2 ? EGL_OPENGL_ES2_BIT : 1,
                    EGL10.EGL_NONE};
            // Only the first matching config is requested and used.
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, numConfig) || numConfig[0] <= 0) {
                PSLog.e(TAG, "eglChooseConfig failed");
                return false;
            }
            eglConfig = configs[0];
            int[] contextAttribs = {EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
            eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                PSLog.e(TAG, "eglCreateContext failed");
                eglContext = null;
                return false;
            }
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, target, null);
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE
                    || !egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                PSLog.e(TAG, "eglCreateWindowSurface/eglMakeCurrent failed: " + egl.eglGetError());
                releaseEgl();
                return false;
            }
            // The flag is set only once the surface is current; from then on
            // onSurfaceTextureDestroyed waits for it to clear.
            hasEglSurface = true;
            gl = (GL10) eglContext.getGL();
            return true;
        }

        private void releaseEgl() {
            // The method returns at once if EGL was never obtained. Because it nulls each object
            // it frees, later calls skip what is already gone.
            if (egl == null) {
                return;
            }
            if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                // The context and surface are unbound first so the surface is no longer current
                // when it is destroyed.
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(eglDisplay, eglSurface);
            }
            eglSurface = null;
            hasEglSurface = false;
            if (eglContext != null) {
                egl.eglDestroyContext(eglDisplay, eglContext);
                eglContext = null;
            }
            if (eglDisplay != null && egl instanceof EGL11) {
                egl.eglTerminate(eglDisplay);
            }
            eglDisplay = null;
        }
    }
}
