/*
 * Binds one home-page section of live streams as one card per row, where each row is either an ad
 * or a live room drawn from the same inflated layout. bindItem picks the branch from the item's ad
 * cover and toggles the two sub-layouts; bindAdItem or bindLiveItem then fills the views and click
 * listeners. Holders are recycled between both kinds of rows, so each branch resets the visibility
 * and listeners it relies on. Tapping a live row stores this section's list and the index on the
 * shared BaseApplication before it launches the player.
 */
package com.elvivio.boluojie.recycle.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FamilyInfoActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.utils.ThemeImageUtils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class LiveSingleAdapter extends HomeSectionAdapter {

    public LiveSingleAdapter(Context context, ArrayList<LiveInfo> items, BaseApplication app) {
        super(R.layout.section_home_live_single,context, items,app);
    }

    public LiveSingleAdapter(Context context, ArrayList<LiveInfo> items, BaseApplication app,int headerPosition) {
        super(headerPosition,R.layout.section_home_live_single,context, items,app);

    }
    /**
     * All three constructors use the single-row layout; this one also keeps count as columnCount.
     */
    public LiveSingleAdapter(Context context, ArrayList<LiveInfo> items, BaseApplication app,int headerPosition,int count) {
        super(headerPosition,R.layout.section_home_live_single,context, items,app);
        columnCount = count;
    }


    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new HeaderHolder(view);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        if (!TextUtils.isEmpty(title)){
            ((HeaderHolder) holder).titleView.setText(title);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new LiveViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {




        final LiveInfo info = (LiveInfo) items.get(position);

        // The cast relies on createItemHolder returning a LiveViewHolder for every item row.
        final LiveViewHolder holder1 = (LiveViewHolder) holder;

        // an item with an ad cover shows the ad layout instead of the live info
        if(info.getAd()!=null&&!TextUtils.isEmpty(info.getAd().getCover())){
            // Both sub-layouts are set on every bind because a recycled holder may last have shown
            // the other kind of row.
            holder1.adLayout.setVisibility(View.VISIBLE);
            holder1.infoLayout.setVisibility(View.GONE);
            bindAdItem(holder1,position);
        }else {
            holder1.adLayout.setVisibility(View.GONE);
            holder1.infoLayout.setVisibility(View.VISIBLE);
            bindLiveItem(holder1,position);
        }



    }

    /**
     * Fills the ad title, the cover and the circle-cropped avatar. Tapping the row or the avatar
     * passes the ad's parameters to ActionDispatcher, and an ad with empty parameters does nothing
     * on tap.
     */
    private void bindAdItem(final LiveViewHolder holder1, int position){

        final LiveInfo info = (LiveInfo) items.get(position);
        holder1.adNicknameText.setText(info.getAd().getTitle());
        Glide.with(context)
                .load(info.getAd().getCover())
                .placeholder(R.drawable.pic_message_null)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder1.adCoverImage);
        Glide.with(context)
                .load(info.getAd().getAvatar())
                .placeholder(R.drawable.pic_user_default)
                .skipMemoryCache(true)
                .bitmapTransform(new CropCircleTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder1.adAvatarImage);

        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(info.getAd().getParameters())){
                    ActionDispatcher.dispatch(context, info.getAd().getParameters(),app);
                }

            }
        });
        // The avatar needs its own listener because bindLiveItem puts a profile-opening listener
        // on this same view, and a recycled holder would otherwise keep it.
        holder1.adAvatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(info.getAd().getParameters())){
                    ActionDispatcher.dispatch(context, info.getAd().getParameters(),app);
                }
            }
        });
    }

    /**
     * Without a user only the cover is bound and the user views and listeners are cleared; every
     * other view depends on getUser().
     */
    private void bindLiveItem(LiveViewHolder holder1, final int position){
        final LiveInfo info = (LiveInfo) items.get(position);


        // The cover loads before the user check, so it shows even when getUser() is null.
        Glide.with(context)
                .load(info.getCover())
                .skipMemoryCache(true)
                .placeholder(R.drawable.pic_message_null)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder1.coverImage);

        if(info.getUser()!=null) {

            Glide.with(context)
                    .load(info.getUser().getAvatar())
                    .placeholder(R.drawable.pic_user_default)
                    .skipMemoryCache(true)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder1.avatarImage);

            // Only a certification status of exactly 20 shows the badge. Any other status hides
            // it, which also clears a badge left by a recycled row.
            if (info.getUser().getCertification().getStatus() == 20) {
                holder1.authenticateImage.setVisibility(View.VISIBLE);
            } else {
                holder1.authenticateImage.setVisibility(View.GONE);
            }

            holder1.nicknameText.setText(info.getUser().getNickname());
            // The subtitle picks the value text: NONE hides it, USERS shows the formatted viewer
            // count with a suffix, DISTANCE shows the raw distance and CITY shows the user's city.
            if (getSubTitle().equals("NONE")&&holder1.valueText.getVisibility()==View.VISIBLE){
                holder1.valueText.setVisibility(View.GONE);
            }
            if (getSubTitle().equals("USERS")) {
                holder1.valueText.setText(formatCount(info.getUsers()) + " 观众");
            }
            if (getSubTitle().equals("DISTANCE")) {
                holder1.valueText.setText(info.getDistance() + "");
            }
            if (getSubTitle().equals("CITY")) {
                holder1.valueText.setText(info.getUser().getCity());
            }

            // The family strip appears only when the live has a family with a non-empty avatar.
            // Tapping it opens FamilyInfoActivity with the family uid and name as the uid and
            // title extras.
            if(info.getFamily()!=null&&!TextUtils.isEmpty(info.getFamily().getAvatar())){
                holder1.familyLayout.setVisibility(View.VISIBLE);
                holder1.familyNameText.setText(info.getFamily().getName());
                Glide.with(context)
                        .load(info.getFamily().getAvatar())
                        .placeholder(R.drawable.pic_user_default)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder1.familyImage);
                holder1.familyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, FamilyInfoActivity.class);
                        intent.putExtra("uid", info.getFamily().getUid());
                        intent.putExtra("title", info.getFamily().getName());
                        context.startActivity(intent);
                    }
                });

            }else {
                holder1.familyLayout.setVisibility(View.GONE);
            }

            // An empty or null city falls back to a fixed placeholder text.
            if (TextUtils.isEmpty(info.getUser().getCity())) {
                holder1.locationText.setText("貌似在火星?");
            } else {
                holder1.locationText.setText(info.getUser().getCity());
            }

            ThemeImageUtils.setLiveIcon(holder1.liveIcon);

            // Unlike the grid adapter, the play list here is this section's items alone, so
            // position indexes it directly.
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickTooFast()) {
                        app.mPosition = position;
                        app.saveLives(items);
                        LivePlayerLauncher.startLivePlayerOptionalClear(context, info, app.mPreload.isRtmp_host(),false);
                    }
                }
            });


            holder1.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to Activity to open the profile for a result with
                    // request code 0x1a, so this adapter must be built with an Activity context.
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", info.getUser().getUid());
                    ((Activity)context).startActivityForResult(intent, 0x1a);
                }
            });
        } else {
            // Glide.clear cancels any pending avatar load on this recycled view, so an earlier
            // user's image cannot arrive after the default is set. The listeners are removed so
            // that a tap cannot act on the previous row's user.
            Glide.clear(holder1.avatarImage);
            holder1.avatarImage.setImageResource(R.drawable.pic_user_default);
            holder1.nicknameText.setText("");
            holder1.familyLayout.setVisibility(View.GONE);
            holder1.itemView.setOnClickListener(null);
            holder1.avatarImage.setOnClickListener(null);
        }
    }

    /**
     * Looks up every ad view and live view once, when the card is inflated; both sets exist in
     * each holder, and bindItem decides which sub-layout shows.
     */
    public class LiveViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage,avatarImage,authenticateImage,liveIcon,familyImage,adAvatarImage,adCoverImage;
        TextView nicknameText,valueText,locationText,familyNameText,adNicknameText;
        LinearLayout familyLayout,adLayout,infoLayout;
        public LiveViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView)itemView.findViewById(R.id.iv_cover);
            avatarImage = (ImageView)itemView.findViewById(R.id.iv_avatar);
            valueText = (TextView)itemView.findViewById(R.id.tv_value);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            locationText =  (TextView) itemView.findViewById(R.id.tv_location);
            authenticateImage = (ImageView) itemView.findViewById(R.id.iv_authenticate);
            liveIcon = (ImageView)itemView.findViewById(R.id.iv_live_ico);
            familyLayout = (LinearLayout)itemView.findViewById(R.id.linear_family);
            familyNameText = (TextView)itemView.findViewById(R.id.tv_family_name);
            familyImage = (ImageView)itemView.findViewById(R.id.iv_family_image);
            adAvatarImage = (ImageView)itemView.findViewById(R.id.iv_ad_avatar);
            adCoverImage = (ImageView)itemView.findViewById(R.id.iv_ad_cover);
            adLayout = (LinearLayout)itemView.findViewById(R.id.linear_ad);
            infoLayout = (LinearLayout)itemView.findViewById(R.id.linear_info);
            adNicknameText = (TextView)itemView.findViewById(R.id.tv_ad_nickname);
        }
    }
}
