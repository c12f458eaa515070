/*
 * Names a group of RankTagInfo entries. tag_list is null until set, and it is stored and returned
 * as the same list object.
 */
package com.elvivio.boluojie.entity;

import java.util.List;

public class RankTagSetInfo extends Entity {

	private String name;
	private List<RankTagInfo> tag_list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<RankTagInfo> getTag_list() {
		return tag_list;
	}

	public void setTag_list(List<RankTagInfo> tag_list) {
		this.tag_list = tag_list;
	}
}
