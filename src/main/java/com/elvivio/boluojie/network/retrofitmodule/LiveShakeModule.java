/*
 * Holds one LiveInfo, info, stored and returned as given, null included.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.LiveInfo;

public class LiveShakeModule extends BaseModule {

	private LiveInfo info;

	public LiveInfo getInfo() {
		return info;
	}

	public void setInfo(LiveInfo info) {
		this.info = info;
	}
	
}
