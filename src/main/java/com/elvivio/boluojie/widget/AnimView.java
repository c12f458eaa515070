/*
 * Plays a list of image frames across the whole display on a SurfaceView, decoding each frame file
 * from disk and scaling it to the display size. setFrames publishes a new frame array and base
 * path under the view's lock and resets the index. A FrameThread, started whenever the surface is
 * created, copies those fields under the same lock, draws the current frame, sleeps for its time,
 * then advances the index only if nothing was replaced meanwhile. When the index reaches the array
 * length, the thread posts a cleared canvas, waits the last frame's time, sets playing to false
 * and calls the FrameOverListener; surfaceDestroyed stops the thread and waits for it.
 */
package com.elvivio.boluojie.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.elvivio.boluojie.entity.AnimFrameConfig;

public class AnimView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder = null;
	private Paint paint;
	private Paint clearPaint;
	private FrameThread frameThread;
	/**
	 * Loop flag shared by the view and its FrameThread; stopThread and setRunning clear it,
	 * surfaceCreated sets it again.
	 */
	private boolean running = true;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int lastFrame = -1;
	private boolean playing = false;
	private String basePath = "";
	private FrameOverListener frameOverListener;
	private BitmapRegionDecoder regionDecoder;
	private AnimFrameConfig.AnimFrame[] frames;
	private int defaultDelay = 40;
	/**
	 * Index of the next frame to show: 0 up to frames.length, where frames.length is the end pass
	 * and frames.length + 1 means idle until setFrames resets it to 0.
	 */
	private int frameIndex = 0;
	/**
	 * Sized from the display metrics, not from the view, so every frame is stretched to the full
	 * display size.
	 */
	private Rect screenRect;
	/**
	 * RGB_565 decodes each frame with 2 bytes per pixel instead of 4 and no alpha channel.
	 */
	private BitmapFactory.Options decodeOptions;

	public AnimView(Context context) {
		super(context);
		initView();
	}

	public AnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public AnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		clearPaint = new Paint();
		// CLEAR mode makes drawPaint wipe the whole canvas to transparent before each frame is
		// drawn.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenRect = new Rect(0, 0, screenWidth, screenHeight);
		decodeOptions= new BitmapFactory.Options();
		decodeOptions.inPreferredConfig=Bitmap.Config.RGB_565;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread starts each time the surface is created. The running flag it reads is
		// shared and is set again here.
		running = true;
		frameThread = new FrameThread();
		frameThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (frameThread != null)
			frameThread.stopThread();
	}

	/**
	 * Uses the same monitor as the thread's copy step, so the array, path and index always change
	 * together. If this is called during a frame's sleep, the identity and index check after the
	 * sleep sees the change and drops that frame's advance.
	 */
	public synchronized void setFrames(String basePath, AnimFrameConfig.AnimFrame[] frames) {
		frameIndex = 0;
		playing = true;
		this.basePath = basePath;
		this.frames = frames;
	}

	public synchronized void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isPlaying() {
		return playing;
	}

	public class FrameThread extends Thread {
		@Override
		public void run() {
			super.run();
			SurfaceHolder holder = AnimView.this.holder;
			while (running) {
				AnimFrameConfig.AnimFrame[] frames;
				int frameIndex;
				String basePath;
				synchronized (AnimView.this) {
					frames = AnimView.this.frames;
					frameIndex = AnimView.this.frameIndex;
					basePath = AnimView.this.basePath;
				}
				// frameIndex above the length is the idle state after a finished run: the thread
				// polls every 300 ms until setFrames resets the index.
				if (frames == null || frameIndex > frames.length) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				Canvas canvas = holder.lockCanvas();
				if (frames == null)
					continue;

				// The lock is on the class, so decoding and drawing are serialised across every
				// FrameThread, including those of other AnimView instances.
				synchronized (FrameThread.class) {
					Bitmap cacheBitmap;
					canvas.drawPaint(clearPaint);
					if (frames != null && frameIndex < frames.length) {
						// The path is a plain concatenation, e.g. "/data/anim/" + "f1.png";
						// basePath must carry any separator it needs.
						cacheBitmap = BitmapFactory.decodeFile(
								basePath + frames[frameIndex].getFrame(),decodeOptions);
						if(cacheBitmap != null){
							canvas.drawBitmap(cacheBitmap, null, screenRect, paint);
						}
						// Each frame is decoded fresh and recycled right after drawing, so only
						// one frame bitmap is held at a time.
						if(cacheBitmap != null && !cacheBitmap.isRecycled()) {
							cacheBitmap.recycle();
						}
					}
				}
				holder.unlockCanvasAndPost(canvas);
				try {
					// after the last frame, keep showing it for its own duration
					if (frameIndex == frames.length)
						Thread.sleep(frameIndex > 0 ? frames[frameIndex - 1].getTime() : 0);
					else
						Thread.sleep(frames[frameIndex].getTime());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean over = false;
				synchronized (AnimView.this) {
					// Advances only if setFrames did not run during the sleep. At the end pass the
					// index moves to length + 1, which the check near the loop's top treats as
					// idle.
					if (AnimView.this.frames == frames && AnimView.this.frameIndex == frameIndex) {
						if (frameIndex==frames.length) {
							playing = false;
							over = true;
						}
						AnimView.this.frameIndex++;
					}
				}
				// Read into a local once, and the listener is called outside the lock.
				FrameOverListener listener = frameOverListener;
				if (over && listener != null)
					listener.onFrameOver();
			}
		}

		/**
		 * Clears the shared flag and blocks the caller, usually surfaceDestroyed, until the loop
		 * exits, which may take up to a whole frame's time.
		 */
		public void stopThread() {
			running = false;
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	public void setFrameOverListener(FrameOverListener listener) {
		this.frameOverListener = listener;
	}

	public interface FrameOverListener {
		void onFrameOver();
	}
}
