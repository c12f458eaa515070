package com.elvivio.boluojie.media;

/**
 * Receives playback events and button clicks from MyMediaController; positions are in
 * milliseconds.
 */
public interface RecordCallback {
    /**
     * call when progress of progress bar change while not dragging
     */
    void onProgress(long progress);
    /**
     * call when seek bar drag progress change
     */
    void onSeek(long progress);
    void onPlaybackEnd();
    void onLike();
    void onComment();
    void onShare();

}
