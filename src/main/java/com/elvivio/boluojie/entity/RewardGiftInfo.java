/*
 * Holds four int fields, gold, multiple, number and type, through plain getters and setters.
 */
package com.elvivio.boluojie.entity;

public class RewardGiftInfo extends Entity {

	private int gold;
	/**
	 * Nothing is computed from gold, number and multiple here; each is returned exactly as stored
	 * and is 0 until set.
	 */
	private int multiple;
	private int number;
	private int type;

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getMultiple() {
		return multiple;
	}

	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
