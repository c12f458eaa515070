package com.elvivio.boluojie.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elvivio.boluojie.utils.DensityUtils;

public class MaxHeightRecyclerView extends RecyclerView {

	public MaxHeightRecyclerView(Context context) {
		super(context);
	}

	public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {

		  super.onMeasure(widthSpec, heightSpec);  
		  // getDefaultSize(size, spec) gives the spec size for EXACTLY and AT_MOST, and the
		  // given size for UNSPECIFIED.
		  setMeasuredDimension(getDefaultSize(0,widthSpec),
	                getDefaultSize(getMeasuredHeight(),
	                		heightSpec));
		   // The measured height is capped at 300 dp and passed on as an AT_MOST spec.
		   int expandSpec = getMeasuredHeight();  // 高度  
		   if(expandSpec > DensityUtils.dpToPx(getContext(), 300))
			   expandSpec =  DensityUtils.dpToPx(getContext(), 300);
		   super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(expandSpec, MeasureSpec.AT_MOST));  
	}
}
