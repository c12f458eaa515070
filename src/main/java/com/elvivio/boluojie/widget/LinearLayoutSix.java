/*
 * Measures this layout with a height of one sixth of its width, so a width of 600 px gives a
 * height of 100 px.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// 高度固定为宽度的六分之一
public class LinearLayoutSix extends LinearLayout {
	public LinearLayoutSix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutSix(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = ViewUtils.getSpecSize(widthMeasureSpec);
		// When the width size is 0, the incoming height spec is passed through unchanged.
		if (w != 0) {
			int h = w / 6;
			setMeasuredDimension(w, h);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
