/*
 * Wraps one FriendCircleInfo for posting; it has no setter, so the reference is fixed.
 */
package com.elvivio.boluojie.event;

import com.elvivio.boluojie.entity.FriendCircleInfo;

public class FriendCircleHolder {

	FriendCircleInfo friendCircle;

	public FriendCircleHolder(FriendCircleInfo friendCircle) {
		this.friendCircle = friendCircle;
	}

	public FriendCircleInfo getFriendCircle() {
		return friendCircle;
	}

}
