/*
 * Holds one price option: an int id and an int gold amount, plus discount, display_gold and limit
 * kept as text.
 */
package com.elvivio.boluojie.entity;

public class CarPriceInfo extends Entity {

	private String discount;
	/**
	 * display_gold is a String while gold is an int, and nothing here keeps the two in step.
	 */
	private String display_gold;
	private int gold;
	private int id;
	private String limit;

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDisplay_gold() {
		return display_gold;
	}

	public void setDisplay_gold(String display_gold) {
		this.display_gold = display_gold;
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

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

}
