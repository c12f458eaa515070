/*
 * Holds a single HomeInfo in info, a list of HomeInfo in list, and an ItemEntity list in bar. All
 * three fields are set separately, so any mix of them may be null, and the getters return the
 * stored references.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.HomeInfo;
import com.elvivio.boluojie.entity.ItemEntity;

import java.util.ArrayList;

public class HomeSingleModule extends BaseModule {

	private HomeInfo info;
	
	private ArrayList<ItemEntity> bar;
	
	/**
	 * Same element type as info, held here as a list.
	 */
	private ArrayList<HomeInfo> list;

	public HomeInfo getInfo() {
		return info;
	}

	public void setInfo(HomeInfo info) {
		this.info = info;
	}

	public ArrayList<ItemEntity> getBar() {
		return bar;
	}

	public void setBar(ArrayList<ItemEntity> bar) {
		this.bar = bar;
	}

	public ArrayList<HomeInfo> getList() {
		return list;
	}

	public void setList(ArrayList<HomeInfo> list) {
		this.list = list;
	}
	
}
