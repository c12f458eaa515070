/*
 * Wraps a single UserInfo, which is null until setUser is called.
 */
package com.elvivio.boluojie.entity;

public class GroupUserInfo extends Entity {

	private UserInfo user;

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

}
