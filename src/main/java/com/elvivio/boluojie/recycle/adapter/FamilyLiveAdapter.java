/*
 * Shows a family's streamers as a grid of cover images, two columns wide. bindCover first sets
 * each cell's margins from its position, leaving 1 dp gaps between cells and none on the outer
 * left, right or top edges. It then binds the cover, the live badge and the nickname. Tapping a
 * cover opens the live player if the streamer is live, and their profile if not.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.util.Prefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FamilyLiveAdapter extends LiveRecyclerAdapter {

    /**
     * Must match the GridLayoutManager's span count, because the margins are chosen with position
     * arithmetic on this value.
     */
    private int spanCount = 2;

    private int itemMargin;

    private int screenWidth;

    public FamilyLiveAdapter(Context context, List items, BaseApplication app) {
        super(context, items, app);
        // One density-independent pixel converted to pixels; used for every gap.
        itemMargin = DensityUtils.dpToPx(context, 1);
        // Display width read from preferences, 0 if it was never stored.
        screenWidth = Prefs.getInt("display_width", 0);
    }

    public LiveCoverViewHolder createCoverViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_family_info_item, parent, false);
        return new LiveCoverViewHolder(itemView);
    }

    public void bindCover(LiveCoverViewHolder holder, int position) {

        // The cast requires the RecyclerView to use a GridLayoutManager.
        final GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

        // With spanCount 2, (position + 1) % 2 == 1 picks the even positions, which form the left
        // column; it gets a right margin and no left margin.
        if ((position + 1) % spanCount == 1) {
            // position / spanCount is the row index, and row 0 gets no top margin. Example:
            // position 4 is row 2 in the left column, giving (0, m, m, m).
            if (position / spanCount == 0) {
                layoutParams.setMargins(0, 0, itemMargin, itemMargin);
            } else {
                layoutParams.setMargins(0, itemMargin, itemMargin, itemMargin);
            }
            holder.itemView.setLayoutParams(layoutParams);
        } else if ((position + 1) % spanCount == 0) {

            // Odd positions form the right column, which mirrors the left with a margin only on
            // its left side. Example: position 3 is row 1, giving (m, m, 0, m).
            if (position / spanCount == 0) {
                layoutParams.setMargins(itemMargin, 0, 0, itemMargin);
            } else {
                layoutParams.setMargins(itemMargin, itemMargin, 0, itemMargin);
            }
            holder.itemView.setLayoutParams(layoutParams);
        } else {

            // Only reached when spanCount is above 2; middle columns get margins on both sides.
            if (position / spanCount == 0) {
                layoutParams.setMargins(itemMargin, 0, itemMargin, itemMargin);
            } else {
                layoutParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            }
            holder.itemView.setLayoutParams(layoutParams);
        }

        holder.itemView.setLayoutParams(layoutParams);

        final LiveInfo liveInfo = (LiveInfo) getItem(position);

        ImageLoader2.loadImage(holder.coverView, liveInfo.getCover());

        // The live badge is visible only while the streamer is live.
        if (liveInfo.isIs_live()) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        holder.contentView.setText(liveInfo.getUser().getNickname());

        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers with uid 0 ignore the tap.
                if (liveInfo.getUid() != 0) {
                    if (liveInfo.isIs_live()) {
                         /* 友盟统计 */
                        MobclickAgent.onEvent(context, "family_details", "进入直播间");
                        // Asks BaseApplication to destroy the activity named LivePlayerActivity
                        // before a new player is started.
                        BaseApplication.destroyActivity("LivePlayerActivity");
                        // Passes the preloaded setting from app.mPreload.isRtmp_host() to the
                        // launcher.
                        LivePlayerLauncher.startLivePlayer(context, liveInfo, app.mPreload.isRtmp_host());
                    } else {
                         /* 友盟统计 */
                        MobclickAgent.onEvent(context, "family_details", "进入个人空间");
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("uid", liveInfo.getUid());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCoverViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCover((LiveCoverViewHolder) holder, position);
    }

    /**
     * Holds one grid cell's views: the live badge, the nickname text and the cover image.
     */
    static class LiveCoverViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView contentView;
        private ImageView coverView;


        public LiveCoverViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_ico);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }
}
