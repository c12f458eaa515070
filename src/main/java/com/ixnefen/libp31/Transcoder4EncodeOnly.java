/*
 * Streams video frames rendered in a shared EGL context, together with microphone audio, to a
 * publish URL through the native packer. startStreaming sizes the output from the input aspect
 * ratio, configures the packer and audio parameters, starts AudioCapture, registers this object
 * for native events and begins a once-per-second status check. The video consumer is started only
 * when native event 1 arrives; frameAvailable then passes rate-limited frames to it. The status
 * task turns the shared push status into callbacks and feeds the native bitrate and fps
 * suggestions back into the encoder and the limiter.
 */
package com.ixnefen.libp31;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Build;

import com.ixnefen.libp31.consumer.FrameRateLimiter;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.consumer.encoder.MediaCodecConsumer;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.libp31.utils.ThreadedCallbacks;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Encodes video frames from a shared OpenGL ES context together with captured audio
 * and pushes them through the native packer.
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Transcoder4EncodeOnly implements PslStreamingCallback.Callback {

    private static final String TAG = "libP31-Transcoder4EncodeOnly";
    private final Context context;
    private final Object textureLock;
    private final TranscoderConfig config;
    /**
     * The limiter starts with an interval of 1000 / fps ms, 40 ms at 25 fps, and the status task
     * later narrows or widens it.
     */
    private final FrameRateLimiter frameRateLimiter;
    private EGLContext eglContext;
    private int targetType;
    private int outputWidth;
    private int outputHeight;
    private SecondaryFrameConsumer frameConsumer;
    private AudioCapture audioCapture;
    private volatile int pslHandle;
    /**
     * A single 4x4 matrix is reused for every frame and filled under textureLock.
     */
    private final float[] transformMatrix = new float[16];
    private final ScheduledExecutorService statusExecutor = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean streaming;
    /**
     * Ensures frameConsumer.start runs once per session even if event 1 arrives again;
     * stopStreaming clears it.
     */
    private volatile boolean started;
    /**
     * Separates the first push success from later ones until stopStreaming clears it.
     */
    private volatile boolean pushed;
    private ScheduledFuture statusCheckTask;
    /**
     * The previous tick's status, passed with the current one so notifyStatusChange can tell
     * whether the status changed.
     */
    private int lastPushStatus;
    private TranscoderCallbacks.StatusCallback statusCallback;

    public Transcoder4EncodeOnly(
            final Object textureLock,
            final TranscoderConfig config,
            final Context context) {
        this.textureLock = textureLock;
        this.config = config;
        this.context = context;
        frameRateLimiter = new FrameRateLimiter(1000 / config.fps());
    }

    public void startStreaming(
            final EGLContext eglContext,
            final int targetType,
            final int inputVideoWidth,
            final int inputVideoHeight,
            final String publishUrl) {
        this.eglContext = eglContext;
        this.targetType = targetType;

        // Orientation 0 fixes the width and derives the height, so 1280x720 input with width 800
        // gives (int)(800 / 1.7778) = 450; otherwise the configured width becomes the height,
        // giving 450x800 for the same input, and the cast truncates.
        final float aspectRatio = (float) inputVideoWidth / inputVideoHeight;
        if (config.orientation() == 0) {
            outputWidth = config.outputWidth();
            outputHeight = (int) (outputWidth / aspectRatio);
        } else {
            outputHeight = config.outputWidth();
            outputWidth = (int) (outputHeight / aspectRatio);
        }
        PSLog.s(TAG, "startStreaming " + outputWidth + "*" + outputHeight);

        // This local config shadows the field, which is why the settings below are read through
        // this.config.
        final SecondaryFrameConsumer.Config config = SecondaryFrameConsumer.Config
                .builder()
                .outputWidth(outputWidth)
                .outputHeight(outputHeight)
                .bitRate(this.config.bitRate())
                .fps(this.config.fps())
                .build();

        frameConsumer = new MediaCodecConsumer(textureLock, config);
        final int sampleRate;
        // The chosen rate is given to both the native audio parameters and AudioCapture, so the
        // captured PCM matches what the encoder is told.
        if (DeviceUtil.use16KAudioRecord(context)) {
            sampleRate = 16000;
        } else {
            sampleRate = 48000;
        }
        PSJNILib.setPackerParam(this.config.maxDelayThreshold(), 1, publishUrl,
                this.config.bitRateMaxPercent(),
                this.config.bitRateMinPercent(),
                this.config.fpsMinPercent());
        PSJNILib.setAudioParam(Transcoder.DEFAULT_AUDIO_BIT_RATE, sampleRate, Transcoder.DEFAULT_AUDIO_CHANNEL_NUM,
                Transcoder.DEFAULT_AUDIO_ELEMENT_SIZE, PSJNILib.PSJNI_AAC_ENCODER);
        audioCapture = new AudioCapture(sampleRate, Transcoder.DEFAULT_AUDIO_CHANNEL_NUM, context);
        audioCapture.start();

        // The returned handle is passed to initEncoderPacker and kept so stopStreaming can
        // unregister this instance.
        pslHandle = PslStreamingCallback.register(this);
        PSJNILib.initEncoderPacker(pslHandle,
                outputWidth, outputHeight, Transcoder.DEFAULT_VIDEO_RATIO_WIDTH, Transcoder.DEFAULT_VIDEO_RATIO_HEIGHT,
                this.config.bitRate(), this.config.fps(), this.config.iFrameInterval());

        // The flag is set only after every part exists, because the status task uses the consumer
        // and callback only while streaming() is true.
        streaming = true;
        startStatusCheck();
    }

    @Override
    public void onPslEvent(final int what, final int arg1, final PslStreamingCallback.Params obj) {
        PSLog.s(TAG, "onPslEvent " + what + " " + arg1 + " " + obj);
        switch (what) {
            case 1:
                if (!started) {
                    started = true;
                    frameConsumer.start(eglContext, targetType);
                }
                break;
            case 2:
                // The first event 2 reports PUSH_SUCCESS (2000); later ones report REPUSH_SUCCESS
                // (2001) until stopStreaming resets pushed.
                statusCallback.onStreamingEvent(
                        pushed
                                ? TranscoderCallbacks.StatusCallback.PS_STREAMING_EVENT_REPUSH_SUCCESS
                                : TranscoderCallbacks.StatusCallback.PS_STREAMING_EVENT_PUSH_SUCCESS);
                pushed = true;
                break;
        }
    }

    public boolean streaming() {
        return streaming;
    }

    public void frameAvailable(int oesTex, SurfaceTexture surface) {
        // Frames the limiter rejects are dropped without touching the surface, so the encoder sees
        // at most one frame per interval.
        if (frameRateLimiter.tryAcquire(System.currentTimeMillis())) {
            long frameCaptureTimestampNS;
            // read the frame's transform and timestamp under the texture lock
            synchronized (textureLock) {
                surface.getTransformMatrix(transformMatrix);
                frameCaptureTimestampNS = surface.getTimestamp();
            }
            frameConsumer.consumeFrame(oesTex, frameCaptureTimestampNS, transformMatrix);
        }
    }

    public void stopStreaming() {
        PSLog.s(TAG, "stopStreaming");
        // Teardown order: the status task is stopped first, then audio.stop() blocks until the
        // capture thread leaves its loop. Then video stops, then the native packer is released,
        // and only then is the callback unregistered.
        synchronized (this) {
            streaming = false;
        }
        cancelStatusCheck();
        audioCapture.stop();
        frameConsumer.stop(true);
        PSJNILib.releaseEncoderPacker();
        PslStreamingCallback.unregister(pslHandle);
        // Reset so the next session starts video on event 1 again and reports PUSH_SUCCESS first.
        started = false;
        pushed = false;
    }

    public void setStatusCallback(final TranscoderCallbacks.StatusCallback statusCallback) {
        // The status task and onPslEvent call this wrapper, not the raw callback passed in.
        this.statusCallback = ThreadedCallbacks.
                create(TranscoderCallbacks.StatusCallback.class, statusCallback);
    }

    private void startStatusCheck() {
        // First run one second after start, then every second; cancelStatusCheck stops later runs.
        statusCheckTask = statusExecutor
                .scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Transcoder4EncodeOnly.this) {
                        if (streaming()) {
                            // The native no-data result overrides the stored status with
                            // PSL_STATUS_NO_AUDIO_AND_VIDEO_DATA (40).
                            if (PSJNILib.getdatastatus() == PSJNILib.PSJNI_RET_NO_AUDIO_AND_VIDEO_DATA) {
                                Transcoder.sPushStatus = TranscoderCallbacks.PSL_STATUS_NO_AUDIO_AND_VIDEO_DATA;
                            }
                            final int pushStatus = Transcoder.sPushStatus;
                            Transcoder.notifyStatusChange(pushStatus, lastPushStatus, statusCallback);
                            lastPushStatus = pushStatus;

                            // Only positive suggestions are applied; the fps check also keeps 1000
                            // / fps from dividing by zero, and 20 fps gives a 50 ms interval.
                            final int bitRate = PSJNILib.getinfo(PSJNILib.PSJNI_POWERINFO_TYPE_BTIRATE);
                            if (bitRate > 0) {
                                frameConsumer.changeBitRate(bitRate);
                            }
                            final int fps = PSJNILib.getinfo(PSJNILib.PSJNI_POWERINFO_TYPE_FPS);
                            if (fps > 0) {
                                frameRateLimiter.setInterval(1000 / fps);
                            }
                            // Every tick logs at debug level; the same line is also logged at the
                            // other level only when the status is not success.
                            PSLog.d(TAG,
                                    "statusCheckTask status: " + pushStatus
                                            + ", bitRate: " + bitRate
                                            + ", fps: " + fps);

                            if (pushStatus != TranscoderCallbacks.PSL_STATUS_SUCCESS) {
                                PSLog.s(TAG,
                                        "statusCheckTask status: " + pushStatus
                                                + ", bitRate: " + bitRate
                                                + ", fps: " + fps);
                            }
                        }
                        }
                    }
                }, 1, 1, TimeUnit.SECONDS);
    }

    private void cancelStatusCheck() {
        // cancel(false) lets a tick already running finish rather than interrupting it.
        statusCheckTask.cancel(false);
    }
}
