// Stand-in for ijkplayer (no native library, nothing is decoded): the global set-up calls succeed
// and do nothing; a player instance keeps a playback clock: once started, its position advances
// with real time until paused, and seekTo moves it. A replay (an HLS playlist that ends, EXT-X-ENDLIST)
// has the length its playlist gives (its segments' EXTINF summed), read from the source as the real
// player prepares it, and its clock stops at its end; a stream's duration is unknown (-1).
package tv.danmaku.ijk.media.player;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class IjkMediaPlayer implements IMediaPlayer {
    private String path;
    private boolean playing;
    private long basePosition;
    private long startedAt;
    private long duration = -1;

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
        duration = -1;
        if (path != null && path.startsWith("http")) {
            Thread prepare = new Thread(() -> {
                long length = playlistLength(path);
                synchronized (IjkMediaPlayer.this) {
                    if (path.equals(this.path)) {
                        duration = length;
                    }
                }
            }, "ijk-prepare");
            prepare.setDaemon(true);
            prepare.start();
        }
    }

    /** The length in ms of the HLS playlist at the URL when it ends (a replay); -1 for a stream or what cannot be read. */
    private static long playlistLength(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            double seconds = 0;
            boolean playlist = false;
            boolean ended = false;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    playlist |= line.equals("#EXTM3U");
                    ended |= line.equals("#EXT-X-ENDLIST");
                    if (line.startsWith("#EXTINF:")) {
                        seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                    }
                }
            }
            return playlist && ended ? Math.round(seconds * 1000) : -1;
        } catch (java.io.IOException | RuntimeException e) {
            return -1;
        }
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
        long position = playing ? basePosition + SystemClock.elapsedRealtime() - startedAt : basePosition;
        return duration < 0 ? position : Math.min(position, duration);
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    @Override
    public synchronized void seekTo(long msec) {
        basePosition = duration < 0 ? Math.max(0, msec) : Math.max(0, Math.min(msec, duration));
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void release() {
        playing = false;
        path = null;
        basePosition = 0;
    }
}
