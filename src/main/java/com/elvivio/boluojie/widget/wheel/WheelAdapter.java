/*
 * Contract a wheel reads from: item count, text per index, widest length.
 */
package com.elvivio.boluojie.widget.wheel;

public interface WheelAdapter {
	int getItemsCount();
	
	String getItem(int index);
	
	int getMaximumLength();
}
