/*
 * Holds one user's message notification switches, keyed by the integer uid, as plain fields with
 * one getter and one setter each. Every boolean starts false and uid starts 0 until a setter runs,
 * so a freshly built instance reads as all switches off.
 */
package com.elvivio.boluojie.entity;

public class MessageSetting extends Entity {

	private static final long serialVersionUID = -2834715156709610532L;

	private int uid;
	/**
	 * The seven switches share one declaration. Their getters use the is-prefix and keep the
	 * underscores, for example isQuan_comment and isActive_invite.
	 */
	private boolean sound, vibration, follow, quan_comment,active_invite,disturb,live;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public boolean isVibration() {
		return vibration;
	}

	public void setVibration(boolean vibration) {
		this.vibration = vibration;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public boolean isQuan_comment() {
		return quan_comment;
	}

	public void setQuan_comment(boolean quan_comment) {
		this.quan_comment = quan_comment;
	}

	public boolean isActive_invite() {
		return active_invite;
	}

	public void setActive_invite(boolean active_invite) {
		this.active_invite = active_invite;
	}

	public boolean isDisturb() {
		return disturb;
	}

	public void setDisturb(boolean disturb) {
		this.disturb = disturb;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

}
