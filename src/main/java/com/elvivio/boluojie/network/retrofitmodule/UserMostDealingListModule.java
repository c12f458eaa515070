/*
 * Holds an ArrayList of UserDefendInfo, the same element type as UserImplodedModule's
 * most_dealing_list, but read here from the key list.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserDefendInfo;

import java.util.ArrayList;

// 插TA显示列表
public class UserMostDealingListModule extends BaseModule {

    private ArrayList<UserDefendInfo> list;

    public ArrayList<UserDefendInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UserDefendInfo> list) {
        this.list = list;
    }
}
