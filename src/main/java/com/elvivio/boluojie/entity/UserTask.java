/*
 * Per-user record keyed by uid, with an int gold count, a signin flag and eight boolean flags
 * named like TaskInfo's int fields. Each accessor only stores or returns its field.
 */
package com.elvivio.boluojie.entity;

public class UserTask extends Entity {

	/**
	 * Shares its value with the serialVersionUID declared in TaskInfo.
	 */
	private static final long serialVersionUID = 4323864804122014184L;

	private int uid;
	private boolean signin;
	/**
	 * Plain int with no bounds check, so negative values are stored as given.
	 */
	private int gold;
	/**
	 * Every flag is false until its setter runs.
	 */
	private boolean info;
	private boolean weixin;
	private boolean qq;
	private boolean weibo;
	private boolean mobile;
	private boolean share;
	private boolean quan;
	private boolean live;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public boolean isSignin() {
		return signin;
	}

	public void setSignin(boolean signin) {
		this.signin = signin;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public boolean isInfo() {
		return info;
	}

	public void setInfo(boolean info) {
		this.info = info;
	}

	/**
	 * The accessors run in a different order from the fields (weibo before weixin), which has no
	 * effect on behaviour.
	 */
	public boolean isWeibo() {
		return weibo;
	}

	public void setWeibo(boolean weibo) {
		this.weibo = weibo;
	}

	public boolean isQq() {
		return qq;
	}

	public void setQq(boolean qq) {
		this.qq = qq;
	}

	public boolean isWeixin() {
		return weixin;
	}

	public void setWeixin(boolean weixin) {
		this.weixin = weixin;
	}

	public boolean isMobile() {
		return mobile;
	}

	public void setMobile(boolean mobile) {
		this.mobile = mobile;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	public boolean isQuan() {
		return quan;
	}

	public void setQuan(boolean quan) {
		this.quan = quan;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

}
