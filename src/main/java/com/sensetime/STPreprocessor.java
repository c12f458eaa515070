/*
 * Runs each camera texture through face detection, beautify and sticker effects, then hands the
 * resulting texture onward. The surface callbacks create and release the renderer, beauty and
 * sticker instances, and preprocess returns -1 until onSurfaceCreated has run. setTranscoder must
 * be called before onSurfaceCreated, because camera geometry is read from the transcoder. The
 * detection handle is created on a background thread in the constructor, and frames skip detection
 * until that creation succeeds. Setter methods write volatile flags that preprocess reads without
 * taking a lock.
 */
package com.sensetime;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.preprocessor.FramePreprocessor;
import com.sensetime.glutils.STUtils;
import com.sensetime.glutils.StGlUtil;
import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.STHumanAction;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.STMobileStickerNative;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.utils.Accelerometer;
import com.sensetime.utils.FileUtils;
import com.sensetime.utils.LogUtils;

import java.nio.ByteBuffer;

public class STPreprocessor implements FramePreprocessor {
    private static final String TAG = "STPreprocessor";
    private final STBeautifyNative mStBeautifyNative = new STBeautifyNative();
    private final STMobileHumanActionNative mSTHumanActionNative = new STMobileHumanActionNative();
    private final STMobileStickerNative mStStickerNative = new STMobileStickerNative();
    private int[] mBeautifyTextureId;
    private int[] mStickerTextureId;
    private int[] mFilterTextureOutId;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private STGLRender mGLRender;
    private int mImageWidth;
    private int mImageHeight;
    private Transcoder mTranscoder;
    private volatile boolean mNeedBeautify = true;
    private volatile boolean mNeedSticker;
    private volatile String mCurrentSticker;
    /**
     * Bitmask built by setHumanActionDetectConfig: the face detection bit 1, ORed with the current
     * sticker's trigger action.
     */
    private volatile int mDetectConfig = 0;
    private volatile boolean mIsCreateHumanActionHandleSucceeded;
    private volatile boolean mNeedFilter = false;
    private final Accelerometer mAccelerometer;
    private ByteBuffer mRGBABuffer;
    /**
     * Saved beauty values, read only by initBeauty and only when there are at least four entries,
     * so they must be set before onSurfaceCreated to take effect.
     */
    private int[] mCurrentValue;
    private final Context mContext;
    /**
     * Guards creation and destruction of the detection handle, so onDestroy waits for a creation
     * still running in the background.
     */
    private Object mHumanActionHandleLock = new Object();

    public STPreprocessor(Context context) {
        mContext = context;
        mAccelerometer = new Accelerometer(context);
        initHumanAction();
    }

    @Override
    public void setTranscoder(Transcoder transcoder) {
        this.mTranscoder = transcoder;
    }

    @Override
    public synchronized void onSurfaceCreated() {
        PSLog.s(TAG, "onSurfaceCreated");
        GLES20.glEnable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        mGLRender = new STGLRender();
        // Texture coordinates follow the sensor rotation and are mirrored when the camera face is
        // 1.
        mGLRender.adjustTextureBuffer(mTranscoder.getCameraSensorDegree(), mTranscoder.currentCameraFace() == 1);
        // Image width is the shorter preview side and height the longer one, so a 1280x720 preview
        // yields a 720x1280 portrait image.
        mImageWidth = Math.min(mTranscoder.currentPreviewWidth(), mTranscoder.currentPreviewHeight());
        mImageHeight = Math.max(mTranscoder.currentPreviewWidth(), mTranscoder.currentPreviewHeight());
        mGLRender.init(mImageWidth, mImageHeight);
        initBeauty(mImageWidth, mImageHeight);
        initSticker();
    }

    @Override
    public synchronized void onSurfaceChanged(int width, int height) {
        PSLog.s(TAG, "onSurfaceChanged " + mGLRender + ", " + width + "*" + height);
        // Ignored before onSurfaceCreated, and skipped when the size is unchanged, so the vertex
        // buffer is recomputed only on a real change.
        if (mGLRender != null && (this.mSurfaceWidth != width || this.mSurfaceHeight != height)) {
            this.mSurfaceHeight = height;
            this.mSurfaceWidth = width;
            GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
            mGLRender.calculateVertexBuffer(mSurfaceWidth, mSurfaceHeight, mImageWidth, mImageHeight);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    @Override
    public int getTargetType() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public synchronized int preprocess(int textureId, int width, int height, long timestamp, float[] mtx) {
        if (mGLRender == null) {
            return -1;
        }
        // Allocated lazily on the first frame after creation, because onSurfaceDestroyed nulls
        // these; the RGBA buffer is 4 bytes per pixel, which is 3,686,400 bytes for 720x1280.
        if (mRGBABuffer == null) {
            mRGBABuffer = ByteBuffer.allocate(mImageHeight * mImageWidth * 4);
        }
        if (mBeautifyTextureId == null) {
            mBeautifyTextureId = new int[1];
            StGlUtil.initEffectTexture(mImageWidth, mImageHeight, mBeautifyTextureId, GLES20.GL_TEXTURE_2D);
        }
        if (mStickerTextureId == null) {
            mStickerTextureId = new int[1];
            StGlUtil.initEffectTexture(mImageWidth, mImageHeight, mStickerTextureId, GLES20.GL_TEXTURE_2D);
        }

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        mRGBABuffer.rewind();
        // The buffer is rewound so the renderer writes from position zero; its backing array then
        // serves as the RGBA image for detection.
        int processedTextureId = mGLRender.preProcess(textureId, mRGBABuffer);


        // Detection runs only when some effect is enabled and the background handle creation has
        // succeeded; otherwise the frame passes through without effects.
        if ((mNeedBeautify || mNeedSticker || mNeedFilter) && mIsCreateHumanActionHandleSucceeded) {
            int orientation = getCurrentOrientation();
            LogUtils.i(TAG, "orientation: " + orientation);

            // 6: RGBA 像素格式
            STHumanAction humanAction = mSTHumanActionNative.humanActionDetect(mRGBABuffer.array(),
                    6, mDetectConfig,
                    orientation, mImageWidth, mImageHeight);

            STMobile106[] faces = null;
            STMobile106[] newFaces = null;
            if (mNeedBeautify) {
                if (null != humanAction) {
                    faces = humanAction.getMobileFaces();
                    if (null != faces && faces.length > 0) {
                        LogUtils.i(TAG, "face count: " + faces.length);
                        // Sized to match faces so beautify can return adjusted landmarks; it stays
                        // null when no face is found.
                        newFaces = new STMobile106[faces.length];
                    }
                }

                int ret = mStBeautifyNative.processTexture(processedTextureId, mImageWidth, mImageHeight, faces,
                        mBeautifyTextureId[0], newFaces);
                // On failure the previous texture is kept, so the frame still flows through
                // unchanged.
                if (ret == 0) {
                    processedTextureId = mBeautifyTextureId[0];
                }

                // newFaces is non-null only when humanAction was non-null. Writing the reshaped
                // landmarks back lets the sticker step place items on the altered face.
                if (null != newFaces && newFaces.length != 0 && ret == 0) {
                    LogUtils.i(TAG, "replace enlarge eye and shrink face action: " + humanAction.replaceMobile106(newFaces));
                }
            }
            if (mNeedSticker) {
                // Receives the beautify output when that step succeeded, so the effects chain one
                // after the other.
                int ret = mStStickerNative.processTexture(processedTextureId, humanAction,
                        orientation, mImageWidth, mImageHeight, false, mStickerTextureId[0]);
                if (ret == 0) {
                    processedTextureId = mStickerTextureId[0];
                }
            }
        }


        // Rotating 180° about z and then translating by (-1,-1) maps a texture coordinate (x,y) to
        // (1-x,1-y), so (0.25,0) becomes (0.75,1).
        if (mTranscoder.getCameraSensorDegree() == 270 && mTranscoder.currentCameraFace() == 2) {
            Matrix.rotateM(mtx, 0, 180, 0f, 0f, 1f);
            Matrix.translateM(mtx, 0, -1, -1, 0f);
        }

        int flippedTexId;
        // Face 1 is flipped on both axes by the renderer; the texture for any other face is
        // returned as is.
        if (mTranscoder.currentCameraFace() == 1) {
            flippedTexId = mGLRender.flip(processedTextureId, true, true);
        } else {
            flippedTexId = processedTextureId;
        }
        // Restores the full-surface viewport after the offscreen effect passes.
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        return flippedTexId;
    }

    @Override
    public synchronized void onSurfaceDestroyed() {
        PSLog.s(TAG, "onSurfaceDestroyed");
        // beauty release
        mStStickerNative.destroyInstance();
        mStBeautifyNative.destroyBeautify();
        if (mRGBABuffer != null) {
            mRGBABuffer.clear();
        }
        mRGBABuffer = null;
        deleteInternalTextures();
        if (mGLRender != null) {
            mGLRender.destroy();
        }
        mGLRender = null;
        // Zeroing the size makes the next onSurfaceChanged recompute even when the dimensions are
        // the same.
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
    }


    public void onDestroy() {
        // The handle lock is taken first to wait for any pending creation, and this is taken
        // second so that no frame is inside preprocess while the handle is destroyed.
        synchronized (mHumanActionHandleLock) {
            synchronized (this) {
                mIsCreateHumanActionHandleSucceeded = false;
                mSTHumanActionNative.destroyInstance();
            }
        }
    }

    public void enableBeautify(boolean need) {
        mNeedBeautify = need;
        // Recomputed so the face bit follows the beautify flag.
        setHumanActionDetectConfig(mNeedBeautify, mStStickerNative.getTriggerAction());
    }

    public void enableSticker(boolean need) {
        this.mNeedSticker = need;
    }

    public void setSticker(String stickerZipPath) {
        enableSticker(true);
        mCurrentSticker = stickerZipPath;
        mStStickerNative.changeSticker(mCurrentSticker);
        // The newly loaded sticker may need a different trigger action, so the detection config is
        // rebuilt.
        setHumanActionDetectConfig(mNeedBeautify, mStStickerNative.getTriggerAction());
    }

    public void setBeautifyParam(int beautifyType, float value) {
        mStBeautifyNative.setParam(beautifyType, value);
    }

    public void enableFilter(boolean b) {
        mNeedFilter = b;
    }

    public void onActivityCreate() {
        STUtils.copyFilesToLocalIfNeed(mContext);
        FileUtils.copyModelFiles(mContext);
    }

    public void onBeautyDataInit(int[] beautyData) {
        this.mCurrentValue = beautyData;
    }

    /**
     * The accelerometer supplies the direction that getCurrentOrientation reads for each frame.
     */
    public void onActivityResume() {
        mAccelerometer.start();
    }

    public void onActivityPause() {
        mAccelerometer.stop();
    }

    private void initHumanAction() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mHumanActionHandleLock) {
                    // 496: 检测功能配置
                    int ret = mSTHumanActionNative.createInstance(
                            FileUtils.getTrackModelPath(mContext),
                            496);
                    PSLog.s(TAG, "initHumanAction " + ret);
                    // The flag is set only on success, so a failed creation leaves every frame
                    // without detection.
                    if (ret == 0) {
                        mIsCreateHumanActionHandleSucceeded = true;
                        mSTHumanActionNative.setParam(2, 0.35f);
                    }
                }
            }
        }).start();
    }

    private void initBeauty(int width, int height) {
        PSLog.s(TAG, "initBeauty: " + width + "*" + height);
        // The arguments are passed height first, then width.
        int ret = mStBeautifyNative.createInstance(height, width);
        if (ret == 0) {
            // 有已保存的美颜数值时按其设置参数，否则使用默认值
            if (mCurrentValue != null && mCurrentValue.length >= 4) {
                // Values are quantized to 7 steps with 0.6 at 100; a saved value of 50 gives
                // round(3.5)=4, so 4/7·0.6≈0.343.
                mStBeautifyNative.setParam(1, Math.round(mCurrentValue[0] * 7f / 100f) / 7.f * 0.6f);
                mStBeautifyNative.setParam(3, Math.round(mCurrentValue[1] * 7f / 100f) / 7.f * 0.6f);
                // Saved index 3 drives param 5: 50 gives round(5)=5, so 5·2/100=0.1, with 0.2 at
                // 100. Index 2 drives param 6 with factor 1.5, which gives 0.075 at 50.
                mStBeautifyNative.setParam(5, Math.round(mCurrentValue[3] * 10f / 100f) * 2f / 100.0f);
                mStBeautifyNative.setParam(6, Math.round(mCurrentValue[2] * 10f / 100f) * 1.5f / 100.0f);
                mStBeautifyNative.setParam(4, 0);
            } else {
                mStBeautifyNative.setParam(1, 0.6f);
                mStBeautifyNative.setParam(3, 0.6f);
                mStBeautifyNative.setParam(5, 0.0f);
                mStBeautifyNative.setParam(6, 0.0f);
                mStBeautifyNative.setParam(4, 0);
            }
        }
    }

    private void initSticker() {
        // mCurrentSticker is null unless setSticker ran earlier; the return code is only logged.
        int ret = mStStickerNative.createInstance(mCurrentSticker);
        setHumanActionDetectConfig(mNeedBeautify, mStStickerNative.getTriggerAction());
        PSLog.s(TAG, "initSticker " + mCurrentSticker + " " + ret);
    }


    private void setHumanActionDetectConfig(boolean needFaceDetect, int trigger) {
        // With face detection on, a trigger t becomes 1|t; if t already has bit 1 set, the value
        // is unchanged.
        if (needFaceDetect) {
            // 1: 人脸检测
            mDetectConfig = 1 | trigger;
        } else {
            mDetectConfig = trigger;
        }
    }

    /**
     * Each array is nulled after deletion so that preprocess allocates fresh textures once the
     * surface returns.
     */
    private void deleteInternalTextures() {
        if (null != mBeautifyTextureId) {
            GLES20.glDeleteTextures(1, mBeautifyTextureId, 0);
            mBeautifyTextureId = null;
        }

        if (null != mStickerTextureId) {
            GLES20.glDeleteTextures(1, mStickerTextureId, 0);
            mStickerTextureId = null;
        }

        if (null != mFilterTextureOutId) {
            GLES20.glDeleteTextures(1, mFilterTextureOutId, 0);
            mFilterTextureOutId = null;
        }
    }

    /**
     * Shifts the direction down by one, so 1→0, 2→1 and 3→2, while 0 becomes -1 and is mapped
     * through 0^3 to 3.
     */
    private int getCurrentOrientation() {
        int dir = Accelerometer.getDirection();
        int orientation = dir - 1;
        // 方向 0 对应 3，其余方向减一
        return orientation < 0 ? dir ^ 3 : orientation;
    }
}
