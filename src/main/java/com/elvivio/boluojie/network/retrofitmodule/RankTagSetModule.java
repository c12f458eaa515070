/*
 * Carries a list of RankTagSetInfo under the key list over BaseModule; getList returns that stored
 * list, or null when the key is absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.RankTagSetInfo;

import java.util.List;

public class RankTagSetModule extends BaseModule {

    private List<RankTagSetInfo> list;

    public List<RankTagSetInfo> getList() {
        return list;
    }

    public void setList(List<RankTagSetInfo> list) {
        this.list = list;
    }

}
