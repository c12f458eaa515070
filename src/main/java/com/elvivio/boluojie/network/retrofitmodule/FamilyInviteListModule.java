/*
 * Holds a list of FamilyInviteInfo entries plus a message string. Neither setter checks its
 * argument, so either field can be null or empty regardless of the other.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FamilyInviteInfo;

import java.util.ArrayList;

public class FamilyInviteListModule extends BaseModule {

	private ArrayList<FamilyInviteInfo> list;

	/**
	 * The underscore in the name is mirrored exactly in getSuccessful_msg and setSuccessful_msg.
	 */
	private String successful_msg;

	public ArrayList<FamilyInviteInfo> getList() {
		return list;
	}

	public void setList(ArrayList<FamilyInviteInfo> list) {
		this.list = list;
	}

	public String getSuccessful_msg() {
		return successful_msg;
	}

	public void setSuccessful_msg(String successful_msg) {
		this.successful_msg = successful_msg;
	}
}
