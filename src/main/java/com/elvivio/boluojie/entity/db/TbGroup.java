/*
 * Maps one row of the xUtils table tb_group_base. Each field is bound to a column named in its
 * annotation, with tb_index as the primary key. The accessors only read or write their fields. Its
 * column names and types match those of TbMessage.
 */
package com.elvivio.boluojie.entity.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "tb_group_base")
public class TbGroup {
	
	@Transient
	private static final long serialVersionUID = 1L;
	
	/**
	 * An ordinary text column; the row key is index, not this id.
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
	
	/**
	 * isRead, isClick and isDisplayDate are ints, not booleans, so nothing here limits them to 0
	 * or 1.
	 */
	@Column(column = "isread")
	private int isRead;
	
	/**
	 * Column names come from these annotation strings, so renaming a field keeps its column, while
	 * editing a string points the field at a different column of existing tables.
	 */
	@Column(column = "messageStatus")
	private int messageStatus;
	
	@Column(column = "isclick")
	private int isClick;
	
	@Column(column = "isdisplaydate")
	private int isDisplayDate;
	
	@Column(column = "percentage")
	private int percentage;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
}
