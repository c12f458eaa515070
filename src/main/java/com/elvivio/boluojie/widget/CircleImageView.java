/*
 * Replaces ImageView drawing entirely, since onDraw does not call super and the scale type has no
 * effect. The drawable is turned into a bitmap, centre-cropped through a BitmapShader into a
 * circle inside the padding, and the ring is stroked around it. Each setter redraws only when its
 * value changes.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to a centred circle, with an optional ring around it
 * (setBorderColor / setBorderWidth).
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private int borderColor = Color.TRANSPARENT;
	private int borderWidth = 0;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBorderColor(int color) {
		if (borderColor != color) {
			borderColor = color;
			invalidate();
		}
	}

	public void setBorderWidth(int width) {
		if (borderWidth != width) {
			borderWidth = width;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float outer = Math.min(w, h) / 2f;
		// The image circle shrinks by the border width so the ring sits outside it rather than
		// over it; a border as wide as the radius leaves no image.
		float inner = outer - borderWidth;
		if (bitmap != null && inner > 0) {
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// centre-crop the bitmap onto the circle's square
			float side = inner * 2;
			// Scaling by the larger ratio fills the whole square. A 200x100 bitmap in a 100x80
			// view with a 4-pixel border has inner 36, side 72 and scale 0.72 (144x72), and is
			// shifted to (-22, 4) so its centre lands at (50, 40).
			float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
			shaderMatrix.reset();
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so radius outer - borderWidth / 2 puts the ring's
			// outer edge on the outer radius.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}

	/**
	 * Non-bitmap drawables are drawn into a new ARGB_8888 bitmap on every draw. The size is their
	 * intrinsic size or, without one, the view size with at least 1 pixel, and their bounds are
	 * reset to that size.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
