/*
 * Wraps a hardware H.264 MediaCodec encoder that takes frames through an input Surface and
 * delivers output through asynchronous callbacks. The static factory builds the format, finds a
 * matching codec and runs the constructor, which installs the callback, configures the codec and
 * creates the input surface in that order. Encoded buffers are forwarded to the inherited output
 * handler until the end-of-stream buffer arrives, which makes the encoder release itself. A
 * running encoder's bitrate can be changed through a reusable parameter bundle.
 */
package com.ixnefen.libp31.consumer.encoder2;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.consumer.HwAvcEncoderLegacy;
import com.ixnefen.libp31.utils.CheckUtil;

import java.io.IOException;

@TargetApi(21)
final class HwAvcEncoderV21 extends HwAvcEncoderLegacy {

  private static final String TAG7 = "libP31-HwAvcEncoderV21";

  private final Surface inputSurface;

  /**
   * Reused for each bitrate change; it is cleared before each use so only the bitrate key is sent.
   */
  private final Bundle params;

  private HwAvcEncoderV21(MediaCodec codec, MediaFormat format) {
    super(codec, format);
    // MediaCodec only runs in asynchronous mode when the callback is set before configure, so this
    // must stay ahead of the configure call below.
    this.codec.setCallback(new MediaCodec.Callback() {
      // Left empty because input arrives through the input surface, not through input buffers.
      @Override
      public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
      }

      @Override
      public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
        // The end-of-stream buffer is not forwarded as output; it triggers release instead, which
        // is what lets handleStop in the consumer drop its reference without releasing.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          PSLog.s(TAG7, "end of stream reached");
          HwAvcEncoderV21.this.release();
        } else {
          onOutputBuffer(index, codec.getOutputBuffer(index), info);
        }
      }

      @Override
      public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
        Transcoder.onError(e, 1005);
      }

      @Override
      public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
        PSLog.s(TAG7, "onOutputFormatChanged");
      }
    });

    // createInputSurface is only valid after configure and before start, which fixes the order of
    // these two lines.
    this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    inputSurface = this.codec.createInputSurface();
    params = new Bundle();
  }

  /**
   * Returns null when no matching codec exists or creation fails; each failure is reported to
   * Transcoder.onError with code 1004. Only the height is rounded up to an even value, so 1280x721
   * becomes 1280x722 while an odd width is kept as given.
   */
  static HwAvcEncoderV21 create(int width, int height, int bitRate, int fps, int iFrameInterval) {
    HwAvcEncoderV21 encoder = null;
    if (height % 2 != 0) {
      height++;
    }

    MediaFormat format =
        MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
    HwAvcEncoderLegacy.setEncodingParams(format, bitRate, fps, iFrameInterval);
    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

    MediaCodecInfo info = findEncoder(format);
    if (info == null) {
      Transcoder.onError(new RuntimeException("No supported codec!"), 1004);
    } else {
      MediaCodec codec = null;
      try {
        codec = MediaCodec.createByCodecName(info.getName());
        PSLog.s(TAG7, "createEncoder COLOR_FormatSurface");
        encoder = new HwAvcEncoderV21(codec, format);
      } catch (IOException e) {
        Transcoder.onError(e, 1004);
      } catch (RuntimeException e) {
        if (codec != null) {
          codec.release();
        }
        Transcoder.onError(e, 1004);
      }
    }

    return encoder;
  }

  Surface getInputSurface() {
    return inputSurface;
  }

  /**
   * Ends input for a surface-fed codec; the exception is logged and rethrown so the caller can
   * release the codec itself.
   */
  @Override
  protected void signalEndOfStream() {
    try {
      PSLog.s(TAG7, "signalEOS");
      codec.signalEndOfInputStream();
    } catch (RuntimeException e) {
      PSLog.e(TAG7, "signalEOS fail");
      throw e;
    }
  }

  @Override
  public void onOutputBufferReleased(int bitRate) {
    super.onOutputBufferReleased(bitRate);
    if (CheckUtil.requireNonNull(codec)) {
      params.clear();
      // kbps to bps
      params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate * 1000);
      // setParameters throws IllegalStateException when the codec is not executing; the change is
      // then logged and dropped.
      try {
        codec.setParameters(params);
      } catch (IllegalStateException e) {
        PSLog.e(TAG7, "changeBitRate fail: " + e.getMessage());
      }
    }
  }
}
