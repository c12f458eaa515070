/*
 * Drives a device camera through the legacy android.hardware.Camera API as a frame source. start
 * opens the camera for the current face, picks a preview size, applies the parameters and reports
 * that size. stop releases the camera. Both hold the producer lock, which getPreviewSizes and the
 * posted torch change also take. Exposure, focus, zoom, torch and texture preview changes are
 * posted to the inherited handler thread, while the exposure getters read parameters on the
 * calling thread. Camera failures in start, stop and both preview methods go to Transcoder.onError
 * with ERR_CAMERA_OP_FAIL instead of being thrown.
 */
package com.ixnefen.libp31.producer;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.Keep;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.functions.Action0;
import com.ixnefen.libp31.functions.Action2;
import com.ixnefen.libp31.utils.CameraCallbackBuffers;
import com.ixnefen.libp31.utils.CheckUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Camera1Producer extends HandlerFrameProducer {
    private static final String TAG = "libP31-Camera1Producer";

    /**
     * Volatile because start and stop write it under the lock, while posted runnables and the
     * getters read it without the lock; null means no camera is open.
     */
    private volatile Camera camera;
    /**
     * Told once at the end of each successful start; while null, no one is told.
     */
    private CameraOpenListener openListener;

    public Camera1Producer(int activityRotation, int desiredWidth, int desiredHeight, int cameraFace) {
        super(activityRotation, desiredWidth, desiredHeight, cameraFace);
    }


    @Override
    public void setExposure(int exposure) {
        // Applied later on the handler thread, so the call returns before the camera changes; if
        // no camera is open by then, the request is dropped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (CheckUtil.requireNonNull(camera)) {
                    Camera.Parameters param = camera.getParameters();

                    int minEV = param.getMinExposureCompensation();
                    int maxEV = param.getMaxExposureCompensation();
                    // A range of 0..0 means the device has no exposure compensation. Otherwise the
                    // value is pinned to the range: with -3..3, a request of 5 becomes 3 and -7
                    // becomes -3.
                    if (minEV != 0 || maxEV != 0) {
                        int evValue = clamp(exposure, param.getMinExposureCompensation(), param.getMaxExposureCompensation());
                        param.setExposureCompensation(evValue);
                        camera.setParameters(param);
                    } else {
                        PSLog.s(TAG, "setExposure is not supported on this device.");
                    }
                }
            }
        });
    }

    @Override
    public int getMaxExposure() {
        // Runs on the calling thread, not the handler; with no camera open, all three getters
        // return 0, the same values a device without compensation reports.
        if (CheckUtil.requireNonNull(camera)) {
            return camera.getParameters().getMaxExposureCompensation();
        } else {
            return 0;
        }
    }

    @Override
    public int getMinExposure() {
        if (CheckUtil.requireNonNull(camera)) {
            return camera.getParameters().getMinExposureCompensation();
        } else {
            return 0;
        }
    }

    @Override
    public float getExposureStep() {
        if (CheckUtil.requireNonNull(camera)) {
            return camera.getParameters().getExposureCompensationStep();
        } else {
            return 0;
        }
    }

    @Override
    public void setFocus(final float x, final float y) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (CheckUtil.requireNonNull(camera)) {
                    Camera.Parameters parameters = camera.getParameters();

                    final Camera.Size previewSize = parameters.getPreviewSize();
                    // x and y are read as preview pixels and mapped to a 300-unit square in the
                    // camera's -1000..1000 area space; see toFocusRect.
                    final Rect focusRect = toFocusRect(x, y, 1f, previewSize);
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> focusAreas = new ArrayList<>();
                        // The only area, weighted 800 on the API's 1..1000 scale.
                        focusAreas.add(new Camera.Area(focusRect, 800));
                        parameters.setFocusAreas(focusAreas);

                        // The current mode is saved so the autofocus callback can restore it after
                        // the one-shot macro focus, for example returning to the continuous video
                        // mode set in start.
                        final String focusMode = parameters.getFocusMode();
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        camera.setParameters(parameters);
                        // The callback runs when the focus attempt ends, whether or not it
                        // succeeded, and restores the saved mode through the camera passed to it.
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                Camera.Parameters parameters = camera.getParameters();
                                parameters.setFocusMode(focusMode);
                                camera.setParameters(parameters);
                            }
                        });
                    } else {
                        PSLog.s(TAG, "focus areas not supported");
                    }
                }
            }
        });
    }

    @Override
    public void setZoomIn(final boolean isZoomIn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (CheckUtil.requireNonNull(camera)) {
                    Camera.Parameters param = camera.getParameters();
                    if (param.isZoomSupported()) {
                        int curZoomValue = param.getZoom();
                        // Moves one zoom step per call, bounded by 0 and getMaxZoom; at a bound
                        // the unchanged value is still written back.
                        if (isZoomIn && curZoomValue < param.getMaxZoom()) {
                            curZoomValue++;
                            PSLog.s(TAG, "Camera zoom in.");
                        } else if (!isZoomIn && curZoomValue > 0) {
                            curZoomValue--;
                            PSLog.s(TAG, "Camera zoom out.");
                        }

                        param.setZoom(curZoomValue);
                        camera.setParameters(param);
                    } else {
                        PSLog.s(TAG, "zoom not supported");
                    }
                }
            }
        });
    }

    @Override
    protected boolean hasCamera() {
        return CheckUtil.requireNonNull(camera);
    }

    @Override
    protected void setTorch(final boolean on) throws RuntimeException {
        // The flash change is applied later on the handler thread, after this method has already
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Holds the producer lock so the parameter change cannot interleave with start or
                // stop.
                synchronized (Camera1Producer.this) {
                    Camera.Parameters parameters = camera.getParameters();
                    if (on) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    camera.setParameters(parameters);
                }
            }
        });
    }

    @Override
    protected synchronized List<FrameSize> getPreviewSizes() throws RuntimeException {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        List<FrameSize> supportedPreviewSizes = new ArrayList<>();
        for (int i = 0, count = sizes.size(); i < count; i++) {
            Camera.Size size = sizes.get(i);
            supportedPreviewSizes.add(new FrameSize(size.width, size.height));
        }
        return supportedPreviewSizes;
    }

    @Override
    public int getSensorOrientation() {
        // Uses the camera id of the current face and the static CameraInfo query, so it needs no
        // open camera.
        return getCameraInfo(getCameraId()).orientation;
    }

    /**
     * Maps a preview-pixel point to a square in the camera's -1000..1000 coordinates, and
     * coefficient scales the 300 side. With a 1280x720 preview, the point (640, 360) becomes
     * center (0, 0) and square (-150, -150, 150, 150). The point (1280, 720) becomes center (1000,
     * 1000), and clamping yields (700, 700, 1000, 1000).
     */
    private Rect toFocusRect(float centerX, float centerY, float coefficient, Camera.Size previewSize) {
        int focusAreaSize = Float.valueOf(300 * coefficient).intValue();
        int left = (int) (centerX / previewSize.width * 2000 - 1000);
        int top = (int) (centerY / previewSize.height * 2000 - 1000);
        // The top-left corner is clamped so that the whole area stays within -1000..1000.
        left = clamp(left - focusAreaSize / 2, -1000, 1000 - focusAreaSize);
        top = clamp(top - focusAreaSize / 2, -1000, 1000 - focusAreaSize);
        RectF rectF = new RectF(left, top, left + focusAreaSize, top + focusAreaSize);

        // Every corner is already a whole number, so rounding through RectF leaves the values
        // unchanged.
        return new Rect(
            Math.round(rectF.left),
            Math.round(rectF.top),
            Math.round(rectF.right),
            Math.round(rectF.bottom)
        );
    }

    /**
     * The max test comes first, so if min exceeded max the result would be max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    @Override
    public void start(boolean enforceRotation, Action2<Integer, Integer> onStarted) {
        // The whole open sequence runs on the calling thread, not the handler thread, while the
        // producer lock is held.
        synchronized (this) {
            try {
                PSLog.s(TAG, "open camera " + cameraFace);
                camera = Camera.open(getCameraId());
                Camera.Parameters parameters = camera.getParameters();
                // Continuous video focus is set only when the device lists it; otherwise the
                // device's default mode stays.
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                // Picks the smallest supported size that covers the desired one (see
                // selectPreviewSize). The result is stored in previewWidth and previewHeight,
                // which both preview methods later use to size the callback buffers.
                FrameSize previewSize = selectPreviewSize(desiredWidth, desiredHeight);
                parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());

                this.previewWidth = previewSize.getWidth();
                this.previewHeight = previewSize.getHeight();

                camera.setParameters(parameters);
                // This only rotates the on-screen preview; getRotationDegree combines the activity
                // rotation with the sensor angle.
                if (enforceRotation) {
                    int rotation = getRotationDegree();
                    PSLog.s(TAG, "getRotationDegree " + rotation);
                    camera.setDisplayOrientation(rotation);
                }
                // onStarted runs before the open listener, and both run under the lock. If any
                // earlier step throws, neither is called and the error goes to Transcoder.onError.
                onStarted.call(previewWidth, previewHeight);

                if (openListener != null) {
                    openListener.onCameraOpened(camera, getCameraId(), previewWidth, previewHeight);
                }
            } catch (RuntimeException e) {
                Transcoder.onError(e, TranscoderCallbacks.StatusCallback.ERR_CAMERA_OP_FAIL);
            }
        }
    }

    @Override
    public void stop(Action0 onStopped) {
        synchronized (this) {
            // With no camera open, stopping succeeds at once.
            if (camera == null) {
                onStopped.call();
            } else {
                try {
                    PSLog.s(TAG, "close camera");
                    // Preview stops before release. The field is cleared only after release
                    // succeeds, and on an exception onStopped is not called.
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    onStopped.call();
                } catch (RuntimeException e) {
                    Transcoder.onError(e, TranscoderCallbacks.StatusCallback.ERR_CAMERA_OP_FAIL);
                }
            }
        }
    }

    public void startPreviewOnTexture(final int textureId, final Camera.PreviewCallback callback, final CameraCallbackBuffers buffers,
                                      final TranscoderCallbacks.CreateSurfaceTextureCallback callbackSurface) {
        // Runs on the handler thread. If no camera is open at that moment, nothing happens and
        // callbackSurface is not called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    // created tracks ownership of the new texture. Until preview starts, a failure
                    // releases the texture; afterwards created is null, so a failure inside
                    // callbackSurface does not release a texture already handed out.
                    SurfaceTexture created = null;
                    try {
                        SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
                        created = surfaceTexture;
                        PSLog.s(TAG, "start preview " + surfaceTexture);
                        // Buffer setup uses the preview size chosen in start, so start must have
                        // completed first.
                        buffers.addCallbackBuffers(camera, new CameraCallbackBuffers.Size(previewWidth, previewHeight));
                        camera.setPreviewCallbackWithBuffer(callback);
                        camera.setPreviewTexture(surfaceTexture);
                        camera.startPreview();
                        created = null;
                        callbackSurface.onSurfaceTextureCreated(surfaceTexture);
                    } catch (IOException | RuntimeException e) {
                        if (created != null) {
                            created.release();
                        }
                        Transcoder.onError(e, TranscoderCallbacks.StatusCallback.ERR_CAMERA_OP_FAIL);
                    }
                }
            }
        });
    }

    /**
     * Synchronous form for a texture the caller already owns. It runs on the calling thread, never
     * releases the texture, and does nothing when no camera is open.
     */
    public void startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback callback, CameraCallbackBuffers buffers) {
        if (camera != null) {
            try {
                PSLog.s(TAG, "start preview " + surfaceTexture);
                buffers.addCallbackBuffers(camera, new CameraCallbackBuffers.Size(previewWidth, previewHeight));
                camera.setPreviewCallbackWithBuffer(callback);
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                Transcoder.onError(e, TranscoderCallbacks.StatusCallback.ERR_CAMERA_OP_FAIL);
            }
        }
    }

    // Camera face 1 opens camera id 1, any other face opens camera id 0.
    private int getCameraId() {
        return cameraFace == Transcoder.CAMERA_FACE_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Fills a fresh CameraInfo for the given id; the static query works whether or not that camera
     * is open.
     */
    private Camera.CameraInfo getCameraInfo(int cameraId) {
        Camera.CameraInfo deviceInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, deviceInfo);
        return deviceInfo;
    }

    /**
     * Receives the opened camera, its id and the chosen preview size at the end of each successful
     * start, on the thread that called start and while the producer lock is held.
     */
    @Keep
    public interface CameraOpenListener {
        void onCameraOpened(Camera camera, int cameraId, int previewWidth, int previewHeight);
    }

    /**
     * Not synchronized; set it before start so that the first open is reported.
     */
    public void setOpenListener(CameraOpenListener listener) {
        this.openListener = listener;
    }

}
