/*
 * Carries one int that cannot change after construction.
 */
package com.elvivio.boluojie.event;

public class ReadonlyValueHolder {
	private int value;

	public ReadonlyValueHolder(int v) {
		value = v;
	}

	public int getValue() {
		return value;
	}
}
