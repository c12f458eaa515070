/*
 * Shows a grid of recommended live streams, each cell with a cover, nickname, city and live icon.
 * Margins are set per column so that neighbouring cells are separated by a thin gap. A tap, unless
 * the base class flags it as a double click, asks the hosting LivePlayerActivity to switch to that
 * stream.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.ThemeImageUtils;

import java.util.List;

public class LiveEndRecommendAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * This must equal the span count of the GridLayoutManager, because the column maths below
     * depends on it.
     */
    private int spanCount = 2;
    /**
     * One dp converted to pixels. Each inner edge gets this much, so two neighbouring cells are
     * 2dp apart.
     */
    private int itemMargin;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecommendViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LiveEndRecommendAdapter(Context context, List<LiveInfo> items, BaseApplication application) {
        super(context, items, application);
        itemMargin = DensityUtils.dip2px(context, 1);
    }

    public RecommendViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_live_end_recommend, parent, false);
        return new RecommendViewHolder(view);
    }

    public void bindHolder(RecommendViewHolder holder, int position) {
        final LiveInfo info = (LiveInfo) items.get(position);
        // The cast needs the RecyclerView to use a GridLayoutManager, whose items carry these
        // LayoutParams.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // With spanCount 2, position 0 gives 1 % 2 = 1, the left column, which gets only a right
        // margin. Position 1 gives 2 % 2 = 0, the right column, which gets only a left margin. The
        // last branch, with margins on both sides, is taken only for middle columns when spanCount
        // is above 2.
        if ((position + 1) % spanCount == 1) {
            if ((position / spanCount) == 0) {
                params.setMargins(0, 0, itemMargin, 0);
            } else {
                params.setMargins(0, 0, itemMargin, 0);
            }
            holder.itemView.setLayoutParams(params);
        } else if ((position + 1) % spanCount == 0) {
            if ((position / spanCount) == 0) {
                params.setMargins(itemMargin, 0, 0, 0);
            } else {
                params.setMargins(itemMargin, 0, 0, 0);
            }
            holder.itemView.setLayoutParams(params);
        } else {
            if ((position / spanCount) == 0) {
                params.setMargins(itemMargin, 0, itemMargin, 0);
            } else {
                params.setMargins(itemMargin, 0, itemMargin, 0);
            }
            holder.itemView.setLayoutParams(params);
        }
        holder.itemView.setLayoutParams(params);

        holder.nicknameView.setText(info.getUser().getNickname());
        // An empty or null city is replaced with fixed placeholder text, so the field is never
        // blank.
        if (TextUtils.isEmpty(info.getUser().getCity())) {
            holder.cityView.setText("貌似在火星?");
        } else {
            holder.cityView.setText(info.getUser().getCity());
        }

        // The live icon image is set by ThemeImageUtils rather than from the item.
        ThemeImageUtils.setLiveIcon(holder.liveIconView);

        // The cover skips the memory cache but uses the disk cache. It is decoded at 400×400 and
        // cropped square, and the placeholder shows until it loads.
        com.bumptech.glide.Glide.with(context).load(info.getCover())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(400, 400)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropSquareTransformation(context)})
                .placeholder(R.drawable.pic_message_null)
                .into(holder.coverView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is dropped when the base class's isDoubleClick check reports true.
                if (isDoubleClick()) {
                    return;
                }
                // Only a LivePlayerActivity host reacts. On any other host the tap has no effect.
                if (context instanceof LivePlayerActivity) {
                    ((LivePlayerActivity) context).switchLive(info);
                }
            }
        });
    }

    /**
     * The holder is an inner class caching the cover, live icon, nickname and city views.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView, liveIconView;
        private TextView nicknameView, cityView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            cityView = (TextView) itemView.findViewById(R.id.tv_city);
            liveIconView = (ImageView) itemView.findViewById(R.id.iv_live_ico);
        }
    }

}
