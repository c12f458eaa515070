/*
 * Holds one option with a double discount and fee and an int id and limit. The setters store
 * values as given.
 */
package com.elvivio.boluojie.entity;

public class RechargeVip extends Entity {

	/**
	 * These doubles can carry fractions, unlike the int fee and gold in the other recharge holder.
	 */
	private double discount;
	private double fee;
	private int id;
	private int limit;

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

}
