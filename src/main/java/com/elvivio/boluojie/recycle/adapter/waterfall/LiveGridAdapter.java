/*
 * Binds LiveInfo entries into a multi-column grid using three layouts: ad tiles sized from the
 * stored screen width, user tiles with nickname, city and family when the grid has two columns,
 * and value tiles with a tag-driven caption otherwise. getItemViewType picks the layout,
 * onCreateViewHolder inflates it, and onBindViewHolder sets per-column margins before calling the
 * matching bind method. columnCount is shared by all three steps. It starts at zero and is used as
 * a divisor, so setColumnCount must run before the first bind. Tapping a user or value tile saves
 * a live list and index on the application object, then starts the player.
 */
package com.elvivio.boluojie.recycle.adapter.waterfall;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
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
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.ThemeImageUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;

import java.util.List;

public class LiveGridAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Row views for the TYPE_EXTRA layout, used only when the grid has two columns: cover,
     * nickname, city, family name and the live icon.
     */
    class LiveGridUserHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView nicknameView;
        private TextView cityView;
        private TextView familyNameView;
        private ImageView liveIconView;

        public LiveGridUserHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            cityView = (TextView) itemView.findViewById(R.id.tv_city);
            familyNameView = (TextView) itemView.findViewById(R.id.tv_family_name);
            liveIconView= (ImageView) itemView.findViewById(R.id.iv_live_ico);

        }

    }

    /**
     * Row views for ad entries; only the cover is bound, and its height is set at bind time.
     */
    class LiveGridAdHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;

        public LiveGridAdHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
        }

    }

    /**
     * Row views for the TYPE_NORMAL layout: a cover plus one caption whose content depends on the
     * page tag.
     */
    class LiveGridValueHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView valueView;

        public LiveGridValueHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
        }

    }

    /**
     * Gap unit in pixels, equal to 1dp; onBindViewHolder splits it into fractional side margins.
     */
    private int itemSpacing;
    /**
     * Screen width in pixels, read once at construction from the "display_width" preference, or 0
     * when it is absent; used only to size ad covers.
     */
    private int screenWidth;
    /**
     * Column count shared by getItemViewType, ad sizing and the margin arithmetic; zero until
     * setColumnCount is called.
     */
    private int columnCount;

    public LiveGridAdapter(Context context, List<?> list, BaseApplication application) {
        super(context, list, application);
        itemSpacing = DensityUtils.dpToPx(context, 1);
        screenWidth = Prefs.getInt("display_width", 0);
    }

    /**
     * Sizes the ad cover to one column's width plus a fixed extra height, loads the ad image, and
     * routes taps to ActionDispatcher with the ad's parameters. Example at density 3 with
     * screenWidth 1080: three columns give (1080 - 6) / 3 + 75 = 433 px, and two columns give
     * (1080 - 3) / 2 + 168 = 706 px.
     */
    public void bindAdHolder(LiveGridAdHolder holder, int position) {

        final LiveInfo liveInfo = (LiveInfo) items.get(position);

        ViewGroup.LayoutParams layoutParams=holder.coverView.getLayoutParams();
        // The gaps between columns total columnCount - 1 dp. The extra height below the
        // column-wide part is 56dp in the two-column layout and 25dp for any other count.
        if(columnCount!= 2){
            layoutParams.height=(screenWidth-DensityUtils.dpToPx(context,columnCount-1))/columnCount+DensityUtils.dpToPx(context,25);
        }else {
            layoutParams.height=(screenWidth-DensityUtils.dpToPx(context,columnCount-1))/columnCount+DensityUtils.dpToPx(context,56);
        }

        holder.coverView.setLayoutParams(layoutParams);

        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, so
        // rebinding the same ad can reuse them.
        Glide.with(context).load(liveInfo.getAd().getCover()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.coverView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionDispatcher.dispatch(context, liveInfo.getAd().getParameters(), app);
            }
        });
    }

    /**
     * Fills the two-column tile. An empty or null city falls back to a fixed placeholder text, and
     * a missing family clears the family label, so a recycled holder does not keep the previous
     * entry's text.
     */
    public void bindUserHolder(LiveGridUserHolder holder, final int position) {

        final LiveInfo liveInfo = (LiveInfo) items.get(position);

        holder.nicknameView.setText(liveInfo.getUser().getNickname());
        if (TextUtils.isEmpty(liveInfo.getUser().getCity())) {
            holder.cityView.setText("貌似在火星?");
        } else {
            holder.cityView.setText(liveInfo.getUser().getCity());
        }
        if (liveInfo.getFamily() == null) {
            holder.familyNameView.setText("");
        } else {
            holder.familyNameView.setText(liveInfo.getFamily().getName());
        }

        ThemeImageUtils.setLiveIcon(holder.liveIconView);

        // Covers bypass Glide's memory cache and are requested at 400 by 400 pixels, so repeat
        // loads come from the disk cache.
        Glide.with(context).load(liveInfo.getCover()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(400, 400)
                .placeholder(R.drawable.pic_message_null).into(holder.coverView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps that isDoubleClick reports as repeats are ignored.
                if (!isDoubleClick()) {

                    // Without more pages, the player gets the list from
                    // collectLiveItems(extraItems), and the index is shifted by
                    // countLiveBefore(extraItems, liveCount). With more pages, it gets the
                    // adapter's own items and the raw position. Both values go onto app before the
                    // launch and must stay paired.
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

    }

    /**
     * The caption shows the viewer count for USERS, the distance for DISTANCE and the owner's city
     * for CITY, with numbers turned into text by string concatenation. For any other tag, the
     * caption text is not set here, so a recycled view keeps its earlier text.
     */
    public void bindValueHolder(LiveGridValueHolder holder, final int position) {

        final LiveInfo liveInfo = (LiveInfo) items.get(position);

        if (getPageTag().equals("USERS")) {
            holder.valueView.setText("" + liveInfo.getUsers());
        }
        if (getPageTag().equals("DISTANCE")) {
            holder.valueView.setText("" + liveInfo.getDistance());
        }

        if (getPageTag().equals("CITY")) {
            holder.valueView.setText(liveInfo.getUser().getCity());
        }

        Glide.with(context).load(liveInfo.getCover()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(400, 400)
                .placeholder(R.drawable.pic_message_null).into(holder.coverView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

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
    }

    /**
     * An entry is an ad only when it has an ad with a non-empty cover; an ad without a cover falls
     * through to the column-based choice. Non-ads are TYPE_EXTRA in the two-column layout and
     * TYPE_NORMAL for any other column count.
     */
    @Override
    public int getItemViewType(int position) {

        LiveInfo liveInfo = (LiveInfo) items.get(position);

        if (liveInfo.getAd() != null && !TextUtils.isEmpty(liveInfo.getAd().getCover())) {
            return LiveGridItemTypes.TYPE_AD;
        } else if (columnCount==2) {
            return LiveGridItemTypes.TYPE_EXTRA;
        } else {
            return LiveGridItemTypes.TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            // Unknown view types are inflated as the value layout.
            default:
            case LiveGridItemTypes.TYPE_NORMAL:
                viewHolder = new LiveGridValueHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_live_module_grid_adapter, parent, false));
                break;
            case LiveGridItemTypes.TYPE_AD:
                viewHolder = new LiveGridAdHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_live_module_grid_ad_adapter, parent, false));
                break;
            case LiveGridItemTypes.TYPE_EXTRA:
                viewHolder = new LiveGridUserHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_live_module_grid_ex_adapter, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast requires the list to be laid out by a GridLayoutManager. Example with
        // itemSpacing 3 px and three columns: position 0 is left column, row 0, margins (0, 0, 4,
        // 3). Position 4 is middle column, row 1, margins (2, 3, 2, 3). Position 5 is right
        // column, margins (4, 3, 0, 3). Each inner gap is 4 + 2 = 6 px. The multiplication runs
        // before the integer division, so 3 * 4 / 3 gives 4.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

        // Outer columns keep a flush outer edge; the first row gets no top margin
        if ((position + 1) % columnCount == 1) {
            // The row index is position / columnCount; only row 0 gets no top margin.
            if(position/columnCount==0){
                layoutParams.setMargins(0, 0, itemSpacing * 4 / 3, itemSpacing);
            }else {
                layoutParams.setMargins(0, itemSpacing, itemSpacing * 4 / 3, itemSpacing);
            }

            holder.itemView.setLayoutParams(layoutParams);
        } else if ((position + 1) % columnCount == 0) {
            if(position/columnCount==0){
                layoutParams.setMargins(itemSpacing * 4 / 3, 0, 0, itemSpacing);
            }else {
                layoutParams.setMargins(itemSpacing * 4 / 3, itemSpacing, 0, itemSpacing);
            }

            holder.itemView.setLayoutParams(layoutParams);
        }else
        {
            // Middle columns split the gap evenly, taking 2/3 of a unit on each side.
            if(position/columnCount==0){
                layoutParams.setMargins(itemSpacing * 2 / 3, 0, itemSpacing * 2 / 3, itemSpacing);
            }else {
                layoutParams.setMargins(itemSpacing * 2 / 3, itemSpacing, itemSpacing * 2 / 3, itemSpacing);
            }

            holder.itemView.setLayoutParams(layoutParams);
        }

        holder.itemView.setLayoutParams(layoutParams);

        // Binding follows the holder class created in onCreateViewHolder, not the view type
        // number.
        if (holder instanceof LiveGridUserHolder) {
            bindUserHolder((LiveGridUserHolder) holder, position);
        } else if (holder instanceof LiveGridValueHolder) {
            bindValueHolder((LiveGridValueHolder) holder, position);
        } else if (holder instanceof LiveGridAdHolder) {
            bindAdHolder((LiveGridAdHolder) holder, position);
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * There is no refresh here: getItemViewType and the margins read the value only when rows are
     * bound, so a change affects rows bound afterwards.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

}
