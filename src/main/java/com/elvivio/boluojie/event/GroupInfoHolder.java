/*
 * Wraps one GroupInfo as an event payload; the reference can be read and replaced.
 */
package com.elvivio.boluojie.event;

import com.elvivio.boluojie.entity.GroupInfo;

public class GroupInfoHolder {

	private GroupInfo groupInfo;

	public GroupInfoHolder(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

}
