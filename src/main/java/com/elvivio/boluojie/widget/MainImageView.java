/*
 * Image view whose height follows its width by a ratio read from the MainImageView styleable.
 * onMeasure takes the width spec's size, computes the height, records both, and lets ImageView
 * measure again with an exact height spec.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvivio.boluojie.R;

/**
 * 按宽高比根据宽度计算高度
 */
public class MainImageView extends ImageView {
    private int ratioWidth;
    private int ratioHeight;
    
     
    public MainImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainImageView);
        // Both values are read as dimension pixel sizes and default to 1, so a missing attribute
        // gives a square. Both values scale by the same density, so the ratio holds up to
        // rounding.
        ratioWidth = a.getDimensionPixelSize(0,1);
        ratioHeight = a.getDimensionPixelSize(1,1);
        a.recycle();
	}

    public MainImageView(Context context) {
        super(context);
        ratioWidth = 1;
        ratioHeight = 1;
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
     // A width size of 0 leaves both specs untouched.
     if(size != 0){
         // Integer math truncates: a width of 720 with a 4:3 ratio gives 720*3/4 = 540.
         int height = size * ratioHeight / ratioWidth;
         setMeasuredDimension(size, height);
         heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
     }
     super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 }
 
}
