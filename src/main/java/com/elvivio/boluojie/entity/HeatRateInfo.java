/*
 * Holds one rate entry: an int rate with display and text strings. The setters store values as
 * given; the strings are null and rate is 0 until set.
 */
package com.elvivio.boluojie.entity;

public class HeatRateInfo extends Entity {

	private String display;
	private int rate;
	private String text;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
