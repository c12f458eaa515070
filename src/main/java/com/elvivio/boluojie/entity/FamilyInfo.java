/*
 * Holds a family's profile: name, avatar, notice, slogan, a template code, a uid, three lives
 * counters, a list of LiveInfo, and member and owner flags. Every field has a plain getter and
 * setter with no checks, so setting one field never updates another.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class FamilyInfo extends Entity {

	private String avatar;
	/**
	 * livelist starts as an empty ArrayList, so it stays non-null until setLivelist replaces it.
	 * getLivelist hands out this same list, so changes to it change the family.
	 */
	private ArrayList<LiveInfo> livelist = new ArrayList<LiveInfo>();
	/**
	 * lives_now, lives_week and lives are separate ints set by callers, and none of them is
	 * derived from livelist's size.
	 */
	private int lives_now;
	private int lives_week;
	private int lives;
	private String name;
	private String notice;
	private String slogan;
	private int template;
	private int uid;
	/**
	 * member and owner are independent booleans, both false until set.
	 */
	private boolean member;
	private boolean owner;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public ArrayList<LiveInfo> getLivelist() {
		return livelist;
	}

	public void setLivelist(ArrayList<LiveInfo> livelist) {
		this.livelist = livelist;
	}

	public int getLives_now() {
		return lives_now;
	}

	public void setLives_now(int lives_now) {
		this.lives_now = lives_now;
	}

	public int getLives_week() {
		return lives_week;
	}

	public void setLives_week(int lives_week) {
		this.lives_week = lives_week;
	}

	public int getLives() {
		return lives;
	}

	public void setLives(int lives) {
		this.lives = lives;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public boolean isMember() {
		return member;
	}

	public void setMember(boolean member) {
		this.member = member;
	}

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

}
