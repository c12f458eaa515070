package com.elvivio.boluojie.widget.horizontalwheel;

/**
 * Told each time the wheel's current item changes, also while it is still turning.
 */
public interface OnWheelChangedListener {

	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
