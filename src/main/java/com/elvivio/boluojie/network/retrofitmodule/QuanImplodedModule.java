/*
 * Combines one FriendCircleInfo with its comment and praise lists, read from the JSON keys info,
 * comment and praise on top of BaseModule. The three fields are independent: Gson fills each from
 * its own key, so a list may be null even when info is set, and nothing ties list contents to
 * info. Getters return the stored objects.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.FriendCircleCommentInfo;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.FriendCirclePraiseInfo;

import java.util.ArrayList;

// 详情动态
public class QuanImplodedModule extends BaseModule {

    private FriendCircleInfo info;
    private ArrayList<FriendCircleCommentInfo> comment;
    private ArrayList<FriendCirclePraiseInfo> praise;

    public ArrayList<FriendCircleCommentInfo> getComment() {
        return comment;
    }

    public void setComment(ArrayList<FriendCircleCommentInfo> comment) {
        this.comment = comment;
    }

    public FriendCircleInfo getInfo() {
        return info;
    }

    public void setInfo(FriendCircleInfo info) {
        this.info = info;
    }

    public ArrayList<FriendCirclePraiseInfo> getPraise() {
        return praise;
    }

    public void setPraise(ArrayList<FriendCirclePraiseInfo> praise) {
        this.praise = praise;
    }

}
