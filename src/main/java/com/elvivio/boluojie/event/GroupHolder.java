/*
 * Wraps a GroupInfo, possibly null, that can be swapped through its setter after posting.
 */
package com.elvivio.boluojie.event;

import com.elvivio.boluojie.entity.GroupInfo;

public class GroupHolder {

	private GroupInfo group = null;

	public GroupHolder(GroupInfo group) {
		this.group = group;
	}

	public GroupInfo getGroup() {
		return group;
	}

	public void setGroup(GroupInfo group) {
		this.group = group;
	}

}
