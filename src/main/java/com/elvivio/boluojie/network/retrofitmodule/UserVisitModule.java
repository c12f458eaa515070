/*
 * Holds an ArrayList of UserVisitInfo under the key list over BaseModule; UserSelfModule carries
 * the same type under visit instead.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserVisitInfo;

import java.util.ArrayList;

public class UserVisitModule extends BaseModule {
    private ArrayList<UserVisitInfo> list;

    public ArrayList<UserVisitInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UserVisitInfo> list) {
        this.list = list;
    }
}
