/*
 * Holds an image reference and a name for one banner item, set and read through plain accessors.
 */
package com.elvivio.boluojie.entity;

public class BannarPagerViewEntity extends Entity {

	private String image;
	private String name;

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

}
