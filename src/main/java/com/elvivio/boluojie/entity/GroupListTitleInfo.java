/*
 * Holds a text with length, maxlength and type as plain ints. Nothing here checks that length
 * stays within maxlength; each setter stores its value exactly as given.
 */
package com.elvivio.boluojie.entity;

public class GroupListTitleInfo extends Entity {

	private int length;
	private int maxlength;
	private String text;
	private int type;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
