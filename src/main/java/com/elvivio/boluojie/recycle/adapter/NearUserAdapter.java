/*
 * Shows nearby users as RecyclerView rows. Each row has a Glide-loaded avatar, a gender icon, hot
 * and VIP badges, age and distance, and tapping it opens UserInfoActivity for that user's uid.
 * onCreateViewHolder inflates the row and NearUserViewHolder looks up its views once.
 * onBindViewHolder then fills them from the UserInfo at that position in the inherited items list.
 * Each badge gets a visibility in both branches, so a recycled row never keeps the badges of the
 * user it showed before.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.util.List;

public class NearUserAdapter extends LiveRecyclerAdapter<NearUserAdapter.NearUserViewHolder> {

    public NearUserAdapter(Context context, List data, BaseApplication app) {
        super(context, data, app);
    }

    @Override
    public void onBindViewHolder(NearUserViewHolder holder, int position) {
        // The cast assumes every element of items is a UserInfo; any other element type throws
        // ClassCastException while binding.
        final UserInfo user = (UserInfo)items.get(position);

        // DiskCacheStrategy.ALL keeps both the source image and the resized result on disk, so
        // scrolling back to a row can reload the avatar from cache instead of the network.
        com.bumptech.glide.Glide.with(context)
                .load(user.getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarView);

        // Gender 1 shows the male icon and 2 the female icon. Any other value clears the image.
        switch (user.getGender()){
            case 1:
                holder.genderIcon.setImageResource(R.drawable.ic_near_male);
                break;
            case 2:
                holder.genderIcon.setImageResource(R.drawable.ic_near_female);
                break;
            default:
                holder.genderIcon.setImageDrawable(null);
                break;
        }

        if (user.getIco().isHeat()){
            holder.hotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hotIcon.setVisibility(View.GONE);
        }

        if (user.getIco().isVip()){
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        // Appending an empty string hands setText a CharSequence, so a numeric age or distance is
        // shown as text rather than looked up as a string resource id.
        holder.ageText.setText(user.getAge() + "");
        holder.distanceText.setText(user.getDistance() + "");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    // The cast requires the adapter to be built with an Activity context, or the
                    // tap throws ClassCastException; the result for request code 26 returns to
                    // that Activity's onActivityResult.
                    Intent i = new Intent(context, UserInfoActivity.class);
                    i.putExtra("uid", user.getUid());
                    ((Activity) context).startActivityForResult(i, 26);
                }
            }
        });
    }

    @Override
    public NearUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_near_user_item, parent, false);
        return new NearUserViewHolder(itemView);
    }

    /**
     * Caches the row's six views once per inflated layout, so binding a recycled row does not
     * search the view tree again.
     */
    public static class NearUserViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView ageText;
        ImageView genderIcon;
        TextView distanceText;

        ImageView hotIcon;
        ImageView vipIcon;

        public NearUserViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
            hotIcon = (ImageView) itemView.findViewById(R.id.iv_hot);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
        }
    }
}
