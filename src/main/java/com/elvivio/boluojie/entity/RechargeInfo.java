/*
 * Holds one option as three ints, fee, gold and id. Each is 0 until set and is stored unchecked by
 * its setter.
 */
package com.elvivio.boluojie.entity;

public class RechargeInfo extends Entity {

	private int fee;
	private int gold;
	private int id;

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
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
