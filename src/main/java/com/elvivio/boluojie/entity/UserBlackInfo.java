/*
 * Holds a short user summary, uid, nickname, avatar, age and gender, as a mutable bean with no
 * nested objects. Every field is therefore 0 or null until set.
 */
package com.elvivio.boluojie.entity;

public class UserBlackInfo extends Entity {

	private int age;
	private String avatar;
	private int gender;
	private String nickname;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
