/*
 * Holds a list of FamilyInfo entries; the getter returns the stored ArrayList itself, not a copy.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FamilyInfo;

import java.util.ArrayList;

public class FamilyListModule extends BaseModule {

	private ArrayList<FamilyInfo> list;

	public ArrayList<FamilyInfo> getList() {
		return list;
	}

	public void setList(ArrayList<FamilyInfo> list) {
		this.list = list;
	}
	
}
