package com.elvivio.boluojie.widget.wheel;

/**
 * Callback contract taking a WheelView and two int values.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView arg0, int arg1, int arg2);

}
