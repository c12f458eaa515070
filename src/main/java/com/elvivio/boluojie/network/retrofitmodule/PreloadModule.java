/*
 * Holds the data of one preload response on top of the fields BaseModule defines: settings, URLs,
 * word lists, user grades, tags, gifts, tools, emotes and exchange entries. Gson fills each field
 * from the JSON key of the same name, except badwordVer and startpage1, whose keys are set by
 * @SerializedName. Nothing is computed or checked. Every getter returns the stored reference and
 * every setter replaces it, so callers share the same lists. Keys missing from the response leave
 * objects and lists null, ints 0 and booleans false.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.Exchange;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.H5;
import com.elvivio.boluojie.entity.Home2TagInfo;
import com.elvivio.boluojie.entity.HomeTagInfo;
import com.elvivio.boluojie.entity.HorizontalEmote;
import com.elvivio.boluojie.entity.ItemEntity;
import com.elvivio.boluojie.entity.RechargeVip;
import com.elvivio.boluojie.entity.Setting;
import com.elvivio.boluojie.entity.ShareFormatInfo;
import com.elvivio.boluojie.entity.TaskInfo;
import com.elvivio.boluojie.entity.ToolInfo;
import com.elvivio.boluojie.entity.UserGradeInfo;
import com.elvivio.boluojie.entity.UserTask;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class PreloadModule extends BaseModule {

    /**
     * Gson reads this from the key badword_ver, so the field can be renamed freely, but the
     * annotation value must match the server key.
     */
    @SerializedName("badword_ver")
    private int badwordVer;//1-脏话词库本地版本   0-不需要更新

    private String share_default;
    private String showLiveRole1;// 角色1文字
    /**
     * Read from the key startpage, not startpage1; the trailing 1 appears only in the Java field
     * and in its getter and setter names.
     */
    @SerializedName("startpage")
    private String startpage1;
    /**
     * Null when the key is absent, so code that searches this list must check for null first; the
     * same applies to chat_language.
     */
    private List<String> no_new_contact;// 限制不让发私信的人
    private List<String> chat_language;// 敏感词汇
    private UserTask user_task;//新手任务
    /**
     * bar_vip, bar_live and bar_new_live share the ItemEntity element type but come from three
     * separate keys, so any one can be null while the others are filled.
     */
    private List<ItemEntity> bar_vip;
    private List<ItemEntity> bar_live;
    private List<ItemEntity> bar_new_live;
    private List<RechargeVip> recharge_vip;
    /**
     * A primitive int, so an absent key and a value of 0 look the same to callers.
     */
    private int complete_limit;// 规定完成资料完成度
    /**
     * theme and theme_id are independent ints that both default to 0, and nothing here keeps them
     * consistent with each other.
     */
    private int theme;// 视频换肤对应的style 资源文件
    private int theme_id;// 视频换肤对应的甜甜圈图片id
    /**
     * Declared as ArrayList rather than List, like several fields below, so Gson builds an
     * ArrayList and the setter accepts only that type.
     */
    private ArrayList<ShareFormatInfo> share_format;//分享数据
    private String url_about;
    private String url_grade;
    /**
     * Kept as a String, so any numeric comparison needs the caller to parse it first.
     */
    private String timestamp;
    /**
     * Read through isRtmp_host; false when the key is missing.
     */
    private boolean rtmp_host;// rtmp主播推流
    private ArrayList<UserGradeInfo> user_grade;// 等级数据
    private ArrayList<HomeTagInfo> home_tag;// 首页标签数据
    private TaskInfo task;// 一些地址
    private Setting setting;
    private ArrayList<ToolInfo> tool;// 工具列表
    private ArrayList<GiftInfo> gift;// 礼物数据
    /**
     * The field name doubles as the JSON key emjoy, so correcting its spelling would stop Gson
     * from filling it.
     */
    private List<HorizontalEmote> emjoy;// 表情数据
    private ArrayList<Exchange> exchange; // 兑换和提现的列表
    private ArrayList<H5> h5;
    private ArrayList<Home2TagInfo> home2_tag;// 首页标签数据
    /**
     * Defaults to false when the key is absent, which by the note beside it means the mode is
     * shown.
     */
    private boolean is_show_tourist;// 是否展示游客模式（false展示）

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

    public List<ItemEntity> getBar_vip() {
        return bar_vip;
    }

    public void setBar_vip(List<ItemEntity> bar_vip) {
        this.bar_vip = bar_vip;
    }

    public List<ItemEntity> getBar_live() {
        return bar_live;
    }

    public void setBar_live(List<ItemEntity> bar_live) {
        this.bar_live = bar_live;
    }

    public List<ItemEntity> getBar_new_live() {
        return bar_new_live;
    }

    public void setBar_new_live(List<ItemEntity> bar_new_live) {
        this.bar_new_live = bar_new_live;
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

    public String getShowLiveRole1() {
        return showLiveRole1;
    }

    public void setShowLiveRole1(String showLiveRole1) {
        this.showLiveRole1 = showLiveRole1;
    }

    public String getStartpage1() {
        return startpage1;
    }

    public void setStartpage1(String startpage1) {
        this.startpage1 = startpage1;
    }

    public ArrayList<ShareFormatInfo> getShare_format() {
        return share_format;
    }

    public void setShare_format(ArrayList<ShareFormatInfo> share_format) {
        this.share_format = share_format;
    }

    public String getShare_default() {
        return share_default;
    }

    public void setShare_default(String share_default) {
        this.share_default = share_default;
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

    public ArrayList<UserGradeInfo> getUser_grade() {
        return user_grade;
    }

    public void setUser_grade(ArrayList<UserGradeInfo> user_grade) {
        this.user_grade = user_grade;
    }

    public ArrayList<HomeTagInfo> getHome_tag() {
        return home_tag;
    }

    public void setHome_tag(ArrayList<HomeTagInfo> home_tag) {
        this.home_tag = home_tag;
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

    public List<HorizontalEmote> getEmjoy() {
        return emjoy;
    }

    public void setEmjoy(List<HorizontalEmote> emjoy) {
        this.emjoy = emjoy;
    }

    public List<String> getNo_new_contact() {
        return no_new_contact;
    }

    public void setNo_new_contact(List<String> no_new_contact) {
        this.no_new_contact = no_new_contact;
    }

    public int getBadwordVer() {
        return badwordVer;
    }

    public void setBadwordVer(int badwordVer) {
        this.badwordVer = badwordVer;
    }

    public ArrayList<Exchange> getExchange() {
        return exchange;
    }

    public void setExchange(ArrayList<Exchange> exchange) {
        this.exchange = exchange;
    }

    public ArrayList<H5> getH5() {
        return h5;
    }

    public void setH5(ArrayList<H5> h5) {
        this.h5 = h5;
    }

    public ArrayList<Home2TagInfo> getHome2_tag() {
        return home2_tag;
    }

    public void setHome2_tag(ArrayList<Home2TagInfo> home2_tag) {
        this.home2_tag = home2_tag;
    }

    /**
     * Named after the field instead of isIs_show_tourist, unlike isIs_live in
     * RankListModule.RankInfo. Gson reads fields, so the getter name has no effect on parsing.
     */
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
