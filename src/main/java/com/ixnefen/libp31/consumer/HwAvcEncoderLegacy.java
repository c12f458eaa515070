/*
 * Drains MediaCodec output using the array-of-ByteBuffers API and passes each ready buffer to
 * onOutputBuffer. When end of stream is requested it first signals the codec and then polls in 10
 * ms waits until a buffer carries END_OF_STREAM. Otherwise it returns as soon as no output is
 * ready. drainEncoder reports an IllegalStateException from draining to Transcoder.onError with
 * code 1005.
 */
package com.ixnefen.libp31.consumer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;

import java.nio.ByteBuffer;

public abstract class HwAvcEncoderLegacy extends HwAvcEncoder {
  public static final String MIME_TYPE = "video/avc";
  public static final String KEY_BITRATE_MODE = "bitrate-mode";
  public static final String KEY_PROFILE = "profile";
  public static final String KEY_LEVEL = "level";
  public static final int BITRATE_MODE_CQ = 0;
  public static final int BITRATE_MODE_VBR = 1;
  public static final int BITRATE_MODE_CBR = 2;
  /**
   * Dequeue wait in microseconds: 10000 µs is 10 ms.
   */
  public static final int TIMEOUT_US = 10000;
  private static final String TAG = "libP31-HwAvcEncoderLegacy";
  private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

  public HwAvcEncoderLegacy(MediaCodec codec, MediaFormat format) {
    super(codec, format);
  }

  public void drainEncoder(boolean endOfStream) {
    try {
      drainOutput(endOfStream);
    } catch (IllegalStateException e) {
      // Only IllegalStateException is reported here; other runtime exceptions rethrown below
      // propagate to the caller.
      Transcoder.onError(e, 1005);
    }
  }

  @TargetApi(18)
  private void drainOutput(boolean endOfStream) {
    if (endOfStream) {
      signalEndOfStream();
    }

    ByteBuffer[] encoderOutputBuffers;
    try {
      encoderOutputBuffers = codec.getOutputBuffers();
    } catch (RuntimeException e) {
      PSLog.e(TAG, "getOutputBuffers fail");
      throw e;
    }
    while (true) {
      int encoderStatus;
      try {
        encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
      } catch (RuntimeException e) {
        PSLog.e(TAG, "dequeueOutputBuffer fail");
        throw e;
      }
      // When end of stream was requested, TRY_AGAIN_LATER is not a return: it falls into the
      // negative-status branch, is logged, and the loop polls again.
      if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER && !endOfStream) {
        return;
      }
      // Output indices refer to the array fetched last, so it must be refetched before any later
      // index is used.
      if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        try {
          encoderOutputBuffers = codec.getOutputBuffers();
        } catch (RuntimeException e) {
          PSLog.e(TAG, "getOutputBuffers after changed fail");
          throw e;
        }
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        PSLog.s(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
      } else if (encoderStatus < 0) {
        PSLog.s(TAG, "bad dequeueOutputBuffer: " + encoderStatus);
      } else {
        ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
        if (encoderOutputBuffer == null) {
          throw new IllegalStateException("encoderOutputBuffer " + encoderStatus +
            " was null");
        }

        onOutputBuffer(encoderStatus, encoderOutputBuffer, bufferInfo);

        // The loop exits here only, on the END_OF_STREAM flag; the log below tells whether the
        // caller asked for it.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          break;
        }
      }
    }
    if (endOfStream) {
      PSLog.s(TAG, "end of stream reached");
    } else {
      PSLog.s(TAG, "reached end of stream unexpectedly");
    }
  }
}
