/*
 * Extends BaseSelfModule rather than BaseModule, adding a visit list of UserVisitInfo read from
 * the key visit; the list is null if absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserVisitInfo;

import java.util.ArrayList;

public class UserSelfModule extends BaseSelfModule {

    private ArrayList<UserVisitInfo> visit;

    public ArrayList<UserVisitInfo> getVisit() {
        return visit;
    }

    public void setVisit(ArrayList<UserVisitInfo> visit) {
        this.visit = visit;
    }
}
