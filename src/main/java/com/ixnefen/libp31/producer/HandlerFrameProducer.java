/*
 * Adds to FrameProducer a dedicated looper thread, started in the constructor and quit by destroy,
 * onto which subclasses post camera work through handler. It also keeps the selected camera face
 * and builds shared logic on subclass hooks: trySetTorch guards setTorch, selectPreviewSize
 * chooses among getPreviewSizes, and getRotationDegree combines the activity rotation with
 * getSensorOrientation. The remaining abstract methods are the exposure, focus and zoom controls
 * that each subclass implements.
 */
package com.ixnefen.libp31.producer;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.UiThread;
import android.view.Surface;

import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class HandlerFrameProducer extends FrameProducer {

    protected final Handler handler;
    private final HandlerThread handlerThread;
    /**
     * Not final: setCameraFace may change it at any time, and the new value is used the next time
     * a camera id or rotation is derived.
     */
    protected int cameraFace;

    protected HandlerFrameProducer(int activityRotation, int desiredWidth, int desiredHeight, int cameraFace) {
        super(activityRotation, desiredWidth, desiredHeight);
        handlerThread = new HandlerThread("libP31-CameraThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        this.cameraFace = cameraFace;
    }

    @Override
    @UiThread
    public void destroy() {
        // Quitting the looper stops it from running pending runnables and any posted afterwards.
        handlerThread.quit();
    }

    public int getCameraFace() {
        return cameraFace;
    }

    public boolean setCameraFace(int cameraFace) {
        this.cameraFace = cameraFace;
        return true;
    }

    public boolean trySetTorch(boolean flashState) {
        // Returns true without doing anything for a face other than the back one or when no camera
        // is open. It returns false only when setTorch throws, after the error has been reported.
        if (cameraFace != Transcoder.CAMERA_FACE_BACK || !hasCamera()) {
            return true;
        }
        try {
            setTorch(flashState);
            return true;
        } catch (ProducerException | SecurityException e) {
            Transcoder.onError(e, TranscoderCallbacks.StatusCallback.ERR_CAMERA_OP_FAIL);
        } catch (RuntimeException rte) {
            Transcoder.onError(rte, TranscoderCallbacks.StatusCallback.ERR_CAMERA_OP_FAIL);
        }
        return false;
    }

    protected FrameSize selectPreviewSize(int targetWidth, int targetHeight) {
        List<FrameSize> sizes = getPreviewSizes();
        List<FrameSize> matchedSizes = new ArrayList<>();
        for (int i = 0, size = sizes.size(); i < size; i++) {
            FrameSize realSize = sizes.get(i);
            // A landscape target must fit as given; for a portrait or square target the sides are
            // swapped before comparing. For example, a 720x1280 target accepts 1280x720 and
            // 1920x1080 but rejects 960x720, and 1280x720 wins by area.
            if (targetWidth > targetHeight) {
                if (realSize.getWidth() < targetWidth || realSize.getHeight() < targetHeight) {
                    continue;
                }
            } else {
                if (realSize.getWidth() < targetHeight || realSize.getHeight() < targetWidth) {
                    continue;
                }
            }
            matchedSizes.add(realSize);
        }

        if (matchedSizes.size() > 0) {
            return (FrameSize) Collections.min(matchedSizes);
        } else {
            // When no listed size covers the target, the requested size itself is returned, even
            // though the camera does not list it.
            return new FrameSize(targetWidth, targetHeight);
        }
    }


    /**
     * @return The angle to apply for camera rotation.
     * @see android.hardware.Camera#setDisplayOrientation
     */
    public int getRotationDegree() {
        int degrees = 0;
        // Any other value leaves degrees at 0.
        switch (activityRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int sensorOrientation = getSensorOrientation();
        // Front camera: with sensor 270 and rotation 90, (360 - 0) % 360 = 0, and with rotation 0
        // the result is 90. Back camera: with sensor 90 and rotation 270, (90 - 270 + 360) % 360 =
        // 180. The front formula also undoes the mirroring of the front preview.
        if (cameraFace == Transcoder.CAMERA_FACE_FRONT) {
            return (360 - (degrees + sensorOrientation) % 360) % 360;
        } else {
            return (sensorOrientation - degrees + 360) % 360;
        }
    }

    protected abstract boolean hasCamera();

    protected abstract void setTorch(boolean flashState) throws RuntimeException;

    protected abstract List<FrameSize> getPreviewSizes() throws RuntimeException;

    public abstract int getSensorOrientation();

    public abstract int getMaxExposure();

    public abstract int getMinExposure();

    public abstract float getExposureStep();

    public abstract void setExposure(int value);

    public abstract void setFocus(float x, float y);

    public abstract void setZoomIn(boolean isZoomIn);

}
