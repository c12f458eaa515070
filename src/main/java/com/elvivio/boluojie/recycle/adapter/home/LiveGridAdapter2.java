/*
 * Binds one home-page section of live streams as a grid under a header row, giving each cell
 * margins so that cells sit evenly apart. bindItem sets a cell's margins from its column and row,
 * then hands off to bindGridItem, which fills the cover and the value text picked by the section
 * subtitle. Tapping a cell stores a play list and a start index on the shared BaseApplication
 * before it launches the player.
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
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;

import java.util.ArrayList;

public class LiveGridAdapter2 extends HomeSectionAdapter {

    /**
     * Cells per row used by the margin arithmetic; only the five-argument constructor changes it
     * from 2.
     */
    private int columns = 2; //列数
    private int spacing;

    public LiveGridAdapter2(Context context, ArrayList<LiveInfo> items, BaseApplication app) {
        super(R.layout.section_home_live_three_grid,context, items,app);
        // One dip in pixels; every margin in bindItem is a whole or fractional multiple of it.
        spacing = DensityUtils.dip2px(context, 1);
    }

    public LiveGridAdapter2(Context context, ArrayList<LiveInfo> items, BaseApplication app,int headerPosition) {
        super(headerPosition,R.layout.section_home_live_three_grid,context, items,app);
        spacing = DensityUtils.dip2px(context, 1);
    }

    public LiveGridAdapter2(Context context, ArrayList<LiveInfo> items, BaseApplication app,int headerPosition,int count) {
        super(headerPosition,R.layout.section_home_live_three_grid,context, items,app);
        columns = count;
        spacing = DensityUtils.dip2px(context, 1);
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

        return new GridViewHolder(view);

    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {

        // The column comes from (position+1)%columns and the row from position/columns. For
        // example, with 3 columns, position 4 gives 5%3==2, a middle cell, and 4/3==1, the second
        // row. spacing*4/3 is evaluated as (spacing*4)/3 in integer math, so a spacing of 3 gives
        // 4 px at the outer sides and 2 px per side for a middle cell. Each inner gap in three
        // columns then totals two spacings (4/3 + 2/3).
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        if((position+1)%columns==1){  //左边框
            // First-row cells get no top margin; later rows get spacing above, and every row gets
            // spacing below.
            if(position/columns==0){ //第一行
                params.setMargins(0, 0, spacing*4/3, spacing);
            }else{
                params.setMargins(0, spacing, spacing*4/3, spacing);
            }
            holder.itemView.setLayoutParams(params);
        }else if((position+1)%columns==0){ //右边框
            if(position/columns==0){ //第一行
                params.setMargins(spacing*4/3, 0, 0, spacing);
            }else{
                params.setMargins(spacing*4/3, spacing, 0, spacing);
            }
            holder.itemView.setLayoutParams(params);
        }else{
            if(position/columns==0){ //第一行
                params.setMargins(spacing*2/3, 0, spacing*2/3, spacing);
            }else{
                params.setMargins(spacing*2/3, spacing, spacing*2/3, spacing);
            }
            holder.itemView.setLayoutParams(params);
        }
        holder.itemView.setLayoutParams(params);
        bindGridItem((GridViewHolder) holder, position);
    }

    public void bindGridItem(GridViewHolder holder, final int position) {
        final LiveInfo info = (LiveInfo) items.get(position);

        // The section subtitle chooses the value shown: viewer count, distance or the user's city.
        if (getSubTitle().equals("USERS")) {
            holder.valueView.setText(info.getUsers() + "");
        }
        if (getSubTitle().equals("DISTANCE")) {
            holder.valueView.setText(info.getDistance() + "");
        }
        if (getSubTitle().equals("CITY")) {
            holder.valueView.setText(info.getUser().getCity());
        }
        // Loaded at a fixed 400x400 and cached on disk only, with the memory cache skipped; the
        // placeholder shows until the load finishes.
        Glide.with(context)
                .load(info.getCover())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(400, 400)
                .placeholder(R.drawable.pic_message_null)
                .into(holder.coverView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickTooFast()) {
                    // When visible is false, the saved list spans every section and the index is
                    // offset by the lives counted before this section's header. Otherwise only
                    // this section's items are saved and position is used as is.
                    if(!visible){
                        // position within the lives of all sections
                        app.mPosition = countLivesBefore(sectionItems, headerPosition) + position;
                        app.saveLives(flattenLives(sectionItems));
                    }else {
                        app.mPosition = position;
                        app.saveLives(items);
                    }

                    // Runs only after mPosition and the saved list are set; the host flag comes
                    // from the app's preload data.
                    LivePlayerLauncher.startLivePlayerOptionalClear(context, info, app.mPreload.isRtmp_host(),false);
                }
            }
        });

    }

    class GridViewHolder extends RecyclerView.ViewHolder{

        private ImageView coverView;
        private TextView valueView;
        public GridViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
        }
    }
}
