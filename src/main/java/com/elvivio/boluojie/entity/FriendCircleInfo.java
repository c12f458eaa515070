/*
 * Holds one post with its text, several date strings, location, images, comments, praises, author
 * and an optional recorded live, each as a plain field with a getter and setter. The three list
 * fields and praise start as empty objects. user, live_record_all and every String start as null,
 * and every int starts as 0. Callers can therefore iterate the lists or read praise straight away,
 * but must null-check the other object fields. Getters return the stored objects themselves, so a
 * caller that adds to a returned list changes this post.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class FriendCircleInfo extends Entity {

	/**
	 * Starts empty rather than null. setCommentlist replaces the whole list, and passing null
	 * there makes later getCommentlist calls return null.
	 */
	private ArrayList<FriendCircleCommentInfo> commentlist = new ArrayList<FriendCircleCommentInfo>();
	/**
	 * Kept apart from commentlist; nothing in this class derives one from the other or keeps them
	 * in step.
	 */
	private String comments;
	private String dateline2;
	private String dateline3;
	private String dateline;
	private int id;
	private ArrayList<FriendCircleImageInfo> images = new ArrayList<FriendCircleImageInfo>();
	private LiveRecordInfo live_record_all;
	private String location;
	private int percentage;
	/**
	 * Starts empty, like commentlist and images. Adding to it does not change the separate praises
	 * count, so a caller that updates one must update the other itself.
	 */
	private ArrayList<FriendCirclePraiseInfo> praiselist = new ArrayList<FriendCirclePraiseInfo>();
	private int praises;
	/**
	 * Non-null until setPraise(null) is called, so getPraise().getIs_praise() works on a fresh
	 * object without a null check and gives false.
	 */
	private Praise praise = new Praise();
	private int quan_type;
	private String text;
	private int uid;
	/**
	 * Null until setUser runs; check before reading through it.
	 */
	private UserInfo user;
	/**
	 * False until setShowdate runs; nothing here derives it from the date strings.
	 */
	private boolean showdate;

	public ArrayList<FriendCircleCommentInfo> getCommentlist() {
		return commentlist;
	}

	public void setCommentlist(ArrayList<FriendCircleCommentInfo> commentlist) {
		this.commentlist = commentlist;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDateline2() {
		return dateline2;
	}

	public void setDateline2(String dateline2) {
		this.dateline2 = dateline2;
	}

	public String getDateline3() {
		return dateline3;
	}

	public void setDateline3(String dateline3) {
		this.dateline3 = dateline3;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<FriendCircleImageInfo> getImages() {
		return images;
	}

	public void setImages(ArrayList<FriendCircleImageInfo> images) {
		this.images = images;
	}

	public LiveRecordInfo getLive_record_all() {
		return live_record_all;
	}

	public void setLive_record_all(LiveRecordInfo live_record_all) {
		this.live_record_all = live_record_all;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public ArrayList<FriendCirclePraiseInfo> getPraiselist() {
		return praiselist;
	}

	public void setPraiselist(ArrayList<FriendCirclePraiseInfo> praiselist) {
		this.praiselist = praiselist;
	}

	public int getPraises() {
		return praises;
	}

	public void setPraises(int praises) {
		this.praises = praises;
	}

	/**
	 * Returns the held Praise instance itself, so calling setIs_praise on it changes this post
	 * directly.
	 */
	public Praise getPraise() {
		return praise;
	}

	public void setPraise(Praise praise) {
		this.praise = praise;
	}

	public int getQuan_type() {
		return quan_type;
	}

	public void setQuan_type(int quan_type) {
		this.quan_type = quan_type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public boolean isShowdate() {
		return showdate;
	}

	public void setShowdate(boolean showdate) {
		this.showdate = showdate;
	}

	/**
	 * Whether the signed-in user has praised this post.
	 */
	public static class Praise extends Entity {
		private boolean is_praise;

		public boolean getIs_praise() {
			return is_praise;
		}

		public void setIs_praise(boolean is_praise) {
			this.is_praise = is_praise;
		}
	}

	/**
	 * A recorded live: the video url, the urls of its message files (msg_list, in time order) and the settlement.
	 */
	public static class LiveRecordInfo extends Entity {
		private int id;
		private String cover;
		private String url;
		/**
		 * A long, 0 until set.
		 */
		private long begin_live;
		/**
		 * Not pre-filled, unlike the outer class's lists: null until setMsg_list runs, so check
		 * before iterating.
		 */
		private ArrayList<String> msg_list;
		/**
		 * Null until setLive_settle runs.
		 */
		private LiveSettleInfo live_settle;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public long getBegin_live() {
			return begin_live;
		}

		public void setBegin_live(long begin_live) {
			this.begin_live = begin_live;
		}

		public ArrayList<String> getMsg_list() {
			return msg_list;
		}

		public void setMsg_list(ArrayList<String> msg_list) {
			this.msg_list = msg_list;
		}

		public LiveSettleInfo getLive_settle() {
			return live_settle;
		}

		public void setLive_settle(LiveSettleInfo live_settle) {
			this.live_settle = live_settle;
		}
	}

}
