/*
 * Holds the summary of a finished live broadcast: minutes live, viewer count, impressions, new
 * follows, earned credits with their money value, shares, an extra h5 count and options about
 * deleting all recordings. All members are plain fields with accessors and no logic.
 */
package com.elvivio.boluojie.entity;

/**
 * 结束直播
 */
public class LiveSettleInfo extends Entity {

    /**
     * A long, while the other counts are int; the setter accepts any long without a range check.
     */
    private long minute;   // 直播时长-分钟
    private int users;      // 观众观看数
    private int person;    // 印象-总数
    private int follows;    // 新增关注数
    /**
     * credits and rmb are set separately, and nothing here converts one into the other. Setting
     * credits to 500 leaves rmb unchanged.
     */
    private int credits;    // 累计M币数
    /**
     * Kept as a float, so a value such as 12.3 is stored as the nearest binary float. It should be
     * formatted for display rather than compared for exact equality.
     */
    private float rmb;       // 累计M币折合人民币
    private int share;      // 分享好友
    private int h5;

    /**
     * Defaults to false, and the text after it to null, until the setters are called.
     */
    private boolean is_del_all_record;
    private String all_record_text;

    public long getMinute() {
        return minute;
    }

    public void setMinute(long minute) {
        this.minute = minute;
    }

    public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }

    public int getFollows() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public float getRmb() {
        return rmb;
    }

    public void setRmb(float rmb) {
        this.rmb = rmb;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getH5() {
        return h5;
    }

    public void setH5(int h5) {
        this.h5 = h5;
    }


    public boolean is_del_all_record() {
        return is_del_all_record;
    }

    public void setIs_del_all_record(boolean is_del_all_record) {
        this.is_del_all_record = is_del_all_record;
    }

    public int getPerson() {
        return person;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    public String getAll_record_text() {
        return all_record_text;
    }

    public void setAll_record_text(String all_record_text) {
        this.all_record_text = all_record_text;
    }
}
