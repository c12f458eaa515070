/*
 * Builds and drives a hardware H.264 encoder whose input is a Surface rather than byte buffers.
 * create rounds the size up to even and fills a MediaFormat with bit rate, frame rate, key-frame
 * interval, variable bit-rate mode and the surface color format. It then looks up a matching codec
 * and reports any failure through Transcoder.onError with code 1004, returning null. The
 * constructor configures the codec for encoding and then takes its input surface, which callers
 * render frames into. End of input is signalled on that surface, and bit-rate changes are pushed
 * to the running codec as parameters.
 */
package com.ixnefen.libp31.consumer.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.consumer.HwAvcEncoderLegacy;
import com.ixnefen.libp31.utils.CheckUtil;

import java.io.IOException;

/**
 * Implements the H.264 AVC encoder.
 */
@TargetApi(18)
final class HwAvcEncoder extends HwAvcEncoderLegacy {
    private static final String TAG4 = "libP31-HwAvcEncoderV19";
    /**
     * Surface created by the codec; whatever is rendered into it becomes encoder input.
     */
    private final Surface inputSurface;
    /**
     * Reused for every bit-rate update and cleared before each use, so only the bitrate key is
     * sent.
     */
    private final Bundle params;

    private HwAvcEncoder(MediaCodec codec, MediaFormat format) {
        super(codec, format);
        // MUST "configure" before "createInputSurface()"
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        params = new Bundle();
    }

    static HwAvcEncoder create(int outputWidth, int outputHeight, int bitRate, int frameRate, int interval) {
        // Stays null on any failure, so callers must check the result.
        HwAvcEncoder encode = null;
        // Width and height are rounded up to even, since 4:2:0 chroma needs even sizes, e.g.
        // 1281x721 becomes 1282x722.
        if (outputWidth % 2 != 0) {
            outputWidth += 1;
        }
        if (outputHeight % 2 != 0) {
            outputHeight += 1;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputWidth, outputHeight);
        setEncodingParams(format, bitRate, frameRate, interval);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        MediaCodecInfo codecInfo = findEncoder(format);
        if (codecInfo == null) {
            Transcoder.onError(new RuntimeException("No supported codec!"), 1004);
        } else {
            MediaCodec mediaCodec = null;
            try {
                mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
                PSLog.s(TAG4, "createEncoder COLOR_FormatSurface");
                encode = new HwAvcEncoder(mediaCodec, format);
            } catch (IOException e) {
                Transcoder.onError(e, 1004);
            } catch (RuntimeException e) {
                if (mediaCodec != null) {
                    mediaCodec.release();
                }
                Transcoder.onError(e, 1004);
            }
        }
        return encode;
    }

    Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    protected void signalEndOfStream() {
        try {
            PSLog.s(TAG4, "signalEOS");
            codec.signalEndOfInputStream();
        } catch (RuntimeException e) {
            // Logged and then rethrown, so the caller still sees the failure.
            PSLog.e(TAG4, "signalEOS fail");
            throw e;
        }
    }

    @Override
    public void onOutputBufferReleased(int bitRate) {
        super.onOutputBufferReleased(bitRate);
        // The runtime bitrate parameter needs API 19 while this class targets 18, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CheckUtil.requireNonNull(codec)) {
            params.clear();
            // The argument is in thousands of bits per second: 2000 becomes 2000000.
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate * 1000);
            try {
                codec.setParameters(params);
            } catch (IllegalStateException e) {
                PSLog.e(TAG4, "changeBitRate fail: " + e.getMessage());
            }
        }
    }
}
