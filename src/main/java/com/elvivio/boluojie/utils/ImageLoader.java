/*
 * Shows images in ImageViews. displayImage first tags the view with its path. If the LRU memory
 * cache has the image, it is set at once; otherwise a load task is queued and one pool job is
 * submitted, which takes a queued task from the end that Type picks. The task decodes through load
 * (a file with power-of-two subsampling, or an http download that is then scaled), caches the
 * bitmap and posts it to the main thread. There it is set only if the view's tag still equals the
 * path. getInstance builds one shared instance.
 */
package com.elvivio.boluojie.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images (local paths or http URLs) into ImageViews on a few worker threads, with a memory
 * cache. Type says which waiting request runs next: FIFO the oldest, LIFO the newest (the rows
 * the user scrolled to last). A view shows only the image it asked for last.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    /** Longest side of a decoded image, in pixels. */
    private static final int MAX_SIDE = 480;

    private static ImageLoader instance;

    /**
     * Sizes are in kilobytes. The limit is an eighth of the heap's maximum, so a 64 MB heap gives
     * 65536 / 8 = 8192 KB, and sizeOf charges a 480x480 ARGB_8888 bitmap 1920 * 480 / 1024 = 900
     * KB.
     */
    private final LruCache<String, Bitmap> cache;
    private final ExecutorService pool;
    /**
     * Waiting load tasks, guarded by their own lock because displayImage adds from the UI thread
     * while pool threads poll.
     */
    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Type type;

    private ImageLoader(int threads, Type type) {
        // A null type falls back to LIFO, and a thread count below one still gives one worker.
        this.type = type == null ? Type.LIFO : type;
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
        pool = Executors.newFixedThreadPool(Math.max(1, threads));
    }

    /**
     * The shared loader; the thread count and order of the first call are kept.
     */
    public static synchronized ImageLoader getInstance(int threads, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threads, type);
        }
        return instance;
    }

    public void displayImage(final String path, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The tag is set before any early return, so a pending load for a path this view showed
        // earlier finds a different tag and is dropped.
        imageView.setTag(path);
        if (path == null) {
            imageView.setImageBitmap(null);
            return;
        }
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clears the previous image while the new one loads; if the load fails the view stays
        // empty.
        imageView.setImageBitmap(null);
        synchronized (tasks) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = load(path);
                    if (bitmap == null) {
                        return;
                    }
                    cache.put(path, bitmap);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
        // Each call adds exactly one task and one pool job, so every job finds a task, though not
        // necessarily the one added with it.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (tasks) {
                    task = type == Type.LIFO ? tasks.pollLast() : tasks.pollFirst();
                }
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    private static Bitmap load(String path) {
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = null;
                try {
                    in = connection.getInputStream();
                    return scale(BitmapFactory.decodeStream(in));
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    connection.disconnect();
                }
            }
            String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, bounds);
            int sample = 1;
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            // Doubles the sample while the halved size still reaches MAX_SIDE. A 2000-pixel side
            // stops at 4 and decodes to 500 pixels, so a large file keeps its longest side at or
            // above MAX_SIDE rather than under it.
            while (longer / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(file, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap scale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_SIDE) {
            return bitmap;
        }
        // A 960x640 download gives f = 0.5 and becomes 480x320; each side is kept at least one
        // pixel.
        float f = MAX_SIDE / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * f)),
                Math.max(1, (int) (bitmap.getHeight() * f)), true);
    }
}
