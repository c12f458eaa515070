/*
 * Groups reward figures: a free key count, gold, a level, the next experience value, free gold and
 * a text form of the free gold. gold and free_gold are long while free_keys and lv are int, and
 * next_exp is a string, so it is not numeric here. Nothing is computed; each getter returns what
 * was set.
 */
package com.elvivio.boluojie.entity;

public class Reward extends Entity {
	private static final long serialVersionUID = 3507657397705083563L;
	private int free_keys;
	private long gold;
	private int lv;
	private String next_exp;
	private long free_gold;
	private String free_gold_text;

	public int getFree_keys() {
		return free_keys;
	}

	public void setFree_keys(int free_keys) {
		this.free_keys = free_keys;
	}

	public long getGold() {
		return gold;
	}

	public void setGold(long gold) {
		this.gold = gold;
	}

	public int getLv() {
		return lv;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

	public String getNext_exp() {
		return next_exp;
	}

	public void setNext_exp(String next_exp) {
		this.next_exp = next_exp;
	}

	public long getFree_gold() {
		return free_gold;
	}

	public void setFree_gold(long free_gold) {
		this.free_gold = free_gold;
	}

	public String getFree_gold_text() {
		return free_gold_text;
	}

	public void setFree_gold_text(String free_gold_text) {
		this.free_gold_text = free_gold_text;
	}

}
