/*
 * Describes a role record made of an int id, a name, a set of boolean flags, two int values (keys
 * and displayorder) and a dateline string. The accessors store and return each value unchanged,
 * with no validation and no rules linking one field to another.
 */
package com.elvivio.boluojie.entity;

public class UserRole extends Entity {

	private static final long serialVersionUID = 5794742011931624552L;

	private int id;
	private String name;
	/**
	 * Flags never set read as false and ints never set read as 0, so a new instance has every flag
	 * off.
	 */
	private boolean excellent;
	private boolean heat;
	private boolean tromba;
	private int keys;
	private boolean sfilter;
	/**
	 * The underscore stays in the accessor names isQuan_topic and setQuan_topic, so bean-name
	 * based mapping sees the property as quan_topic.
	 */
	private boolean quan_topic;
	private boolean xactive;
	private int displayorder;
	/**
	 * Held as text; nothing here parses it or checks its format.
	 */
	private String dateline;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExcellent() {
		return excellent;
	}

	public void setExcellent(boolean excellent) {
		this.excellent = excellent;
	}

	public boolean isHeat() {
		return heat;
	}

	public void setHeat(boolean heat) {
		this.heat = heat;
	}

	public boolean isTromba() {
		return tromba;
	}

	public void setTromba(boolean tromba) {
		this.tromba = tromba;
	}

	public int getKeys() {
		return keys;
	}

	public void setKeys(int keys) {
		this.keys = keys;
	}

	public boolean isSfilter() {
		return sfilter;
	}

	public void setSfilter(boolean sfilter) {
		this.sfilter = sfilter;
	}

	public boolean isQuan_topic() {
		return quan_topic;
	}

	public void setQuan_topic(boolean quan_topic) {
		this.quan_topic = quan_topic;
	}

	public boolean isXactive() {
		return xactive;
	}

	public void setXactive(boolean xactive) {
		this.xactive = xactive;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(int displayorder) {
		this.displayorder = displayorder;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

}
