/*
 * Shows chat groups as a list broken up by heading rows, and opens a group's chat screen on tap.
 * The row kind comes from the element's class: GroupListTitleInfo gives a heading, and
 * GroupListItemInfo gives a group row with a circular image and a name. onCreateViewHolder and
 * onBindViewHolder switch on the same codes, so the casts to ItemViewHolder and TitleViewHolder
 * line up. A tap starts ChatGroupActivity for a result with request code 120, so the reply arrives
 * in the hosting Activity's onActivityResult. The adapter's context must therefore be an Activity.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.elvivio.boluojie.activity.message.ChatGroupActivity;
import com.elvivio.boluojie.entity.GroupListItemInfo;
import com.elvivio.boluojie.entity.GroupListTitleInfo;

import java.util.List;

public class ChatGroupListAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes used by all three adapter overrides.
     */
    private static final int TYPE_ITEM = 1001;
    private static final int TYPE_TITLE = 1002;

    public ChatGroupListAdapter(Context context, List<?> items, BaseApplication app) {
        super(context, items, app);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                bindItem((ItemViewHolder) holder, position);
                break;

            case TYPE_TITLE:
                bindTitle((TitleViewHolder) holder, position);
                break;

            default:
                break;
        }
    }

    public void bindItem(ItemViewHolder holder, int position) {
        final GroupListItemInfo item = (GroupListItemInfo) items.get(position);

        // The group image is cropped to a circle and cached on disk in both source and transformed
        // form.
        Glide.with(context).load(item.getImage())
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);

        holder.name.setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extras are set as follows: "uid" and "id" both carry item.getId(), "jid"
                // carries getNetease_tid() turned into a String by appending "", and the name and
                // image go under "nickname" and "avatar".
                Intent intent = new Intent(context, ChatGroupActivity.class);
                intent.putExtra("uid", item.getId());
                intent.putExtra("jid", item.getNetease_tid()+"");
                intent.putExtra("id", item.getId());
                intent.putExtra("nickname", item.getName());
                intent.putExtra("avatar", item.getImage());
                ((Activity) context).startActivityForResult(intent, 120);

            }
        });
    }

    public void bindTitle(TitleViewHolder holder, int position) {
        GroupListTitleInfo titleInfo = (GroupListTitleInfo) items.get(position);
        holder.titleText.setText(titleInfo.getText());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_item, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;

            case TYPE_TITLE:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_title_item, parent, false);
                viewHolder = new TitleViewHolder(view2);
                break;

            // Unknown view types fall back to the heading layout, like getItemViewType's fallback.
            default:
                View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_title_item, parent, false);
                viewHolder = new TitleViewHolder(view0);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        // A null list, a position past the end, or a GroupListTitleInfo element each give
        // TYPE_TITLE. For example, items [title, group, group, title, group] map to TITLE, ITEM,
        // ITEM, TITLE, ITEM. Elements of any other class also fall through to TYPE_TITLE.
        if (items == null || items.size() <= position || items.get(position) instanceof GroupListTitleInfo) {
            return TYPE_TITLE;
        } else if (items.get(position) instanceof GroupListItemInfo) {
            return TYPE_ITEM;
        } else {
            return TYPE_TITLE;
        }

    }

    /**
     * Holds the group row's image and name views, looked up once when the holder is created.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public ItemViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_image);
            name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
