package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserImageInfo;
import java.util.ArrayList;

/**
 * Answer of "user/add_image", "user/def_image" and "user/del_image": the user's images after the
 * change, the gold left, and the avatar with its thumbnail.
 */
public class UserImageModule extends BaseSelfModule {

    private ArrayList<UserImageInfo> list;
    private int gold;
    private String avatar;
    private String thumbnail;

    public ArrayList<UserImageInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UserImageInfo> list) {
        this.list = list;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
