/*
 * Carries three string values, a link, a text and a version, each read and written through its own
 * getter and setter; as an Entity subclass it can travel wherever Entity is accepted.
 */
package com.elvivio.boluojie.entity;

public class VersionInfo extends Entity {

	private String link;
	private String text;
	private String ver;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

}
