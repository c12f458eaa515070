/*
 * Runs one live capture-and-push session: a camera frame producer feeds a primary frame consumer
 * for preview and forwarding, and a native packer encodes and pushes the stream while audio is
 * captured alongside. The producer reports the real frame size once it starts, and only then are
 * the output size worked out and the secondary consumers attached and started. startStreaming sets
 * up the native packer, registers for its events and starts audio and a once-a-second status poll;
 * stopStreamingInternal undoes these steps. Stopping the camera, switching it or hitting a fatal
 * error sets the pending flags, and the next preview setup reads them in resumeStreaming. A static
 * active instance lets the static onError reach the live session.
 */
package com.ixnefen.libp31;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.libp31.consumer.PrimaryConsumerFactory;
import com.ixnefen.libp31.consumer.PrimaryFrameConsumer;
import com.ixnefen.libp31.consumer.SecondaryConsumerFactory;
import com.ixnefen.libp31.consumer.SecondaryFrameConsumer;
import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.libp31.functions.Action2;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;
import com.ixnefen.libp31.producer.Camera1Producer;
import com.ixnefen.libp31.producer.FrameProducer;
import com.ixnefen.libp31.producer.FrameProducerFactory;
import com.ixnefen.libp31.producer.HandlerFrameProducer;
import com.ixnefen.libp31.utils.CameraCallbackBuffers;
import com.ixnefen.libp31.utils.CheckUtil;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.libp31.utils.StackTraceUtil;
import com.ixnefen.libp31.utils.ThreadedCallbacks;
import com.ixnefen.libp31.utils.ViewSizeUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 媒体转码器，负责音频采集、图像采集、视频 编码、音视频推流、预览
 */
public final class Transcoder implements PslStreamingCallback.Callback {
    public static final String VERSION_CODES = "1.7.4-20170714-1200R";

    private static final String logTag = "libP31-Transcoder";

    public static final int CAMERA_FACE_NONE = 0;
    public static final int CAMERA_FACE_FRONT = 1;
    public static final int CAMERA_FACE_BACK = 2;

    public static final int DEFAULT_VIDEO_TX_TYPE = 1;
    public static final int DEFAULT_AUDIO_ELEMENT_SIZE = 2;
    public static final int DEFAULT_AUDIO_CHANNEL_NUM = 1;
    public static final int DEFAULT_I_FRAME_INTERVAL = 2;
    public static final int DEFAULT_VIDEO_RATIO_WIDTH = 16;
    public static final int DEFAULT_VIDEO_RATIO_HEIGHT = 9;
    public static final int DEFAULT_AUDIO_BIT_RATE = 32000;

    /**
     * Static, so shared by every instance; the status poll and getStatus read it, and the poll may
     * overwrite the push status.
     */
    public static volatile double sMeasuredFrameRate;
    public static volatile int sPushStatus;

    /**
     * Guards globalInit so the native libraries are set up once per process; it is set only after
     * both native init calls have returned.
     */
    private static volatile boolean globalInitialized = false;

    /**
     * The instance that onError acts on. getTranscoder replaces it with each new instance and
     * destroy clears it, so only the most recently created instance is reached.
     */
    private static volatile Transcoder activeTranscoder;

    /**
     * Single thread that runs the periodic status check; destroy shuts it down, and no check can
     * be scheduled after that.
     */
    private final ScheduledExecutorService statusExecutor = Executors.newSingleThreadScheduledExecutor();
    private final StatusCallbackList statusCallbacks = new StatusCallbackList();
    private final PreviewCallbackList previewCallbacks = new PreviewCallbackList();

    private final TranscoderConfig config;

    /**
     * Created per instance in getTranscoder and handed to both the primary and the secondary
     * consumer factories, so they share one lock object.
     */
    private final Object textureLock;
    private final FrameProducer producer;
    private final PrimaryConsumerFactory primaryFactory;
    private final PrimaryFrameConsumer primaryConsumer;
    private final SecondaryConsumerFactory secondaryFactory;

    private volatile AudioCapture audioCapture;
    private final Context context;

    /**
     * Id returned by PslStreamingCallback.register for the current session, kept so
     * stopStreamingInternal can unregister the same callback.
     */
    private volatile int packerId;
    /**
     * Non-null only while a status check is scheduled; cancelStatusCheck clears it.
     */
    private ScheduledFuture statusCheckFuture;
    /**
     * Push status seen by the previous status tick, so notifyStatusChange fires only on
     * transitions. Stopping does not reset it, so it carries over into the next session.
     */
    private int lastPushStatus;
    /**
     * Set by packer event 1 when forwarding starts, and cleared on stop so the next session can
     * start forwarding again.
     */
    private volatile boolean forwardStarted;

    /**
     * Frame size reported by the producer and output size derived from it in
     * onFrameSizeDetermined. They stay 0 until the first frame size arrives, and startStreaming
     * passes the output size to the native packer.
     */
    private volatile int previewWidth;
    private volatile int previewHeight;
    private volatile int outputWidth;
    private volatile int outputHeight;

    /**
     * Remembered together with the audio settings below so that resumeStreaming can restart the
     * stream with the same arguments.
     */
    private volatile String streamUrl;

    /** 推流是否待恢复 */
    private volatile boolean streamingPending;
    /** 转发是否待恢复 */
    private volatile boolean forwardPending;
    /**
     * False until packer event 2 first arrives in a session; it picks first-push versus re-push
     * success in onPslEvent.
     */
    private volatile boolean streamConnected;
    private boolean captureAudio;
    private int audioSampleRate;
    private int audioChannelNum;
    private int audioElementSize;

    private Transcoder(TranscoderConfig config, Context context, Object textureLock,
                       FrameProducer producer, PrimaryConsumerFactory primaryFactory,
                       PrimaryFrameConsumer primaryConsumer, SecondaryConsumerFactory secondaryFactory) {
        this.config = config;
        this.context = context;
        this.textureLock = textureLock;
        this.producer = producer;
        this.primaryFactory = primaryFactory;
        this.primaryConsumer = primaryConsumer;
        this.secondaryFactory = secondaryFactory;
    }

    /**
     * 执行 libP31 初始化操作，只需在应用进程初始化时执行一次。
     *
     * @param appId app 的 id
     */
    public static void globalInit(String appId) {
        if (globalInitialized) {
            PSLog.s("libP31", "globalInit has been called before, return now.");
            return;
        }
        // The storage root path and device id are passed into native global init. Appending the
        // appId to the log line afterwards keeps it out of the native call's failure path.
        PSJNILib.GlobalInit(1024 * 16, appId,
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                3, DeviceUtil.getDeviceId(true));

        // The echo-processing library gets a trace file under external storage; toggleAec later
        // changes its settings.
        LibAecNative.APMInit(0L,
                Environment
                        .getExternalStorageDirectory().getAbsolutePath() + "/rtc_apm/apm_trace.txt");

        globalInitialized = true;
        PSLog.s("libP31", "libP31 version: " + VERSION_CODES + ", device id: " + DeviceUtil.getDeviceId(
                true) + ", appId: " + appId);
    }

    /**
     * get an transcoder instance
     *
     * @param activityRotation current activity's orientation
     */
    public static Transcoder getTranscoder(int activityRotation,
                                           ViewGroup container, TranscoderConfig config,
                                           FrameProducerFactory producerFactory,
                                           PrimaryConsumerFactory primaryFactory,
                                           SecondaryConsumerFactory secondaryFactory) {
        PSLog.s(logTag, "getTranscoder " + config);
        // Only objects built here and the factories are involved. Each factory result gets the new
        // instance back as a reference, so frame and preprocessing callbacks can reach this
        // Transcoder.
        Object textureLock = new Object();
        // The producer is asked for the configured preview size and default camera; the size it
        // actually delivers comes back later through start().
        FrameProducer producer = producerFactory.create(FrameProducer.Config
                .builder()
                .activityRotation(activityRotation)
                .desiredWidth(config.previewWidth())
                .desiredHeight(config.previewHeight())
                .cameraFace(config.defaultCamera())
                .type(1).build());
        PrimaryFrameConsumer primaryConsumer = primaryFactory.create(textureLock, config.orientation(),
                config.fps(), container);
        // The preprocessor is fetched from the factory after create, then wired to the instance
        // like the consumer.
        FramePreprocessor preprocessor = primaryFactory.getPreprocessor();
        Transcoder instance = new Transcoder(config, container.getContext(), textureLock, producer,
                primaryFactory, primaryConsumer, secondaryFactory);
        primaryConsumer.setTranscoder(instance);
        preprocessor.setTranscoder(instance);
        // Making the new instance active means any later onError stops this session, not an older
        // one.
        setActiveInstance(instance);
        return instance;
    }

    /**
     * Logs a fatal error, stops streaming of the active instance and notifies its status callbacks.
     */
    public static void onError(Throwable error, int errorCode) {
        PSLog.e(logTag, "fatal error " + errorCode + ": " + error.getMessage());
        PSLog.e(logTag, StackTraceUtil.toStackTraceString(error));
        // Holding the class lock keeps setActiveInstance from swapping or clearing the instance
        // between the null check and the calls below. Clearing both pending flags stops a later
        // resumeStreaming from bringing the failed session back. The packer is stopped without
        // release on the forwarding side, as in stop().
        synchronized (Transcoder.class) {
            if (activeTranscoder != null) {
                activeTranscoder.streamingPending = false;
                activeTranscoder.forwardPending = false;
                activeTranscoder.stopStreamingInternal(false);
                activeTranscoder.statusCallbacks.onFatalError(errorCode);
            }
        }
    }

    private static void setActiveInstance(Transcoder instance) {
        synchronized (Transcoder.class) {
            activeTranscoder = instance;
        }
    }

    /**
     * Fires at most two callbacks per call, and only when the status changed. A new failure status
     * reports that failure, and a return to success reports recovery of the category that failed
     * last. Example: going from no-video to success calls onCaptureStatusChanged with OK. Going
     * from no-video straight to network failure reports only the network failure, with no capture
     * recovery.
     */
    static void notifyStatusChange(int status, int lastPushStatus,
                                   TranscoderCallbacks.StatusCallback callback) {
        if (status != lastPushStatus && callback != null) {
            switch (status) {
                case TranscoderCallbacks.PSL_STATUS_NETWORK_FAILED:
                    callback.onNetworkStatusChanged(TranscoderCallbacks.StatusCallback.PS_NETWORK_STATUS_FAIL);
                    break;
                case TranscoderCallbacks.PSL_STATUS_NO_VIDEO_DATA:
                    callback.onCaptureStatusChanged(TranscoderCallbacks.StatusCallback.PS_CAPTURE_STATUS_NO_VIDEO);
                    break;

                case TranscoderCallbacks.PSL_STATUS_NO_AUDIO_DATA:
                    callback.onCaptureStatusChanged(TranscoderCallbacks.StatusCallback.PS_CAPTURE_STATUS_NO_AUDIO);
                    break;
                case TranscoderCallbacks.PSL_STATUS_NO_AUDIO_AND_VIDEO_DATA:
                    callback.onCaptureStatusChanged(TranscoderCallbacks.StatusCallback.PS_CAPTURE_STATUS_NO_AUDIO_VIDEO);
                    break;
                default:
                    break;
            }
            // back to normal: report recovery of the previous failure
            if (status == TranscoderCallbacks.PSL_STATUS_SUCCESS) {
                switch (lastPushStatus) {
                    case TranscoderCallbacks.PSL_STATUS_NETWORK_FAILED:
                        callback.onNetworkStatusChanged(TranscoderCallbacks.StatusCallback.PS_NETWORK_STATUS_OK);
                        break;

                    case TranscoderCallbacks.PSL_STATUS_NO_VIDEO_DATA:
                    case TranscoderCallbacks.PSL_STATUS_NO_AUDIO_DATA:
                    case TranscoderCallbacks.PSL_STATUS_NO_AUDIO_AND_VIDEO_DATA:
                        callback.onCaptureStatusChanged(TranscoderCallbacks.StatusCallback.PS_CAPTURE_STATUS_OK);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 启动 Transcoder 实例的音视频采集，预览这些功能，开始播放
     */
    public void start() {
        PSLog.s(logTag, "start, streaming " + streamingPending + ", forwarding " + forwardPending);
        long nanoTime = System.nanoTime();
        // The callback delivers width and height as Objects; they are cast to Integer and unboxed,
        // so null values would throw. Each producer start, including the restart in switchCamera,
        // runs onFrameSizeDetermined again.
        producer.start(primaryFactory.needRotateDisplay(), new Action2() {
            @Override
            public void call(Object width, Object height) {
                handleSize((Integer) width, (Integer) height);
            }

            public void handleSize(Integer width, Integer height) {
                onFrameSizeDetermined(width, height);
            }
        });
        PSLog.s(logTag, "start: " + (System.nanoTime() - nanoTime));
    }

    private void onFrameSizeDetermined(int width, int height) {
        PSLog.s(logTag, "frameSizeDetermined width: " + width + ", height: " + height);
        previewWidth = width;
        previewHeight = height;
        // Config.outputWidth always sets the long edge, and the other edge follows the preview
        // aspect ratio, rounded to a multiple of 16. Example: a 1280x720 preview gives a ratio of
        // about 1.778. With orientation 0 and an output width of 640, the height is 640/1.778 =
        // 360, which roundToMultiple turns into 352. With any other orientation the result is 640
        // high by 352 wide.
        float ratio = width / (float) height;
        if (config.orientation() == 0) {
            outputWidth = config.outputWidth();
            outputHeight = roundToMultiple((int) (outputWidth / ratio), 16);
        } else {
            outputHeight = config.outputWidth();
            outputWidth = roundToMultiple((int) (outputHeight / ratio), 16);
        }

        // API 18 以下使用固定的输出尺寸
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // This replaces the computed size entirely, but the orientation still decides which
            // edge is 640.
            if (config.orientation() == 0) {
                outputWidth = 640;
                outputHeight = 384;
            } else {
                outputHeight = 640;
                outputWidth = 384;
            }
        }

        SecondaryFrameConsumer.Config.Builder configBuilder = SecondaryFrameConsumer.Config.builder()
                .orientation(config.orientation())
                .inputWidth(width)
                .inputHeight(height)
                .outputWidth(outputWidth)
                .outputHeight(outputHeight)
                .bitRate(config.bitRate())
                .fps(config.fps());
        // Only a HandlerFrameProducer knows its camera face; otherwise the builder's default is
        // left.
        if (producer instanceof HandlerFrameProducer) {
            configBuilder.cameraFace(((HandlerFrameProducer) producer).getCameraFace());
        }
        SecondaryFrameConsumer.Config secondaryConfig = configBuilder.build();
        PSLog.s(logTag, "attachSecondaryConsumers " + secondaryConfig);
        // The secondary consumers are attached before the primary consumer learns the frame size
        // and starts, so they are in place when frames begin to flow.
        primaryConsumer.attachSecondaryConsumers(secondaryFactory.create(textureLock, secondaryConfig));
        primaryConsumer.frameSizeDetermined(width, height);
        primaryConsumer.start();
    }

    /**
     * 将数值取整到最接近的 precision 的倍数
     *
     * @param source    原始值
     * @param precision 倍数
     * @return 调整后的值
     */
    private int roundToMultiple(int source, int precision) {
        // Rounds to the nearer multiple; an exact half rounds down because the test is strictly
        // greater. Examples with precision 16: 360 has remainder 8, which is not above 8, so it
        // gives 352. 377 has remainder 9, so it gives 384. 370 has remainder 2, so it gives 368.
        int remain = source % precision;
        if (remain > precision / 2) {
            return source + precision - remain;
        }

        return source - remain;
    }

    public void setPreviewDisplayV19(int textureId,
                                     Camera.PreviewCallback previewCallback,
                                     CameraCallbackBuffers callbackBuffers,
                                     TranscoderCallbacks.CreateSurfaceTextureCallback createCallback) {
        PSLog.s(logTag, "setPreviewDisplay " + textureId);
        // Only a Camera1Producer supports this; for any other producer the call does nothing, and
        // nothing is resumed either.
        if (producer instanceof Camera1Producer) {
            ((Camera1Producer) producer).startPreviewOnTexture(textureId, previewCallback, callbackBuffers,
                    createCallback);
            // The preview size is reported first, then any streaming or forwarding marked pending
            // by stop() or switchCamera is restarted.
            notifyPreviewStarted();
            resumeStreaming();
        }
    }

    public void setPreviewDisplayV16(SurfaceTexture surfaceTexture,
                                     Camera.PreviewCallback previewCallback,
                                     CameraCallbackBuffers callbackBuffers) {
        PSLog.s(logTag, "setPreviewDisplay " + surfaceTexture);
        // Same sequence as setPreviewDisplayV19, but with a caller-provided SurfaceTexture instead
        // of a texture id.
        if (producer instanceof Camera1Producer) {
            ((Camera1Producer) producer).startPreview(surfaceTexture, previewCallback,
                    callbackBuffers);
            notifyPreviewStarted();
            resumeStreaming();
        }
    }

    public void notifyPreviewStarted() {
        PSLog.s(logTag, "notifyPreviewStarted " + (previewCallbacks == null ? "null" : "non-null"));
        if (CheckUtil.requireNonNull(previewCallbacks)) {
            // The reported size is the producer's frame size from the last onFrameSizeDetermined,
            // or 0x0 before it.
            previewCallbacks.onPreviewSizeChanged(previewWidth, previewHeight);
        }
    }

    public boolean streaming() {
        // audioCapture is assigned only after the packer initialises, even when audio is not
        // captured, and is cleared on stop. So this is true from a successful packer init until
        // stopStreamingInternal runs.
        return audioCapture != null;
    }

    /**
     * start streaming record
     */
    public void startStreaming(String url) {
        // Defaults to captured mono audio with 2-byte samples; the sample rate is 16000 on devices
        // DeviceUtil flags, otherwise 48000.
        startStreaming(url, true, DeviceUtil.use16KAudioRecord(context) ?
                        16000 : 48000,
                DEFAULT_AUDIO_CHANNEL_NUM, DEFAULT_AUDIO_ELEMENT_SIZE);
    }

    public void startStreaming(String url, boolean captureAudio,
                               int audioSampleRate, int audioChannelNum, int audioElementSize) {
        // The arguments are stored before any native call, so a stream that fails or is stopped
        // can be resumed later with the same values.
        this.streamUrl = url;
        this.captureAudio = captureAudio;
        this.audioSampleRate = audioSampleRate;
        this.audioChannelNum = audioChannelNum;
        this.audioElementSize = audioElementSize;
        PSLog.s(logTag, "startStreaming " + outputWidth + "*" + outputHeight
                + " url=" + streamUrl);
        long t1 = System.nanoTime();
        // set params
        PSJNILib.setPackerParam(config.maxDelayThreshold(), 1, streamUrl,
                config.bitRateMaxPercent(), config.bitRateMinPercent(), config.fpsMinPercent());
        long t1_1 = System.nanoTime();
        // 1. setAudioParam
        int resp = PSJNILib
                .setAudioParam(DEFAULT_AUDIO_BIT_RATE, audioSampleRate, audioChannelNum,
                        audioElementSize, PSJNILib.PSJNI_AAC_ENCODER);
        long t1_2 = System.nanoTime();
        // On each failure below, onError stops streaming on the active instance, clears the
        // pending flags and notifies ERR_INIT_SDK_FAIL or ERR_AUDIO_RECORD_FAIL. This method then
        // returns without scheduling the status check.
        if (resp != 0) {
            Transcoder.onError(new RuntimeException("PSJNILib.setAudioParam fail: " + resp),
                    TranscoderCallbacks.StatusCallback.ERR_INIT_SDK_FAIL);
            return;
        }

        // 2. initEncoderPacker
        packerId = PslStreamingCallback.register(this);
        resp = PSJNILib.initEncoderPacker(packerId,
                outputWidth, outputHeight, DEFAULT_VIDEO_RATIO_WIDTH, DEFAULT_VIDEO_RATIO_HEIGHT, config.bitRate(),
                config.fps(), config.iFrameInterval());
        long t1_3 = System.nanoTime();
        if (resp != 0) {
            Transcoder.onError(
                    new RuntimeException("PSJNILib.initEncoderPacker fail: " + resp),
                    TranscoderCallbacks.StatusCallback.ERR_INIT_SDK_FAIL);
            return;
        }

        // The capture object is created even when audio is off, because streaming() and the audio
        // methods below depend on it being non-null.
        audioCapture = new AudioCapture(audioSampleRate, DEFAULT_AUDIO_CHANNEL_NUM, this.context);
        if (captureAudio) {
            // 3. startAudio
            resp = audioCapture.start();
            if (resp != 0) {
                Transcoder.onError(new RuntimeException("start audio capture fail: " + resp),
                        TranscoderCallbacks.StatusCallback.ERR_AUDIO_RECORD_FAIL);
                return;
            }
        }
        long t1_4 = System.nanoTime();
        // Runs only once every step has succeeded; the nanosecond timings logged next measure each
        // step.
        startStatusCheck();
        PSLog.s(logTag, "startStreaming: " + (t1_1 - t1) + " + " + (t1_2 - t1_1)
                + " + " + (t1_3 - t1_2) + " + " + (t1_4 - t1_3) + " = " + (t1_4 - t1));
    }

    @Override
    public void onPslEvent(int what, int arg1, PslStreamingCallback.Params params) {
        PSLog.s(logTag, "onPslEvent " + what + " " + arg1 + " " + params + " " + forwardStarted);
        // This switches on the event, what, not on arg1. Event 1 starts forwarding only once
        // per streaming session, because forwardStarted is only reset in stopStreamingInternal.
        // Event 2 reports 2000 the first time and 2001 after that, until a stop clears
        // streamConnected.
        switch (what) {
            case 1:
                if (!forwardStarted) {
                    forwardStarted = true;
                    primaryConsumer.startForward();
                }
                break;
            case 2:
                statusCallbacks.onStreamingEvent(streamConnected
                        ? TranscoderCallbacks.StatusCallback.PS_STREAMING_EVENT_REPUSH_SUCCESS
                        : TranscoderCallbacks.StatusCallback.PS_STREAMING_EVENT_PUSH_SUCCESS);
                streamConnected = true;
                break;
        }
    }

    /**
     * Turns on audio effects for the recorder's session, and does nothing if streaming has stopped
     * or the record is null.
     */
    public void onAudioCaptureStarted(AudioRecord record) {
        if (CheckUtil.requireNonNull(audioCapture, record)) {
            audioCapture.enableEffects(record.getAudioSessionId());
        }
    }

    /**
     * PCM data that arrives when no session is active is dropped.
     */
    public void encodeAudioFrame(byte[] buff, int dataLen) {
        if (CheckUtil.requireNonNull(audioCapture)) {
            audioCapture.encodePcm(buff, dataLen);
        }
    }

    /**
     * Only acts while streaming; mute state is held by the current AudioCapture, which stop
     * discards.
     */
    public void toggleMute(boolean showMute) {
        if (CheckUtil.requireNonNull(audioCapture)) {
            audioCapture.setMuted(showMute);
        } else {
            PSLog.e(logTag, "toggleMute when mAudioCapture is null");
        }
    }

    private void setAudioAecMode(int mode) {
        if (CheckUtil.requireNonNull(audioCapture)) {
            audioCapture.setDelayMs(mode);
        } else {
            PSLog.e(logTag, "toggleAec when mAudioCapture is null");
        }
    }

    public void toggleAec(boolean enabled) {
        PSLog.s(logTag, "toggleAec: " + enabled);
        // The echo-processing library's settings apply even when not streaming; only the
        // AudioCapture part needs an active session.
        applyAecSettings(enabled, 4, 3, false);
    }

    private void applyAecSettings(boolean enabled, int ns, int delayMs, boolean agc) {
        LibAecNative.APMSetEcStatus(enabled, ns);
        LibAecNative.APMSetAecmMode(delayMs, true);
        if (CheckUtil.requireNonNull(audioCapture)) {
            audioCapture.setProcessing(enabled, agc);
        } else {
            PSLog.e(logTag, "toggleAec when mAudioCapture is null");
        }
    }

    public void stopStreaming() {
        // The public stop passes true through to stopForward, while internal stops from onError
        // and stop() pass false.
        stopStreamingInternal(true);
    }

    private void stopStreamingInternal(boolean releasePacker) {
        PSLog.s(logTag, "stopStreaming " + releasePacker);
        long t1 = System.currentTimeMillis();
        // Audio is stopped only if it was started, then the capture is dropped, which turns
        // streaming() false. A status tick that runs late then does nothing.
        if (CheckUtil.requireNonNull(audioCapture)) {
            if (captureAudio) {
                audioCapture.stop();
            }
            audioCapture = null;
        }
        long t2 = System.currentTimeMillis();
        if (primaryConsumer.forwarding()) {
            primaryConsumer.stopForward(releasePacker);
        }
        long t3 = System.currentTimeMillis();
        // The packer is released and its callback unregistered after forwarding has stopped.
        // Resetting forwardStarted and streamConnected lets the next session start forwarding on
        // event 1 and report a first push on event 2.
        PSJNILib.releaseEncoderPacker();
        PslStreamingCallback.unregister(packerId);
        forwardStarted = false;
        streamConnected = false;
        long t4 = System.currentTimeMillis();
        // cancel(false) lets a tick already in progress finish but schedules no more.
        cancelStatusCheck();
        long t5 = System.currentTimeMillis();
        PSLog.s(logTag, "stopStreaming: " + (t2 - t1) + " + " + (t3 - t2)
                + " + " + (t4 - t3) + " + " + (t5 - t4)
                + " = " + (t5 - t1));
    }

    /**
     * 停止音视频采集、预览功能
     */
    public void stop() {
        PSLog.s(logTag, "stop " + streaming());
        // The work runs in the producer's stop callback. A live stream is marked pending and
        // stopped without release, so the next preview setup restarts it through resumeStreaming.
        producer.stop(new Action0() {
            @Override
            public void call() {
                if (streaming()) {
                    streamingPending = true;
                    stopStreamingInternal(false);
                }
                primaryConsumer.stop();
            }
        });
    }

    @UiThread
    public void destroy() {
        // Called on the UI thread. Shutting down the executor also stops its periodic checks,
        // since the default policy cancels periodic tasks on shutdown. Clearing the active
        // instance means later onError calls no longer reach this object.
        producer.destroy();
        primaryConsumer.destroy();
        previewCallbacks.clear();
        statusCallbacks.clear();
        statusExecutor.shutdown();
        setActiveInstance(null);
    }

    /**
     * Returns true as soon as the restart is queued, before the new camera delivers frames.
     * Forwarding that was running is marked pending and resumes once the new preview is set;
     * start() then recomputes the frame size and reattaches secondary consumers.
     */
    public boolean switchCamera(int camera) {
        if (producer instanceof HandlerFrameProducer) {
            ((HandlerFrameProducer) producer).setCameraFace(camera);
            PSLog.s(logTag, "switchCamera, stop first");
            producer.stop(new Action0() {
                @Override
                public void call() {
                    if (primaryConsumer.forwarding()) {
                        forwardPending = true;
                        primaryConsumer.stopForward(false);
                    }
                    primaryConsumer.stop();
                    PSLog.s(logTag, "switchCamera, then start");
                    start();
                }
            });
            return true;
        }
        return false;
    }

    public boolean toggleTorch(boolean isTorchOn) {
        if (producer instanceof HandlerFrameProducer) {
            return ((HandlerFrameProducer) producer).trySetTorch(isTorchOn);
        }
        return false;
    }

    /**
     * Like the other camera queries here, this returns 0 when the producer is not a
     * HandlerFrameProducer.
     */
    public int currentCameraFace() {
        if (producer instanceof HandlerFrameProducer) {
            return ((HandlerFrameProducer) producer).getCameraFace();
        }
        return 0;
    }

    public int getCameraSensorDegree() {
        if (producer instanceof HandlerFrameProducer) {
            return ((HandlerFrameProducer) producer).getSensorOrientation();
        }
        return 0;
    }

    public int getCameraDisplayOrientation() {
        if (producer instanceof HandlerFrameProducer) {
            return ((HandlerFrameProducer) producer).getRotationDegree();
        }
        return 0;
    }

    public int currentPreviewWidth() {
        return previewWidth;
    }

    public int currentPreviewHeight() {
        return previewHeight;
    }

    public void setExposure(int progress) {
        if (producer instanceof HandlerFrameProducer) {
            ((HandlerFrameProducer) producer).setExposure(progress);
        }
    }

    public int getMaxExposure() {
        if (producer instanceof HandlerFrameProducer) {
            return ((HandlerFrameProducer) producer).getMaxExposure();
        }
        return 0;
    }

    public int getMinExposure() {
        if (producer instanceof HandlerFrameProducer) {
            return ((HandlerFrameProducer) producer).getMinExposure();
        }
        return 0;
    }

    public float getExposureStep() {
        if (producer instanceof HandlerFrameProducer) {
            return ((HandlerFrameProducer) producer).getExposureStep();
        }
        return 0;
    }

    /**
     * 手动对焦功能
     */
    public void setFocus(float x, float y) {
        if (producer instanceof HandlerFrameProducer) {
            ((HandlerFrameProducer) producer).setFocus(x, y);
        }
    }

    public void setZoomIn(boolean isZoomIn) {
        if (producer instanceof HandlerFrameProducer) {
            ((HandlerFrameProducer) producer).setZoomIn(isZoomIn);
        }
    }

    public TextureView getView() {
        return primaryConsumer.getDisplayView();
    }

    public FrameLayout getViewContainer() {
        return primaryConsumer.getDisplayViewContainer();
    }

    /**
     * 修改预览画面的位置和尺寸
     *
     * @param top    左上角的 y 坐标
     * @param left   左上角的 x 坐标
     * @param width  宽
     * @param height 高
     */
    @UiThread
    public void resizePreview(int top, int left, int width, int height) {
        // Assumes the container's layout params are FrameLayout.LayoutParams; any other type makes
        // the casts throw ClassCastException.
        ViewGroup.LayoutParams layoutParams = getViewContainer().getLayoutParams();
        ((FrameLayout.LayoutParams) layoutParams).topMargin = top;
        ((FrameLayout.LayoutParams) layoutParams).leftMargin = left;
        ((FrameLayout.LayoutParams) layoutParams).width = width;
        ((FrameLayout.LayoutParams) layoutParams).height = height;
        getViewContainer().setLayoutParams(layoutParams);

        // A width or height of -1, which is the value of MATCH_PARENT, stands for the full screen
        // dimension when fitting the TextureView to the preview's aspect ratio.
        DisplayMetrics displayMetrics = getView().getResources().getDisplayMetrics();

        ViewSizeUtil.fitViewToRatio(
                width == -1 ? displayMetrics.widthPixels : width,
                height == -1 ? displayMetrics.heightPixels : height,
                getView(), config.orientation(), previewWidth, previewHeight);
    }

    /**
     * Returns null when not streaming. Otherwise it combines native bitrate and delay figures with
     * the shared static push status and measured frame rate.
     */
    public Status getStatus() {
        if (!streaming()) {
            return null;
        }
        return new Status(
                PSJNILib.getdatabr(),
                PSJNILib.getnetbr(),
                PSJNILib.getdelayms(),
                sPushStatus,
                sMeasuredFrameRate);
    }

    /**
     * 保存屏幕上一帧的经过特效处理后的画面
     */
    public Bitmap saveFrame() {
        return primaryConsumer.saveFrame();
    }

    // ---------------------------------------------------------------------------------------------
    //                                 Transcoder callback list
    // ---------------------------------------------------------------------------------------------

    public void addStatusCallback(TranscoderCallbacks.StatusCallback statusCallback) {
        // Each callback is wrapped through ThreadedCallbacks before it is stored, and destroy
        // clears the list.
        statusCallbacks.add(ThreadedCallbacks.create(TranscoderCallbacks.StatusCallback.class, statusCallback));
    }

    public void addPreviewCallback(TranscoderCallbacks.PreviewCallback previewCallback) {
        PSLog.s(logTag, "setPreviewCallback " + previewCallback);
        previewCallbacks.add(ThreadedCallbacks.create(
                TranscoderCallbacks.PreviewCallback.class,
                previewCallback));
    }

    public void resumeStreaming() {
        PSLog.s(logTag, "resumeStreaming, streaming " + streamingPending + ", forwarding " + forwardPending);
        // Streaming takes priority over forwarding. A restarted stream starts forwarding itself
        // through event 1, so both are never resumed together. A resumed stream takes the audio
        // settings that its first start was given.
        if (streamingPending) {
            streamingPending = false;
            startStreaming(streamUrl, captureAudio, audioSampleRate, audioChannelNum, audioElementSize);
        } else if (forwardPending) {
            forwardPending = false;
            primaryConsumer.startForward();
        }
    }

    public void setCameraOpenListener(Camera1Producer.CameraOpenListener openListener) {
        if (producer instanceof Camera1Producer) {
            ((Camera1Producer) producer).setOpenListener(openListener);
        }
    }

    /**
     * Runs every second after a one-second delay, on the single status thread, so lastPushStatus
     * is touched by one thread only.
     */
    private void startStatusCheck() {
        statusCheckFuture = statusExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (streaming()) {
                    // A native report of no audio and no video data overrides the shared push
                    // status before the transition check.
                    if (PSJNILib.getdatastatus() == PSJNILib.PSJNI_RET_NO_AUDIO_AND_VIDEO_DATA) {
                        sPushStatus = TranscoderCallbacks.PSL_STATUS_NO_AUDIO_AND_VIDEO_DATA;
                    }
                    int status = sPushStatus;
                    notifyStatusChange(status, lastPushStatus, statusCallbacks);
                    lastPushStatus = status;
                    int bitRate = PSJNILib.getinfo(PSJNILib.PSJNI_POWERINFO_TYPE_BTIRATE);
                    // Only positive values reach the consumer; zero or negative readings leave the
                    // encoder's current bitrate and fps as they are.
                    if (bitRate > 0) {
                        primaryConsumer.changeBitRate(bitRate);
                    }
                    int fps = PSJNILib.getinfo(PSJNILib.PSJNI_POWERINFO_TYPE_FPS);
                    if (fps > 0) {
                        primaryConsumer.changeFps(fps);
                    }
                    PSLog.d(logTag,
                            "statusCheckTask status: " + status
                                    + ", bitRate: " + bitRate + ", fps: " + fps);
                    // Non-zero statuses are logged again at the always-on level, so failures show
                    // up even when debug logging is off.
                    if (status != 0) {
                        PSLog.s(logTag,
                                "statusCheckTask status: " + status
                                        + ", bitRate: " + bitRate + ", fps: " + fps);
                    }
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void cancelStatusCheck() {
        // Safe to call when no check is scheduled, for example after a failed start or a second
        // stop.
        if (CheckUtil.requireNonNull(statusCheckFuture)) {
            statusCheckFuture.cancel(false);
            statusCheckFuture = null;
        }
    }

    @Keep
    public static class Status {
        public final int dataBr;
        public final int netBr;
        public final int delayMs;
        public final int pushStatus;
        public final double measuredFrameRate;

        public Status(int dataBr, int netBr, int delayMs, int pushStatus, double measuredFrameRate) {
            this.dataBr = dataBr;
            this.netBr = netBr;
            this.delayMs = delayMs;
            this.pushStatus = pushStatus;
            this.measuredFrameRate = measuredFrameRate;
        }
    }
}
