/*
 * Binds LiveInfo entries into recommendation tiles of two kinds. Ad tiles show only a cover and
 * run the ad's action on tap. Live tiles show a cover, a nickname and an optional caption chosen
 * by the page tag. getItemViewType marks entries with an ad cover as TYPE_AD, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder dispatches by holder class. Tapping a live
 * tile stores the adapter's list and the position on the application object before starting the
 * player.
 */
package com.elvivio.boluojie.recycle.adapter.waterfall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;

import java.util.List;

public class LiveRecommendAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Holder for live tiles; bindUserItem toggles the visibility of valueView according to the
     * page tag.
     */
    static class LiveRecommendUserHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView usernameView;
        TextView valueView;

        public LiveRecommendUserHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            usernameView = (TextView) itemView.findViewById(R.id.tv_username);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
        }
    }

    /**
     * Holder for ad tiles, which bind only a cover image.
     */
    static class LiveRecommendAdHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;

        public LiveRecommendAdHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }

    /**
     * Field initializers run after the superclass constructor returns, so context here is whatever
     * LiveRecyclerAdapter's constructor assigned; each size is converted from dp to pixels.
     */
    private float itemWidth = DensityUtils.dpToPx(context, 157) * 1.0f;
    private float itemHeight = DensityUtils.dpToPx(context, 116) * 1.0f;
    private int itemPadding = DensityUtils.dpToPx(context, 4);

    public LiveRecommendAdapter(Context context, List<?> list,
                                BaseApplication application) {
        super(context, list, application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case LiveGridItemTypes.TYPE_NORMAL: {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_view_live_module_recommend_adapter, parent, false);
                viewHolder = new LiveRecommendUserHolder(view);
                break;
            }
            // Unknown view types fall through to the ad layout here, while the grid and single
            // adapters default to their live layouts.
            default:
            case LiveGridItemTypes.TYPE_AD: {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_view_live_module_recommend_ad_adapter, parent, false);
                viewHolder = new LiveRecommendAdHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These are two separate checks, and each holder matches at most one of them.
        if (holder instanceof LiveRecommendUserHolder) {
            bindUserItem((LiveRecommendUserHolder) holder, position);
        }
        if (holder instanceof LiveRecommendAdHolder) {
            bindAdItem((LiveRecommendAdHolder) holder, position);
        }
    }

    /**
     * Holders are recycled across entries, so the visibility of valueView is reset on each bind:
     * NONE hides it, and USERS and DISTANCE show it again. USERS text goes through formatCount,
     * and DISTANCE is concatenated as it is. Any other tag leaves both the visibility and the text
     * unchanged.
     */
    private void bindUserItem(LiveRecommendUserHolder holder, final int position) {

        final LiveInfo liveInfo = (LiveInfo) items.get(position);

        // centerCrop fills the tile and trims the side that overflows.
        Glide.with(context).load(liveInfo.getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                .into(holder.coverView);

        holder.usernameView.setText(liveInfo.getUser().getNickname());
        if (getPageTag().equals("NONE") && holder.valueView.getVisibility() == View.VISIBLE) {
            holder.valueView.setVisibility(View.GONE);
        }

        if (getPageTag().equals("USERS")) {

            if (holder.valueView.getVisibility() == View.GONE) {
                holder.valueView.setVisibility(View.VISIBLE);
            }
            holder.valueView.setText(formatCount(liveInfo.getUsers()));

        }
        if (getPageTag().equals("DISTANCE")) {

            if (holder.valueView.getVisibility() == View.GONE) {
                holder.valueView.setVisibility(View.VISIBLE);
            }

            holder.valueView.setText(liveInfo.getDistance() + "");
        }

        // This handler always saves items with the raw position; it has no hasMore branch like the
        // grid and single adapters.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isDoubleClick()) {
                    app.mPosition = position;
                    app.saveLives(items);
                    LivePlayerLauncher.startLivePlayerOptionalClear(context, liveInfo, app.mPreload.isRtmp_host(),false);
                }
            }
        });
    }

    /**
     * Ad taps go straight to ActionDispatcher, without the isDoubleClick check used for live
     * tiles.
     */
    private void bindAdItem(LiveRecommendAdHolder holder, int position) {

        final LiveInfo liveInfo = (LiveInfo) items.get(position);

        Glide.with(context).load(liveInfo.getAd().getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                .into(holder.coverView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ActionDispatcher.dispatch(context,liveInfo.getAd().getParameters(),app);

            }

        });
    }

    /**
     * TYPE_AD needs both an ad object and a non-empty ad cover; an ad with an empty cover is shown
     * as a live tile.
     */
    @Override
    public int getItemViewType(int position) {

        LiveInfo liveInfo = (LiveInfo) items.get(position);

        if (liveInfo.getAd() == null || TextUtils.isEmpty(liveInfo.getAd().getCover())) {
            return LiveGridItemTypes.TYPE_NORMAL;
        } else {
            return LiveGridItemTypes.TYPE_AD;
        }
    }
}
