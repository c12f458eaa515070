/*
 * Holds one user row as a mutable bean: age, gender, uid, a text value, two avatar strings, a
 * nickname and nested grade and icon objects.
 */
package com.elvivio.boluojie.entity;

public class RankInfo extends Entity {

	private int age;
	private String avatar_original;
	private String avatar;
	private int gender;
	/**
	 * grade and ico start as fresh empty objects, so their getters return non-null unless a setter
	 * was given null.
	 */
	private UserGradeInfo grade = new UserGradeInfo();
	private IcoInfo ico = new IcoInfo();
	private String nickname;
	private int uid;
	/**
	 * value is kept as a String with no format or parsing applied here.
	 */
	private String value;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAvatar_original() {
		return avatar_original;
	}

	public void setAvatar_original(String avatar_original) {
		this.avatar_original = avatar_original;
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

	public IcoInfo getIco() {
		return ico;
	}

	public void setIco(IcoInfo ico) {
		this.ico = ico;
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
