/*
 * Holds one player's profile: avatar, nickname, city, sign, age, gender, role_id and uid, plus
 * certification, grade and ico objects. getUidOrX picks which number to show, falling back to uid.
 */
package com.elvivio.boluojie.entity;

public class LivePlayerInfo extends Entity {

	private String avatar;
	/**
	 * certification, grade and ico all start as fresh objects, so their getters return non-null
	 * values until a setter passes null.
	 */
	private AuthenticateInfo certification = new AuthenticateInfo();
	private String city;
	private UserGradeInfo grade = new UserGradeInfo();
	private IcoInfo ico = new IcoInfo();
	private String messageIcon;
	private String nickname;
	private int uid;
	private int age;
	private int gender;
	private int role_id;
	private String sign;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public AuthenticateInfo getCertification() {
		return certification;
	}

	public void setCertification(AuthenticateInfo certification) {
		this.certification = certification;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getRole_id() {
		return role_id;
	}

	public void setRole_id(int role_id) {
		this.role_id = role_id;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * The number shown as the player's id: uidOrX when the server sends one, else uid.
	 */
	private int uidOrX;

	/**
	 * Treats 0 as unset. With uidOrX 0 and uid 123 it returns 123; with uidOrX 456 it returns 456.
	 * A genuine uidOrX of 0 therefore cannot be shown, because uid is returned instead.
	 */
	public int getUidOrX() {
		return uidOrX != 0 ? uidOrX : uid;
	}

	/**
	 * Setting 0 restores the fallback to uid.
	 */
	public void setUidOrX(int uidOrX) {
		this.uidOrX = uidOrX;
	}

}
