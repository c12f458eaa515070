/*
 * Holds one text item with a select flag, which is false until it is set.
 */
package com.elvivio.boluojie.entity;

public class DropTextInfo extends Entity {

	private String text;
	private boolean select;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
