/*
 * Holds a count with two strings, desc and text, as settable fields. count is 0 and both strings
 * are null until their setters run.
 */
package com.elvivio.boluojie.entity;

public class GiftCountInfo extends Entity {

	private int count;
	private String desc;
	private String text;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
