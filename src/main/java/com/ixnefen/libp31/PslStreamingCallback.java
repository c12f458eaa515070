package com.ixnefen.libp31;

import android.support.annotation.Keep;
import android.util.SparseArray;

/**
 * Routes the events of the native packer to the Java object that set it up. register hands out
 * the id passed to PSJNILib.initEncoderPacker; the native side reports events for that id through
 * onNativeEvent.
 */
@Keep
public final class PslStreamingCallback {

    private static final SparseArray<Callback> callbacks = new SparseArray<>();
    private static int nextId = 1;

    private PslStreamingCallback() {
    }

    public static synchronized int register(Callback callback) {
        int id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    public static synchronized void unregister(int id) {
        callbacks.remove(id);
    }

    /**
     * Called by the native packer: event what, with argument arg1, for the packer registered as id.
     */
    @Keep
    static void onNativeEvent(int id, int what, int arg1, Params params) {
        Callback callback;
        synchronized (PslStreamingCallback.class) {
            callback = callbacks.get(id);
        }
        if (callback != null) {
            callback.onPslEvent(what, arg1, params);
        }
    }

    @Keep
    public interface Callback {
        void onPslEvent(int what, int arg1, Params params);
    }

    /**
     * Extra data of an event, filled by the native side.
     */
    @Keep
    public static class Params {
    }
}
