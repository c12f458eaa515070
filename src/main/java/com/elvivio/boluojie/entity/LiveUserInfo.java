/*
 * Holds one user's state in a live session: two numeric ids, an online flag, an entry date string,
 * a manage flag and a nested LiveWatcherInfo, all read and written through plain getters and
 * setters.
 */
package com.elvivio.boluojie.entity;

public class LiveUserInfo extends Entity{

	private int uid;
	private int live_uid;
	private boolean is_online;
	private String in_date = "";
	private boolean manage = false;
	/**
	 * Starts as a fresh LiveWatcherInfo, so getUser returns non-null unless setUser(null) is
	 * called.
	 */
	private LiveWatcherInfo user = new LiveWatcherInfo();
	
	
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getLive_uid() {
		return live_uid;
	}
	public void setLive_uid(int live_uid) {
		this.live_uid = live_uid;
	}
	public boolean isIs_online() {
		return is_online;
	}
	public void setIs_online(boolean is_online) {
		this.is_online = is_online;
	}
	public String getIn_date() {
		return in_date;
	}
	public void setIn_date(String in_date) {
		this.in_date = in_date;
	}
	public LiveWatcherInfo getUser() {
		return user;
	}
	public void setUser(LiveWatcherInfo user) {
		this.user = user;
	}
	public boolean isManage() {
		return manage;
	}
	public void setManage(boolean manage) {
		this.manage = manage;
	}
	
	
}
