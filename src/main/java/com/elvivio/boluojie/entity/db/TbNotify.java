/*
 * Maps one row of the xUtils table tb_notify_list, with plain accessors for each column. It holds
 * two identifiers: the int key index in column tb_index and a separate String id in column id. The
 * type, isread and isclick columns are ints, so a newly built notice starts with all three at 0
 * until set.
 */
package com.elvivio.boluojie.entity.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * A stored notice (the notify XML in message), with its sender, receiver, notice type and
 * read/clicked flags (0 or 1).
 */
@Table(name = "tb_notify_list")
public class TbNotify implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * Table key in column tb_index; a different value from the String id below.
	 */
	@Id(column = "tb_index")
	private int index;

	/**
	 * A second identifier kept as text, apart from the int table key.
	 */
	@Column(column = "id")
	private String id;

	@Column(column = "message")
	private String message;

	/**
	 * Column names are lower case (fromjid, tojid), unlike the camel-case fields; queries use the
	 * column names.
	 */
	@Column(column = "fromjid")
	private String fromJid;

	@Column(column = "tojid")
	private String toJid;

	@Column(column = "type")
	private int type;

	@Column(column = "isread")
	private int isRead;

	@Column(column = "isclick")
	private int isClick;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}
}
