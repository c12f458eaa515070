/*
 * Holds eight int values (info, weixin, qq, weibo, mobile, share, quan, live), each read and
 * written through a plain getter and setter with no checks or derived state; UserTask carries
 * booleans under the same eight names.
 */
package com.elvivio.boluojie.entity;

public class TaskInfo extends Entity {

	/**
	 * Same value as the serialVersionUID declared in UserTask.
	 */
	private static final long serialVersionUID = 4323864804122014184L;

	/**
	 * Fields never set read as 0, the int default.
	 */
	private int info;
	private int weixin;
	private int qq;
	private int weibo;
	private int mobile;
	private int share;
	private int quan;
	private int live;

	public int getInfo() {
		return info;
	}

	public void setInfo(int info) {
		this.info = info;
	}

	public int getWeixin() {
		return weixin;
	}

	public void setWeixin(int weixin) {
		this.weixin = weixin;
	}

	public int getQq() {
		return qq;
	}

	public void setQq(int qq) {
		this.qq = qq;
	}

	public int getWeibo() {
		return weibo;
	}

	public void setWeibo(int weibo) {
		this.weibo = weibo;
	}

	public int getMobile() {
		return mobile;
	}

	public void setMobile(int mobile) {
		this.mobile = mobile;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getQuan() {
		return quan;
	}

	public void setQuan(int quan) {
		this.quan = quan;
	}

	public int getLive() {
		return live;
	}

	public void setLive(int live) {
		this.live = live;
	}
}
