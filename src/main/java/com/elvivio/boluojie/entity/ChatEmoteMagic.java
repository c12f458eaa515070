/*
 * Holds a named emote with two image references, gif and png, each kept as a string with its own
 * getter and setter.
 */
package com.elvivio.boluojie.entity;

public class ChatEmoteMagic extends Entity {

	private String gif;
	private String name;
	private String png;

	public String getGif() {
		return gif;
	}

	public void setGif(String gif) {
		this.gif = gif;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPng() {
		return png;
	}

	public void setPng(String png) {
		this.png = png;
	}

}
