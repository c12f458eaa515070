/*
 * Read-only holder for a group's id, name, users, number, avatar and category, with getters but no
 * setters, and not an Entity subclass.
 */
package com.elvivio.boluojie.entity;

public class ForQunInfo {

	private int id = 0;// 群id

	private String name = "";

	private int users = 0;

	private int number = 0;

	private String avatar = "";

	private int category_id = 0;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getUsers() {
		return users;
	}

	public int getNumber() {
		return number;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getCategory_id() {
		return category_id;
	}
}
