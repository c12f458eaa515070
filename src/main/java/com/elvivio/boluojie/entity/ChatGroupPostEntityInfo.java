/*
 * Carries user ids and nicknames as two delimited strings, both starting empty; nothing here
 * splits them or checks that their entries line up one to one.
 */
package com.elvivio.boluojie.entity;

/**
 * 发布群列表
 *
 */
public class ChatGroupPostEntityInfo extends Entity {

    private String uids = "";// 以，分隔

    private String nicknames = "";// 以，分隔

    public String getUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public String getNicknames() {
        return nicknames;
    }

    public void setNicknames(String nicknames) {
        this.nicknames = nicknames;
    }

}
