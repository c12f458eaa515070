/*
 * Pairs an image string with a parameters string, both null until set, through plain getters and
 * setters.
 */
package com.elvivio.boluojie.entity;

public class ItemEntity extends Entity {

	private String image;
	private String parameters;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

}
