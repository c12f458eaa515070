/*
 * Passes each non-null bitmap given to setImageBitmap through BitmapUtils.roundBitmap before
 * showing it; a null bitmap clears the image.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvivio.boluojie.common.BitmapUtils;

public class RoundLiveImageView extends ImageView{
	private Context context;
	public RoundLiveImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public RoundLiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RoundLiveImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null){
			// The two fixed arguments are the same for every bitmap; only the bitmap itself
			// changes.
			super.setImageBitmap(BitmapUtils.roundBitmap(547120, bm, 50));
			
		}else{
			super.setImageBitmap(null);
		}
	}
}
