/*
 * Holds five independent boolean flags: heat, official, sale, vip and follow. Each starts false
 * until its setter runs, and no flag depends on another. LivePlayerInfo starts with a fresh
 * instance of this class.
 */
package com.elvivio.boluojie.entity;

public class IcoInfo extends Entity {

	private boolean heat;
	private boolean official;
	private boolean sale;
	private boolean vip;
	private boolean follow;

	public boolean isHeat() {
		return heat;
	}

	public void setHeat(boolean heat) {
		this.heat = heat;
	}

	public boolean isOfficial() {
		return official;
	}

	public void setOfficial(boolean official) {
		this.official = official;
	}

	public boolean isSale() {
		return sale;
	}

	public void setSale(boolean sale) {
		this.sale = sale;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

}
