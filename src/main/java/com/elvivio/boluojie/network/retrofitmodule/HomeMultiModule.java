/*
 * Adds two payload lists to the ret/msg envelope: bar of ItemEntity and list of HomeInfo. Both
 * stay null until set, so callers should check them before use.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.HomeInfo;
import com.elvivio.boluojie.entity.ItemEntity;
import java.util.ArrayList;

/**
 * Answer of "home/get_multi": the banner bar and the home items.
 */
public class HomeMultiModule extends BaseModule {

    /**
     * The banner entries, kept apart from the main items in list.
     */
    private ArrayList<ItemEntity> bar;
    private ArrayList<HomeInfo> list;

    public ArrayList<ItemEntity> getBar() {
        return bar;
    }

    public void setBar(ArrayList<ItemEntity> bar) {
        this.bar = bar;
    }

    public ArrayList<HomeInfo> getList() {
        return list;
    }

    public void setList(ArrayList<HomeInfo> list) {
        this.list = list;
    }

}
