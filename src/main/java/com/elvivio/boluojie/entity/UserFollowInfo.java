/*
 * Holds one user row: profile fields, a follow_status string, nested grade, ico and live objects
 * and a liveNow flag, each with a getter and setter.
 */
package com.elvivio.boluojie.entity;

public class UserFollowInfo extends Entity {

	private int age;
	private String avatar;
	private String city;
	/**
	 * distance is a String returned as stored, with no unit handling.
	 */
	private String distance;
	/**
	 * follow_status is text here, while UserInfo keeps a field of the same name as an int, so
	 * values cannot be exchanged without parsing.
	 */
	private String follow_status;
	private int gender;
	/**
	 * grade and ico start as empty objects, so their getters return non-null unless a setter
	 * stored null.
	 */
	private UserGradeInfo grade = new UserGradeInfo();
	private String icon;
	private IcoInfo ico = new IcoInfo();
	private String jid;
	/**
	 * live starts null and is filled only through setLive, so it needs a null check before
	 * reading.
	 */
	private LiveInfo live;
	private String nickname;
	private int uid;
	/**
	 * liveNow is set separately from live, so a non-null live does not make it true.
	 */
	private boolean liveNow;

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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getFollow_status() {
		return follow_status;
	}

	public void setFollow_status(String follow_status) {
		this.follow_status = follow_status;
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

	public IcoInfo getIco() {
		return ico;
	}

	public void setIco(IcoInfo ico) {
		this.ico = ico;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public LiveInfo getLive() {
		return live;
	}

	public void setLive(LiveInfo live) {
		this.live = live;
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

	public boolean isLiveNow() {
		return liveNow;
	}

	public void setLiveNow(boolean liveNow) {
		this.liveNow = liveNow;
	}

}
