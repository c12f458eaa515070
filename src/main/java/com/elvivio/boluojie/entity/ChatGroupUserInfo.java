/*
 * Describes one chat group member: uid, a role code, the full UserInfo and a check flag.
 */
package com.elvivio.boluojie.entity;

public class ChatGroupUserInfo extends Entity {

	private int role;
	/**
	 * uid is stored apart from user, so the two can disagree if they are set separately.
	 */
	private int uid;
	private UserInfo user;
	private boolean check;

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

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

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
