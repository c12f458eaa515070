// Stand-in for the SenseTime mobile SDK (no native library): face and body detection. Creating the handle and setting
// parameters succeed (0); detection finds nothing (a result without faces).
package com.sensetime.stmobile;

public class STMobileHumanActionNative {
    private volatile boolean created;

    public int createInstance(String modelPath, int config) {
        created = true;
        return 0;
    }

    public int setParam(int type, float value) {
        return created ? 0 : -2;
    }

    /** null when the handle was not created */
    public STHumanAction humanActionDetect(byte[] image, int format, int detectConfig, int orientation, int width, int height) {
        return created ? new STHumanAction() : null;
    }

    public void destroyInstance() {
        created = false;
    }
}
