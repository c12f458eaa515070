/*
 * Extends BaseSelfModule, so it pairs the inherited self user with a long value, gold, and a list
 * of RechargeInfo entries.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.RechargeInfo;

import java.util.ArrayList;

public class PayRechargeModule extends BaseSelfModule {

	/**
	 * Primitive long, so it reads as 0 when it is never set.
	 */
	private long gold;
	
	private ArrayList<RechargeInfo> list;

	public ArrayList<RechargeInfo> getList() {
		return list;
	}

	public void setList(ArrayList<RechargeInfo> list) {
		this.list = list;
	}

	public long getGold() {
		return gold;
	}

	public void setGold(long gold) {
		this.gold = gold;
	}
	
}
