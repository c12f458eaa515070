/*
 * Optionally runs native echo cancellation on each PCM chunk, then passes the chunk to the native
 * AAC encoder and stores the encoder's return code in Transcoder.sPushStatus.
 */
package com.ixnefen.libp31;

import android.content.Context;

import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.libp31.utils.DeviceUtil;

public class AudioEncoder {

    private static final String TAG = "libP31-AudioEncoder";

    private final int sampleRate;
    private final int channelCount;
    private final int frameSize;
    private volatile boolean aecEnabled;
    private volatile boolean useAppDelay;
    /**
     * These fields are volatile because the setters run on other threads while encodePcm runs on
     * the capture thread; the initial delay comes from DeviceUtil.getAudioLatency.
     */
    private volatile int delayMs;

    public AudioEncoder(final Context context,
                 final int sampleRate,
                 final int channelCount,
                 final int frameSize) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.frameSize = frameSize;

        delayMs = DeviceUtil.getAudioLatency(context);
        PSLog.s(TAG, "mDelayMs = " + delayMs + ", mSampleRate = " + this.sampleRate);
    }

    public void setProcessing(final boolean enableAec, final boolean useAppDelay) {
        this.aecEnabled = enableAec;
        this.useAppDelay = useAppDelay;
    }

    public void setDelayMs(int delayMs) {
        this.delayMs = delayMs;
    }

    public void encodePcm(byte[] pcm, int size) {
        final long timeUs = System.currentTimeMillis() * 1000 * 10;
        if (aecEnabled) {
            // The app's delay is used only when enabled and positive; otherwise the native player
            // delay plus 10 ms is used, so 40 becomes 50.
            int delayMs = 0;
            if (useAppDelay && this.delayMs > 0) {
                delayMs = this.delayMs;
            } else {
                delayMs = LibAecNative.GetPlayerDelay() + 10;
            }
            LibAecNative.APMProcessStream(sampleRate, frameSize, channelCount, pcm, size, delayMs, 0);
        }
        // Every chunk is encoded whether or not echo processing ran, and the status check task
        // reads this shared status once per second.
        Transcoder.sPushStatus = PSJNILib.encodeFrame(pcm, size, PSJNILib.PSJNI_AUDIO_AAC, timeUs);
    }


}
