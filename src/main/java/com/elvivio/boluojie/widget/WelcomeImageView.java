/*
 * An ImageView that measures its height from its width at a 526:720 ratio, so the image area keeps
 * that shape at any width the parent offers.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WelcomeImageView extends ImageView {

	public WelcomeImageView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public WelcomeImageView(Context context) {
		super(context);
	}
	
	/**
	 * Returns the spec's size in every mode, so an AT_MOST or UNSPECIFIED width is used as if it
	 * were exact.
	 */
	public int resolveSize(int measureSpec)
	{
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		
		switch (mode) {
		case MeasureSpec.EXACTLY:
			
			break;
		case MeasureSpec.AT_MOST:
			size = Math.min(size, size);
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		}
		return size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize(widthMeasureSpec);
		int h = 0;
		if(w!=0)
		{
			// A width of 720 px gives a height of 526 px, and 360 px gives 263 px. super.onMeasure
			// then receives this height as EXACTLY and sets the final measured size.
			h = w* 526/720;
			setMeasuredDimension(w, h);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	
}
