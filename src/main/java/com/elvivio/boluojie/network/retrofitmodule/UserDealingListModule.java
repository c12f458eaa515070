/*
 * Holds an ArrayList of UserDealingInfo read from the key list over BaseModule. getList returns
 * the stored list itself, or null when the key is missing.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserDealingInfo;

import java.util.ArrayList;

// 查找约会列表
public class UserDealingListModule extends BaseModule {


    private ArrayList<UserDealingInfo> list;


    public ArrayList<UserDealingInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UserDealingInfo> list) {
        this.list = list;
    }

}
