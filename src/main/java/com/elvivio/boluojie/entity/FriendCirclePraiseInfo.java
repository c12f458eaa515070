/*
 * Holds one praise entry: the uid, an optional UserInfo and a nickname, each with a getter and
 * setter. user and nickname stay null until set.
 */
package com.elvivio.boluojie.entity;

public class FriendCirclePraiseInfo extends Entity {

	private int uid;
	private UserInfo user;
	private String nickname;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
