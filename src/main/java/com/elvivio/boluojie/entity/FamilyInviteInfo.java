/*
 * Holds one family invite entry: the user's uid, nickname and avatar, plus an int status that is 0
 * until set.
 */
package com.elvivio.boluojie.entity;

public class FamilyInviteInfo extends Entity {

	private String avatar;
	private String nickname;
	private int status;
	private int uid;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
