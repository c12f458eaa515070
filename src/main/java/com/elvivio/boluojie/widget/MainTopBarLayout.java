/*
 * Frame layout whose height is half its given width. With 640:320, a width of 750 gives a height
 * of 375, which is passed to FrameLayout as an exact height spec; a width size of 0 keeps the
 * incoming specs.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**宽高比固定为2:1**/
public class MainTopBarLayout extends FrameLayout {
	public MainTopBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public MainTopBarLayout(Context context) {
        super(context);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    int size = ViewUtils.getSpecSize(widthMeasureSpec);
	    if(size != 0){
	    	 int ratioWidth = 640;
	         int ratioHeight = 320;
	        int height = size*ratioHeight/ratioWidth;
	        setMeasuredDimension(size, height);
	        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
	    }
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
 

}
