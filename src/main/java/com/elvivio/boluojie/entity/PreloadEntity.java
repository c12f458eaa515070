/*
 * Bundles many startup values into one object: strings, theme numbers and flags, a nested Setting,
 * task data, and lists of gifts, tools, carousel items, tags, cities, emotes and share formats. It
 * only stores what is set, and no field is derived from another. Some lists start empty and others
 * start null, so callers must null-check the second group before iterating over them.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;
import java.util.List;

public class PreloadEntity extends Entity {

	private static final long serialVersionUID = 7631856452960569517L;
	/**
	 * Public and also reachable through getStartpage and setStartpage, so it can be changed
	 * without going through the setter; it starts as an empty string.
	 */
	public String startpage = "";
	/**
	 * theme and theme_id both default to 0 and are independent ints; setting one does not change
	 * the other.
	 */
	private int theme = 0;
	private int theme_id = 0;
	/**
	 * Starts null, unlike several lists further down that are created empty, so getRecharge_vip
	 * returns null until it is set.
	 */
	private List<RechargeVip> recharge_vip;//钱包vip充值选项
	/**
	 * Held as a string with the default "1", not as a number or a boolean.
	 */
	private String showLiveRole1 ="1";
	private String url_about ="";
	private String url_grade ="";
	private String share_default ="";
	private String timestamp ="";
	/**
	 * Defaults to true and is the only boolean field here that starts true.
	 */
	private boolean rtmp_host =true;
	private int badword_ver =0;
	private int complete_limit;
	/**
	 * chat_language starts null, and so does every field from active_category to city_user except
	 * trombaDesk, hiDesk and emjoy.
	 */
	private List<String> chat_language;
	private ArrayList<ActiveCategory> active_category; // 活动分类
	private TaskInfo task;
	private ArrayList<GiftInfo> gift; // 送礼页面热门礼物
	private ArrayList<ToolInfo> tool; // 道具
	/**
	 * Declared as ArrayList and set through setDesk(ArrayList), but getDesk hands it out typed as
	 * List.
	 */
	private ArrayList<ItemEntity> desk; // 轮播图
	/**
	 * Created empty, so getTrombaDesk returns an empty list rather than null until it is replaced;
	 * passing null to the setter undoes this.
	 */
	private List<ItemEntity> trombaDesk = new ArrayList<ItemEntity>(); // 有戏首页轮播
	private List<ItemEntity> hiDesk = new ArrayList<ItemEntity>(); // 翻牌首页轮播
	private List<HorizontalEmote> emjoy = new ArrayList<HorizontalEmote>();
	private ArrayList<GiftInfo> gift_live;//视频直播页面礼物
	private ArrayList<TagInfo> active_category_tag;// 活动标签预设
	private ArrayList<CityInfo> city_event;// 活动城市预设
	private ArrayList<CityInfo> city_user;
	/**
	 * Created empty, like user_grade, home_tag, home2_tag, exchange, h5 and noNewContact, while
	 * bar_vip, bar_live and bar_new_live in between start null.
	 */
	private ArrayList<ShareFormatInfo> share_format = new ArrayList<ShareFormatInfo>();
	/**
	 * The nested Setting holding the numeric limits. It is null until setSetting is called, so a
	 * chained call such as getSetting().getQuan_max() fails on an instance that was never given
	 * one.
	 */
	private Setting setting;
	private List<UserGradeInfo> user_grade = new ArrayList<UserGradeInfo>();
	private List<ItemEntity> bar_vip;
	private List<ItemEntity> bar_live;
	private List<ItemEntity> bar_new_live;
	private List<HomeTagInfo> home_tag=new ArrayList<HomeTagInfo>();
	private List<Home2TagInfo> home2_tag=new ArrayList<Home2TagInfo>();
	/**
	 * exchange, h5 and noNewContact are public, so code can replace them directly as well as
	 * through their setters.
	 */
	public List<Exchange> exchange = new ArrayList<Exchange>();
	public List<H5> h5 = new ArrayList<H5>();
	public List<String> noNewContact=new ArrayList<String>();

	private boolean is_show_tourist;//是否显示游客模式

	/**
	 * Null until setUser_task runs, like task.
	 */
	private UserTask user_task;

	public UserTask getUser_task() {
		return user_task;
	}

	public void setUser_task(UserTask user_task) {
		this.user_task = user_task;
	}

	public Setting getSetting() {
		return setting;
	}

	public void setSetting(Setting setting) {
		this.setting = setting;
	}

	/**
	 * Getters hand back the stored list itself, not a copy, so adding to a returned list changes
	 * this object's contents.
	 */
	public List<ItemEntity> getBar_vip() {
		return bar_vip;
	}

	public void setBar_vip(List<ItemEntity> bar_vip) {
		this.bar_vip = bar_vip;
	}

	public List<RechargeVip> getRecharge_vip() {
		return recharge_vip;
	}

	public void setRecharge_vip(List<RechargeVip> recharge_vip) {
		this.recharge_vip = recharge_vip;
	}

	public int getComplete_limit() {
		return complete_limit;
	}

	public void setComplete_limit(int complete_limit) {
		this.complete_limit = complete_limit;
	}

	public ArrayList<ActiveCategory> getActive_category() {
		return active_category;
	}

	public void setActive_category(ArrayList<ActiveCategory> active_category) {
		this.active_category = active_category;
	}

	public List<ItemEntity> getDesk() {
		return desk;
	}

	/**
	 * Takes an ArrayList even though getDesk returns a List, so a list read from getDesk cannot be
	 * passed back here without a cast or a copy.
	 */
	public void setDesk(ArrayList<ItemEntity> desk) {
		this.desk = desk;
	}

	public TaskInfo getTask() {
		return task;
	}

	public void setTask(TaskInfo task) {
		this.task = task;
	}

	public ArrayList<ToolInfo> getTool() {
		return tool;
	}

	public void setTool(ArrayList<ToolInfo> tool) {
		this.tool = tool;
	}

	public ArrayList<GiftInfo> getGift() {
		return gift;
	}

	public void setGift(ArrayList<GiftInfo> gift) {
		this.gift = gift;
	}

	public ArrayList<TagInfo> getActive_category_tag() {
		return active_category_tag;
	}

	public void setActive_category_tag(
			ArrayList<TagInfo> active_category_tag) {
		this.active_category_tag = active_category_tag;
	}

	public ArrayList<CityInfo> getCity_event() {
		return city_event;
	}

	public void setCity_event(ArrayList<CityInfo> city_event) {
		this.city_event = city_event;
	}

	public ArrayList<CityInfo> getCity_user() {
		return city_user;
	}

	public void setCity_user(ArrayList<CityInfo> city_user) {
		this.city_user = city_user;
	}

	public List<ItemEntity> getTrombaDesk() {
		return trombaDesk;
	}

	public void setTrombaDesk(List<ItemEntity> trombaDesk) {
		this.trombaDesk = trombaDesk;
	}

	public List<ItemEntity> getHiDesk() {
		return hiDesk;
	}

	public void setHiDesk(List<ItemEntity> hiDesk) {
		this.hiDesk = hiDesk;
	}

	public List<HorizontalEmote> getEmjoy() {
		return emjoy;
	}

	public void setEmjoy(List<HorizontalEmote> emjoy) {
		this.emjoy = emjoy;
	}

	public ArrayList<GiftInfo> getGift_live() {
		return gift_live;
	}

	public void setGift_live(ArrayList<GiftInfo> gift_live) {
		this.gift_live = gift_live;
	}

	public List<ItemEntity> getBar_live() {
		return bar_live;
	}

	public void setBar_live(List<ItemEntity> bar_live) {
		this.bar_live = bar_live;
	}

	public int getTheme() {
		return theme;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public int getTheme_id() {
		return theme_id;
	}

	public void setTheme_id(int theme_id) {
		this.theme_id = theme_id;
	}

	public String getStartpage() {
		return startpage;
	}

	public void setStartpage(String startpage) {
		this.startpage = startpage;
	}

	public String getShowLiveRole1() {
		return showLiveRole1;
	}

	public void setShowLiveRole1(String showLiveRole1) {
		this.showLiveRole1 = showLiveRole1;
	}

	public String getShare_default() {
		return share_default;
	}

	public void setShare_default(String share_default) {
		this.share_default = share_default;
	}

	public ArrayList<ShareFormatInfo> getShare_format() {
		return share_format;
	}

	public void setShare_format(ArrayList<ShareFormatInfo> share_format) {
		this.share_format = share_format;
	}

	public int getBadword_ver() {
		return badword_ver;
	}

	public void setBadword_ver(int badword_ver) {
		this.badword_ver = badword_ver;
	}

	public List<UserGradeInfo> getUser_grade() {
		return user_grade;
	}

	public void setUser_grade(List<UserGradeInfo> user_grade) {
		this.user_grade = user_grade;
	}

	public List<ItemEntity> getBar_new_live() {
		return bar_new_live;
	}

	public void setBar_new_live(List<ItemEntity> bar_new_live) {
		this.bar_new_live = bar_new_live;
	}

	public String getUrl_about() {
		return url_about;
	}

	public void setUrl_about(String url_about) {
		this.url_about = url_about;
	}

	public String getUrl_grade() {
		return url_grade;
	}

	public void setUrl_grade(String url_grade) {
		this.url_grade = url_grade;
	}

	public List<Exchange> getExchange() {
		return exchange;
	}

	public void setExchange(List<Exchange> exchange) {
		this.exchange = exchange;
	}

	public List<H5> getH5() {
		return h5;
	}

	public void setH5(List<H5> h5) {
		this.h5 = h5;
	}

	/**
	 * timestamp is a string that starts empty, not a number, so any comparison on it is textual
	 * unless the caller parses it first.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isRtmp_host() {
		return rtmp_host;
	}

	public void setRtmp_host(boolean rtmp_host) {
		this.rtmp_host = rtmp_host;
	}

	public List<HomeTagInfo> getHome_tag() {
		return home_tag;
	}

	public void setHome_tag(List<HomeTagInfo> home_tag) {
		this.home_tag = home_tag;
	}

	public List<Home2TagInfo> getHome2_tag() {
		return home2_tag;
	}

	public void setHome2_tag(List<Home2TagInfo> home2_tag) {
		this.home2_tag = home2_tag;
	}

	public List<String> getNoNewContact() {
		return noNewContact;
	}

	public void setNoNewContact(List<String> noNewContact) {
		this.noNewContact = noNewContact;
	}

	public boolean is_show_tourist() {
		return is_show_tourist;
	}

	public void setIs_show_tourist(boolean is_show_tourist) {
		this.is_show_tourist = is_show_tourist;
	}

	public List<String> getChat_language() {
		return chat_language;
	}

	public void setChat_language(List<String> chat_language) {
		this.chat_language = chat_language;
	}
}
