/*
 * Holds one menu option as a name, a value string and an is_select flag. The flag starts false and
 * changes only through setIs_select.
 */
package com.elvivio.boluojie.entity;

public class HomeMenuOptionInfo extends Entity {

	private String name;
	private String value;
	private boolean is_select;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean is_select() {
		return is_select;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}

}
