/*
 * Wraps one FriendCirclePraiseInfo under the key info over BaseModule's fields; it is null when
 * the key is missing.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FriendCirclePraiseInfo;

public class QuanPraiseModule extends BaseModule {

    private FriendCirclePraiseInfo info;

    public FriendCirclePraiseInfo getInfo() {
        return info;
    }

    public void setInfo(FriendCirclePraiseInfo info) {
        this.info = info;
    }

}
