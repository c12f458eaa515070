/*
 * Holds two references for one image, image and image_original, both strings with plain accessors.
 */
package com.elvivio.boluojie.entity;

public class FriendCircleImageInfo extends Entity {

	private String image_original;
	private String image;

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
