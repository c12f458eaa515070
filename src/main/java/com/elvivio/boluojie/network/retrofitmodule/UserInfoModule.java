/*
 * Holds two UserInfo objects, info and most_dealing, plus a follow flag over BaseModule. Both
 * objects have the same type but are read from separate keys. follow is a primitive, so a missing
 * key gives false.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserInfo;

public class UserInfoModule extends BaseModule {

    private UserInfo info;
    private UserInfo most_dealing;
    private boolean follow;

    public UserInfo getInfo() {
        return info;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    public UserInfo getMost_dealing() {
        return most_dealing;
    }

    public void setMost_dealing(UserInfo most_dealing) {
        this.most_dealing = most_dealing;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

}
