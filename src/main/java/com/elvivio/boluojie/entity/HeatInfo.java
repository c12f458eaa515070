/*
 * Holds heats as a String, an int number and a list of HeatRateInfo entries.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class HeatInfo extends Entity {

	private String heats;
	private int number;
	/**
	 * Starts as an empty list, so getRates can be iterated on a fresh object; setRates(null)
	 * undoes that.
	 */
	private ArrayList<HeatRateInfo> rates = new ArrayList<HeatRateInfo>();

	public String getHeats() {
		return heats;
	}

	public void setHeats(String heats) {
		this.heats = heats;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public ArrayList<HeatRateInfo> getRates() {
		return rates;
	}

	public void setRates(ArrayList<HeatRateInfo> rates) {
		this.rates = rates;
	}

}
