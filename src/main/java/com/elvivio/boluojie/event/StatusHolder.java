/*
 * Pairs a text label with an int count, and both can be changed after construction. The class also
 * declares the constants KIND_ONE to KIND_FOUR, with values 1 to 4. Neither the constructor nor
 * the setters check the count against them.
 */
package com.elvivio.boluojie.event;

public class StatusHolder {
	private String label;
	private int count;
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;
	public static final int KIND_FOUR = 4;
	
	public StatusHolder(String label, int count) {
		this.label = label;
		this.count = count;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
}
