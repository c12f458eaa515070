/*
 * Adds a single payload field to the ret/msg envelope, a list of FriendCirclePraiseInfo, which is
 * null until set.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FriendCirclePraiseInfo;
import java.util.ArrayList;

/**
 * Answer of "quan/get_praise": the praises of one friend-circle post.
 */
public class QuanPraiseListModule extends BaseModule {

    private ArrayList<FriendCirclePraiseInfo> list;

    public ArrayList<FriendCirclePraiseInfo> getList() {
        return list;
    }

    public void setList(ArrayList<FriendCirclePraiseInfo> list) {
        this.list = list;
    }

}
