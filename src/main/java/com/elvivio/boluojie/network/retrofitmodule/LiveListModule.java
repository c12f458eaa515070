/*
 * Holds a LiveInfo list, an ItemEntity list in bar, and an int status. The lists start null and
 * status starts at 0 until their setters run; nothing here interprets status.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.ItemEntity;
import com.elvivio.boluojie.entity.LiveInfo;

import java.util.ArrayList;

public class LiveListModule extends BaseModule {

	private ArrayList<LiveInfo> list;
	
	private ArrayList<ItemEntity> bar;
	
	/**
	 * Primitive int, so it can never be null; a status that is never set reads as 0.
	 */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<LiveInfo> getList() {
		return list;
	}

	public void setList(ArrayList<LiveInfo> list) {
		this.list = list;
	}

	public ArrayList<ItemEntity> getBar() {
		return bar;
	}

	public void setBar(ArrayList<ItemEntity> bar) {
		this.bar = bar;
	}
	
}
