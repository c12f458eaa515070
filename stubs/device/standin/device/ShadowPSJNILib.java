// Stand-in for the phone under the streaming natives of com.ixnefen.libp31.PSJNILib (the project's
// own JNI class; its other natives return 0 through instrumentedPackages): a Robolectric shadow, named
// in robolectric.properties, that reports what a phone able to co-host reports, as DeviceUtil reads it.
package standin.device;

import com.ixnefen.libp31.PSJNILib;
import com.ixnefen.libp31.utils.DeviceUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PSJNILib.class, isInAndroidSdk = false)
public class ShadowPSJNILib {

    /** DeviceUtil's capability bits: group chat (co-hosting) set; none of those that restrict the device. */
    @Implementation
    protected static int GetDeviceEnable() {
        return 1;
    }

    /** The audio latency in ms (not 0, "not recorded", nor a negative "not retrieved"). */
    @Implementation
    protected static int GetDeviceLatency() {
        return DeviceUtil.FALLBACK_LATENCY;
    }
}
