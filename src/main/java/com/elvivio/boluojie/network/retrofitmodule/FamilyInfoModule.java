/*
 * Pairs one FamilyInfo object with a list of TableTagInfo entries in tag. The two fields are
 * independent: each is null until its setter runs, and each getter hands back the stored reference
 * unchanged.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FamilyInfo;
import com.elvivio.boluojie.entity.TableTagInfo;

import java.util.ArrayList;

public class FamilyInfoModule extends BaseModule {

	private FamilyInfo info;
	
	/**
	 * Same element type that FamilyTagModule keeps in its list.
	 */
	private ArrayList<TableTagInfo> tag;

	public ArrayList<TableTagInfo> getTag() {
		return tag;
	}

	public void setTag(ArrayList<TableTagInfo> tag) {
		this.tag = tag;
	}

	public FamilyInfo getInfo() {
		return info;
	}

	public void setInfo(FamilyInfo info) {
		this.info = info;
	}
	
}
