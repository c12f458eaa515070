/*
 * Shows a grid of picked images plus one "add" tile, which is any item whose source path equals
 * "image_add". Real images are loaded with Glide from their local compressed path, and the add
 * tile shows a fixed drawable. Tapping the add tile opens the image picker for a result with
 * request code 89. Tapping a real image opens a browser with every real image path and the tapped
 * position, using request code 83. Because results must come back to an activity, the adapter
 * casts its context to the host activity, and only the host types it checks for ever launch
 * anything.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.DelImageBrowserActivity;
import com.elvivio.boluojie.activity.FriendCircleAddActivity;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.entity.MultImageInfo;

import java.util.List;

public class ImageGridAdapter2 extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is built by createHolder.
        bindHolder((ImageGridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImageGridAdapter2(Context context, List<MultImageInfo> items, BaseApplication application) {
        super(context, items, application);
    }

    public ImageGridViewHolder createHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        return new ImageGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_grid_image_add, parent, false));
    }

    public void bindHolder(ImageGridViewHolder holder, final int position) {
        final MultImageInfo image = (MultImageInfo) getItem(position);
        // The add tile is recognised only by this marker string, not by its position in the list.
        if ("image_add".equals(image.getSrcPath())) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_opinion_addimg));
        } else {
            com.bumptech.glide.Glide.with(context).load("file://" + image.getComPrePath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image != null) {
                    if ("image_add".equals(image.getSrcPath())) {
                        if (context instanceof FriendCircleAddActivity) {
                            Intent intent = new Intent(context, ImageSelectActivity.class);
                            // items.size() includes the add tile, so one is added back. For
                            // example, three images plus the tile give 4 items, and 6 - 4 + 1 = 3
                            // more may be picked.
                            int intImageCount = 6 - items.size() + 1;
                            intent.putExtra("max_count", intImageCount);
                            intent.putExtra("has_camera", true);
                            ((FriendCircleAddActivity) context).startActivityForResult(intent, 89);
                        }

                        // The chat host gets no max_count or has_camera extras, so the picker uses
                        // its own defaults there.
                        if (context instanceof ChatActivity) {
                            Intent intent1 = new Intent(context, ImageSelectActivity.class);
                            ((ChatActivity) context).startActivityForResult(intent1, 89);
                        }
                    } else {
                        // pos is the adapter position, while the path list skips the add tile, so
                        // the two indexes agree only while the tile sits after every image.
                        openImageBrowser(position);
                    }
                }
            }
        });
    }

    /**
     * The holder is static and caches the one ImageView so binding does no view lookups.
     */
    static class ImageGridViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageGridViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    private void openImageBrowser(int pos) {
        // Each path is followed by a comma, so two images give "a.jpg,b.jpg,", and a list holding
        // only the add tile gives an empty string.
        String paths = "";
        for (MultImageInfo image : (List<MultImageInfo>) items) {
            if ("image_add".equals(image.getSrcPath())) {
                continue;
            }
            paths += image.getComPrePath() + ",";
        }
        Intent intent = new Intent(context, DelImageBrowserActivity.class);
        intent.putExtra("path", paths);
        intent.putExtra("pos", pos);
        // Only the friend-circle host opens the browser, so on any other host a tap on an image
        // does nothing.
        if (context instanceof FriendCircleAddActivity) {
            ((FriendCircleAddActivity) context).startActivityForResult(intent,
                    83);
        }
    }
}
