/*
 * Describes a notice for the id held in jid, with an integer message type and a refreshAll flag.
 * msgType starts at 0 and refreshAll at false, so a notice built without setters asks for no full
 * refresh.
 */
package com.elvivio.boluojie.entity;

public class NewNotice extends Entity {
	private static final long serialVersionUID = -1015173821969615399L;
	private String jid;
	private int msgType = 0;
	private boolean refreshAll = false;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean isRefreshAll() {
		return refreshAll;
	}

	public void setRefreshAll(boolean refreshAll) {
		this.refreshAll = refreshAll;
	}

}
