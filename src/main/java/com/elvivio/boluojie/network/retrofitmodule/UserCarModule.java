/*
 * Holds an ArrayList of UserCarInfo read from the key list over BaseModule. getList returns that
 * stored list, or null when the key is absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserCarInfo;

import java.util.ArrayList;

// 我插过的女生列表
public class UserCarModule extends BaseModule {


    private ArrayList<UserCarInfo> list;


    public ArrayList<UserCarInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UserCarInfo> list) {
        this.list = list;
    }

}
