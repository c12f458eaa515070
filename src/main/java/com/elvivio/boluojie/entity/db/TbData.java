/*
 * Serializable bundle of three lists (TbMessage, TbMessageList and TbNotify entries) that keeps
 * each list reference it is given, without copying or checking it.
 */
package com.elvivio.boluojie.entity.db;

import java.io.Serializable;
import java.util.List;

public class TbData implements Serializable{

	private static final long serialVersionUID = -542796036888997444L;

	/**
	 * Each list is null until its setter runs, and the getters return the stored list itself, so
	 * changes made through a returned list show up in this object.
	 */
	private List<TbMessage> tbMessageList;
	
	private List<TbMessageList> tbMessageListList;
	
	private List<TbNotify> tbNotifyList;

	public List<TbMessage> getTbMessageList() {
		return tbMessageList;
	}

	public void setTbMessageList(List<TbMessage> tbMessageList) {
		this.tbMessageList = tbMessageList;
	}

	public List<TbMessageList> getTbMessageListList() {
		return tbMessageListList;
	}

	public void setTbMessageListList(List<TbMessageList> tbMessageListList) {
		this.tbMessageListList = tbMessageListList;
	}

    public List<TbNotify> getTbNotifyList() {
        return tbNotifyList;
    }

    public void setTbNotifyList(List<TbNotify> tbNotifyList) {
        this.tbNotifyList = tbNotifyList;
    }

}
