/*
 * Shows LiveInfo entries as rows of two kinds. Ad rows have a title, a cover and a circular
 * avatar, and run the ad's action. Live rows have a cover, an avatar, badge icons, a location,
 * family info and a caption picked by the page tag. getItemViewType separates the kinds by whether
 * an ad cover is present, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * dispatches by holder class. A live row opens the player from the row, the owner's profile from
 * the avatar, and the family screen from the family block.
 */
package com.elvivio.boluojie.recycle.adapter.waterfall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FamilyInfoActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.utils.ThemeImageUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class LiveSingleAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    public LiveSingleAdapter(Context context, List<?> list, BaseApplication application) {
        super(context, list, application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            // Unknown view types fall back to the live row layout.
            default:
            case LiveGridItemTypes.TYPE_NORMAL:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_live_module_single_adapter, parent, false);
                viewHolder = new LiveSingleUserHolder(view);
                break;
            case LiveGridItemTypes.TYPE_AD:
                // Both case bodies share the scope of the switch block, so this variable needs a
                // name distinct from view.
                View validView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_live_module_single_ad_adapter, parent, false);
                viewHolder = new LiveSingleAdHolder(validView);
                break;

        }

        return viewHolder;
    }

    public class LiveSingleUserHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        ImageView avatarView;
        TextView valueView;
        TextView nicknameView;
        TextView locationView;
        ImageView authenticateView;
        ImageView liveIconView;
        LinearLayout familyLayout;
        TextView familyNameView;
        ImageView familyImageView;

        public LiveSingleUserHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            locationView = (TextView) itemView.findViewById(R.id.tv_location);
            authenticateView = (ImageView) itemView.findViewById(R.id.iv_authenticate);
            liveIconView = (ImageView) itemView.findViewById(R.id.iv_live_ico);
            familyLayout = (LinearLayout) itemView.findViewById(R.id.linear_family);
            familyNameView = (TextView) itemView.findViewById(R.id.tv_family_name);
            familyImageView = (ImageView) itemView.findViewById(R.id.iv_family_image);
        }

    }

    /**
     * titleView is looked up by tv_nickname, so the ad layout reuses the live row's nickname id
     * for the ad title.
     */
    public class LiveSingleAdHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        ImageView avatarView;
        TextView valueView;
        TextView titleView;
        ImageView authenticateView;

        public LiveSingleAdHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
            titleView = (TextView) itemView.findViewById(R.id.tv_nickname);
            authenticateView = (ImageView) itemView.findViewById(R.id.iv_authenticate);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LiveSingleUserHolder) {
            bindUserItem((LiveSingleUserHolder) holder, position);
        } else if (holder instanceof LiveSingleAdHolder) {
            bindAdItem((LiveSingleAdHolder) holder, position);
        }
    }

    /**
     * The row and the avatar both dispatch the ad's parameters, and only when those parameters are
     * non-empty. Both images bypass the memory cache and show placeholders while loading; the
     * avatar is cropped to a circle.
     */
    private void bindAdItem(LiveSingleAdHolder holder, int position) {

        final LiveInfo liveInfo = (LiveInfo) items.get(position);
        holder.titleView.setText(liveInfo.getAd().getTitle());
        Glide.with(context).load(liveInfo.getAd().getCover())
                .placeholder(R.drawable.pic_message_null).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.coverView);
        Glide.with(context).load(liveInfo.getAd().getAvatar()).placeholder(R.drawable.pic_user_default).skipMemoryCache(true)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)}).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(liveInfo.getAd().getParameters())) {
                    ActionDispatcher.dispatch(context,liveInfo.getAd().getParameters(),app);
                }
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(liveInfo.getAd().getParameters())) {
                    ActionDispatcher.dispatch(context,liveInfo.getAd().getParameters(),app);
                }
            }
        });

    }

    /**
     * Binds each field of the live row from the entry at position. The row and family listeners
     * capture that entry, and the row and avatar listeners capture that position.
     */
    private void bindUserItem(LiveSingleUserHolder holder, final int position) {

        final LiveInfo liveInfo = (LiveInfo) items.get(position);

        Glide.with(context).load(liveInfo.getCover()).skipMemoryCache(true)
                .placeholder(R.drawable.pic_message_null).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.coverView);
        Glide.with(context).load(liveInfo.getUser().getAvatar()).placeholder(R.drawable.pic_user_default).skipMemoryCache(true)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)}).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarView);

        // The authentication badge shows only when the certification status is 20. Any other
        // status hides it, so recycled rows do not keep it.
        if (liveInfo.getUser().getCertification().getStatus() == 20) {
            holder.authenticateView.setVisibility(View.VISIBLE);
        } else {
            holder.authenticateView.setVisibility(View.GONE);
        }

        holder.nicknameView.setText(liveInfo.getUser().getNickname());
        // NONE hides the caption, and the other tags write text. USERS puts a fixed suffix after
        // formatCount, DISTANCE is concatenated as it is, and CITY uses the owner's city.
        if (getPageTag().equals("NONE") && holder.valueView.getVisibility() == View.VISIBLE) {
            holder.valueView.setVisibility(View.GONE);
        }

        if (getPageTag().equals("USERS")) {
            holder.valueView.setText(formatCount(liveInfo.getUsers()) + " 观众");
        }
        if (getPageTag().equals("DISTANCE")) {
            holder.valueView.setText(liveInfo.getDistance() + "");
        }
        if (getPageTag().equals("CITY")) {
            holder.valueView.setText(liveInfo.getUser().getCity());
        }
        // The family block needs a non-empty family avatar, so an entry with a family name but no
        // avatar still hides it. When the block is shown, tapping it opens FamilyInfoActivity with
        // the family's uid and name as extras.
        if (liveInfo.getFamily() == null
                || TextUtils.isEmpty(liveInfo.getFamily().getAvatar())) {

            holder.familyLayout.setVisibility(View.GONE);

        } else {

            holder.familyLayout.setVisibility(View.VISIBLE);
            holder.familyNameView.setText(liveInfo.getFamily().getName());
            Glide.with(context).load(liveInfo.getFamily().getAvatar()).bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.familyImageView);

            holder.familyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FamilyInfoActivity.class);
                    intent.putExtra("uid", liveInfo.getFamily().getUid());
                    intent.putExtra("title", liveInfo.getFamily().getName());
                    context.startActivity(intent);
                }
            });
        }

        // An empty or null city shows a fixed placeholder text instead.
        if (TextUtils.isEmpty(liveInfo.getUser().getCity())) {
            holder.locationView.setText("貌似在火星?");
        } else {
            holder.locationView.setText(liveInfo.getUser().getCity());
        }

        ThemeImageUtils.setLiveIcon(holder.liveIconView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps reported by isDoubleClick are ignored. Without more pages, the
                // player list comes from collectLiveItems(extraItems), with the index offset by
                // countLiveBefore(extraItems, liveCount). Otherwise, items and the raw position
                // are saved.
                if (!isDoubleClick()) {

                    if (!hasMore) {
                        app.mPosition = position + countLiveBefore(extraItems, liveCount);
                        app.saveLives(collectLiveItems(extraItems));
                    } else {
                        app.mPosition = position;
                        app.saveLives(items);
                    }
                    LivePlayerLauncher.startLivePlayerOptionalClear(context, liveInfo, app.mPreload.isRtmp_host(),false);
                }
            }
        });

        // This listener reads items.get(position) when tapped instead of using the captured
        // liveInfo, so it sees the list's contents at click time. context must be an Activity for
        // the cast.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("uid", ((LiveInfo) items.get(position)).getUser().getUid());
                ((Activity) context).startActivityForResult(intent, 26);
            }
        });
    }

    /**
     * Ad rows need an ad with a non-empty cover. Every other entry, including an ad without a
     * cover, is a live row.
     */
    @Override
    public int getItemViewType(int position) {

        LiveInfo liveInfo = (LiveInfo) items.get(position);

        if (liveInfo.getAd() != null && !TextUtils.isEmpty(liveInfo.getAd().getCover())) {
            return LiveGridItemTypes.TYPE_AD;
        } else {
            return LiveGridItemTypes.TYPE_NORMAL;
        }
    }
}
