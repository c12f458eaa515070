/*
 * Gathers one response made of a UserInfo under user plus the lists image, quan and
 * most_dealing_list, over BaseModule's fields. Each field is filled from its own key and may be
 * null on its own, with nothing here linking the lists to the user. Getters return the stored
 * objects, so callers share them.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.UserDefendInfo;
import com.elvivio.boluojie.entity.UserImageInfo;
import com.elvivio.boluojie.entity.UserInfo;

import java.util.ArrayList;

// 用户信息
public class UserImplodedModule extends BaseModule {
    /**
     * A boxed Boolean, unlike the primitive follow in UserInfoModule, so an absent key leaves
     * null, and unboxing that into a boolean throws NullPointerException.
     */
    private Boolean follow;

    private UserInfo user;
    private ArrayList<UserImageInfo> image;
    private ArrayList<FriendCircleInfo> quan;
    private ArrayList<UserDefendInfo> most_dealing_list;// 最多人插数据

    public Boolean getFollow() {
        return follow;
    }

    public void setFollow(Boolean follow) {
        this.follow = follow;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public ArrayList<UserImageInfo> getImage() {
        return image;
    }

    public void setImage(ArrayList<UserImageInfo> image) {
        this.image = image;
    }

    public ArrayList<FriendCircleInfo> getQuan() {
        return quan;
    }

    public void setQuan(ArrayList<FriendCircleInfo> quan) {
        this.quan = quan;
    }

    public ArrayList<UserDefendInfo> getMost_dealing_list() {
        return most_dealing_list;
    }

    public void setMost_dealing_list(ArrayList<UserDefendInfo> most_dealing_list) {
        this.most_dealing_list = most_dealing_list;
    }

}
