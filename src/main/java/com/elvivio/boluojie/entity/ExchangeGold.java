/*
 * Holds one exchange record: credits, gold and rmb amounts, plus status and type codes, all as
 * ints that are 0 until set.
 */
package com.elvivio.boluojie.entity;

public class ExchangeGold extends Entity {

	private int credits;
	/**
	 * dateline is kept as the text it was given, and nothing here parses it.
	 */
	private String dateline;
	private int gold;
	private int rmb;
	private int status;
	private int type;

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getRmb() {
		return rmb;
	}

	public void setRmb(int rmb) {
		this.rmb = rmb;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
