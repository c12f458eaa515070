/*
 * Wraps one LiveInfo under the key live over BaseModule's fields; it is null when the key is
 * absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.LiveInfo;

public class UserIsBlackModule extends BaseModule {
    private LiveInfo live;

    public LiveInfo getLive() {
        return live;
    }

    public void setLive(LiveInfo live) {
        this.live = live;
    }

}
