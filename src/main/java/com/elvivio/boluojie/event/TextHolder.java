/*
 * Wraps a changeable string; the constructor overwrites the empty default with its argument, even
 * a null one.
 */
package com.elvivio.boluojie.event;

public class TextHolder {
	private String text = "";

	public TextHolder(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
