/*
 * Holds one comment: its id, text and dateline, the commenter's uid and nickname along with a
 * UserInfo, and the uid and nickname of the user it replies to.
 */
package com.elvivio.boluojie.entity;

public class FriendCircleCommentInfo extends Entity {

	private String dateline;
	private int id;
	private String nickname;
	private String reply_nickname;
	/**
	 * reply_uid is an int, so it reads 0 when it was never set.
	 */
	private int reply_uid;
	private String text;
	private int uid;
	/**
	 * user is kept alongside uid and nickname, and the accessors do not keep these fields in step.
	 */
	private UserInfo user;

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getReply_nickname() {
		return reply_nickname;
	}

	public void setReply_nickname(String reply_nickname) {
		this.reply_nickname = reply_nickname;
	}

	public int getReply_uid() {
		return reply_uid;
	}

	public void setReply_uid(int reply_uid) {
		this.reply_uid = reply_uid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

}
