package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.UserInfo;

/**
 * Answer of "user/shake": the user found by shaking.
 */
public class UserShakeModule extends BaseModule {

    private UserInfo info;

    public UserInfo getInfo() {
        return info;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

}
