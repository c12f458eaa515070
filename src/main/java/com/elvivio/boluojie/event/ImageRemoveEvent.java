package com.elvivio.boluojie.event;

/**
 * An image was tapped for removal in the image grid of user uid, at the given position.
 */
public class ImageRemoveEvent {
	private int uid;
	private int position;

	public ImageRemoveEvent(int uid, int position) {
		this.uid = uid;
		this.position = position;
	}

	public int getUid() {
		return uid;
	}

	public int getPosition() {
		return position;
	}
}
