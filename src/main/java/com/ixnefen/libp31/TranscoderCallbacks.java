/*
 * Integer constants and callback interfaces shared by the transcoders. PSL_STATUS codes describe
 * push state, which the status check compares with PSL_STATUS_SUCCESS and writes into
 * Transcoder.sPushStatus. StatusCallback carries the streaming event codes that onPslEvent sends
 * (2000 and 2001) and error codes such as ERR_AUDIO_RECORD_FAIL, which AudioCapture reports when a
 * read fails.
 */
package com.ixnefen.libp31;

import android.graphics.SurfaceTexture;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;

@Keep
public interface TranscoderCallbacks {

    int PSL_STATUS_NO_VIDEO_DATA = 31;
    int PSL_STATUS_NO_AUDIO_DATA = 32;
    int PSL_STATUS_NO_AUDIO_AND_VIDEO_DATA = 40;
    /**
     * The only negative push status here; the others are non-negative, with 0 meaning success.
     */
    int PSL_STATUS_INPUT_NULL_BUF = -1;
    /**
     * the network performance is not good enough
     */
    int PSL_STATUS_NETWORK_FAILED = 12;
    /**
     * the delay is too large
     */
    int PSL_STATUS_DELAY_TOO_LARGE = 11;
    /**
     * there's not enough performance
     */
    int PSL_STATUS_PERFORMANCE_NOT_ENOUGH = 13;
    int PSL_STATUS_SUCCESS = 0;

    int AUDIO_CAPTURE_ERROR = 1;
    int VIDEO_CAPTURE_ERROR = 2;
    /**
     * can't capture video and audio
     */
    int VIDEO_AND_AUDIO_CAPTURE_ERROR = 3;

    /**
     * Transcoder4EncodeOnly never calls an instance directly; it calls the wrapper built by
     * ThreadedCallbacks.create.
     */
    @Keep
    @UiThread
    interface StatusCallback {

        int PS_STREAMING_EVENT_PUSH_SUCCESS = 2000;
        int PS_STREAMING_EVENT_REPUSH_SUCCESS = 2001;

        void onNetworkStatusChanged(int status);

        void onCaptureStatusChanged(int status);

        void onFatalError(int error);

        void onStreamingEvent(int event);

        int ERR_PERMISSION = 1000;
        int ERR_CAMERA_OP_FAIL = 1001;
        int ERR_AUDIO_RECORD_FAIL = 1002;
        int ERR_INIT_SDK_FAIL = 1003;
        int ERR_NO_CODEC = 1004;
        int ERR_CODEC_FAIL = 1005;

        int PS_NETWORK_STATUS_OK = 0;
        int PS_NETWORK_STATUS_FAIL = -1;

        int PS_CAPTURE_STATUS_OK = 0;
        int PS_CAPTURE_STATUS_NO_AUDIO = -1;
        int PS_CAPTURE_STATUS_NO_VIDEO = -2;
        int PS_CAPTURE_STATUS_NO_AUDIO_VIDEO = -3;

    }

    @Keep
    @UiThread
    interface PreviewCallback {
        void onPreviewSizeChanged(int width, int height);

    }

    @Keep
    interface CreateSurfaceTextureCallback {

        void onSurfaceTextureCreated(SurfaceTexture surface);

    }

}
