/*
 * Holds an ArrayList of UserBlackInfo under the key list over BaseModule's fields. The getter
 * hands back the stored list, or null if the key is absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserBlackInfo;

import java.util.ArrayList;

// 获取黑名单用户列表
public class UserBlackModule extends BaseModule {

    private ArrayList<UserBlackInfo> list;

    public ArrayList<UserBlackInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UserBlackInfo> list) {
        this.list = list;
    }

}
