/*
 * Encodes frames taken from a shared GL texture on a dedicated thread with its own Looper and
 * Handler, where all GL and encoder work after start happens. start launches the thread, starts
 * the encoder and blocks on lock until run has created the handler and set ready. It then posts
 * MSG_START, which builds an EGL context sharing the caller's context, makes the encoder's input
 * surface current and picks an OES or 2D drawer. consumeFrame and drainEncoder only post messages;
 * each frame is drawn into the surface, stamped, swapped and drained under renderLock. stop posts
 * MSG_STOP then MSG_QUIT and waits until run clears started.
 */
package com.ixnefen.libp31.consumer.encoder;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.surface.EglCore;
import com.ixnefen.libp31.surface.SurfaceFrameConsumer;
import com.ixnefen.libp31.surface.TextureDrawer;
import com.ixnefen.libp31.surface.TextureProgram;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.utils.CheckUtil;

import java.lang.ref.WeakReference;

/**
 * Encode previewed frames to H264 format.
 */
@TargetApi(18)
public class MediaCodecConsumer implements SecondaryFrameConsumer, Runnable {
    private static final String TAG = "libP31-MediaCodecConsumerV19";

    private static final int MSG_START = 0;
    private static final int MSG_FRAME = 1;
    private static final int MSG_DRAIN = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_QUIT = 4;

    /**
     * started is set by start and cleared by the thread on exit; ready is true only while the
     * handler exists and its loop runs; both serve as wait conditions on lock.
     */
    private volatile boolean started, ready;

    /**
     * Created on the encoder thread and set to null when its loop exits, so it is only used after
     * ready has been seen true.
     */
    private volatile EncoderHandler handler;
    private final Object lock = new Object();
    /**
     * Offset mapping frame timestamps onto wall-clock nanoseconds; -1 means not yet fixed, and it
     * is reset after each stop.
     */
    private long baseTimeNs = -1;
    private EglCore eglCore;
    private SurfaceFrameConsumer surfaceConsumer;
    private TextureDrawer drawer;
    /**
     * Shared with the caller; draw, swap and drain all hold it so they never interleave with other
     * holders of the same lock.
     */
    private final Object renderLock;
    private volatile HwAvcEncoder encoder;
    private final Config config;
    /**
     * Frame count and window start for the five-second rate log.
     */
    private int frameCount;
    private long lastFpsTimeMs;

    public MediaCodecConsumer(Object renderLock, Config config) {
        this.renderLock = renderLock;
        this.config = config;
        // Created eagerly so getEncoderSurface can return a surface before start; stays null if
        // creation failed, and start then does nothing.
        createEncoder();
    }

    @Override
    public void start(EGLContext sharedContext, int targetType) {
        PSLog.s(TAG, "startRecording " + lock + ", " + sharedContext);
        synchronized (lock) {
            // A second start while the thread runs is ignored.
            if (started) {
                PSLog.s(TAG, "Encoder thread already running");
                return;
            }
            if (encoder == null) {
                PSLog.s(TAG, "start skipped, encoder is null");
                return;
            }
            started = true;
            // The thread must be started before waiting, since run is what sets ready and
            // notifies.
            new Thread(this, "MediaCodecConsumer").start();
            encoder.start();
            // Loops against spurious wakeups, and interrupts are swallowed, so start does not go
            // on until the handler exists.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        // Setup is posted so the EGL context becomes current on the encoder thread, which later
        // draws with it.
        handler.sendMessage(handler.obtainMessage(MSG_START, new StartMessage(sharedContext, targetType)));
    }

    private void handleStart(EGLContext sharedContext, int targetType) {
        PSLog.s(TAG, "handleStart " + config);
        // A null context with target -1 means no drawing; drawer then stays null, and
        // handleConsumeFrame drops every frame.
        if (sharedContext == null && targetType == -1){
            PSLog.s(TAG, "handleStart skip create drawer");
            return;
        }
        // Shares with the caller's context so the caller's texture ids are valid in this one.
        eglCore = new EglCore(sharedContext, 1);
        surfaceConsumer = new SurfaceFrameConsumer(eglCore, encoder.getInputSurface(), true);
        surfaceConsumer.makeCurrent();
        // The drawer kind must match the texture target of incoming texture ids.
        if (targetType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            drawer = new TextureDrawer(new TextureProgram(TextureProgram.TextureKind.TEXTURE_EXT));
        } else {
            drawer = new TextureDrawer(new TextureProgram(TextureProgram.TextureKind.TEXTURE_2D));
        }
        PSLog.s(TAG, "handleStart success");
    }

    @Override
    public void consumeFrame(int texId, long timestampNs, float[] matrix) {
        synchronized (lock) {
            // Frames arriving before the thread is ready or after it quits are dropped.
            if (!ready) {
                return;
            }
        }
        try {
            handler.sendMessage(handler.obtainMessage(MSG_FRAME, new FrameData(texId, timestampNs, matrix)));
        } catch (IllegalStateException e) {
            // A failed post is only logged, and that frame is lost.
            PSLog.e(TAG, "consumeFrame sendMessage fail: " + e.getMessage());
        }
    }

    private void handleConsumeFrame(int texId, long timestampNs, float[] matrix) {
        if (!CheckUtil.requireNonNull(encoder, drawer, surfaceConsumer)) {
            PSLog.s(TAG, "handleConsumeFrame early return");
            return;
        }
        // The first nonzero timestamp fixes the offset: at wall clock 1000 ms (1e9 ns) with
        // timestamp 4e8 ns, baseTimeNs becomes 6e8, so a later 4.33e8 frame is stamped 1.033e9.
        if (baseTimeNs == -1 && timestampNs != 0) {
            baseTimeNs = System.currentTimeMillis() * 1000000L - timestampNs;
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (renderLock) {
            drawer.drawFrame(texId, matrix);
            // A zero timestamp falls back to the current wall-clock time in nanoseconds.
            if (timestampNs == 0) {
                surfaceConsumer.setPresentationTime(System.currentTimeMillis() * 1000000L);
            } else {
                surfaceConsumer.setPresentationTime(baseTimeNs + timestampNs);
            }
            // Swapping hands the drawn frame to the encoder; output is then drained right away on
            // the same thread.
            surfaceConsumer.swapBuffers();
            encoder.drainEncoder(false);
            frameCount++;
            long nowMs = System.currentTimeMillis();
            // The log shows frames per second over five seconds, e.g. 150 frames gives 30.0;
            // lastFpsTimeMs starts at 0, so the first frame logs at once.
            if (nowMs - lastFpsTimeMs >= 5000L) {
                PSLog.s(TAG, "encoder draw frames in 5s: " + (frameCount / 5.0));
                frameCount = 0;
                lastFpsTimeMs = nowMs;
            }
        }
    }

    @Override
    public void drainEncoder() {
        synchronized (lock) {
            if (!ready) {
                return;
            }
        }
        try {
            handler.sendMessage(handler.obtainMessage(MSG_DRAIN));
        } catch (IllegalStateException e) {
            PSLog.e(TAG, "drainEncoder sendMessage fail: " + e.getMessage());
        }

    }

    private void handleDrainEncoder() {
        if (!CheckUtil.requireNonNull(encoder)) {
            PSLog.s(TAG, "handleHandleDrainEncoder early return");
            return;
        }
        encoder.drainEncoder(false);
    }

    @Override
    public void stop(boolean recreateEncoder) {
        PSLog.s(TAG, "stop " + ready);
        synchronized (lock) {
            if (!ready) {
                return;
            }
        }
        // Both messages queue behind frames already posted, so those are handled before teardown,
        // and QUIT after STOP lets teardown finish before the loop ends.
        handler.sendMessage(handler.obtainMessage(MSG_STOP, recreateEncoder));
        handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        synchronized (lock) {
            // Blocks until run clears started after its loop exits.
            while (started) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        PSLog.s(TAG, "stopRecording finish");
    }

    private void handleStop(boolean recreateEncoder) {
        PSLog.s(TAG, "handleStop, recreateEncoder " + recreateEncoder);
        // A final drain with true runs before release; teardown order is encoder, window surface,
        // drawer, then EGL core.
        if (CheckUtil.requireNonNull(encoder)) {
            encoder.drainEncoder(true);
            encoder.release();
            encoder = null;
        }
        if (CheckUtil.requireNonNull(surfaceConsumer)) {
            surfaceConsumer.release();
            surfaceConsumer = null;
        }
        if (CheckUtil.requireNonNull(drawer)) {
            drawer.release(false);
            drawer = null;
        }
        if (CheckUtil.requireNonNull(eglCore)) {
            eglCore.release();
            eglCore = null;
        }
        // Gives getEncoderSurface and the next start a fresh encoder.
        if (recreateEncoder) {
            createEncoder();
        }
        baseTimeNs = -1;
    }

    private void createEncoder() {
        long t1 = System.nanoTime();
        encoder = HwAvcEncoder.create(config.outputWidth(), config.outputHeight(), config.bitRate(), config.fps(), config.iFrameInterval());
        long t2 = System.nanoTime();
        if (encoder == null) {
            PSLog.s(TAG, "handleStart fail to create encoder");
        }
        PSLog.s(TAG, "createVideoEncoder: " + (t2 - t1));
    }

    @Override
    public int outputWidth() {
        return config.outputWidth();
    }

    @Override
    public int outputHeight() {
        return config.outputHeight();
    }

    @Override
    public Surface getEncoderSurface() {
        // Null when creation failed or after a stop without recreation.
        return encoder == null ? null : encoder.getInputSurface();
    }

    @Override
    public void release() {
        PSLog.s(TAG, "release");
        if (CheckUtil.requireNonNull(encoder)) {
            encoder.release();
            encoder = null;
        }
        if (CheckUtil.requireNonNull(surfaceConsumer)) {
            surfaceConsumer.release();
            surfaceConsumer = null;
        }
        if (CheckUtil.requireNonNull(drawer)) {
            drawer.release(false);
            drawer = null;
        }
        if (CheckUtil.requireNonNull(eglCore)) {
            eglCore.release();
            eglCore = null;
        }
    }

    @Override
    public void changeBitRate(int bitRate) {
        PSLog.s(TAG, "changeBitRate " + bitRate);
        if (CheckUtil.requireNonNull(encoder)) {
            // bitRate is in thousands of bits per second, as HwAvcEncoder multiplies it by 1000.
            encoder.onOutputBufferReleased(bitRate);
        }
    }

    @Override
    public void run() {
        // The Looper must be prepared before the Handler is created on this thread.
        Looper.prepare();
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            // Wakes start, which waits for ready.
            lock.notify();
        }
        Looper.loop();
        PSLog.s(TAG, "Encoder thread exit");
        // Reached after MSG_QUIT ends the loop; the notify wakes stop, which waits for started to
        // clear.
        synchronized (lock) {
            started = false;
            ready = false;
            handler = null;
            lock.notify();
        }
    }

    private static class FrameData {
        private final int texName;
        private final long timestamp;
        private final float[] transformMatrix;

        private FrameData(int texName, long timestamp, float[] transformMatrix) {
            this.texName = texName;
            this.timestamp = timestamp;
            this.transformMatrix = transformMatrix;
        }
    }

    private static class StartMessage {
        private final EGLContext sharedContext;
        private final int targetType;

        private StartMessage(EGLContext sharedContext, int targetType) {
            this.sharedContext = sharedContext;
            this.targetType = targetType;
        }
    }

    private static class EncoderHandler extends Handler {
        /**
         * Weak, so queued messages do not keep the consumer alive; messages arriving after it is
         * collected are ignored.
         */
        private WeakReference<MediaCodecConsumer> owner;

        EncoderHandler(MediaCodecConsumer consumer) {
            this.owner = new WeakReference<>(consumer);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;
            MediaCodecConsumer consumer = owner.get();
            if (consumer == null) {
                PSLog.s(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }
            switch (what) {
                case MSG_START:
                    StartMessage startMessage = (StartMessage) obj;
                    consumer.handleStart(startMessage.sharedContext, startMessage.targetType);
                    break;
                case MSG_FRAME:
                    FrameData frameData = (FrameData) obj;
                    consumer.handleConsumeFrame(frameData.texName, frameData.timestamp, frameData.transformMatrix);
                    break;
                case MSG_DRAIN:
                    consumer.handleDrainEncoder();
                    break;
                case MSG_STOP:
                    // Unboxes the Boolean that stop put in the message.
                    boolean recreate = (boolean) obj;
                    consumer.handleStop(recreate);
                    break;
                case MSG_QUIT:
                    // Ends Looper.loop, letting run finish its cleanup.
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
