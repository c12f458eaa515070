/*
 * Turns NV21 camera frames into H.264 through a hardware MediaCodec encoder that takes byte-buffer
 * input instead of an input surface. create picks an encoder and a color format, and the
 * constructor configures the codec and allocates four reusable frame-sized work buffers. For each
 * frame, enqueueFrame crops the pixels, rotates and mirrors them when needed, converts them
 * through those buffers and queues the result. signalEndOfStream queues the closing empty buffer,
 * and the parent class supplies start, drain and release, so start must run before the first
 * enqueueFrame.
 */
package com.ixnefen.libp31.consumer.mediacodec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.ixnefen.libp31.PSJNILib;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.consumer.HwAvcEncoderLegacy;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(16)
final class HwAvcEncoder extends HwAvcEncoderLegacy {
  private static final String TAG3 = "libP31-HwAvcEncoderV16";
  /**
   * The work buffers are reused for every frame, so calls to enqueueFrame must not overlap.
   */
  private final byte[] cropBuffer;
  private final byte[] rotateBuffer;
  private final byte[] nv12Buffer;
  private final byte[] yv12Buffer;
  private final int orientation;
  private final boolean frontFacing;
  private final int inputWidth;
  private final int inputHeight;
  private final boolean useYv12;

  private HwAvcEncoder(
      MediaCodec codec,
      MediaFormat format,
      int orientation,
      boolean frontFacing,
      int inputWidth,
      int inputHeight,
      boolean useYv12
  ) {
    super(codec, format);
    this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    this.orientation = orientation;
    this.frontFacing = frontFacing;
    this.inputWidth = inputWidth;
    this.inputHeight = inputHeight;
    this.useYv12 = useYv12;
    // A 4:2:0 frame is a full luma plane plus two quarter-size chroma planes; for 1280x720 that is
    // 921600 + 460800 = 1382400 bytes.
    int bufferSize = width * height * 3 / 2;
    cropBuffer = new byte[bufferSize];
    rotateBuffer = new byte[bufferSize];
    nv12Buffer = new byte[bufferSize];
    yv12Buffer = new byte[bufferSize];
  }

  @TargetApi(16)
  static HwAvcEncoder create(
      int outputWidth,
      int outputHeight,
      int bitRate,
      int fps,
      int iFrameInterval,
      int rotateDegree,
      boolean frontFacing,
      int cameraWidth,
      int cameraHeight
  ) {
    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputWidth, outputHeight);
    setEncodingParams(format, bitRate, fps, iFrameInterval);
    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
    MediaCodecInfo info = findEncoder(format);
    MediaCodec mediaCodec;
    boolean useYv12;
    HwAvcEncoder encoder;
    try {
      if (info == null) {
        // No semi-planar encoder found, fall back to planar input
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        useYv12 = true;
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        PSLog.s(TAG3, "createEncoder COLOR_FormatYUV420Planar");
      } else {
        useYv12 = false;
        mediaCodec = MediaCodec.createByCodecName(info.getName());
        PSLog.s(TAG3, "createEncoder COLOR_FormatYUV420SemiPlanar");
      }
      try {
        // configure inside the constructor can throw; the codec is then released here so it is not
        // left open, and the caller gets null.
        encoder = new HwAvcEncoder(mediaCodec, format, rotateDegree, frontFacing, cameraWidth, cameraHeight, useYv12);
      } catch (RuntimeException e) {
        mediaCodec.release();
        Transcoder.onError(e, 1004);
        encoder = null;
      }
    } catch (IOException e) {
      // Both failure paths report error code 1004 to Transcoder and return null, so callers must
      // check the result.
      Transcoder.onError(e, 1004);
      encoder = null;
    }
    return encoder;
  }

  void enqueueFrame(byte[] data) {
    long s1, s2, s3, current = System.currentTimeMillis();
    ByteBuffer[] inputBuffers;
    try {
      inputBuffers = codec.getInputBuffers();
    } catch (IllegalStateException e) {
      PSLog.e(TAG3, "enqueueFrame getInputBuffers: " + e.getMessage());
      return;
    }
    // Waits up to 10 ms (10000 µs) for a free input buffer; if none is free, or the buffer is
    // smaller than one frame, the frame is logged and dropped.
    int inputBufferIndex = codec.dequeueInputBuffer(10000);
    if (inputBufferIndex >= 0) {
      ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
      if (inputBuffer.capacity() < nv12Buffer.length) {
        PSLog.s(TAG3, "enqueueFrame input buffer too short: " + inputBuffers[inputBufferIndex].capacity() + " < " + nv12Buffer.length);
      } else {
        s1 = System.currentTimeMillis();
        inputBuffer.clear();
        // The crop is always landscape: a 720x1280 output gives a 1280x720 crop, and after
        // rotation the frame is 720 wide by 1280 high, which is why the later calls pass the two
        // sizes swapped.
        int outWidth = Math.max(width, height);
        int outHeight = Math.min(width, height);
        // Crop the camera frame, rotate and mirror it if needed, then convert it to NV12
        PSJNILib.cropNV21(data, cropBuffer, inputWidth, inputHeight, outWidth, outHeight);
        if (orientation == 0) {
          PSJNILib.NV21ToNV12(cropBuffer, nv12Buffer, outWidth, outHeight);
        } else {
          PSJNILib.rotateToPortrait(cropBuffer, rotateBuffer, outWidth, outHeight);
          // Front-camera frames are flipped after rotation, with cropBuffer reused as the target
          // because its cropped data is no longer needed.
          if (frontFacing) {
            PSJNILib.flipImageVertical(rotateBuffer, cropBuffer, outHeight, outWidth);
            PSJNILib.NV21ToNV12(cropBuffer, nv12Buffer, outHeight, outWidth);
          } else {
            PSJNILib.NV21ToNV12(rotateBuffer, nv12Buffer, outHeight, outWidth);
          }
        }
        s2 = System.currentTimeMillis();
        if (useYv12) {
          PSJNILib.NV21ToYV12(nv12Buffer, yv12Buffer, width, height);
          s2 = System.currentTimeMillis();
          inputBuffer.put(yv12Buffer, 0, yv12Buffer.length);
        } else {
          inputBuffer.put(nv12Buffer, 0, nv12Buffer.length);
        }
        s3 = System.currentTimeMillis();
        // Wall-clock milliseconds times 1000 give the microsecond presentation time that
        // MediaCodec expects; the size fits both layouts because all buffers share one length.
        codec.queueInputBuffer(inputBufferIndex, 0, nv12Buffer.length, System.currentTimeMillis() * 1000, 0);
        long end = System.currentTimeMillis();
        PSLog.d(TAG3, "enqueueFrame: " + (s1 - current) + " + " + (s2 - s1) + " + " + (s3 - s2) + " + " + (end - s3) + " = " + (end - current));
      }
    } else {
      PSLog.e(TAG3, "signalEOS dequeueInputBuffer fail: " + inputBufferIndex);
    }
  }

  @Override
  protected void signalEndOfStream() {
    try {
      PSLog.s(TAG3, "signalEOS");
      int index = codec.dequeueInputBuffer(10000);
      if (index >= 0) {
        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
      } else {
        PSLog.e(TAG3, "signalEOS dequeueInputBuffer fail: " + index);
      }
    } catch (RuntimeException e) {
      PSLog.e(TAG3, "signalEOS fail");
      throw e;
    }
  }

}
