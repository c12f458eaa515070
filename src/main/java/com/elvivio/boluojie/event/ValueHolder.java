/*
 * Carries one int that can be read and replaced.
 */
package com.elvivio.boluojie.event;

public class ValueHolder {
	private int value;

	public ValueHolder(int v) {
		value = v;
	}

	public int getValue() {
		return value;
	}
	
	public void setValue(int v) {
		value = v;
	}
}
