/*
 * Pairs a menu id with its list of option entries through plain accessors; the list stays null
 * until setOptionlist is called.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class HomeMenuInfo {
    private int id;

    private ArrayList<HomeMenuOptionInfo> optionlist;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<HomeMenuOptionInfo> getOptionlist() {
        return optionlist;
    }

    public void setOptionlist(ArrayList<HomeMenuOptionInfo> optionlist) {
        this.optionlist = optionlist;
    }
}
