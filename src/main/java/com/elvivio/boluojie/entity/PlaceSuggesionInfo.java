/*
 * Plain holder pairing a name with an address string. Both stay null until their setters are
 * called.
 */
package com.elvivio.boluojie.entity;

public class PlaceSuggesionInfo extends Entity {

	private String address;
	private String name;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
