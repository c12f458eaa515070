/*
 * Holds one peer's link-mic data: encUrl, linkUrl and pushUrl strings, pull_ndselect and
 * push_ndselect values, a room_id, a slot and the peer's uid.
 */
package com.elvivio.boluojie.entity;

public class LinkMicPeerInfo extends Entity {

	private String encUrl;
	private String linkUrl;
	/**
	 * pull_ndselect and push_ndselect both start at 0 until their setters run.
	 */
	private int pull_ndselect;
	private String pushUrl;
	private int push_ndselect;
	private int room_id;
	private int slot;
	/**
	 * A String here, unlike the int uid of LiveInfo and the other user classes, so comparing it
	 * with those needs a conversion.
	 */
	private String uid;

	public String getEncUrl() {
		return encUrl;
	}

	public void setEncUrl(String encUrl) {
		this.encUrl = encUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getPull_ndselect() {
		return pull_ndselect;
	}

	public void setPull_ndselect(int pull_ndselect) {
		this.pull_ndselect = pull_ndselect;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}

	public int getPush_ndselect() {
		return push_ndselect;
	}

	public void setPush_ndselect(int push_ndselect) {
		this.push_ndselect = push_ndselect;
	}

	public int getRoom_id() {
		return room_id;
	}

	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
