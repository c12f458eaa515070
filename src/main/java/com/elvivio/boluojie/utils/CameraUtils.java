/*
 * Answers whether a back or front camera exists by asking the legacy Camera API for each camera's
 * facing; a failure to count the cameras gives false, and a camera whose info lookup throws is
 * skipped.
 */
package com.elvivio.boluojie.utils;

import android.hardware.Camera;

/**
 * Which cameras the device has.
 */
public class CameraUtils {

    public static boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static boolean hasCamera(int facing) {
        int count;
        try {
            count = Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            return false;
        }
        // One CameraInfo is reused for every index, since getCameraInfo overwrites its fields on
        // each call.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            try {
                Camera.getCameraInfo(i, info);
            } catch (RuntimeException e) {
                continue;
            }
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }
}
