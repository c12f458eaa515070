/*
 * Holds one notification: uid, name, avatar, icon and fromJid, family avatar, id and name, a
 * message body with image, rtmp and url, a type string, an unread count, and agree and needAction
 * flags. An optional LinkMicInfo can also be attached. Every field is a plain getter and setter
 * pair with no derived values.
 */
package com.elvivio.boluojie.entity;

public class NotifyInfo extends Entity {

	private String avatar;
	private String dateline;
	private String familyAvatar;
	/**
	 * A String, unlike the int ids elsewhere. familyAvatar, familyId and familyName are set
	 * separately, so any of them may be null while the others are filled.
	 */
	private String familyId;
	private String familyName;
	private String fromJid;
	private String icon;
	/**
	 * id is a String while msgId is an int; the two are stored independently and neither is
	 * computed from the other.
	 */
	private String id;
	/**
	 * Null until setLinkMicInfo runs; check before reading through it.
	 */
	private LinkMicInfo linkMicInfo;
	private String msgBody;
	private int msgId;
	private String msgImage;
	private String msgRtmp;
	private String msgUrl;
	private String name;
	private String note;
	/**
	 * A free String. Nothing here limits it to a fixed set of values, so code that branches on it
	 * must handle values it does not expect.
	 */
	private String type;
	private int uid;
	/**
	 * A plain int with no bounds check; nothing here stops a negative value or keeps it in step
	 * with any list.
	 */
	private int unread;
	/**
	 * agree and needAction both start false, change only through their setters, and are
	 * independent of each other.
	 */
	private boolean agree;
	private boolean needAction;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getFamilyAvatar() {
		return familyAvatar;
	}

	public void setFamilyAvatar(String familyAvatar) {
		this.familyAvatar = familyAvatar;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getFromJid() {
		return fromJid;
	}

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LinkMicInfo getLinkMicInfo() {
		return linkMicInfo;
	}

	public void setLinkMicInfo(LinkMicInfo linkMicInfo) {
		this.linkMicInfo = linkMicInfo;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getMsgImage() {
		return msgImage;
	}

	public void setMsgImage(String msgImage) {
		this.msgImage = msgImage;
	}

	public String getMsgRtmp() {
		return msgRtmp;
	}

	public void setMsgRtmp(String msgRtmp) {
		this.msgRtmp = msgRtmp;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public boolean isAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public boolean isNeedAction() {
		return needAction;
	}

	public void setNeedAction(boolean needAction) {
		this.needAction = needAction;
	}

}
