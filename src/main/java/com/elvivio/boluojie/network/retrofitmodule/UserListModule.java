package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserInfo;
import java.util.ArrayList;

/**
 * Answer of "user/get_list" and "user/get_home": a page of users.
 */
public class UserListModule extends BaseModule {

    private ArrayList<UserInfo> list;

    public ArrayList<UserInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UserInfo> list) {
        this.list = list;
    }

}
