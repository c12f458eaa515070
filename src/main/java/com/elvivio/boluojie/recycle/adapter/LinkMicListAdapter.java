/*
 * Lists the users behind link-mic messages, each row showing a round avatar, a nickname and a
 * city. A tap passes that row's message to the listener given through setListener. Without a
 * listener, taps do nothing.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.widget.LiveLinkMicListDialog;

import java.util.List;

public class LinkMicListAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * This stays null until setListener is called. It is read at click time, so it may be set
     * after rows are bound.
     */
    private LiveLinkMicListDialog.OnLinkMicItemListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LinkMicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LinkMicListAdapter(Context context, List<LinkMicMessageInfo> items, BaseApplication application) {
        super(context, items, application);
    }

    public LinkMicViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_link_mic_list, parent, false);
        return new LinkMicViewHolder(view);
    }

    public void bindHolder(LinkMicViewHolder holder, int position) {
        // Items are read directly from the list, so every element must be a LinkMicMessageInfo.
        final LinkMicMessageInfo info = (LinkMicMessageInfo) items.get(position);
        // CropCircleTransformation crops the avatar to a circle before Glide shows it.
        com.bumptech.glide.Glide.with(context).load(info.getUser().getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .into(holder.avatarView);

        holder.nicknameView.setText(info.getUser().getNickname());
        holder.cityView.setText(info.getUser().getCity());

        // The click handler captures this bind's message. Rebinding a recycled row replaces the
        // handler, so a tap always reports the row's current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemSelected(info);
                }
            }
        });
    }

    /**
     * The holder is an inner class and keeps the three views that bindHolder fills.
     */
    class LinkMicViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nicknameView, cityView;

        public LinkMicViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            cityView = (TextView) itemView.findViewById(R.id.tv_city);
        }
    }

    /**
     * Passing null turns item clicks back into no-ops.
     */
    public void setListener(LiveLinkMicListDialog.OnLinkMicItemListener listener) {
        this.listener = listener;
    }
}
