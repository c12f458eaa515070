package com.ixnefen.libp31;

/**
 * Hands each preview size change to every registered callback.
 */
class PreviewCallbackList extends ObserverList<TranscoderCallbacks.PreviewCallback>
        implements TranscoderCallbacks.PreviewCallback {

    @Override
    public void onPreviewSizeChanged(int width, int height) {
        for (TranscoderCallbacks.PreviewCallback callback : items) {
            callback.onPreviewSizeChanged(width, height);
        }
    }
}
