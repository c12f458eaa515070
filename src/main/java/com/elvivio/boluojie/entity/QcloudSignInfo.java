package com.elvivio.boluojie.entity;

/**
 * The plugin/qcloud answer: the upload bucket (key spelt buctetName, as the raw readers of this route read it) and its authorization.
 */
public class QcloudSignInfo extends Entity {

	private String buctetName;
	private String authorization;

	public String getBuctetName() {
		return buctetName;
	}

	public void setBuctetName(String buctetName) {
		this.buctetName = buctetName;
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

}
