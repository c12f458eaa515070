/*
 * Pairs an int id with an int lv. Both default to 0 and are set without checks.
 */
package com.elvivio.boluojie.entity;

public class UserGradeInfo extends Entity {

	private int id;
	private int lv;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLv() {
		return lv;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

}
