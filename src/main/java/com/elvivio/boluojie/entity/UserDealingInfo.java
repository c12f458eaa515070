/*
 * Holds one record row as a mutable bean: the other party's uid, nickname and avatar, a dateline,
 * gift name, number and two per-gift amounts. It also holds a magic int, a text value and a
 * detailAble flag.
 */
package com.elvivio.boluojie.entity;

public class UserDealingInfo extends Entity {

	private String avatar;
	private String dateline;
	/**
	 * gift_from_gold and gift_to_credits are stored per record, and no total is computed from
	 * gift_number here. For 3 gifts at 10 each, a caller must multiply to get 30 itself.
	 */
	private int gift_from_gold;
	private String gift_name;
	private int gift_number;
	private int gift_to_credits;
	private int magic;
	private String nickname;
	private int uid;
	/**
	 * value is a String and is returned unparsed.
	 */
	private String value;
	private boolean detailAble = true;// the header row shows one's own details unless the list is withheld

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getGift_from_gold() {
		return gift_from_gold;
	}

	public void setGift_from_gold(int gift_from_gold) {
		this.gift_from_gold = gift_from_gold;
	}

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public int getGift_number() {
		return gift_number;
	}

	public void setGift_number(int gift_number) {
		this.gift_number = gift_number;
	}

	public int getGift_to_credits() {
		return gift_to_credits;
	}

	public void setGift_to_credits(int gift_to_credits) {
		this.gift_to_credits = gift_to_credits;
	}

	public int getMagic() {
		return magic;
	}

	public void setMagic(int magic) {
		this.magic = magic;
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

	/**
	 * Because detailAble is initialised to true, an object built without a call to setDetailAble
	 * reports true.
	 */
	public boolean isDetailAble() {
		return detailAble;
	}

	public void setDetailAble(boolean detailAble) {
		this.detailAble = detailAble;
	}

}
