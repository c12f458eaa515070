/*
 * Shows family search results as rows with an avatar, a name and a slogan. Tapping a row opens
 * FamilyInfoActivity for that family and passes its uid and name.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FamilyInfoActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.FamilyInfo;

import java.util.List;

public class FamilySearchAdapter extends LiveRecyclerAdapter {

    public FamilySearchAdapter(Context context, List items, BaseApplication app) {
        super(context, items, app);
    }


    public FamilySearchViewHolder createSearchViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_family_search, parent, false);
        return new FamilySearchViewHolder(itemView);
    }

    public void bindSearchResult(FamilySearchViewHolder holder, int position) {
        // The entry is cast to FamilyInfo, so the result list must hold only that type.
        final FamilyInfo family = (FamilyInfo) getItem(position);
        ImageLoader2.loadImageWithTransform(holder.avatarView, family.getAvatar(), true);
        holder.nameView.setText(family.getName());
        holder.signView.setText(family.getSlogan());
        // A new listener is set on every bind, so a recycled row always opens the family it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FamilyInfoActivity.class);
                // The receiving screen gets the family's uid under "uid" and its name under
                // "title".
                intent.putExtra("uid", family.getUid());
                intent.putExtra("title",family.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSearchResult((FamilySearchViewHolder) holder, position);
    }

    /**
     * Holds one result row's views, looked up once when the row is inflated.
     */
    static class FamilySearchViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView signView;
        ImageView avatarView;

        public FamilySearchViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            signView = (TextView) itemView.findViewById(R.id.tv_sign);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
