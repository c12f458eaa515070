/*
 * Holds a tag's text with two integer codes, tag_type and into_room_type, which default to 0,
 * while tag stays null until set.
 */
package com.elvivio.boluojie.entity;

public class MsgTagInfo extends Entity {

	private int tag_type;
	private int into_room_type;
	private String tag;

	public int getTag_type() {
		return tag_type;
	}

	public void setTag_type(int tag_type) {
		this.tag_type = tag_type;
	}

	public int getInto_room_type() {
		return into_room_type;
	}

	public void setInto_room_type(int into_room_type) {
		this.into_room_type = into_room_type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
