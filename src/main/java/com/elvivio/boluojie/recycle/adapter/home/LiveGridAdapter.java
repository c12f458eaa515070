/*
 * Shows a home section's lives as a grid. The header carries the optional title, and each cell is
 * either an ad cover or a live card with cover, nickname, city and family name. bindItem first
 * sets 1dp margins from the cell's column and row, then bindLiveItem fills the cell and sets its
 * click handler. Tapping a live stores the tapped index and the whole item list in the application
 * before opening the player, while tapping an ad hands the ad's parameters to ActionDispatcher;
 * both go through the two-second click guard.
 */
package com.elvivio.boluojie.recycle.adapter.home;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.utils.ThemeImageUtils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropSquareTransformation;

public class LiveGridAdapter extends HomeSectionAdapter {

    /**
     * Margin placement treats each spanCount consecutive positions as one row; it is 2 unless the
     * five-argument constructor sets it.
     */
    private int spanCount = 2;
    /**
     * 1dp converted to pixels, computed in each constructor.
     */
    private int margin;

    public LiveGridAdapter(Context context, ArrayList<LiveInfo> items, BaseApplication app) {
        super(R.layout.section_home_live_grid, context, items, app);
        margin = DensityUtils.dpToPx(context, 1);
    }

    /**
     * Passes itemId in the base header-resource slot and the grid layout in the footer slot.
     */
    public LiveGridAdapter(Context context, ArrayList<LiveInfo> items, BaseApplication app, int itemId) {
        super(itemId, R.layout.section_home_live_grid, context, items, app);
        margin = DensityUtils.dpToPx(context, 1);
    }

    public LiveGridAdapter(Context context, ArrayList<LiveInfo> items, BaseApplication app, int itemId, int columnCount) {
        super(itemId, R.layout.section_home_live_grid, context, items, app);
        spanCount = columnCount;
        margin = DensityUtils.dpToPx(context, 1);
    }


    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View emptyView) {
        return new HeaderHolder(emptyView);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // An empty title leaves the header's text as the layout or an earlier bind set it.
        if (!TextUtils.isEmpty(title)) {
            ((HeaderHolder) holder).titleView.setText(title);
        }

    }

    @Override
    public int getItemCount() {
        // One cell per element of items, ads included.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new LiveGridItemHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast requires the RecyclerView to use a GridLayoutManager.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Left column, with no left margin; the first row (position / spanCount == 0) also gets no
        // top margin. With spanCount 2, position 0 gets (0, 0, m, m) and position 2 gets (0, m, m,
        // m).
        if ((position + 1) % spanCount == 1) {

            if (position / spanCount == 0) {
                params.setMargins(0, 0, margin, margin);
            } else {
                params.setMargins(0, margin, margin, margin);
            }
            holder.itemView.setLayoutParams(params);

        } else if ((position + 1) % spanCount == 0) {

            if (position / spanCount == 0) {
                params.setMargins(margin, 0, 0, margin);
            } else {
                params.setMargins(margin, margin, 0, margin);
            }
            holder.itemView.setLayoutParams(params);

        } else {

            // Middle columns are only reached when spanCount is 3 or more, and they keep margins
            // on both sides.
            if (position / spanCount == 0) {
                params.setMargins(margin, 0, margin, margin);
            } else {
                params.setMargins(margin, margin, margin, margin);
            }
            holder.itemView.setLayoutParams(params);
        }

        holder.itemView.setLayoutParams(params);
        // createItemHolder only builds LiveGridItemHolder, so this cast holds.
        bindLiveItem((LiveGridItemHolder) holder, position);
    }

    public void bindLiveItem(LiveGridItemHolder holder, final int position) {
        // position indexes items directly, so it must fall within this section's own list.
        final LiveInfo info = (LiveInfo) items.get(position);

        // An item is drawn as an ad only when it has an ad with a non-empty cover; otherwise it is
        // drawn as a live card.
        if (info.getAd() != null && !TextUtils.isEmpty(info.getAd().getCover())) {
            holder.adImage.setVisibility(View.VISIBLE);
            // The cover skips Glide's memory cache but is cached on disk in all forms, and the
            // placeholder shows while it loads.
            Glide.with(context)
                    .load(info.getAd().getCover())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.pic_message_null)
                    .into(holder.adImage);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }
                    // Ad taps leave app.mPosition and the saved live list as they were.
                    ActionDispatcher.dispatch(context, info.getAd().getParameters(), app);
                }
            });

        } else {
            holder.adImage.setVisibility(View.GONE);
            holder.nicknameText.setText(info.getUser().getNickname());

            // A missing city shows a fixed fallback string.
            if (TextUtils.isEmpty(info.getUser().getCity())) {
                holder.cityText.setText("貌似在火星?");
            } else {
                holder.cityText.setText(info.getUser().getCity());
            }

            // The empty string clears a family name left from an earlier binding of this recycled
            // holder.
            if (info.getFamily() == null) holder.familyText.setText("");
            else holder.familyText.setText(info.getFamily().getName());

            ThemeImageUtils.setLiveIcon(holder.liveIconImage);

            // Live covers are decoded at 400x400 and cropped to a square.
            Glide.with(context)
                    .load(info.getCover())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(400, 400)
                    .bitmapTransform(new CropSquareTransformation(context))
                    .placeholder(R.drawable.pic_message_null)
                    .into(holder.coverImage);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }
                    // The player gets the tapped index and the full items list, ads included,
                    // through the application object.
                    app.mPosition = position;
                    app.saveLives(items);
                    LivePlayerLauncher.startLivePlayerOptionalClear(context, info, app.mPreload.isRtmp_host(), false);
                }
            });
        }
    }

    /**
     * Holds one cell's views, looked up once when the holder is created.
     */
    class LiveGridItemHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private TextView nicknameText;
        private TextView cityText;
        private TextView familyText;
        private ImageView adImage;
        private ImageView liveIconImage;

        public LiveGridItemHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            familyText = (TextView) itemView.findViewById(R.id.tv_family_name);
            adImage = (ImageView) itemView.findViewById(R.id.iv_ad);
            liveIconImage = (ImageView) itemView.findViewById(R.id.iv_live_ico);
        }
    }

}
