/*
 * Pairs an emoji's numeric id with its character text.
 */
package com.elvivio.boluojie.entity;

public class ChatEmoji extends Entity {

	private String character;
	private int id;

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
