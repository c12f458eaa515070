/*
 * Pairs a status code with its describe text. status is 0 and describe is null until they are set.
 */
package com.elvivio.boluojie.entity;

public class AuthenticateInfo extends Entity {

	private String describe;
	private int status;

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
