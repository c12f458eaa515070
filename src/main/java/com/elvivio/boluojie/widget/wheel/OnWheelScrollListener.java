package com.elvivio.boluojie.widget.wheel;

/**
 * Callback contract told, with the WheelView, when scrolling starts and finishes.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView arg0);

	void onScrollingFinished(WheelView arg0);

}
