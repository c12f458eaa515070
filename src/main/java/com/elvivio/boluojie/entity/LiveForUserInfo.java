/*
 * Describes a user's live room for the user center: title, cover, active viewer count, live state,
 * stream and share addresses, start time and link-mic permission. A nested LinkMicInfo holds the
 * current link-mic details. Everything is plain fields and accessors with no logic.
 */
package com.elvivio.boluojie.entity;

/**
 * 用户中心-电台信息
 */
public class LiveForUserInfo extends Entity {
    /**
     * Stored as an int here, while Gpmsg keeps uids as text, so moving a uid between the two needs
     * a conversion.
     */
    private int uid;
    /**
     * The strings start as "", so an unfilled object yields empty text rather than null.
     */
    private String title = "";
    private String cover = "";
    private int users;//当前活跃观众数
    /**
     * Defaults to false; nothing here keeps is_live in step with rtmp or users.
     */
    private boolean is_live;
    private String rtmp = "";
    private String html_share = "";
    private String begin_live = "";
    private boolean is_link_mic; //是否允许连麦
    /**
     * Null until set, even when is_link_mic is true, since the class does not tie the two fields
     * together.
     */
    private LinkMicInfo link_mic;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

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

    public int getUsers() {
        return users;
    }

    public void setUsers(int users) {
        this.users = users;
    }

    public boolean is_live() {
        return is_live;
    }

    public void setIs_live(boolean is_live) {
        this.is_live = is_live;
    }

    public String getRtmp() {
        return rtmp;
    }

    public void setRtmp(String rtmp) {
        this.rtmp = rtmp;
    }

    public String getHtml_share() {
        return html_share;
    }

    public void setHtml_share(String html_share) {
        this.html_share = html_share;
    }

    public String getBegin_live() {
        return begin_live;
    }

    public void setBegin_live(String begin_live) {
        this.begin_live = begin_live;
    }

    public boolean is_link_mic() {
        return is_link_mic;
    }

    public void setIs_link_mic(boolean is_link_mic) {
        this.is_link_mic = is_link_mic;
    }

    public LinkMicInfo getLink_mic() {
        return link_mic;
    }

    public void setLink_mic(LinkMicInfo link_mic) {
        this.link_mic = link_mic;
    }
}
