/*
 * Holds two independent ranking lists read from the keys credits and gold. Each getter returns its
 * stored list, which is null when the response lacks that key.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.RankInfo;

import java.util.List;

/**
 * Keeps the credits and gold rankings apart. Both use com.elvivio.boluojie.entity.RankInfo, not
 * RankListModule.RankInfo.
 */
public class RankAllModule extends BaseModule {

    private List<RankInfo> credits;
    private List<RankInfo> gold;

    public List<RankInfo> getCredits() {
        return credits;
    }

    public void setCredits(List<RankInfo> credits) {
        this.credits = credits;
    }

    public List<RankInfo> getGold() {
        return gold;
    }

    public void setGold(List<RankInfo> gold) {
        this.gold = gold;
    }

}
