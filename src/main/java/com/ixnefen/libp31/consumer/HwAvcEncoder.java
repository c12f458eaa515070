/*
 * Base for hardware AVC encoders wrapping a MediaCodec. Static helpers write bitrate, frame rate
 * and I-frame interval into a MediaFormat and find the first encoder that supports its MIME type
 * and color format. onOutputBuffer copies each encoded output out of the codec. It keeps the first
 * output that begins with the 00 00 00 01 start code as codec config, prepends that config to
 * every key frame, and hands frames to PSJNILib.encodeFrame, storing the result in
 * Transcoder.sPushStatus. Every five seconds it logs statistics and publishes the measured frame
 * rate. Subclasses supply signalEndOfStream and drive the draining.
 */
package com.ixnefen.libp31.consumer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.Nullable;

import com.ixnefen.libp31.PSJNILib;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.utils.CheckUtil;

import java.nio.ByteBuffer;

public abstract class HwAvcEncoder {
  private static final String TAG = "libP31-HwAvcEncoder";
  public static int keyFrameFlag;
  protected final MediaCodec codec;
  protected final int width;
  protected final int height;
  protected int frameSize;
  protected byte[] outputBuffer;
  protected byte[] encodedBuffer;
  protected byte[] spsPps;
  private int framesSinceStats;
  private long bytesSinceStats;
  private long lastStatsTimeMs;

  public HwAvcEncoder(MediaCodec codec, MediaFormat format) {
    this.codec = codec;
    this.width = format.getInteger(MediaFormat.KEY_WIDTH);
    this.height = format.getInteger(MediaFormat.KEY_HEIGHT);
    // Initial buffers are sized for one 4:2:0 frame, width*height*3/2: 640x480 gives 460800 bytes.
    // They grow when an output exceeds that size and never shrink.
    this.frameSize = width * height * 3 / 2;
    this.outputBuffer = new byte[frameSize];
    this.encodedBuffer = new byte[frameSize];
  }

  protected static void setEncodingParams(MediaFormat format, int bitrateKbps, int fps, int iFrameInterval) {
    // Converts the caller's kbps to the bits per second MediaFormat expects: 800 becomes 800000.
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrateKbps * 1000);

    format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);

    // Encoder interval between I frames
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
  }

  /**
   * Returns the first codec in list order that is an encoder and lists both the MIME type and the
   * color format, or null if none does.
   */
  protected static @Nullable MediaCodecInfo findEncoder(MediaFormat format) {
    String mimeType = format.getString(MediaFormat.KEY_MIME);
    int colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
    int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

      if (codecInfo.isEncoder() && supportsColorFormat(codecInfo, mimeType, colorFormat)) {
        return codecInfo;
      }
    }
    return null;
  }

  private static boolean supportsColorFormat(MediaCodecInfo codecInfo, String mimeType, int colorFormat) {
    String[] types = codecInfo.getSupportedTypes();
    for (String type : types) {
      if (type.equalsIgnoreCase(mimeType)) {
        try {
          // Throws IllegalArgumentException for a type the codec rejects; catching it lets the
          // loop check the remaining types.
          MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
          for (int supportedColorFormat : capabilities.colorFormats) {
            if (supportedColorFormat == colorFormat) {
              return true;
            }
          }
        } catch (IllegalArgumentException e) {
          // type not usable here, keep checking the remaining types
        }
      }
    }
    return false;
  }

  public void start() {
    codec.start();
  }

  protected abstract void signalEndOfStream();

  protected void onOutputBuffer(int index, ByteBuffer buffer, MediaCodec.BufferInfo info) {
    if (info.size != 0) {
      // ENCODER OUTPUT
      buffer.position(info.offset);
      // Bounding the buffer to offset+size makes the get below read exactly this output's bytes.
      buffer.limit(info.offset + info.size);
      if (outputBuffer.length < info.size) {
        outputBuffer = new byte[info.size];
      }
      buffer.get(outputBuffer, 0, info.size);

      // Until a config buffer is captured, each non-empty output is tested as one; a buffer that
      // fails the start-code check is logged and dropped, spsPps stays null and the next output is
      // tried, so no frames reach encodeFrame before then.
      if (spsPps == null) { // SPS PPS ?
        ByteBuffer spsPpsByteBuffer = ByteBuffer.wrap(outputBuffer, 0, info.size);

        if (spsPpsByteBuffer.getInt() == 0x00000001) {
          spsPps = new byte[info.size];
          System.arraycopy(outputBuffer, 0, spsPps, 0, info.size);

          PSLog.s(TAG, "get sps pps success -- mFrameInfo length=" + spsPps.length);
        } else {
          PSLog.s(TAG, "get sps pps failed");
        }
      } else {
        if ((info.flags & keyFrameFlag) != 0) { // Key frame?
          PSLog.s(TAG, "key frame, size = " + info.size);
          // A key frame is sent as config plus frame, so a 30-byte config and a 5000-byte frame
          // give 5030. The frameSize field is reused to hold this send length.
          frameSize = spsPps.length + info.size;
          if (encodedBuffer.length < frameSize) {
            encodedBuffer = new byte[frameSize];
          }
          // append sps pps to key frame
          System.arraycopy(spsPps, 0, encodedBuffer, 0, spsPps.length);
          System.arraycopy(outputBuffer, 0, encodedBuffer, spsPps.length, info.size);

          // Presentation time is multiplied by 10 before it is passed on: 1,000,000 µs becomes
          // 10,000,000.
          long pts = info.presentationTimeUs * 10;
          Transcoder.sPushStatus = PSJNILib.encodeFrame(encodedBuffer, frameSize, PSJNILib.PSJNI_VIDEO_NALU_I, pts);

          bytesSinceStats += frameSize;
          framesSinceStats++;
        } else {
          // non-key frame
          frameSize = info.size;
          long pts = info.presentationTimeUs * 10;
          Transcoder.sPushStatus = PSJNILib.encodeFrame(outputBuffer, frameSize, PSJNILib.PSJNI_VIDEO_NALU_P, pts);

          bytesSinceStats += frameSize;
          framesSinceStats++;
        }
      }
      long nowMs = System.currentTimeMillis();
      // lastStatsTimeMs starts at 0, so the first non-empty output logs and resets at once. Rates
      // divide by a fixed 5 seconds: 75 frames give 15.0 fps, and 625000 bytes give 1000 kbps.
      if (nowMs - lastStatsTimeMs >= 5 * 1000) {
        PSLog.s(TAG, "encoder output statistics in 5s, bitrate " + bytesSinceStats * 8 / 5000 + " kbps, "
          + "frame rate " + (framesSinceStats / 5.0) + ", this frame size = " + info.size);

        Transcoder.sMeasuredFrameRate = framesSinceStats / 5.0;

        bytesSinceStats = 0;
        framesSinceStats = 0;
        lastStatsTimeMs = nowMs;
      }
    }

    // Every dequeued buffer, empty or not, is returned to the codec without rendering so the codec
    // can reuse it.
    codec.releaseOutputBuffer(index, false);
  }

  public void onOutputBufferReleased(int index) {
  }

  public void release() {
    try {
      // Stops, then releases the codec; any exception is logged and not rethrown.
      if (CheckUtil.requireNonNull(codec)) {
        codec.stop();
        codec.release();
      }
    } catch (Exception e) {
      PSLog.w(TAG, "release: " + e.getMessage());
    }
  }

  // BUFFER_FLAG_KEY_FRAME on newer APIs, BUFFER_FLAG_SYNC_FRAME on older ones; both are 1
  static {
    if (Build.VERSION.SDK_INT >= 21) {
      keyFrameFlag = 1;
    } else {
      keyFrameFlag = 1;
    }
  }
}
