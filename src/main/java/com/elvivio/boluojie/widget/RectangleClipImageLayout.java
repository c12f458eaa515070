package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Rectangle crop screen: the picture (zoomable and movable, ClipZoomImageView) under a dimmed
 * overlay with a clear 4:3 frame in the middle. getClippedBitmap returns what lies inside the
 * frame.
 */
public class RectangleClipImageLayout extends RelativeLayout {

	/** Frame height as a part of its width (4:3). */
	private static final float FRAME_RATIO = 3f / 4f;

	private final ClipZoomImageView zoomImageView;
	private final FrameView frameView;
	private final int horizontalPadding;

	public RectangleClipImageLayout(Context context) {
		this(context, null);
	}

	public RectangleClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		zoomImageView = new ClipZoomImageView(context);
		frameView = new FrameView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(zoomImageView, lp);
		addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		zoomImageView.setHorizontalPadding(horizontalPadding);
	}

	public void setImage(Bitmap bitmap) {
		zoomImageView.setImageBitmap(bitmap);
	}

	/** The part of the picture inside the frame, over white where the picture does not reach. */
	public Bitmap getClippedBitmap() {
		Rect frame = getFrameRect(zoomImageView.getWidth(), zoomImageView.getHeight());
		Bitmap whole = Bitmap.createBitmap(zoomImageView.getWidth(), zoomImageView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(whole);
		canvas.drawColor(Color.WHITE);
		zoomImageView.draw(canvas);
		Bitmap clipped = Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
		if (clipped != whole) {
			whole.recycle();
		}
		return clipped;
	}

	/** The frame: full width less the side padding, 4:3, centred. */
	private Rect getFrameRect(int width, int height) {
		int frameWidth = Math.max(1, width - 2 * horizontalPadding);
		int frameHeight = Math.max(1, Math.min(height, (int) (frameWidth * FRAME_RATIO)));
		int left = (width - frameWidth) / 2;
		int top = (height - frameHeight) / 2;
		return new Rect(left, top, left + frameWidth, top + frameHeight);
	}

	/** Dims everything outside the frame and draws the frame's border. */
	private class FrameView extends View {
		private final Paint dimPaint = new Paint();
		private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		FrameView(Context context) {
			super(context);
			dimPaint.setColor(Color.parseColor("#aa000000"));
			borderPaint.setColor(Color.WHITE);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			Rect frame = getFrameRect(w, h);
			canvas.drawRect(0, 0, w, frame.top, dimPaint);
			canvas.drawRect(0, frame.bottom, w, h, dimPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
			canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
			canvas.drawRect(frame, borderPaint);
		}
	}
}
