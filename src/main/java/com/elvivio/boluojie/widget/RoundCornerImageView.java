/*
 * Keeps the view square whenever ViewUtils.getSpecSize returns a non-zero width, and rounds the
 * corners of each non-null bitmap given to setImageBitmap through BitmapUtils.roundCornerBitmap,
 * using an argument scaled to the bitmap's width.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvivio.boluojie.common.BitmapUtils;
import com.elvivio.boluojie.widget.ViewUtils;
import com.elvivio.boluojie.utils.DensityUtils;

public class RoundCornerImageView extends ImageView{
	public RoundCornerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerImageView(Context context) {
		super(context);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//宽度不为0时，高度与宽度相同
		int w;
		if((w = ViewUtils.getSpecSize(widthMeasureSpec)) != 0){
			setMeasuredDimension(w, w);
			// Forcing an exact height equal to the width makes super.onMeasure also settle on w by
			// w, which replaces the size set just above.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null){
			int partent = 2;
			// Integer division of the bitmap width by 2 dp in pixels. For example, a 300 px wide
			// bitmap at 3 px per dp gives 300 / 6 = 50.
			super.setImageBitmap(BitmapUtils.roundCornerBitmap(bm, bm.getWidth()/DensityUtils.dp2px(getContext(), partent)));
		}else{
			super.setImageBitmap(null);
		}
	}
}
