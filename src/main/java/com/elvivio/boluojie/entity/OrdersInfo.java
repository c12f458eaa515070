/*
 * Mutable holder for one order record: a text dateline, integer fee and gold amounts and a text
 * status. Each setter stores its value unchecked.
 */
package com.elvivio.boluojie.entity;

public class OrdersInfo extends Entity {

	private String dateline;
	/**
	 * Fee and gold are separate ints, and nothing here ties one to the other.
	 */
	private int fee;
	private int gold;
	private String status;

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
