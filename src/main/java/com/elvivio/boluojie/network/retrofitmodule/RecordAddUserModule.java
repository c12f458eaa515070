/*
 * Bundles a follow flag, one FriendCircleInfo.LiveRecordInfo from the key record_all and one
 * LiveInfo from live, on top of BaseModule. The three fields are filled independently: follow is
 * false and the objects are null when their keys are missing.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.LiveInfo;

public class RecordAddUserModule extends BaseModule {

    private boolean follow;
    private FriendCircleInfo.LiveRecordInfo record_all;
    private LiveInfo live;

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public FriendCircleInfo.LiveRecordInfo getRecord_all() {
        return record_all;
    }

    public void setRecord_all(FriendCircleInfo.LiveRecordInfo record_all) {
        this.record_all = record_all;
    }

    public LiveInfo getLive() {
        return live;
    }

    public void setLive(LiveInfo live) {
        this.live = live;
    }

}
