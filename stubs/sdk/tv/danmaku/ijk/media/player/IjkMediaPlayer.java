// Stand-in for ijkplayer (no native library, nothing is decoded): the global set-up calls succeed
// and do nothing; a player instance keeps a playback clock: once started, its position advances
// with real time until paused, and seekTo moves it. The duration is unknown (-1), as for a stream.
package tv.danmaku.ijk.media.player;

import android.os.SystemClock;

public class IjkMediaPlayer implements IMediaPlayer {
    private String path;
    private boolean playing;
    private long basePosition;
    private long startedAt;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void psglobal_init(String workDir) {
    }

    public static void psglobal_refresh() {
    }

    public static void psglobal_release() {
    }

    @Override
    public synchronized void setDataSource(String path) {
        this.path = path;
        basePosition = 0;
        playing = false;
    }

    public synchronized String getDataSource() {
        return path;
    }

    @Override
    public synchronized void start() {
        if (!playing) {
            startedAt = SystemClock.elapsedRealtime();
            playing = true;
        }
    }

    @Override
    public synchronized void pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
        }
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    @Override
    public synchronized long getCurrentPosition() {
        return playing ? basePosition + SystemClock.elapsedRealtime() - startedAt : basePosition;
    }

    @Override
    public long getDuration() {
        return -1;
    }

    @Override
    public synchronized void seekTo(long msec) {
        basePosition = Math.max(0, msec);
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void release() {
        playing = false;
        path = null;
        basePosition = 0;
    }
}
