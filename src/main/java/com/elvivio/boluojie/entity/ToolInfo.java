/*
 * Describes one item by id, name, description, image and text, with two int amounts, from_gold and
 * to_credits, and a mode number. All of these are plain getter and setter pairs.
 */
package com.elvivio.boluojie.entity;

public class ToolInfo extends Entity {

	private String description;
	/**
	 * from_gold and to_credits are stored separately, and nothing here derives one from the other.
	 */
	private int from_gold;
	private int id;
	private String image;
	private String name;
	private String text;
	private int to_credits;
	/** The tool message's mode: 3 a date card with its activity, 5 a song, 6 two photos. */
	private int mode;

	/**
	 * Returns mode exactly as set; values other than those listed in the field comment are not
	 * rejected.
	 */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFrom_gold() {
		return from_gold;
	}

	public void setFrom_gold(int from_gold) {
		this.from_gold = from_gold;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTo_credits() {
		return to_credits;
	}

	public void setTo_credits(int to_credits) {
		this.to_credits = to_credits;
	}

}
