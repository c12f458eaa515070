/*
 * Pairs an int credits amount with a nested UserInfo, which stays null until setUser is called.
 */
package com.elvivio.boluojie.entity;

public class UserDefendInfo extends Entity {

	private int credits;
	private UserInfo user;

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

}
