/*
 * Holds a list of Home2TagInfo entries; the getter returns the stored ArrayList, which is null
 * until setList is called.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.Home2TagInfo;

import java.util.ArrayList;

public class LiveTagModule extends BaseModule {

	private ArrayList<Home2TagInfo> list;

	public ArrayList<Home2TagInfo> getList() {
		return list;
	}

	public void setList(ArrayList<Home2TagInfo> list) {
		this.list = list;
	}
	
}
