/*
 * Measures an ImageView whose height follows its width in a 526:720 ratio.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GuideViewImageView extends ImageView{

	public GuideViewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideViewImageView(Context context) {
		super(context);
	}
	
	
	/**
	 * Returns the spec size in every mode, so the width comes straight from the parent's
	 * constraint.
	 */
	public int measureSize(int measureSpec) {
		// get mode from measureSpec
		int specMode = MeasureSpec.getMode(measureSpec);
		// get default size from measureSpec
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// if specMode is AT_MOST,return the min of measureSpec and
			// measureSpec's speSize
			return Math.min(specSize, specSize);
		} else {
			// UNSPECIFIED
			return specSize;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = measureSize(widthMeasureSpec);
		if (size != 0) {
			// For example, a width of 720 gives height 526, and a width of 1080 gives 789.
			int height = size * 526 / 720;
			setMeasuredDimension(size, height);
			// Passes the height as an exact spec so the superclass measure keeps the ratio; a zero
			// width leaves the original specs untouched.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
