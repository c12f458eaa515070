/*
 * Holds one activity category as a plain bean: an int id, name2 and two image references
 * (defaultDrawable and iconSmall), each read and set through its own getter and setter.
 */
package com.elvivio.boluojie.entity;

public class ActiveCategory extends Entity {

	private String defaultDrawable;
	private String iconSmall;
	private int id;
	private String name2;

	public String getDefaultDrawable() {
		return defaultDrawable;
	}

	public void setDefaultDrawable(String defaultDrawable) {
		this.defaultDrawable = defaultDrawable;
	}

	public String getIconSmall() {
		return iconSmall;
	}

	public void setIconSmall(String iconSmall) {
		this.iconSmall = iconSmall;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

}
