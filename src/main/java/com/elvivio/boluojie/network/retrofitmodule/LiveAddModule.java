/*
 * Extends BaseSelfModule, so besides the inherited self user it holds nine fields: a LiveInfo, a
 * notice string, lists of users, gifts, stickers and red packets, and single active, rec and ball
 * objects. Each field is written only by its own setter and read back unchanged by its getter,
 * with no checks, so a value that is never set stays null. The accessor pairs are declared in a
 * different order from the fields, which has no effect on behaviour.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.LiveActiveInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.LiveRedPackageInfo;
import com.elvivio.boluojie.entity.LiveUserInfo;
import com.elvivio.boluojie.entity.MsgMagicBall;
import com.elvivio.boluojie.entity.RecommendInfo;
import com.elvivio.boluojie.entity.StickerInfo;

import java.util.ArrayList;

public class LiveAddModule extends BaseSelfModule {
	
	private LiveInfo info;
	
	private String notice;
	
	private ArrayList<LiveUserInfo> user;
	
	private ArrayList<GiftInfo> gift;
	
	private LiveActiveInfo active;
	
	private RecommendInfo rec;
	
	/**
	 * Holds StickerInfo entries, but the field and its accessors use the name paster.
	 */
	private ArrayList<StickerInfo> paster;
	
	private MsgMagicBall ball;
	
	/**
	 * Same name and type as the redpacket field of LiveAddUserModule.
	 */
	private ArrayList<LiveRedPackageInfo> redpacket;
	
	public ArrayList<LiveRedPackageInfo> getRedpacket() {
		return redpacket;
	}

	public void setRedpacket(ArrayList<LiveRedPackageInfo> redpacket) {
		this.redpacket = redpacket;
	}

	public MsgMagicBall getBall() {
		return ball;
	}

	public void setBall(MsgMagicBall ball) {
		this.ball = ball;
	}

	public ArrayList<StickerInfo> getPaster() {
		return paster;
	}

	public void setPaster(ArrayList<StickerInfo> paster) {
		this.paster = paster;
	}

	public RecommendInfo getRec() {
		return rec;
	}

	public void setRec(RecommendInfo rec) {
		this.rec = rec;
	}

	public LiveActiveInfo getActive() {
		return active;
	}

	public void setActive(LiveActiveInfo active) {
		this.active = active;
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

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public LiveInfo getInfo() {
		return info;
	}

	public void setInfo(LiveInfo info) {
		this.info = info;
	}
	
}
