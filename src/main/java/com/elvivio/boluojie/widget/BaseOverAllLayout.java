/*
 * Base RelativeLayout that keeps a gift message and a PreciousGiftInfoLayout for subclasses.
 * showGiftInfo passes the message to hideIfSameGift on that layout once both are present.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elvivio.boluojie.entity.Gpmsg;

public class BaseOverAllLayout extends RelativeLayout{

	protected Gpmsg giftMsg;
	protected PreciousGiftInfoLayout giftInfoLayout;
	
	public BaseOverAllLayout(Context context) {
		super(context);
	}
	public BaseOverAllLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BaseOverAllLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void showGiftInfo(){
		// Does nothing until the layout has been given through setGiftInfoLayout and giftMsg has
		// been set, which only subclasses can do.
		if(giftInfoLayout != null && giftMsg != null){
			giftInfoLayout.hideIfSameGift(giftMsg);
		}
	}
	
	public void setGiftInfoLayout(PreciousGiftInfoLayout layout){
		this.giftInfoLayout = layout;
	}
}
