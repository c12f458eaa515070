/*
 * Holds one family member's live entry: uid, avatar, netease_tid, an rtmp string and
 * family_displayorder.
 */
package com.elvivio.boluojie.entity;

public class LiveFamilyUserInfo extends Entity {

	private String avatar;
	/**
	 * Stored exactly as given. Nothing here sorts by it, so the caller must order any list of
	 * these entries itself.
	 */
	private int family_displayorder;
	private int uid;
	private String netease_tid;
	private String rtmp;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getFamily_displayorder() {
		return family_displayorder;
	}

	public void setFamily_displayorder(int family_displayorder) {
		this.family_displayorder = family_displayorder;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNetease_tid() {
		return netease_tid;
	}

	public void setNetease_tid(String netease_tid) {
		this.netease_tid = netease_tid;
	}

	public String getRtmp() {
		return rtmp;
	}

	public void setRtmp(String rtmp) {
		this.rtmp = rtmp;
	}

}
