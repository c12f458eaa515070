/*
 * Shows family member avatars inside the live player. Tapping one asks the hosting
 * LivePlayerActivity to show that user's info. sortByFamilyOrder reorders the backing list in
 * place by display order, largest first. It does not refresh the view, so callers must notify the
 * adapter afterwards.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.LiveFamilyUserInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveFamilyAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FamilyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LiveFamilyAdapter(Context context, List<LiveFamilyUserInfo> items, BaseApplication application) {
        super(context, items, application);
    }

    public FamilyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_live_family, parent, false);
        return new FamilyViewHolder(view);
    }

    public void bindHolder(FamilyViewHolder holder, int position) {
        final LiveFamilyUserInfo info = (LiveFamilyUserInfo) getItem(position);
        // The avatar is loaded through ImageLoader2 with its transform flag set to true.
        ImageLoader2.loadImageWithTransform(holder.avatarView, info.getAvatar(), true);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof LivePlayerActivity) {
                    ((LivePlayerActivity) context).showFamilyUserInfo(info);
                }
            }
        });
    }

    public void sortByFamilyOrder() {
        // Collections.sort is stable, so members with equal display order keep their relative
        // order. The list must hold only LiveFamilyUserInfo objects.
        Collections.sort(items, new FamilyOrderComparator());
    }

    /**
     * Comparing directly, instead of subtracting, avoids int overflow. A larger value returns -1
     * and so sorts first: 5 against 3 gives -1, putting 5 ahead of 3.
     */
    private int compareFamilyOrder(int lastFamilyOrder, int nextFamilyOrder) {
        if (lastFamilyOrder == nextFamilyOrder) {
            return 0;
        } else if (lastFamilyOrder > nextFamilyOrder) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Elements are compared as raw Objects, so any element of another type raises
     * ClassCastException during the sort.
     */
    class FamilyOrderComparator implements Comparator<Object> {

        // 按照 家族 的排序值 降序排列
        @Override
        public int compare(Object lastObj, Object nextObj) {
            LiveFamilyUserInfo lastExUser = (LiveFamilyUserInfo) lastObj;
            LiveFamilyUserInfo nextExUser = (LiveFamilyUserInfo) nextObj;
            int lastFamilyOrder = lastExUser.getFamily_displayorder();
            int nextFamilyOrder = nextExUser.getFamily_displayorder();
            return compareFamilyOrder(lastFamilyOrder, nextFamilyOrder);
        }
    }

    /**
     * The holder is static and holds only the avatar view.
     */
    static class FamilyViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;

        public FamilyViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
