/*
 * Holds one group: its id, idx, name, image, netease_tid, a users count, a UserInfo and a
 * ChatGroupUserInfo, all through plain getters and setters.
 */
package com.elvivio.boluojie.entity;

public class GroupInfo extends Entity {

	/**
	 * group_user and user both start null; check each before reading through it.
	 */
	private ChatGroupUserInfo group_user;
	/**
	 * idx is a String while id is an int; the two are stored independently and neither is derived
	 * from the other.
	 */
	private String idx;
	private int id;
	private String image;
	private String name;
	private String netease_tid;
	private int users;
	private UserInfo user;

	public ChatGroupUserInfo getGroup_user() {
		return group_user;
	}

	public void setGroup_user(ChatGroupUserInfo group_user) {
		this.group_user = group_user;
	}

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNetease_tid() {
		return netease_tid;
	}

	public void setNetease_tid(String netease_tid) {
		this.netease_tid = netease_tid;
	}

	public int getUsers() {
		return users;
	}

	public void setUsers(int users) {
		this.users = users;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

}
