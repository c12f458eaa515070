/*
 * A mutable bean describing one peer: a uid, a slot number and three URL strings, filled through
 * the constructors or setters. @Keep marks the class to be kept by code shrinking.
 */
package com.ixnefen.pi_iroom;

import android.support.annotation.Keep;

@Keep
public class PeerInfo {
    private String uid;
    /**
     * Boxed, so it stays null until setSlot or the five-argument constructor sets it. getSlot can
     * therefore return null, and unboxing that result into an int throws NullPointerException.
     */
    private Integer slot;
    private String pushUrl;
    private String linkUrl;
    private String encUrl;

    public PeerInfo() {
    }

    public PeerInfo(String uid) {
        this.uid = uid;
    }

    public PeerInfo(String uid, int slot, String pushUrl, String linkUrl, String encUrl) {
        this.uid = uid;
        this.slot = slot;
        this.pushUrl = pushUrl;
        this.linkUrl = linkUrl;
        this.encUrl = encUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getEncUrl() {
        return encUrl;
    }

    public void setEncUrl(String encUrl) {
        this.encUrl = encUrl;
    }

    @Override
    public String toString() {
        // Prints uid and the three URLs; slot is not included.
        return "{" +
                "uid=" + uid +
                ", pushUrl=" + pushUrl +
                ", linkUrl=" + linkUrl +
                ", encUrl=" + encUrl +
                '}';
    }
}
