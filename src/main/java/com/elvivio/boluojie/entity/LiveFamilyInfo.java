/*
 * Wraps a list of LiveFamilyUserInfo that starts empty, so getList can be iterated on a fresh
 * object.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class LiveFamilyInfo extends Entity {

	private ArrayList<LiveFamilyUserInfo> list = new ArrayList<LiveFamilyUserInfo>();

	public ArrayList<LiveFamilyUserInfo> getList() {
		return list;
	}

	public void setList(ArrayList<LiveFamilyUserInfo> list) {
		this.list = list;
	}

}
