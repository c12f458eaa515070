/*
 * Keeps text lines tall enough for the bitmap and draws it vertically centred in the line.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span that draws its bitmap centred on the text line instead of on the baseline.
 */
public class BitmapSpan extends ImageSpan {

	public BitmapSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	/**
	 * Widens the line metrics around the text's centre so a taller image fits. With ascent -20,
	 * descent 5 and a 40-pixel image, centerY is -8 and the line grows to ascent -28, descent 12;
	 * the width is the drawable's right bound.
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		int height = d.getBounds().height();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int centerY = pfm.ascent + fontHeight / 2;
			fm.ascent = Math.min(pfm.ascent, centerY - height / 2);
			fm.descent = Math.max(pfm.descent, centerY + height - height / 2);
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
		return d.getBounds().right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// Centres the image between the line's top and bottom and ignores the baseline y.
		int transY = top + (bottom - top - d.getBounds().height()) / 2;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
