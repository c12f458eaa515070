/*
 * Holds one exchange option: an id with a credits count and a gold count, all ints that default to
 * 0.
 */
package com.elvivio.boluojie.entity;

public class Exchange extends Entity {

	private int credits;
	private int gold;
	private int id;

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
