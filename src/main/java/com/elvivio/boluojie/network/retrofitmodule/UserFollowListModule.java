/*
 * Holds an ArrayList of UserFollowInfo read from the key list over BaseModule. getList returns the
 * stored list itself, or null when the key is missing.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserFollowInfo;

import java.util.ArrayList;

// 我的关注
public class UserFollowListModule extends BaseModule {

    private ArrayList<UserFollowInfo> list;

    public ArrayList<UserFollowInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UserFollowInfo> list) {
        this.list = list;
    }

}
