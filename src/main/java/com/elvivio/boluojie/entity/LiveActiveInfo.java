/*
 * Holds one activity item: its id, logo, url, a member flag and a praise count.
 */
package com.elvivio.boluojie.entity;

public class LiveActiveInfo extends Entity {

	private String logo;
	/**
	 * A long, so it can hold values beyond the int range used by the other counts in these
	 * classes.
	 */
	private long praise;
	private boolean member;
	private int id;
	private String url;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public long getPraise() {
		return praise;
	}

	public void setPraise(long praise) {
		this.praise = praise;
	}

	public boolean isMember() {
		return member;
	}

	public void setMember(boolean member) {
		this.member = member;
	}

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
