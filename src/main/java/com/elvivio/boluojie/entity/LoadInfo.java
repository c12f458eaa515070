/*
 * Carries progress for one load tied to a message: the message id, a local image path and two int
 * counters, each set and read through plain accessors.
 */
package com.elvivio.boluojie.entity;

public class LoadInfo extends BasicInfo{

	private String messageId;
	private String localImage;
	/**
	 * An int here, while MessageInfo keeps its percentage as a String.
	 */
	private int percentage;
	private int load;
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getLocalImage() {
		return localImage;
	}
	public void setLocalImage(String localImage) {
		this.localImage = localImage;
	}
	public int getPercentage() {
		return percentage;
	}
	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
	public int getLoad() {
		return load;
	}
	public void setLoad(int load) {
		this.load = load;
	}
	
	
}
