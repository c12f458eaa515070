/*
 * Shows newly arrived live streams as rows with the streamer's avatar, grade icons and a VIP
 * badge. Tapping a row hands the list to the live player. NewcomeLiveViewHolder finds its views
 * once per inflated row, and onBindViewHolder fills them from the LiveInfo at that position. Taps
 * are throttled through one time stamp shared by every row. An accepted tap stores the position
 * and the full items list on app, then launches the player for that stream.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class NewcomeLiveAdapter extends LiveRecyclerAdapter<NewcomeLiveAdapter.NewcomeLiveViewHolder> {

    /**
     * Shared by the click listeners of all rows, so a tap on any row blocks taps on every row for
     * 3000 ms. Starting at 0 lets the first tap through. Example: a tap at 10000 passes, one at
     * 12500 is ignored (2500 < 3000), and one at 13000 passes (3000 is not < 3000).
     */
    private long lastClickTime2 = 0;

    public NewcomeLiveAdapter(Context context, List items, BaseApplication app) {
        super(context, items, app);
    }

    @Override
    public NewcomeLiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_newcome_live_list_normal, parent, false);
        return new NewcomeLiveViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NewcomeLiveViewHolder holder, final int position) {
        final LiveInfo live = (LiveInfo) getItem(position);

        // setImageURI hands the parsed URI straight to the ImageView, without the Glide loading
        // and caching the other adapters use; the avatar string must be non-null for Uri.parse.
        holder.avatarView.setImageURI(Uri.parse(live.getUser().getAvatar()));
        holder.iconLayout.setGrade(app, live.getUser().getGrade());

        // Both branches set visibility so a recycled row does not keep the VIP badge of a previous
        // stream.
        if (live.getUser().getIco().isVip()) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime2 < 3000) {
                    return;
                }

                lastClickTime2 = currentTime;

                // The position and the whole list are stored on app before startLivePlayer is
                // called, so both are already set when the player starts.
                app.mPosition = position;
                app.saveLives(items);

                // The stream is read from items again at the position captured at bind time;
                // isRtmp_host from app.mPreload is passed as the launcher's last argument.
                LiveInfo live = (LiveInfo) items.get(position);
                LivePlayerLauncher.startLivePlayer(
                        context,
                        live,
                        app.mPreload.isRtmp_host()
                );
            }
        });
    }

    public static class NewcomeLiveViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        IconLinearLayout iconLayout;
        ImageView vipIcon;

        public NewcomeLiveViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            iconLayout = (IconLinearLayout) itemView.findViewById(R.id.ico_layout);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
        }
    }
}
