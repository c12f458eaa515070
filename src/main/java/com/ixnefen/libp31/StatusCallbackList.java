/*
 * Forwards each of the four StatusCallback events, unchanged, to every callback in the inherited
 * items collection in its iteration order, so one object can stand in for many listeners.
 */
package com.ixnefen.libp31;

/**
 * Hands each status event to every registered callback.
 */
class StatusCallbackList extends ObserverList<TranscoderCallbacks.StatusCallback>
        implements TranscoderCallbacks.StatusCallback {

    @Override
    public void onNetworkStatusChanged(int status) {
        // A callback that throws stops delivery to those after it, since the loops do not catch.
        for (TranscoderCallbacks.StatusCallback callback : items) {
            callback.onNetworkStatusChanged(status);
        }
    }

    @Override
    public void onCaptureStatusChanged(int status) {
        for (TranscoderCallbacks.StatusCallback callback : items) {
            callback.onCaptureStatusChanged(status);
        }
    }

    @Override
    public void onFatalError(int error) {
        for (TranscoderCallbacks.StatusCallback callback : items) {
            callback.onFatalError(error);
        }
    }

    @Override
    public void onStreamingEvent(int event) {
        for (TranscoderCallbacks.StatusCallback callback : items) {
            callback.onStreamingEvent(event);
        }
    }
}
