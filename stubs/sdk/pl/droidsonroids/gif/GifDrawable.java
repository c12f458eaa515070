// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), written from the app's callers:
// a Drawable made from a GIF file that plays it with android.graphics.Movie where the platform can
// decode it, else shows its first frame (BitmapFactory); it is also the MediaController's player.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.MediaController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable, MediaController.MediaPlayerControl {
    /**
     * Each redraw is scheduled this long after the last, whatever the GIF's own frame delays are.
     * The library's drawable waits each frame's own delay instead.
     */
    private static final long FRAME_DELAY_MS = 40;

    private final Movie movie;
    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private boolean playing;
    private long startUptime;
    private int pausedPosition;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    /** Reads the GIF file; IOException when it cannot be read or decoded. */
    public GifDrawable(File file) throws IOException {
        // A null file gives IOException here. The library's constructor calls file.getPath() and
        // so throws NullPointerException.
        if (file == null) {
            throw new IOException("no file");
        }
        byte[] data = readAll(file);
        Movie m = null;
        try {
            m = Movie.decodeByteArray(data, 0, data.length);
        } catch (Throwable ignored) {
            // The platform has no GIF player here: the first frame is shown instead.
        }
        if (m != null && (m.width() <= 0 || m.height() <= 0)) {
            m = null;
        }
        movie = m;
        if (movie == null) {
            firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (firstFrame == null) {
                throw new IOException("not a decodable image: " + file);
            }
            width = firstFrame.getWidth();
            height = firstFrame.getHeight();
        } else {
            firstFrame = null;
            width = movie.width();
            height = movie.height();
        }
        // A GIF plays as soon as it is made, as the library's drawables do.
        start();
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(1024, file.length()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---- Drawable ----

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        if (movie == null) {
            canvas.drawBitmap(firstFrame, null, bounds, paint);
            return;
        }
        movie.setTime(getCurrentPosition());
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) width, bounds.height() / (float) height);
        movie.draw(canvas, 0, 0, paint);
        canvas.restoreToCount(save);
        if (playing && getDuration() > 0) {
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_DELAY_MS);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    // ---- Animatable / MediaPlayerControl ----

    @Override
    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        startUptime = SystemClock.uptimeMillis() - pausedPosition;
        invalidateSelf();
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        pausedPosition = getCurrentPosition();
        playing = false;
        unscheduleSelf(nextFrame);
    }

    /** Length of one loop in milliseconds (0 for a still image). */
    @Override
    public int getDuration() {
        return movie == null ? 0 : Math.max(0, movie.duration());
    }

    @Override
    public int getCurrentPosition() {
        int duration = getDuration();
        if (duration <= 0) {
            return 0;
        }
        if (!playing) {
            return pausedPosition % duration;
        }
        return (int) ((SystemClock.uptimeMillis() - startUptime) % duration);
    }

    @Override
    public void seekTo(int position) {
        int duration = getDuration();
        int p = duration <= 0 ? 0 : Math.max(0, Math.min(position, duration));
        pausedPosition = p;
        startUptime = SystemClock.uptimeMillis() - p;
        invalidateSelf();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /** The whole file is in memory. */
    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return getDuration() > 0;
    }

    @Override
    public boolean canSeekForward() {
        return getDuration() > 0;
    }

    /** A GIF has no sound. */
    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
