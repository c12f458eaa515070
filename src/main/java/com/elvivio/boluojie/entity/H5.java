package com.elvivio.boluojie.entity;

/**
 * One web page address from preload: id is the page code that UrlUtil looks up, url its address.
 */
public class H5 extends Entity {

	private int id;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
