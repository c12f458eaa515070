/*
 * Carries a list of FriendCircleInfo under the key list. The getter returns the stored ArrayList
 * itself, or null if the key is absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FriendCircleInfo;

import java.util.ArrayList;

public class QuanFollowModule extends BaseModule {

    private ArrayList<FriendCircleInfo> list;

    public ArrayList<FriendCircleInfo> getList() {
        return list;
    }

    public void setList(ArrayList<FriendCircleInfo> list) {
        this.list = list;
    }

}
