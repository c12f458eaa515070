/*
 * Holds a list of TableTagInfo entries, the same element type FamilyInfoModule keeps in its tag
 * field.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.TableTagInfo;

import java.util.ArrayList;

public class FamilyTagModule extends BaseModule {

	private ArrayList<TableTagInfo> list;

	public ArrayList<TableTagInfo> getList() {
		return list;
	}

	public void setList(ArrayList<TableTagInfo> list) {
		this.list = list;
	}
	
}
