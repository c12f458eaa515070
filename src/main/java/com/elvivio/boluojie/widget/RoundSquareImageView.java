/*
 * Rounds the corners of each non-null bitmap given to setImageBitmap by passing its width / 15 to
 * BitmapUtils.roundCornerBitmap; null clears the image.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvivio.boluojie.common.BitmapUtils;

public class RoundSquareImageView extends ImageView{
	public RoundSquareImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoundSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundSquareImageView(Context context) {
		super(context);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null){
			// Integer division: a 300 px wide bitmap gives 20, and bitmaps narrower than 15 px
			// give 0.
			super.setImageBitmap(BitmapUtils.roundCornerBitmap(bm, bm.getWidth()/15));
		}else{
			super.setImageBitmap(null);
		}
	}
}
