/*
 * Carries a list of RankTagInfo under the key list over BaseModule; getList returns the stored
 * list, or null if the key is absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.RankTagInfo;

import java.util.List;

/**
 * 排行榜
 */
public class RankTagModule extends BaseModule {
    private List<RankTagInfo> list;

    public List<RankTagInfo> getList() {
        return list;
    }

    public void setList(List<RankTagInfo> list) {
        this.list = list;
    }
}
