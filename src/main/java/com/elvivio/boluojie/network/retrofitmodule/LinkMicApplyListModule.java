/*
 * Adds one payload field to the ret/msg envelope: a list of LinkMicMessageInfo. It stays null
 * until set.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import java.util.List;

/**
 * Answer of "live/get_link_mic_apply_list": the pending link-mic applications.
 */
public class LinkMicApplyListModule extends BaseModule {

    private List<LinkMicMessageInfo> list;

    public List<LinkMicMessageInfo> getList() {
        return list;
    }

    public void setList(List<LinkMicMessageInfo> list) {
        this.list = list;
    }

}
