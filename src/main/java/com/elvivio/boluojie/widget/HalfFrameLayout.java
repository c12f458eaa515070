/*
 * Sizes a FrameLayout so its height is half its measured width.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HalfFrameLayout extends FrameLayout {

	public HalfFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HalfFrameLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = ViewUtils.getSpecSize(widthMeasureSpec);
		if (size != 0) {
			// For example, a width of 1080 gives height 540; a zero size skips this and measures
			// normally.
			int height = size * 320 / 640;
			setMeasuredDimension(size, height);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
