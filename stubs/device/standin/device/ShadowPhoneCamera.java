// Stand-in for the phone's cameras under the streaming code (Camera1Producer): a Robolectric shadow of
// android.hardware.Camera, named in robolectric.properties, over Robolectric's own ShadowCamera. The
// host has no camera; this one reports a phone's two, the back one (id 0) and the front one (id 1),
// so Camera.open, getCameraInfo and getNumberOfCameras answer as on a phone.
package standin.device;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    /** Puts the phone's cameras in (again after each test's reset): back at 90 degrees, front at 270. */
    private static void phone() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = facing;
                info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
                addCameraInfo(facing, info);
            }
        }
    }

    @Implementation
    protected static Camera open(int cameraId) {
        phone();
        if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        phone();
        ShadowCamera.getCameraInfo(cameraId, info);
    }

    @Implementation
    protected static int getNumberOfCameras() {
        phone();
        return ShadowCamera.getNumberOfCameras();
    }
}
