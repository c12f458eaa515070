// Stand-in for the streaming library's echo-cancellation natives (no native code): every call
// succeeds (0) and the PCM passes unchanged; the player delay is 0 ms.
package com.ixnefen.libaec;

public class LibAecNative {
    public static int APMInit(long handle, String tracePath) {
        return 0;
    }

    public static int APMSetEcStatus(boolean enabled, int noiseSuppression) {
        return 0;
    }

    public static int APMSetAecmMode(int delayMs, boolean comfortNoise) {
        return 0;
    }

    public static int GetPlayerDelay() {
        return 0;
    }

    public static int APMProcessStream(int sampleRate, int frameSize, int channels, byte[] pcm, int size, int delayMs, int flags) {
        return 0;
    }
}
