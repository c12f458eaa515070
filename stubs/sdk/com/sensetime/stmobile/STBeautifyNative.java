// Stand-in for the SenseTime mobile SDK (no native library): beautification. Creating the handle and setting parameters
// succeed (0); processTexture applies no effect and returns -1 (not processed), so the caller keeps
// its input texture.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STMobile106;

import java.util.HashMap;
import java.util.Map;

public class STBeautifyNative {
    private boolean created;
    private final Map<Integer, Float> params = new HashMap<>();

    public int createInstance(int width, int height) {
        created = true;
        return 0;
    }

    public int setParam(int type, float value) {
        params.put(type, value);
        return created ? 0 : -2;
    }

    public int processTexture(int textureIn, int width, int height, STMobile106[] faces, int textureOut, STMobile106[] facesOut) {
        return -1;
    }

    public void destroyBeautify() {
        created = false;
        params.clear();
    }
}
