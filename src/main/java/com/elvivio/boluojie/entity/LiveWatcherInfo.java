/*
 * Holds one viewer entry: uid, nickname, avatar, icon, messageIcon, age, gender, role_id and a
 * grade, each with a plain getter and setter.
 */
package com.elvivio.boluojie.entity;

public class LiveWatcherInfo extends Entity {

	private int age;
	private String avatar;
	private int gender;
	/**
	 * Starts as a fresh UserGradeInfo, as in LivePlayerInfo, so getGrade is non-null until
	 * setGrade(null). The strings start null.
	 */
	private UserGradeInfo grade = new UserGradeInfo();
	/**
	 * This class has both icon and messageIcon, but unlike LivePlayerInfo it has no certification
	 * or ico objects.
	 */
	private String icon;
	private String messageIcon;
	private String nickname;
	private int role_id;
	private int uid;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public UserGradeInfo getGrade() {
		return grade;
	}

	public void setGrade(UserGradeInfo grade) {
		this.grade = grade;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMessageIcon() {
		return messageIcon;
	}

	public void setMessageIcon(String messageIcon) {
		this.messageIcon = messageIcon;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getRole_id() {
		return role_id;
	}

	public void setRole_id(int role_id) {
		this.role_id = role_id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
