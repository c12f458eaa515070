/*
 * A plain View that stores a percentage and calls invalidate() each time setPercentage is called,
 * which schedules a redraw.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressView extends View{

	private int percentage;
	private Context context;
	public MagicProgressView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	public MagicProgressView(Context context) {
		this(context,null);
	}
	public void setPercentage(int percentage){
		this.percentage = percentage;
		this.invalidate();
	}
	

}
