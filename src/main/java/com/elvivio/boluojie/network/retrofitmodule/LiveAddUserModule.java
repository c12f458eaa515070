/*
 * Extends BaseSelfModule, so next to the inherited self user it holds twelve fields: a single
 * LiveInfo in live and a LiveInfo list in list, user, gift and red packet lists, family, active
 * and ball objects, notice and ban strings, and two boolean flags. Each field has one getter and
 * one setter that store and return it as given. It shares notice, user, gift, active, ball and
 * redpacket with LiveAddModule, but keeps its single LiveInfo in live rather than info.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.LiveActiveInfo;
import com.elvivio.boluojie.entity.LiveFamilyInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.LiveRedPackageInfo;
import com.elvivio.boluojie.entity.LiveUserInfo;
import com.elvivio.boluojie.entity.MsgMagicBall;

import java.util.ArrayList;

public class LiveAddUserModule extends BaseSelfModule {
	
	private LiveFamilyInfo family;
	
	private LiveActiveInfo active;
	
	private String notice;
	
	/**
	 * A list of LiveInfo, separate from the single LiveInfo held in live.
	 */
	private ArrayList<LiveInfo> list;
	
	private LiveInfo live;
	
	private ArrayList<LiveUserInfo> user;
	
	private String ban;
	
	private ArrayList<GiftInfo> gift;
	
	private MsgMagicBall ball;
	
	private ArrayList<LiveRedPackageInfo> redpacket;
	
	/**
	 * Boolean fields default to false, so a flag that is never set reads as false through isFollow
	 * or isManage.
	 */
	private boolean follow;
	
	private boolean manage;

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * Boolean getters use the is prefix rather than get.
	 */
	public boolean isManage() {
		return manage;
	}

	public void setManage(boolean manage) {
		this.manage = manage;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public LiveInfo getLive() {
		return live;
	}

	public void setLive(LiveInfo live) {
		this.live = live;
	}

	public String getBan() {
		return ban;
	}

	public void setBan(String ban) {
		this.ban = ban;
	}

	public ArrayList<GiftInfo> getGift() {
		return gift;
	}

	public void setGift(ArrayList<GiftInfo> gift) {
		this.gift = gift;
	}

	public ArrayList<LiveUserInfo> getUser() {
		return user;
	}

	public void setUser(ArrayList<LiveUserInfo> user) {
		this.user = user;
	}

	public LiveFamilyInfo getFamily() {
		return family;
	}

	public void setFamily(LiveFamilyInfo family) {
		this.family = family;
	}

	public LiveActiveInfo getActive() {
		return active;
	}

	public void setActive(LiveActiveInfo active) {
		this.active = active;
	}

	public ArrayList<LiveInfo> getList() {
		return list;
	}

	public void setList(ArrayList<LiveInfo> list) {
		this.list = list;
	}

	public MsgMagicBall getBall() {
		return ball;
	}

	public void setBall(MsgMagicBall ball) {
		this.ball = ball;
	}

	public ArrayList<LiveRedPackageInfo> getRedpacket() {
		return redpacket;
	}

	public void setRedpacket(ArrayList<LiveRedPackageInfo> redpacket) {
		this.redpacket = redpacket;
	}
	
}
