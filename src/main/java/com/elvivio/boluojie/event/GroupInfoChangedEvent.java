package com.elvivio.boluojie.event;

/**
 * A chat group's name or image changed. The group id travels as a String (the group's jid); a null
 * name or avatar means that part did not change.
 */
public class GroupInfoChangedEvent {
	private String groupId;
	private String name;
	private String avatar;

	public GroupInfoChangedEvent(String groupId, String name, String avatar) {
		this.groupId = groupId;
		this.name = name;
		this.avatar = avatar;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
