/*
 * Groups a live host's peer record with the list of peer records of users taking part in link-mic;
 * both are null until set.
 */
package com.elvivio.boluojie.entity;

import java.util.List;

public class LinkMicInfo extends Entity {
    private LinkMicPeerInfo live_info;
    /**
     * The setter keeps the list reference it receives, so the caller and this object share the
     * same list.
     */
    private List<LinkMicPeerInfo> user_list;

    public LinkMicPeerInfo getLive_info() {
        return live_info;
    }

    public void setLive_info(LinkMicPeerInfo live_info) {
        this.live_info = live_info;
    }

    public List<LinkMicPeerInfo> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<LinkMicPeerInfo> user_list) {
        this.user_list = user_list;
    }
}
