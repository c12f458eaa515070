package com.elvivio.boluojie.widget.horizontalwheel;

/**
 * Told when the user starts turning the wheel and when it has settled on an item.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
