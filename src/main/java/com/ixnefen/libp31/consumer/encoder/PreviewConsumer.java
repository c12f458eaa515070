/*
 * Shows camera preview through a GL-backed TextureView and hands each frame to secondary
 * consumers. The constructor puts a FrameLayout holding a GLTextureView into the given container
 * and renders only on request. When the GL surface is created, an OES drawer (whose texture
 * receives camera frames) and a 2D drawer are built. Each frame-available callback requests a
 * render, and onDrawFrame latches the camera image and lets the preprocessor transform it. It then
 * draws the result on screen and, when the frame limiter allows, passes the texture to every
 * secondary consumer. Secondary consumers are started on the GL thread with its current context,
 * and this object's monitor guards the secondary list.
 */
package com.ixnefen.libp31.consumer.encoder;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.support.annotation.CallSuper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.surface.TextureDrawer;
import com.ixnefen.libp31.surface.TextureProgram;
import com.ixnefen.libp31.consumer.BasePrimaryFrameConsumer;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;
import com.ixnefen.libp31.utils.CheckUtil;
import com.ixnefen.libp31.view.GLTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Provides camera's preview frame and display.
 * <p>
 * On upper layer of android, this class provides android.view.TextureView so clients can use it
 * on android.view.ViewGroup.
 * <p>
 * Frames are displayed with OpenGL ES2.0 and forwarded to the secondary consumers.
 */
@TargetApi(18)
public class PreviewConsumer extends BasePrimaryFrameConsumer implements
        SurfaceTexture.OnFrameAvailableListener,
        GLTextureView.Renderer {
    private static final String TAG6 = "libP31-PreviewConsumerV19";

    private final Object frameLock;
    private final GLTextureView glView;
    private final FrameLayout container5;
    private final FramePreprocessor preprocessor;
    /**
     * Texture target the preprocessor outputs; it picks the screen drawer and is passed to
     * secondary consumers.
     */
    private final int targetType;
    /**
     * Reused buffer for the surface texture's 4x4 transform.
     */
    private final float[] transformMatrix = new float[16];

    /**
     * OES texture, created on the GL thread, that camera preview renders into.
     */
    private int cameraTextureId;
    // Draws TEXTURE_2D frames.
    private TextureDrawer textureDrawer;
    // Draws the camera's OES texture.
    private TextureDrawer oesDrawer;
    /**
     * Frame size from frameSizeDetermined, given to the preprocessor with each frame.
     */
    private int width, height;

    /**
     * @param frameLock      frame coming from camera and entering encoder MUST under this lock's
     *                       protection
     */
    public PreviewConsumer(Object frameLock, int recordingScale, int previewFps, ViewGroup container,
                           FramePreprocessor preprocessor) {
        super(container, recordingScale, previewFps);
        this.frameLock = frameLock;
        container5 = new FrameLayout(container.getContext());
        container5.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        container.addView(container5);
        glView = new GLTextureView(container.getContext());
        glView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        container5.addView(glView);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        // Frames are drawn only after requestRender, which onFrameAvailable calls.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.preprocessor = preprocessor;
        targetType = this.preprocessor.getTargetType();
    }

    @Override
    public void start() {
        PSLog.s(TAG6, "start");
        glView.onResume();
    }

    @Override
    public synchronized void changeBitRate(int bitRate) {
        for (int i = 0, max = secondaryConsumers.size(); i < max; i++) {
            secondaryConsumers.get(i).changeBitRate(bitRate);
        }
    }

    @Override
    public TextureView getDisplayView() {
        return glView;
    }

    @Override
    public FrameLayout getDisplayViewContainer() {
        return container5;
    }

    @Override
    public void frameSizeDetermined(int width, int height) {
        this.width = width;
        this.height = height;
        super.frameSizeDetermined(width, height);
    }

    @Override
    public void startForward() {
        super.startForward();
        // Runs on the GL thread so eglGetCurrentContext returns the preview's context, which each
        // secondary consumer shares to read its textures.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (PreviewConsumer.this) {
                    PSLog.s(TAG6, "startSecondaryConsumers " + secondaryConsumers.size());
                    for (int i = 0, max = secondaryConsumers.size(); i < max; i++) {
                        secondaryConsumers.get(i).start(EGL14.eglGetCurrentContext(), targetType);
                    }
                }
            }
        });
    }

    @Override
    public void stopForward(boolean recreateEncoder) {
        super.stopForward(recreateEncoder);
        handleStop(recreateEncoder);
    }

    @Override
    public void stop() {
        // Queued before onPause, so the preprocessor's teardown runs on the GL thread.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                preprocessor.onSurfaceDestroyed();
            }
        });
        glView.onPause();
        super.stop();
    }

    @Override
    protected void handleDrainEncoder() {
        // Registers the OES texture and this object's callbacks with the transcoder, then sets up
        // the preprocessor on the GL thread.
        transcoder.setPreviewDisplayV19(cameraTextureId, this, callbackBuffers, this);
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                preprocessor.onSurfaceCreated();
            }
        });
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture st) {
        super.onSurfaceTextureCreated(st);
        st.setOnFrameAvailableListener(this);
        // One draw is queued right away; null is passed since onDrawFrame never uses gl.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PreviewConsumer.this.onDrawFrame(null);
            }
        });
    }

    @Override
    protected void createEncoder() {
        // Releases the surface texture and both drawers on the GL thread, where their GL objects
        // live; drawers are freed only if both exist.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (CheckUtil.requireNonNull(surfaceTexture)) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                if (CheckUtil.requireNonNull(oesDrawer, textureDrawer)) {
                    oesDrawer.release(false);
                    oesDrawer = null;
                    textureDrawer.release(false);
                    textureDrawer = null;
                }
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        preprocessor.onPreviewFrame(data, camera);
        // Returns the buffer to the camera so it can be filled again.
        camera.addCallbackBuffer(data);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        glView.requestRender();
    }

    @Override
    @CallSuper
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        PSLog.s(TAG6, "onSurfaceCreated");
        oesDrawer = new TextureDrawer(new TextureProgram(TextureProgram.TextureKind.TEXTURE_EXT));
        cameraTextureId = oesDrawer.createTextureObject();
        textureDrawer = new TextureDrawer(new TextureProgram(TextureProgram.TextureKind.TEXTURE_2D));
        // Marks the GL side ready; tryStartPreview then decides whether preview can start.
        surfaceReady = true;
        tryStartPreview();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        PSLog.s(TAG6, "onSurfaceChanged " + width + "*" + height);
        // The viewport always matches the surface, e.g. a 1080x1920 surface gets 1080x1920.
        gl.glViewport(0, 0, width, height);
        preprocessor.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Skips drawing until the surface texture and both drawers exist, e.g. before
        // onSurfaceCreated or after createEncoder released them.
        if (CheckUtil.requireNonNull(surfaceTexture, oesDrawer, textureDrawer)) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            synchronized (frameLock) {
                // take one frame
                surfaceTexture.updateTexImage();
            }
            // Wait for the GLES commands in the current context to complete.
            GLES20.glFinish();
            long timestamp;
            synchronized (frameLock) {
                surfaceTexture.getTransformMatrix(transformMatrix);
                timestamp = surfaceTexture.getTimestamp();
            }
            // A negative id means the preprocessor dropped the frame: nothing is drawn or
            // forwarded.
            int texId = preprocessor.preprocess(cameraTextureId, width, height, timestamp, transformMatrix);
            if (texId < 0) {
                PSLog.s(TAG6, "preprocessor abandon one frame");
                return;
            }
            // The drawer must match the target of the preprocessor's output texture.
            if (targetType == GLES20.GL_TEXTURE_2D) {
                textureDrawer.drawFrame(texId, transformMatrix);
            } else {
                oesDrawer.drawFrame(texId, transformMatrix);
            }
            synchronized (this) {
                // The limiter gets milliseconds, e.g. 33366000000 ns becomes 33366; only admitted
                // frames reach secondary consumers, all with the same texture and matrix.
                if (frameLimiter.tryAcquire(timestamp / 1000000L)) {
                    for (int i = 0, max = secondaryConsumers.size(); i < max; i++) {
                        secondaryConsumers.get(i).consumeFrame(texId, timestamp, transformMatrix);
                    }
                }
            }
        }
    }

    /**
     * Runs on the caller's thread, stopping each secondary consumer in list order.
     */
    private synchronized void handleStop(boolean recreateEncoder) {
        PSLog.s(TAG6, "stopSecondaryConsumers");
        for (int i = 0, max = secondaryConsumers.size(); i < max; i++) {
            secondaryConsumers.get(i).stop(recreateEncoder);
        }
    }
}
