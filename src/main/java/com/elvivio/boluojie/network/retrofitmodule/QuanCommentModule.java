/*
 * Wraps a single FriendCircleCommentInfo under the JSON key info on top of BaseModule's fields;
 * info is null when the key is absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FriendCircleCommentInfo;

public class QuanCommentModule extends BaseModule {

    private FriendCircleCommentInfo info;

    public FriendCircleCommentInfo getInfo() {
        return info;
    }

    public void setInfo(FriendCircleCommentInfo info) {
        this.info = info;
    }

}
