/*
 * Carries a string and a boolean together, both fixed at construction.
 */
package com.elvivio.boluojie.event;

public class TextFlagHolder {
	private String text;
	private boolean flag;
	
	public TextFlagHolder(String text, boolean flag) {
		this.text = text;
		this.flag = flag;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean getFlag() {
		return flag;
	}
}
