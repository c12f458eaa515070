/*
 * Wraps one UserFamilyInfo so it can be posted as an event; the value can be replaced after
 * construction.
 */
package com.elvivio.boluojie.event;

import com.elvivio.boluojie.entity.UserFamilyInfo;

public class FamilyInfoHolder {

	private UserFamilyInfo familyInfo;

	public FamilyInfoHolder(UserFamilyInfo familyInfo) {
		this.familyInfo = familyInfo;
	}

	public UserFamilyInfo getFamilyInfo() {
		return familyInfo;
	}

	public void setFamilyInfo(UserFamilyInfo familyInfo) {
		this.familyInfo = familyInfo;
	}
	
}
