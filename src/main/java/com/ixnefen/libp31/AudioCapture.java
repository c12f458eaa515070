/*
 * Captures microphone PCM on a dedicated thread in 10 ms chunks and hands each chunk to an
 * AudioEncoder, sending a zero-filled chunk instead while muted. start() opens an AudioRecord on
 * the voice-communication source, attaches platform noise suppression and echo cancellation to its
 * session, and then launches the thread that runs run(). Two volatile flags coordinate shutdown:
 * stop() clears capturing, waits until the thread clears threadRunning, and only then releases the
 * recorder and effects. setProcessing and setDelayMs may be called at any time and forward to the
 * encoder and the effects.
 */
package com.ixnefen.libp31;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import com.ixnefen.libp31.utils.CheckUtil;

public class AudioCapture implements Runnable {

    private static final String TAG = "libP31-AudioCapture";
    /**
     * 10ms
     */
    private static final int FRAME_MS = 10;
    /**
     * 1000 / 10 = 100 chunks per second, so dividing a sample rate by this gives the samples per
     * channel in one chunk.
     */
    private static final int SAMPLE_RATE_DIVISOR = 1000 / FRAME_MS;
    private static final int SAMPLE_SIZE_BITS = 16;

    private final int sampleRate;
    private final int channelCount;
    /**
     * Bytes per sample frame across all channels: mono is 1 * 16 / 8 = 2 bytes, stereo is 4.
     */
    private final int frameBytes;
    /**
     * Samples per channel in one 10 ms chunk, for example 48000 / 100 = 480 or 16000 / 100 = 160.
     */
    private final int chunkSize;
    private final AudioEncoder audioEncoder;

    private AudioRecord audioRecord;
    private Thread captureThread;
    private byte[] readBuffer;
    private byte[] silenceBuffer;
    /**
     * Bytes requested per loop iteration, frameBytes * chunkSize: mono at 48 kHz gives 2 * 480 =
     * 960 bytes.
     */
    private int recBufferSize;
    /**
     * capturing asks the loop to keep going; threadRunning is cleared by the capture thread itself
     * when it leaves, and stop() waits on it.
     */
    private volatile boolean capturing;
    private volatile boolean threadRunning;

    private volatile boolean muted;

    private NoiseSuppressor noiseSuppressor;
    private AcousticEchoCanceler echoCanceler;

    public AudioCapture(
            final int sampleRate,
            final int channelCount,
            final Context context) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        frameBytes = this.channelCount * SAMPLE_SIZE_BITS / 8;
        chunkSize = this.sampleRate / SAMPLE_RATE_DIVISOR;
        // The encoder's frame size is the same samples-per-channel count as chunkSize, so each
        // chunk read matches one encoder frame.
        audioEncoder = new AudioEncoder(
                context, this.sampleRate, this.channelCount, this.sampleRate / SAMPLE_RATE_DIVISOR);
        captureThread = null;
    }

    /**
     * @return 0 for success; < 0 for error
     */
    public int start() {
        PSLog.s(TAG, "startAudioCapture -- enter");
        // Both flags are raised before the thread starts so run() enters its loop, and are lowered
        // again if the recorder cannot be opened.
        threadRunning = capturing = true;
        if (initRecorder() < 0) {
            threadRunning = capturing = false;
            return -1;
        }
        // A thread is created only when none exists; stop() sets the field back to null, so a
        // start after stop gets a fresh thread.
        if (captureThread == null) {
            captureThread = new Thread(this, "AudioCapture");
            captureThread.start();
        }
        PSLog.s(TAG, "startAudioCapture -- exit");
        return 0;
    }

    /**
     * Capture keeps running while muted; only the bytes sent to the encoder change, from the next
     * loop iteration on.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * One flag drives the native echo cancellation in the encoder and both platform effects; the
     * effects stay null until start() creates them, so a call before start reaches only the
     * encoder.
     */
    public void setProcessing(boolean enableAec, boolean useAppDelay) {
        audioEncoder.setProcessing(enableAec, useAppDelay);
        if (noiseSuppressor != null) {
            noiseSuppressor.setEnabled(enableAec);
        }
        if (echoCanceler != null) {
            echoCanceler.setEnabled(enableAec);
        }
    }

    public void setDelayMs(int delayMs) {
        audioEncoder.setDelayMs(delayMs);
    }

    public void stop() {
        PSLog.s(TAG, "stopAudioCapture start");
        capturing = false;
        // Polls every FRAME_MS / 2 = 5 ms until the loop sees capturing is false after its current
        // read returns; releasing the recorder before that would pull it away from a read in
        // progress.
        while (threadRunning) {
            try {
                Thread.sleep(FRAME_MS / 2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        captureThread = null;
        releaseRecorder();
        PSLog.s(TAG, "stopAudioCapture finish");
    }

    private int initRecorder() {
        // Any channel count other than 1 is recorded as stereo.
        final int channelConfig =
                channelCount == 1
                        ? AudioFormat.CHANNEL_IN_MONO
                        : AudioFormat.CHANNEL_IN_STEREO;
        final int minBufferSize =
                AudioRecord.getMinBufferSize(sampleRate,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT);
        recBufferSize = frameBytes * chunkSize;
        PSLog.s(TAG, "mRecBufSize: " + recBufferSize + ", minBufferSize: " + minBufferSize);
        if (recBufferSize == AudioRecord.ERROR_BAD_VALUE
                || recBufferSize <= 0) {
            return 0;
        }
        // use at least twice the minimum buffer size
        final int desiredBufferSize = Math.max(minBufferSize * 2, recBufferSize);
        final AudioRecord tmp =
                new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        sampleRate,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT,
                        desiredBufferSize);
        // A recorder that failed to initialize is released at once and start() reports -1.
        if (tmp.getState() != AudioRecord.STATE_INITIALIZED) {
            PSLog.e(TAG, "initCapture failed: " +
                    "wrong state " + tmp.getState() + " != " + AudioRecord.STATE_INITIALIZED);
            tmp.release();
            return -1;
        }
        audioRecord = tmp;

        // Effects are bound to the session before recording begins; if either step throws,
        // releaseRecorder undoes the recorder and any effect already created.
        try {
            enableEffects(audioRecord.getAudioSessionId());
            audioRecord.startRecording();
        } catch (Exception e) {
            PSLog.e(TAG, "initCapture failed: " + e.getMessage());
            releaseRecorder();
            return -1;
        }

        // Buffers are allocated only after success; Java zero-fills the new silence buffer, which
        // in 16-bit PCM is silence.
        readBuffer = new byte[recBufferSize];
        silenceBuffer = new byte[recBufferSize];
        PSLog.s(TAG, "initCapture success");
        return 0;
    }

    @Override
    public void run() {
        // The loop runs only if initRecorder left both a recorder and a read buffer in place.
        if (CheckUtil.requireNonNull(audioRecord, readBuffer)) {
            while (capturing) {
                // This read blocks until up to recBufferSize bytes arrive, which paces the loop at
                // roughly one chunk per 10 ms.
                final int actualReadSize = audioRecord.read(readBuffer, 0, recBufferSize);
                // A negative result is an AudioRecord error code; threadRunning is cleared before
                // reporting so stop() will not wait, and the recorder is left for stop() to
                // release.
                if (actualReadSize < 0) {
                    threadRunning = false;
                    Transcoder.onError(
                            new RuntimeException("read audio data fail " + actualReadSize),
                            TranscoderCallbacks.StatusCallback.ERR_AUDIO_RECORD_FAIL);
                    return;
                }
                // The read still happens while muted so the recorder keeps draining, but a full
                // recBufferSize of silence is sent no matter how many bytes came back.
                if (muted) {
                    encodePcm(silenceBuffer, recBufferSize);
                } else {
                    encodePcm(readBuffer, actualReadSize);
                }
            }
            threadRunning = false;
            PSLog.s(TAG, "AudioCapture thread exit");
        } else {
            PSLog.e(TAG, "Audio Capture is not well prepared, return.");
        }
    }

    /**
     * Each effect is created only if the platform reports it available, a null result is
     * tolerated, and a created effect is enabled at once and kept for setProcessing and release.
     */
    public void enableEffects(final int audioSessionId) {
        PSLog.s(TAG, "NoiseSuppressor: " + NoiseSuppressor.isAvailable());
        if (NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(audioSessionId);
            PSLog.s(TAG, "noiseSuppressor: " + noiseSuppressor);
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(true);
            }
        }
        PSLog.s(TAG, "AcousticEchoCanceler: " + AcousticEchoCanceler.isAvailable());
        if (AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(audioSessionId);
            PSLog.s(TAG, "acousticEchoCanceler: " + echoCanceler);
            if (echoCanceler != null) {
                echoCanceler.setEnabled(true);
            }
        }
    }

    public void encodePcm(final byte[] pcm, final int size) {
        audioEncoder.encodePcm(pcm, size);
    }

    /**
     * stop() is wrapped because AudioRecord.stop may throw IllegalStateException; effects are
     * released before the recorder, and all three fields are nulled so a repeated call does
     * nothing.
     */
    private void releaseRecorder() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
        }
        if (echoCanceler != null) {
            echoCanceler.release();
        }
        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = null;
        noiseSuppressor = null;
        echoCanceler = null;
    }

}
