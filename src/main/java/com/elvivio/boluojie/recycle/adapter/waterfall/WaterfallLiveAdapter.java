/*
 * Lays out lives in a staggered grid whose columns are worked out in advance. layoutColumns takes
 * one height per item, puts each item in a column and records that column, and bindItem then
 * applies the stored height plus margins chosen by that column. The inherited page tag decides
 * whether a card shows viewer count or distance. Calls must go setColumnCount, then layoutColumns,
 * then binding, because bindItem divides by columnCount and reads itemHeights. Taps open the live
 * player after storing a start index and a live list in the application, behind a three-second
 * guard.
 */
package com.elvivio.boluojie.recycle.adapter.waterfall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;

import java.util.ArrayList;
import java.util.List;

public class WaterfallLiveAdapter extends LiveRecyclerAdapter {

    /**
     * One height per item, set by layoutColumns; items past its end are bound with no height or
     * margin changes.
     */
    private List<Integer> itemHeights;
    private int columnCount;
    /**
     * Running total height of each column while layoutColumns assigns items.
     */
    private ArrayList<Integer> columnHeights = new ArrayList<>();
    /**
     * Column chosen for each item, indexed by item position.
     */
    private ArrayList<Integer> columnIndexes = new ArrayList<>();
    private int gap;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder builds only WaterfallItemHolder, so the cast holds.
        bindItem((WaterfallItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }


    public WaterfallLiveAdapter(Context context, List items, BaseApplication app) {
        super(context, items, app);
        gap = DensityUtils.dpToPx(context, 1);
    }

    public void bindItem(final WaterfallItemHolder holder, final int position) {
        if (position < itemHeights.size()) {

            // The stored column, not position % columnCount, decides which edge loses its margin,
            // because later items go to whichever column is shortest.
            if (columnIndexes.get(position) == 0) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                // position / columnCount == 0 matches exactly the first columnCount items, which
                // layoutColumns places one per column, so only they lose the top margin.
                if (position / columnCount == 0) {
                    params.setMargins(0, 0, gap, gap);
                } else {
                    params.setMargins(0, gap, gap, gap);
                }
                holder.itemView.setLayoutParams(params);
            } else if (columnIndexes.get(position) == (columnCount - 1)) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                if (position / columnCount == 0) {
                    params.setMargins(gap, 0, 0, gap);
                } else {
                    params.setMargins(gap, gap, 0, gap);
                }
                holder.itemView.setLayoutParams(params);

            } else {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                if (position / columnCount == 0) {
                    params.setMargins(gap, 0, gap, gap);
                } else {
                    params.setMargins(gap, gap, gap, gap);
                }
                holder.itemView.setLayoutParams(params);
            }

            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Fixing each view to its precomputed height keeps the real columns in step with the
            // totals layoutColumns tracked.
            params.height = itemHeights.get(position);
            holder.itemView.setLayoutParams(params);
        }

        final LiveInfo info = (LiveInfo) items.get(position);

        // Only USERS and DISTANCE set the icon and value; any other tag leaves those two views as
        // they were.
        if (getPageTag().equals("USERS")) {
            holder.iconImage.setImageResource(R.drawable.ic_home_live_people);
            holder.valueText.setText(info.getUsers() + "");
        }
        if (getPageTag().equals("DISTANCE")) {
            holder.iconImage.setImageResource(R.drawable.ic_home_live_location);
            holder.valueText.setText(info.getDistance() + "");
        }
        holder.contentText.setText(info.getUser().getNickname());
        Glide.with(context)
                .load(info.getCover())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(400, 400)
                .into(holder.coverImage);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the inherited lastClickTime with a 3000 ms window; rejected taps do not
                // move it.
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 3000) {
                    return;
                }
                lastClickTime = now;

                // Without more pages, the index is shifted by countLiveBefore(extraItems,
                // liveCount) and the saved list is built from extraItems, so the index points into
                // that list. With more pages, the index and the list are this adapter's own items.
                if (!hasMore) {
                    app.mPosition = countLiveBefore(extraItems, liveCount) + position;
                    app.saveLives(collectLiveItems(extraItems));
                } else {
                    app.mPosition = position;
                    app.saveLives(items);
                }

                LivePlayerLauncher.startLivePlayerOptionalClear(context, info, app.mPreload.isRtmp_host(), false);
            }
        });
    }


    public WaterfallItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every item uses the same layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_live_module_waterfall_adapter, parent, false);

        return new WaterfallItemHolder(view);
    }


    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public List<Integer> getItemHeights() {
        return itemHeights;
    }

    // Each item beyond the first row goes into the currently shortest column.
    public void layoutColumns(List<Integer> itemHeights) {
        this.itemHeights = itemHeights;
        columnHeights.clear();
        columnIndexes.clear();
        // A columnCount of 0 seeds no columns, so the first item looks up column 0 in an empty
        // list and throws.
        for (int i = 0; i < columnCount; i++) {
            Integer height = new Integer(0);
            columnHeights.add(height);
        }

        // With two columns and heights 300, 200, 150, 250, items 0 and 1 seed columns 0 and 1.
        // Item 2 joins column 1 (200 < 300, total 350), and item 3 joins column 0 (300 < 350,
        // total 550), so columnIndexes ends as 0, 1, 1, 0.
        for (int i = 0; i < itemHeights.size(); i++) {

            if (i < columnCount) {
                columnIndexes.add(i);
                columnHeights.set(i, itemHeights.get(i));
            } else {
                columnIndexes.add(findShortestColumn());
                // All three findShortestColumn calls run before the set, so they return the same
                // index.
                columnHeights.set(findShortestColumn(), columnHeights.get(findShortestColumn()) + itemHeights.get(i));
            }
        }
        AppLogger.logInfo(columnHeights.size() + "");
    }


    /**
     * Only a strictly smaller height replaces the current best, so ties go to the lowest column
     * index; with no columns the result is 0.
     */
    public int findShortestColumn() {
        int index = 0;
        if (columnHeights.size() > 0) {
            int temValue = columnHeights.get(0);
            for (int i = 0; i < columnHeights.size(); i++) {
                if (temValue > columnHeights.get(i)) {
                    temValue = columnHeights.get(i);
                    index = i;
                }
            }
        }
        return index;
    }


    /**
     * Holds one card's views, looked up once when the holder is created.
     */
    class WaterfallItemHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView iconImage;
        private TextView valueText;
        private TextView contentText;

        public WaterfallItemHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_image);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_ico);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

}
