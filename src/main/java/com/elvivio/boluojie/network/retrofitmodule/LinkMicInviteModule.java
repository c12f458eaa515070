/*
 * Holds one LinkMicMessageInfo, info; LinkMicUserApplyModule has an identical field and accessors.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.LinkMicMessageInfo;

public class LinkMicInviteModule extends BaseModule {

	private LinkMicMessageInfo info;

	public LinkMicMessageInfo getInfo() {
		return info;
	}

	public void setInfo(LinkMicMessageInfo info) {
		this.info = info;
	}
	
}
