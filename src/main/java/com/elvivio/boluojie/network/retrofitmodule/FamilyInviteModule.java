/*
 * Holds a single FamilyInviteInfo, the same element type that FamilyInviteListModule keeps in a
 * list.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FamilyInviteInfo;

public class FamilyInviteModule extends BaseModule {

	private FamilyInviteInfo info;

	public FamilyInviteInfo getInfo() {
		return info;
	}

	public void setInfo(FamilyInviteInfo info) {
		this.info = info;
	}

}
