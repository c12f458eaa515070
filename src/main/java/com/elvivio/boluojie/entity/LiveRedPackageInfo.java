/*
 * Holds one red package: a long id, an int gold amount, an int type, an overall flag, and an
 * avatar and nickname.
 */
package com.elvivio.boluojie.entity;

public class LiveRedPackageInfo extends Entity {

	private String avatar;
	private int gold;
	/**
	 * id is a long while gold and type are ints; overall starts false.
	 */
	private long id;
	private String nickname;
	private int type;
	private boolean overall;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isOverall() {
		return overall;
	}

	public void setOverall(boolean overall) {
		this.overall = overall;
	}

}
