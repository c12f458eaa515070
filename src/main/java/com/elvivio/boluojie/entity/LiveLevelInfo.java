/*
 * Holds an int theme and an int level, both 0 until their setters run.
 */
package com.elvivio.boluojie.entity;

public class LiveLevelInfo extends Entity {

	private int theme;
	private int level;

	public int getTheme() {
		return theme;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
