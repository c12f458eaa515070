/*
 * Holds one image entry: an int id and two image strings, image and image_original. The two
 * strings are stored independently, so either may be null while the other is set.
 */
package com.elvivio.boluojie.entity;

public class UserImageInfo extends Entity {

	private int id;
	private String image_original;
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage_original() {
		return image_original;
	}

	public void setImage_original(String image_original) {
		this.image_original = image_original;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
