package com.elvivio.boluojie.entity.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * One row per conversation in the message list: its jid, its unread count and its list type
 * ("0" chat, "4" notices, "5" new-contacts entry, "6" new contact, "8" group).
 */
@Table(name = "tb_msg_list")
public class TbMessageList implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id(column = "tb_index")
	private int index;

	@Column(column = "jid")
	private String jid;

	@Column(column = "unread_num")
	private int unreadNum;

	@Column(column = "type")
	private String type;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
