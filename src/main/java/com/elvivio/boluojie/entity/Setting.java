/*
 * Holds numeric limits and counts as plain ints, plus one long timeout, with a matching getter and
 * setter for each. The red packet settings form two parallel groups, redpacket1 and redpacket2.
 * Each group has a money minimum, a number minimum and maximum, and overall versions of the same
 * three. Nothing here checks that a minimum is at most its maximum, and every field defaults to 0
 * until set.
 */
package com.elvivio.boluojie.entity;

public class Setting extends Entity {

	private static final long serialVersionUID = 3030070643074826360L;
	/**
	 * login_hi_user, tromba_user and add_active_invite_user are ints with no bounds applied; each
	 * is 0 until set.
	 */
	private int login_hi_user;
	/**
	 * The only long field in this class; all the others are int.
	 */
	private long notify_timeout;
	private int edit_nickname_keys;
	private int tromba_user;
	private int quan_max;
	private int add_active_invite_user;
	private int heat_max;
	/**
	 * danmu_gold and keys_gold are int, while Reward keeps its gold as long, so a value above
	 * Integer.MAX_VALUE cannot be held here.
	 */
	private int danmu_gold;
	private int keys_gold;
	//红包
	private int redpacket1_money_min;
	/**
	 * number_min and number_max form a pair. With both still 0 after construction, a range check
	 * of min <= n <= max would accept only n = 0.
	 */
	private int redpacket1_number_min;
	private int redpacket1_number_max;
	/**
	 * The overall_ fields mirror the three fields above one for one, under their own name prefix.
	 */
	private int redpacket1_overall_money_min;
	private int redpacket1_overall_number_min;
	private int redpacket1_overall_number_max;
	/**
	 * The redpacket2 fields repeat the redpacket1 layout exactly but hold independent values, so
	 * code must read the group it actually means.
	 */
	private int redpacket2_money_min;
	private int redpacket2_number_min;
	private int redpacket2_number_max;
	private int redpacket2_overall_money_min;
	private int redpacket2_overall_number_min;
	private int redpacket2_overall_number_max;


	public int getLogin_hi_user() {
		return login_hi_user;
	}

	public void setLogin_hi_user(int login_hi_user) {
		this.login_hi_user = login_hi_user;
	}

	public int getTromba_user() {
		return tromba_user;
	}

	public void setTromba_user(int tromba_user) {
		this.tromba_user = tromba_user;
	}

	public int getEdit_nickname_keys() {
		return edit_nickname_keys;
	}

	public void setEdit_nickname_keys(int edit_nickname_keys) {
		this.edit_nickname_keys = edit_nickname_keys;
	}

	public int getAdd_active_invite_user() {
		return add_active_invite_user;
	}

	public void setAdd_active_invite_user(int add_active_invite_user) {
		this.add_active_invite_user = add_active_invite_user;
	}

	public int getKeys_gold() {
		return keys_gold;
	}

	public void setKeys_gold(int keys_gold) {
		this.keys_gold = keys_gold;
	}

	public int getHeat_max() {
		return heat_max;
	}

	public void setHeat_max(int heat_max) {
		this.heat_max = heat_max;
	}

	public int getQuan_max() {
		return quan_max;
	}

	public void setQuan_max(int quan_max) {
		this.quan_max = quan_max;
	}

	public long getNotify_timeout() {
		return notify_timeout;
	}

	public void setNotify_timeout(long notify_timeout) {
		this.notify_timeout = notify_timeout;
	}

	public int getDanmu_gold() {
		return danmu_gold;
	}

	public void setDanmu_gold(int danmu_gold) {
		this.danmu_gold = danmu_gold;
	}

	/**
	 * Each redpacket accessor only reads or writes its field. No setter clamps or validates, so a
	 * negative value or a reversed range is stored as given.
	 */
	public int getRedpacket1_money_min() {
		return redpacket1_money_min;
	}

	public void setRedpacket1_money_min(int redpacket1_money_min) {
		this.redpacket1_money_min = redpacket1_money_min;
	}

	public int getRedpacket1_number_min() {
		return redpacket1_number_min;
	}

	public void setRedpacket1_number_min(int redpacket1_number_min) {
		this.redpacket1_number_min = redpacket1_number_min;
	}

	public int getRedpacket1_number_max() {
		return redpacket1_number_max;
	}

	public void setRedpacket1_number_max(int redpacket1_number_max) {
		this.redpacket1_number_max = redpacket1_number_max;
	}

	public int getRedpacket1_overall_money_min() {
		return redpacket1_overall_money_min;
	}

	public void setRedpacket1_overall_money_min(int redpacket1_overall_money_min) {
		this.redpacket1_overall_money_min = redpacket1_overall_money_min;
	}

	public int getRedpacket1_overall_number_min() {
		return redpacket1_overall_number_min;
	}

	public void setRedpacket1_overall_number_min(int redpacket1_overall_number_min) {
		this.redpacket1_overall_number_min = redpacket1_overall_number_min;
	}

	public int getRedpacket1_overall_number_max() {
		return redpacket1_overall_number_max;
	}

	public void setRedpacket1_overall_number_max(int redpacket1_overall_number_max) {
		this.redpacket1_overall_number_max = redpacket1_overall_number_max;
	}

	public int getRedpacket2_money_min() {
		return redpacket2_money_min;
	}

	public void setRedpacket2_money_min(int redpacket2_money_min) {
		this.redpacket2_money_min = redpacket2_money_min;
	}

	public int getRedpacket2_number_min() {
		return redpacket2_number_min;
	}

	public void setRedpacket2_number_min(int redpacket2_number_min) {
		this.redpacket2_number_min = redpacket2_number_min;
	}

	public int getRedpacket2_number_max() {
		return redpacket2_number_max;
	}

	public void setRedpacket2_number_max(int redpacket2_number_max) {
		this.redpacket2_number_max = redpacket2_number_max;
	}

	public int getRedpacket2_overall_money_min() {
		return redpacket2_overall_money_min;
	}

	public void setRedpacket2_overall_money_min(int redpacket2_overall_money_min) {
		this.redpacket2_overall_money_min = redpacket2_overall_money_min;
	}

	public int getRedpacket2_overall_number_min() {
		return redpacket2_overall_number_min;
	}

	public void setRedpacket2_overall_number_min(int redpacket2_overall_number_min) {
		this.redpacket2_overall_number_min = redpacket2_overall_number_min;
	}

	public int getRedpacket2_overall_number_max() {
		return redpacket2_overall_number_max;
	}

	public void setRedpacket2_overall_number_max(int redpacket2_overall_number_max) {
		this.redpacket2_overall_number_max = redpacket2_overall_number_max;
	}
}
