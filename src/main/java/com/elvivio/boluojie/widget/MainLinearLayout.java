/*
 * Linear layout with a fixed height. onMeasure keeps the width from the width spec and forces the
 * height to ratioHeight, the pixel size read from index 1 of the MainLinearView styleable.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elvivio.boluojie.R;

public class MainLinearLayout extends LinearLayout {
	private int ratioWidth;
    private int ratioHeight;
	public MainLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainLinearView);
        ratioWidth = a.getDimensionPixelSize(0,0);
        ratioHeight = a.getDimensionPixelSize(1,0);
        a.recycle();
	}
	
    /**
     * Reads no attributes, so ratioHeight stays 0 and any nonzero width measures to a height of 0.
     */
    public MainLinearLayout(Context context) {
        super(context);
    }

    public int measureSize(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == MeasureSpec.AT_MOST) {
            return Math.min(size, size);
        } 
        return size;
    }

 @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

     int size = measureSize(widthMeasureSpec);
     if(size != 0){
         // A width of 1080 with ratioHeight 120 px measures to 1080 × 120, whatever the incoming
         // height spec.
         int height = ratioHeight;
         setMeasuredDimension(size, ratioHeight);
         heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
     }
     super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 }


}
