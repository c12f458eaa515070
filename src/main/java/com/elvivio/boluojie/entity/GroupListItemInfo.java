/*
 * Holds one group list row with the same four fields GroupInfo also has: id, name, image and
 * netease_tid. The strings are null and id is 0 until set.
 */
package com.elvivio.boluojie.entity;

public class GroupListItemInfo extends Entity {

	private int id;
	private String image;
	private String name;
	private String netease_tid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNetease_tid() {
		return netease_tid;
	}

	public void setNetease_tid(String netease_tid) {
		this.netease_tid = netease_tid;
	}

}
