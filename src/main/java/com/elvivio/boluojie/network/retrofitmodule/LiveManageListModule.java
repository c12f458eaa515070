/*
 * Holds a list of LiveUserInfo entries, the element type that LiveAddModule and LiveAddUserModule
 * keep in user.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.LiveUserInfo;

import java.util.ArrayList;

public class LiveManageListModule extends BaseModule {

	private ArrayList<LiveUserInfo> list;

	public ArrayList<LiveUserInfo> getList() {
		return list;
	}

	public void setList(ArrayList<LiveUserInfo> list) {
		this.list = list;
	}
	
}
