/*
 * Plays a frame sequence by chaining delayed posts on a main-thread Handler. Each step shows one
 * frame and schedules the next after that frame's time, and the step past the last frame runs
 * onEnd. For a drawable resource, the AnimationDrawable animates itself, and onEnd is posted after
 * the sum of its frame durations.
 */
package com.elvivio.boluojie.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elvivio.boluojie.entity.AnimFrameConfig;

import java.io.File;

/**
 * Plays frame animations on an ImageView: frames from files (downloaded gifts, cars) or an
 * animation-list drawable. onStart runs before the first frame, onEnd after the last one.
 */
public class FrameAnimUtil {

    /**
     * Bound to the main looper, so every frame after the first, and every onEnd, runs on the UI
     * thread. The first frame and onStart run on the calling thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Shows each frame's image file (dir + frame name) for its time in ms, in order.
     */
    public static void playFrames(final AnimFrameConfig.AnimFrame[] frames, final String dir,
                                  final ImageView imageView, final Runnable onStart, final Runnable onEnd) {
        if (onStart != null) {
            onStart.run();
        }
        // onStart has already run, so an empty sequence or a missing view still gets onEnd at
        // once, keeping the callbacks paired.
        if (frames == null || frames.length == 0 || imageView == null) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        showFrame(frames, 0, dir, imageView, onEnd);
    }

    private static void showFrame(final AnimFrameConfig.AnimFrame[] frames, final int index, final String dir,
                                  final ImageView imageView, final Runnable onEnd) {
        if (index >= frames.length) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        AnimFrameConfig.AnimFrame frame = frames[index];
        // A null frame, or a file that is missing or cannot be decoded, leaves the previous image
        // on screen but still takes its time slot.
        if (frame != null && frame.getFrame() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(new File(dir, frame.getFrame()).getAbsolutePath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        // Negative and null-frame times become 0; frame times 100, -5 and 200 give onEnd about 300
        // ms after the start.
        long time = frame == null ? 0 : Math.max(0, frame.getTime());
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFrame(frames, index + 1, dir, imageView, onEnd);
            }
        }, time);
    }

    /**
     * Plays an animation-list drawable once on imageView.
     */
    public static void playFrameAnim(int animRes, ImageView imageView, Runnable onStart, final Runnable onEnd) {
        if (onStart != null) {
            onStart.run();
        }
        imageView.setImageResource(animRes);
        Drawable drawable = imageView.getDrawable();
        long total = 0;
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            // One-shot, with stop before start, restarts from the first frame even if the drawable
            // was already running. Three frames of 50 ms give onEnd after 150 ms; a resource that
            // is not an AnimationDrawable leaves total at 0, so onEnd is posted at once.
            animation.setOneShot(true);
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                total += animation.getDuration(i);
            }
            animation.stop();
            animation.start();
        }
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        }, total);
    }

    public static void playFrameAnimation(int animRes, ImageView imageView, Runnable onStart, Runnable onEnd) {
        playFrameAnim(animRes, imageView, onStart, onEnd);
    }
}
