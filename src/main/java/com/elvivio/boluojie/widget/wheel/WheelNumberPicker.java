/*
 * Binds the non-cyclic wheel R.id.wv_number inside the given view to an integer array and reports
 * the selected index.
 */
package com.elvivio.boluojie.widget.wheel;

import android.view.View;

import com.elvivio.boluojie.R;

public class WheelNumberPicker {
	private View view;
	private WheelView wheelView;
	private int screenWidth;
	private Integer[] numbers;
	
	public WheelNumberPicker(View view,int screenWidth,Integer[] numbers){
		this.view=view;
		this.screenWidth=screenWidth;
		this.numbers=numbers;
		
		wheelView=(WheelView)this.view.findViewById(R.id.wv_number);
		wheelView.setAdapter(new ArrayWheelAdapter<Integer>(this.numbers, this.numbers.length));
		wheelView.setCyclic(false);
		// Integer division runs first: width 1080 gives (1080/100)*3 = 30, and widths under 100
		// give 0.
		wheelView.textSize=(this.screenWidth/100)*3;
	}
	
	public int getSelectedIndex(){
		return wheelView.getCurrentItem();
	}
}
