/*
 * Carries one int id, set once at construction and never changed.
 */
package com.elvivio.boluojie.event;

public class IdHolder {
	private int id;

	public IdHolder(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
