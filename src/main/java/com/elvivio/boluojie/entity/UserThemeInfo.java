/*
 * Links a uid to a theme_id, with an info_head string and an is_use flag, through plain accessors.
 */
package com.elvivio.boluojie.entity;

public class UserThemeInfo extends Entity {

	private int id=0;
	private int theme_id=0;
	private int uid=0;
	/**
	 * Starts as an empty string rather than null, so it can be read before any setter runs.
	 */
	private String info_head="";
	/**
	 * Boxed Boolean that starts as false, but setIs_use(null) is accepted and getIs_use then
	 * returns null, which throws if unboxed.
	 */
	private Boolean is_use=false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTheme_id() {
		return theme_id;
	}

	public void setTheme_id(int theme_id) {
		this.theme_id = theme_id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getInfo_head() {
		return info_head;
	}

	public void setInfo_head(String info_head) {
		this.info_head = info_head;
	}

	public Boolean getIs_use() {
		return is_use;
	}

	public void setIs_use(Boolean is_use) {
		this.is_use = is_use;
	}

}
