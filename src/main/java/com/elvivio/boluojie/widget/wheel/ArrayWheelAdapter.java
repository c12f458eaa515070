package com.elvivio.boluojie.widget.wheel;

/**
 * Wheel items taken from an array; each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;
	private final int length;

	/**
	 * @param length the widest item, in characters
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
