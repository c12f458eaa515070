/*
 * Holds one user row: uid, nickname, avatar, city, age, gender, a follow flag and nested grade and
 * ico objects, each read and written through its own accessor pair.
 */
package com.elvivio.boluojie.entity;

public class UserVisitInfo extends Entity {

	private int age;
	private String avatar;
	private String city;
	private int gender;
	/**
	 * grade and ico are created at construction, so getGrade and getIco return non-null objects
	 * unless a setter was given null.
	 */
	private UserGradeInfo grade = new UserGradeInfo();
	private IcoInfo ico = new IcoInfo();
	private String nickname;
	private int uid;
	/**
	 * follow starts false and changes only through setFollow.
	 */
	private boolean follow;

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

}
