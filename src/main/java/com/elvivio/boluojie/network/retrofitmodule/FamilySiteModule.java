/*
 * Holds a FamilyInfo list, the same list type as FamilyListModule, plus an ItemEntity list named
 * bar. The getters return the stored lists directly, so callers share them with the module.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FamilyInfo;
import com.elvivio.boluojie.entity.ItemEntity;

import java.util.ArrayList;

public class FamilySiteModule extends BaseModule {

	private ArrayList<FamilyInfo> list;
	
	private ArrayList<ItemEntity> bar;

	public ArrayList<FamilyInfo> getList() {
		return list;
	}

	public void setList(ArrayList<FamilyInfo> list) {
		this.list = list;
	}

	public ArrayList<ItemEntity> getBar() {
		return bar;
	}

	public void setBar(ArrayList<ItemEntity> bar) {
		this.bar = bar;
	}
	
}
