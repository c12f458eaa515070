/*
 * Fills the section shown when there are no followed lives. It has a fixed header layout, an empty
 * footer and one item, and neither the header nor the item binds anything, so only the static
 * layouts render. Context and app stay unset here.
 */
package com.elvivio.boluojie.recycle.adapter.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvivio.boluojie.R;

public class NoFollowAdapter extends HomeSectionAdapter {

    public NoFollowAdapter() {
        super(R.layout.section_home_live_nofollow, R.layout.section_empty);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View emptyView) {
        return new NoFollowHeaderHolder(emptyView);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public int getItemCount() {
        // A fixed count of one, no matter what items holds.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new NoFollowItemHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {

    }

    static class NoFollowHeaderHolder extends RecyclerView.ViewHolder {

        public NoFollowHeaderHolder(View emptyView) {
            super(emptyView);
        }
    }

    static class NoFollowItemHolder extends RecyclerView.ViewHolder {

        public NoFollowItemHolder(View itemView) {
            super(itemView);
        }
    }

}
