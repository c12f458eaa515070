/*
 * Binds the wheel R.id.wv_string inside the given view to string items, cyclic unless changed,
 * starts it at the given index and reports the selected one.
 */
package com.elvivio.boluojie.widget.wheel;

import android.view.View;

import com.elvivio.boluojie.R;

public class WheelStringPicker {
	private View view;
	private WheelView wheelView;
	private int screenWidth;
	private String[] items;
	
	public WheelStringPicker(View view,int screenWidth,String[] items,int item){
		this.view=view;
		this.screenWidth=screenWidth;
		this.items=items;
		
		wheelView=(WheelView)this.view.findViewById(R.id.wv_string);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(this.items, this.items.length));
		wheelView.setCyclic(true);
		// Remainder is dropped before scaling: width 720 gives (720/100)*3 = 21.
		wheelView.textSize=(this.screenWidth/100)*3;
		wheelView.setCurrentItem(item);
	}
	
	public void setCyclic(boolean cyclic){
		wheelView.setCyclic(cyclic);
	}
	
	public int getSelectedIndex(){
		return wheelView.getCurrentItem();
	}
}
