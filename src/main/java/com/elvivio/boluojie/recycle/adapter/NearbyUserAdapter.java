/*
 * Lists nearby users as rows with a circle-cropped avatar, grade and badge icons, and a
 * live-status label. Tapping a row opens that user's UserInfoActivity. NearbyViewHolder finds its
 * three views once per inflated row, and onBindViewHolder fills them from the UserInfo returned by
 * the inherited getItem. The tap listener starts the activity only when the inherited
 * isDoubleClick returns false.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class NearbyUserAdapter extends LiveRecyclerAdapter<NearbyUserAdapter.NearbyViewHolder> {

    public NearbyUserAdapter(Context context, List data, BaseApplication app) {
        super(context, data, app);
    }

    @Override
    public NearbyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_nearby_item_normal, parent, false);
        return new NearbyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NearbyViewHolder holder, int position) {
        // The cast assumes each item is a UserInfo; another type throws ClassCastException during
        // binding.
        final UserInfo user = (UserInfo) getItem(position);

        // Uri.parse needs a non-null avatar string, or it throws NullPointerException before Glide
        // starts. CropCircleTransformation crops the bitmap to a circle, and with
        // DiskCacheStrategy.ALL the cropped result is cached as well as the source.
        com.bumptech.glide.Glide.with(context)
                .load(Uri.parse(user.getAvatar()))
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarView);
        // The grade needs app as well as the value. The icon flags go to IconLinearLayout together
        // with View.INVISIBLE, and the showing and hiding happen inside that widget.
        holder.iconLayout.setGrade(app, user.getGrade());
        holder.iconLayout.setImagesVisible(user.getIco(), View.INVISIBLE);

        // Both branches set visibility so a recycled row does not keep the label of a previous
        // live user; GONE also removes the label's space.
        if (user.getLive().is_live()) {
            holder.liveStatusText.setVisibility(View.VISIBLE);
        } else {
            holder.liveStatusText.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDoubleClick()){
                    // The uid extra and request code 26 go to UserInfoActivity; context must be an
                    // Activity or the cast throws ClassCastException.
                    Intent i = new Intent(context, UserInfoActivity.class);
                    i.putExtra("uid", user.getUid());
                    ((Activity) context).startActivityForResult(i, 26);
                }
            }
        });
    }

    public static class NearbyViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        IconLinearLayout iconLayout;
        TextView liveStatusText;

        public NearbyViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            iconLayout = (IconLinearLayout) itemView.findViewById(R.id.ico_layout);
            liveStatusText = (TextView) itemView.findViewById(R.id.tv_live_status);
        }
    }
}
