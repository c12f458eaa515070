/*
 * Adds a UserInfo field, self, to BaseModule; several modules here extend this class to inherit
 * that field and its accessors.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserInfo;

public class BaseSelfModule extends BaseModule {

	/**
	 * Protected, so subclasses can read it directly as well as through getSelf.
	 */
	protected UserInfo self;

	public UserInfo getSelf() {
		return self;
	}

	public void setSelf(UserInfo self) {
		this.self = self;
	}
	
}
