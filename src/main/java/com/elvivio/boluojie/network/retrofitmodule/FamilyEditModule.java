/*
 * Holds one UserFamilyInfo, info, with the same shape as FamilyAddModule; no check is made on the
 * value set.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserFamilyInfo;

public class FamilyEditModule extends BaseModule {

	private UserFamilyInfo info;

	public UserFamilyInfo getInfo() {
		return info;
	}

	public void setInfo(UserFamilyInfo info) {
		this.info = info;
	}
	
}
