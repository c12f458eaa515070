/*
 * Carries a set of permission flags and matching prompt texts, covering parent-number editing,
 * same-city and other-city exchanges, certification, family creation and the game-center entry.
 * Every member is a plain field with a getter and setter and no logic. The defaults written here
 * hold until a setter replaces them. An unfilled object therefore reports false for every
 * permission flag except is_show_cert, a same-city range of 100 and empty prompt texts.
 */
package com.elvivio.boluojie.entity;

/**
 * 权限判断
 */
public class Judge extends Entity {
    private boolean edit_parent_uid = false;// 编辑直属上级号

    private boolean edit_family_parent_uid = false;// 编辑牧场长号

    private boolean add_exchange = false;// 直播间中 是否显示“请求互看”
    private boolean add_exchange_1 = false;// 可以发起同城交换
    private boolean add_exchange_2 = false;// 可以发起异地交换

    private boolean certification = false;// 是否认证，关联实名审核+csm申请
    /**
     * Left at the Java default false, and the message after it at null, unlike the other prompt
     * texts, which start as "". getAdd_exchange_1_certification_msg() can therefore return null.
     */
    private boolean add_exchange_1_certification;// 可以发起同城交换-实名认证
    private String add_exchange_1_certification_msg;

    private boolean add_family = false;// 是否能创建家族

    /**
     * The setter stores any int without a check, so 0 or a negative range is kept as given. Until
     * it is called the range stays 100.
     */
    private int add_exchange_1_range = 100;// 同城交换的范围100公里

    /**
     * These prompts start as "", so showing one before it is set displays empty text rather than
     * failing on null.
     */
    private String add_exchange_1_msg = "";// 不能发起同城交换提示
    private String add_exchange_1_range_msg = "";// 超出100公里不能发起同城交换提示
    private String add_exchange_2_msg = "";// 不能发起异地交换提示

    /**
     * The only permission flag that defaults to true; the certification entry shows unless
     * setIs_show_cert(false) is called.
     */
    private boolean is_show_cert = true;// 是否显示认证
    private boolean is_show_game_center = false;// 是否显示游戏中心
    /**
     * Starts as ""; code that opens it should check it is non-empty, since is_show_game_center and
     * this address are set separately.
     */
    private String game_center_url = "";// 游戏中心地址

    public boolean isEdit_parent_uid() {
        return edit_parent_uid;
    }

    public void setEdit_parent_uid(boolean edit_parent_uid) {
        this.edit_parent_uid = edit_parent_uid;
    }

    public boolean isAdd_exchange() {
        return add_exchange;
    }

    public void setAdd_exchange(boolean add_exchange) {
        this.add_exchange = add_exchange;
    }

    public boolean isAdd_exchange_1() {
        return add_exchange_1;
    }

    public void setAdd_exchange_1(boolean add_exchange_1) {
        this.add_exchange_1 = add_exchange_1;
    }

    public boolean isAdd_exchange_2() {
        return add_exchange_2;
    }

    public void setAdd_exchange_2(boolean add_exchange_2) {
        this.add_exchange_2 = add_exchange_2;
    }

    public int getAdd_exchange_1_range() {
        return add_exchange_1_range;
    }

    public void setAdd_exchange_1_range(int add_exchange_1_range) {
        this.add_exchange_1_range = add_exchange_1_range;
    }

    public String getAdd_exchange_1_msg() {
        return add_exchange_1_msg;
    }

    public void setAdd_exchange_1_msg(String add_exchange_1_msg) {
        this.add_exchange_1_msg = add_exchange_1_msg;
    }

    public String getAdd_exchange_1_range_msg() {
        return add_exchange_1_range_msg;
    }

    public void setAdd_exchange_1_range_msg(String add_exchange_1_range_msg) {
        this.add_exchange_1_range_msg = add_exchange_1_range_msg;
    }

    public String getAdd_exchange_2_msg() {
        return add_exchange_2_msg;
    }

    public void setAdd_exchange_2_msg(String add_exchange_2_msg) {
        this.add_exchange_2_msg = add_exchange_2_msg;
    }

    public boolean isCertification() {
        return certification;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }

    public boolean isAdd_exchange_1_certification() {
        return add_exchange_1_certification;
    }

    public void setAdd_exchange_1_certification(boolean add_exchange_1_certification) {
        this.add_exchange_1_certification = add_exchange_1_certification;
    }

    public String getAdd_exchange_1_certification_msg() {
        return add_exchange_1_certification_msg;
    }

    public void setAdd_exchange_1_certification_msg(
            String add_exchange_1_certification_msg) {
        this.add_exchange_1_certification_msg = add_exchange_1_certification_msg;
    }

    public boolean isAdd_family() {
        return add_family;
    }

    public void setAdd_family(boolean add_family) {
        this.add_family = add_family;
    }

    public boolean is_show_cert() {
        return is_show_cert;
    }

    public void setIs_show_cert(boolean is_show_cert) {
        this.is_show_cert = is_show_cert;
    }

    public boolean is_show_game_center() {
        return is_show_game_center;
    }

    public void setIs_show_game_center(boolean is_show_game_center) {
        this.is_show_game_center = is_show_game_center;
    }

    public String getGame_center_url() {
        return game_center_url;
    }

    public void setGame_center_url(String game_center_url) {
        this.game_center_url = game_center_url;
    }

    public boolean isEdit_family_parent_uid() {
        return edit_family_parent_uid;
    }

    public void setEdit_family_parent_uid(boolean edit_family_parent_uid) {
        this.edit_family_parent_uid = edit_family_parent_uid;
    }
}
