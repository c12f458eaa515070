/*
 * Shows live-room covers in a strip used to switch between streams. Row 1 is special: when
 * showExit is true it shows its cover plus an exit image, and when false it hides both. Every
 * other row shows its cover and hides the exit image. Neither setter refreshes rows, so changes
 * appear only when rows are bound again.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.LiveInfo;

import java.util.List;

/**
 * 切换直播的适配器
 */
public class LiveSwitchAdapter extends LiveRecyclerAdapter {
    private int currentIndex;
    private int switchPosition;
    /**
     * Read only when binding position 1.
     */
    private boolean showExit;
    /**
     * Attached to the exit image of every bound row, though only row 1 can show that image.
     */
    private View.OnClickListener exitClickListener;


    public void setExitClickListener(View.OnClickListener exitClickListener) {
        this.exitClickListener = exitClickListener;
    }

    public LiveSwitchAdapter(Context context, List beanList, BaseApplication app) {
        super(context, beanList, app);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLiveHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLiveHolder((LiveSwitchViewHolder) holder, position);
    }

    public void bindLiveHolder(LiveSwitchViewHolder holder, int position) {
        LiveInfo liveInfo = (LiveInfo) getItem(position);
        // Example: with showExit false, row 1 is left blank while rows 0 and 2 show their covers.
        if (1 == position && !showExit) {
            holder.coverImage.setVisibility(View.GONE);
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            // Covers are scaled to 200x200 and fall back to the empty live background both while
            // loading and on error.
            com.bumptech.glide.Glide.with(context).load(liveInfo.getCover())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.pic_live_bg_empty).error(R.drawable.pic_live_bg_empty)
                    .override(200, 200).into(holder.coverImage);
        }

        if (1 == position && showExit) {
            holder.exitImage.setVisibility(View.VISIBLE);
        } else {
            holder.exitImage.setVisibility(View.GONE);
        }
        // This is skipped while the listener is null, so an exit image keeps any listener it got
        // on an earlier bind.
        if (exitClickListener != null) {
            holder.exitImage.setOnClickListener(exitClickListener);
        }
    }

    public LiveSwitchViewHolder createLiveHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_switch_live, parent, false);
        return new LiveSwitchViewHolder(view);
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Stores the flag that decides row 1's look; it takes effect only when rows are bound again.
     */
    public void setSwitchState(int position, boolean showExit) {
        this.switchPosition = position;
        this.showExit = showExit;
    }

    static class LiveSwitchViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage, animImage, exitImage;

        public LiveSwitchViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            animImage = (ImageView) itemView.findViewById(R.id.iv_anim);
            exitImage = (ImageView) itemView.findViewById(R.id.iv_exit);
        }

    }

}
