/*
 * Declares the Java side of a native streaming library. Every method is static native, so their
 * bodies live in the shared libraries that the static block loads. The int constants name codes
 * that those methods take or return. Frames, audio settings and packer settings cross the boundary
 * as primitives, strings and byte arrays, and most calls report back through an int result.
 */
package com.ixnefen.libp31;

import android.support.annotation.Keep;

/**
 * Keeps this class and its members from being removed or renamed by code shrinking, because JNI
 * finds native methods by their Java class and method names.
 */
@Keep
public class PSJNILib {
    public final static int PSJNI_RET_SUCCESS = 0;
    public final static int PSJNI_RET_INPUT_NULL_BUF = -1;
    public final static int PSJNI_RET_NOT_STARTED = -2;
    /**
     * Has the value -1, the same as PSJNI_RET_INPUT_NULL_BUF, so a -1 result has to be read in
     * light of which method returned it.
     */
    public final static int PSJNI_RET_NO_AUDIO_AND_VIDEO_DATA = -1;   ///< 视频、音频数据全都没获取到
    public final static int PSJNI_RET_NO_VIDEO_DATA = 31;             ///< 视频数据没有获取到
    public final static int PSJNI_RET_NO_AUDIO_DATA = 32;             ///< 音频数据没有获取到
    public final static int PSJNI_RET_DELAY_LARGER_THAN_TARGET = 11;  ///< 延迟大于预设延迟
    public final static int PSJNI_RET_NETWORK_UNCONNECTED = 12;            ///< 网络未连接
    public final static int PSJNI_RET_PERFORMANCE_NOT_ENOUGH = 13;    ///< 此设备性能不足

    public final static int PSJNI_VIDEO_YV12 = 21;
    public final static int PSJNI_VIDEO_NV21 = 22;
    public final static int PSJNI_AUDIO_AAC = 1;

    public final static int PSJNI_VIDEO_NALU_P = 41;
    public final static int PSJNI_VIDEO_NALU_I = 42;

    public final static int PSJNI_AENCODE_AND_SEND_MODE = 3;     // 音频编码并发送
    public final static int PSJNI_SEND_MODE = 2;                     // 发送模式
    public final static int PSJNI_AVENCODE_AND_SEND_MODE = 1;   // 音视频编码并发送

    public final static int PSJNI_ORIENTATION_LANDSCAPE = 0;         // 横屏
    public final static int PSJNI_ORIENTATION_PORTRAIT = 1;         // 竖屏

    public final static int PSJNI_CAMERA_BACK = 0;         // 摄像头方向：后置
    public final static int PSJNI_CAMERA_FRONT = 1;         // 摄像头方向：前置

    public static final int PSJNI_AAC_ENCODER = 11;             ///< aac编码器
    public static final int PSJNI_HEAAC_ENCODER = 12;             ///< aac编码器
    public static final int PSJNI_HEAACV2_ENCODER = 13;             ///< aac编码器

    public static final int PSJNI_TXTYPE_SINGLE_PATH = 0;           ///< 单路推流
    public static final int PSJNI_TXTYPE_MULTIPATH = 1;      ///< 多路推流

    public static final int PSJNI_POWERINFO_TYPE_BTIRATE = 1;                 ///< 获取码率
    public static final int PSJNI_POWERINFO_TYPE_FPS = 2;           ///< 获取帧率

    public static native int initEncoderPacker(int videoType, int rotation, int cx, int cy,
                                               int maxbr,
                                               int audioType, int sampNum, int channelNum);
    public static native int setAudioParam(int sampleRate, int channelNumber, int bitNumPerSample, int audioType, int encoder);
    public static native void setRotationAndCameraDirection(int rotation, int bCamera);
    public static native void releaseEncoderPacker();

    public static native void GlobalInit(int level,String ServerIP,String dvid, int isPlayer, String loginUserName);
    public static native void GlobalRelease();

    /**
     * The size is passed separately from the array, so the native side gets an explicit byte count
     * rather than relying only on the array's length.
     */
    public static native int encodeFrame(byte[] data, int size, int type,long timestampms);

    public static native void setPackerParam(int txType, int bFEC, String sipAddress,
                                             int  fecK, int fecM, int fecSustain);

    public static native void SetNDSelect(int ndSelect);
    /**
     * The class defines PSJNI_POWERINFO_TYPE_BTIRATE (1) and PSJNI_POWERINFO_TYPE_FPS (2) as type
     * selectors with matching comments.
     */
    public static native int getinfo(int type);

    public static native int getdelayms();
    public static native int getdatastatus();
    public static native int getnetbr();
    public static native int getdatabr();

    //logtofile
    public static native void logtofile(int loglevel,String logstr);
    //network change
    public static native void onNetWorkChange();

    public static native int GetDeviceLatency();
    public static native int GetDeviceEnable();


    /**
     * The frame helpers below take a separate input and output array. Native code cannot resize a
     * Java array, so the caller must allocate output at the size the conversion writes for the
     * given width and height.
     */
    public static native int NV21ToYV12(byte[] input, byte[] output, int width, int height);

    public static native int NV21ToNV12(byte[] input, byte[] output, int width, int height);

    public static native int cropNV21(byte[] src, byte[] dst, int width, int height, int screen_width, int screen_height);

    public static native int rotateToPortrait(byte[] input, byte[] output, int width, int height);

    public static native int flipImageVertical(byte[] input, byte[] output, int width, int height);


    static {
        // Libraries load in the listed order the first time the class is initialized, so the first
        // call to any method here triggers all five loads. If any library is missing, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("c++_shared");
        System.loadLibrary("protobuf_lite.cr");
        System.loadLibrary("PI_iLiveBase");
        System.loadLibrary("FraunhoferAAC");
        System.loadLibrary("pslstreaming");
    }
}
