/*
 * Holds a group record: name, avatar, slogan and notice text, an int uid and a String parent_uid.
 * It also holds bank and mobile details, a successful flag with its message, and member and owner
 * flags, all as plain accessor pairs.
 */
package com.elvivio.boluojie.entity;

public class UserFamilyInfo extends Entity {

	private String avatar;
	/**
	 * The three bank fields and mobile are plain Strings with no format checks, stored and
	 * returned as given.
	 */
	private String bank_branch;
	private String bank_card;
	private String bank_name;
	private String mobile;
	private String name;
	private String notice;
	private String slogan;
	private String successful_msg;
	/**
	 * uid is an int while parent_uid is a String, so comparing the two needs a conversion.
	 */
	private int uid;
	/**
	 * successful and successful_msg are independent, and setting one never changes the other.
	 */
	private boolean successful;
	private String parent_uid;
	/**
	 * member and owner are separate booleans, so both may be true or both false; nothing here
	 * requires an owner to also be a member.
	 */
	private boolean member;
	private boolean owner;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBank_branch() {
		return bank_branch;
	}

	public void setBank_branch(String bank_branch) {
		this.bank_branch = bank_branch;
	}

	public String getBank_card() {
		return bank_card;
	}

	public void setBank_card(String bank_card) {
		this.bank_card = bank_card;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getSuccessful_msg() {
		return successful_msg;
	}

	public void setSuccessful_msg(String successful_msg) {
		this.successful_msg = successful_msg;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getParent_uid() {
		return parent_uid;
	}

	public void setParent_uid(String parent_uid) {
		this.parent_uid = parent_uid;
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
