/*
 * Maps one row of the xUtils table tb_message_4 and implements Serializable, which lets the same
 * object also sit in TbData's message list. Fields bind to named columns with tb_index as the
 * primary key. The accessors read and write fields without checks.
 */
package com.elvivio.boluojie.entity.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * Changing this table name makes xUtils read and write a different table, and rows in the old
 * table stay where they are.
 */
@Table(name = "tb_message_4")
public class TbMessage implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;
	
	/**
	 * A plain text column, separate from the row key.
	 */
	@Column(column = "id")
	private String id;
	
	@Id(column = "tb_index")
	private int index;
	
	@Column(column = "message")
	private String message;
	
	@Column(column = "fromjid")
	private String fromJid;
	
	@Column(column = "tojid")
	private String toJid;
	
	@Column(column = "isread")
	private int isRead;
	
	/**
	 * No range check is made here; any int is stored.
	 */
	@Column(column = "messageStatus")
	private int messageStatus;
	
	@Column(column = "isclick")
	private int isClick;
	
	@Column(column = "isdisplaydate")
	private int isDisplayDate;
	
	@Column(column = "percentage")
	private int percentage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFromJid() {
		return fromJid;
	}

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

	public int getIsDisplayDate() {
		return isDisplayDate;
	}

	public void setIsDisplayDate(int isDisplayDate) {
		this.isDisplayDate = isDisplayDate;
	}

}
