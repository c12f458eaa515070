/*
 * Holds one live as listed: its uid and LivePlayerInfo user, title, cover, users count, chat_id,
 * netease_tid and rtmp, plus optional ad, family and link_mic objects and several flags. Unlike
 * LivePlayerInfo, none of the object fields here start pre-filled. ad, family, link_mic and user
 * are null until set, and every boolean is false.
 */
package com.elvivio.boluojie.entity;

public class LiveInfo extends Entity {

	/**
	 * Null until setAd runs; LiveAd is the nested class below.
	 */
	private LiveAd ad;
	/**
	 * A String here, while FriendCircleInfo.LiveRecordInfo keeps its begin_live as a long, so
	 * convert before comparing the two.
	 */
	private String begin_live;
	private String chat_id;
	private String cover;
	private String distance;
	private UserFamilyInfo family;
	private LinkMicInfo link_mic;
	private int max_manager;
	private String netease_tid;
	private int praise_theme;
	private String rtmp;
	private String title;
	private int uid;
	/**
	 * An int count, 0 until set.
	 */
	private int users;
	private LivePlayerInfo user;
	/**
	 * Starts false and changes only through setCheck.
	 */
	private boolean check;
	private boolean display_heats;
	/**
	 * is_live and is_link_mic are separate from the link_mic object; setting one does not set the
	 * others.
	 */
	private boolean is_live;
	private boolean is_link_mic;

	public LiveAd getAd() {
		return ad;
	}

	public void setAd(LiveAd ad) {
		this.ad = ad;
	}

	public String getBegin_live() {
		return begin_live;
	}

	public void setBegin_live(String begin_live) {
		this.begin_live = begin_live;
	}

	public String getChat_id() {
		return chat_id;
	}

	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public UserFamilyInfo getFamily() {
		return family;
	}

	public void setFamily(UserFamilyInfo family) {
		this.family = family;
	}

	public LinkMicInfo getLink_mic() {
		return link_mic;
	}

	public void setLink_mic(LinkMicInfo link_mic) {
		this.link_mic = link_mic;
	}

	public int getMax_manager() {
		return max_manager;
	}

	public void setMax_manager(int max_manager) {
		this.max_manager = max_manager;
	}

	public String getNetease_tid() {
		return netease_tid;
	}

	public void setNetease_tid(String netease_tid) {
		this.netease_tid = netease_tid;
	}

	public int getPraise_theme() {
		return praise_theme;
	}

	public void setPraise_theme(int praise_theme) {
		this.praise_theme = praise_theme;
	}

	public String getRtmp() {
		return rtmp;
	}

	public void setRtmp(String rtmp) {
		this.rtmp = rtmp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUsers() {
		return users;
	}

	public void setUsers(int users) {
		this.users = users;
	}

	public LivePlayerInfo getUser() {
		return user;
	}

	public void setUser(LivePlayerInfo user) {
		this.user = user;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isDisplay_heats() {
		return display_heats;
	}

	public void setDisplay_heats(boolean display_heats) {
		this.display_heats = display_heats;
	}

	public boolean isIs_live() {
		return is_live;
	}

	public void setIs_live(boolean is_live) {
		this.is_live = is_live;
	}

	/**
	 * The two boolean getters are named differently: callers use isIs_live() for is_live but
	 * is_link_mic() for is_link_mic.
	 */
	public boolean is_link_mic() {
		return is_link_mic;
	}

	public void setIs_link_mic(boolean is_link_mic) {
		this.is_link_mic = is_link_mic;
	}

	/**
	 * An advert shown in a live list cell; parameters is the action it opens.
	 */
	public static class LiveAd extends Entity {
		/**
		 * All four strings start null, and LiveAd holds no reference back to the LiveInfo that
		 * contains it.
		 */
		private String title;
		private String cover;
		private String avatar;
		private String parameters;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getParameters() {
			return parameters;
		}

		public void setParameters(String parameters) {
			this.parameters = parameters;
		}
	}

}
