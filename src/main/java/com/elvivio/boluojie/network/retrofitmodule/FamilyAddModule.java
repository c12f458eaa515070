/*
 * Holds one UserFamilyInfo, info, with the same shape as FamilyEditModule; the setter keeps
 * whatever reference it receives.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserFamilyInfo;

public class FamilyAddModule extends BaseModule {

	private UserFamilyInfo info;

	public UserFamilyInfo getInfo() {
		return info;
	}

	public void setInfo(UserFamilyInfo info) {
		this.info = info;
	}
	
}
