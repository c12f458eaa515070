/*
 * Extends BaseSelfModule, adding one LiveSettleInfo, settle, to the inherited self user.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.LiveSettleInfo;

public class LiveDelPublishModule extends BaseSelfModule {

	private LiveSettleInfo settle;

	public LiveSettleInfo getSettle() {
		return settle;
	}

	public void setSettle(LiveSettleInfo settle) {
		this.settle = settle;
	}
	
}
