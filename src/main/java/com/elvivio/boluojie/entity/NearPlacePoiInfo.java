/*
 * Holds one nearby place as a title and address, with a check flag that starts false and changes
 * only through setCheck.
 */
package com.elvivio.boluojie.entity;

public class NearPlacePoiInfo extends Entity {

	private String address;
	private String title;
	private boolean check;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
