/*
 * A TextView whose click handler toggles a PopupWindow: it closes the window if it is showing, and
 * otherwise records the Umeng event "active_add" and shows the window at this view's window
 * origin.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class PopupTextView extends TextView implements View.OnClickListener{

	private PopupWindow popupWindow;
	private LinearLayout linearLayout;
	private FrameLayout frameLayout;
	private Context context;
	public PopupTextView(Context context, AttributeSet attrs,   
            int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	public PopupTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	public PopupTextView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	private void init(){
	}
	
	@Override
	public void onClick(View v) {
		// Acts only on clicks on this view itself; while popupWindow is null, both branches are
		// skipped.
		if(v==this){
			// 关闭
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// 显示
			else if (popupWindow != null) {
				MobclickAgent.onEvent(context,"active_add");
				popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
			}
		}
	}

}
