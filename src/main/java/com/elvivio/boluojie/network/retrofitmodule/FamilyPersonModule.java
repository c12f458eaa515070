/*
 * Holds two independent lists: LiveInfo entries in list and ItemEntity entries in bar. Each setter
 * replaces only its own field, and each getter returns the stored instance, which is null until
 * set.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.ItemEntity;
import com.elvivio.boluojie.entity.LiveInfo;

import java.util.ArrayList;

public class FamilyPersonModule extends BaseModule {

	private ArrayList<LiveInfo> list;
	
	/**
	 * Same name and type as the bar field in FamilySiteModule, HomeSingleModule and
	 * LiveListModule.
	 */
	private ArrayList<ItemEntity> bar;

	public ArrayList<LiveInfo> getList() {
		return list;
	}

	public void setList(ArrayList<LiveInfo> list) {
		this.list = list;
	}

	public ArrayList<ItemEntity> getBar() {
		return bar;
	}

	public void setBar(ArrayList<ItemEntity> bar) {
		this.bar = bar;
	}
	
}
