package com.elvivio.boluojie.network.retrofitmodule;

import java.util.List;

/**
 * Answer of "badword": the words to filter, one per entry.
 */
public class BadWordModule extends BaseModule {

    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

}
