/*
 * Holds one car entry: ico, name, a tip text, a sell flag and its list of CarPriceInfo options.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class CarCenterInfo extends Entity {

	private String ico;
	private String name;
	/**
	 * pricelist starts as an empty list, so it is non-null until setPricelist replaces it.
	 * getPricelist returns this same list, so adding to it changes the entry.
	 */
	private ArrayList<CarPriceInfo> pricelist = new ArrayList<CarPriceInfo>();
	private String tip;
	private boolean sell;

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<CarPriceInfo> getPricelist() {
		return pricelist;
	}

	public void setPricelist(ArrayList<CarPriceInfo> pricelist) {
		this.pricelist = pricelist;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public boolean isSell() {
		return sell;
	}

	public void setSell(boolean sell) {
		this.sell = sell;
	}

}
