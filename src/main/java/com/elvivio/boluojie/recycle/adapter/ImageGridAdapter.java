/*
 * Shows a grid of image paths, drawing a fixed add icon for any entry equal to "image_add" and
 * loading every other entry through Glide with center crop and full disk caching. Taps become
 * events on the shared bus from DefaultStatusHolder. The add entry posts an AddImageEvent. Any
 * other entry posts an ImageRemoveEvent carrying this adapter's groupId and the image's index
 * among the real images. The constructor keeps the caller's list reference, so the owner's later
 * changes to that list show up once the adapter is notified.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.AddImageEvent;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.ImageRemoveEvent;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter {

    /**
     * Backing list. The constructor replaces the initial empty list with the caller's list, and
     * entries equal to "image_add" mark the add tile rather than a path.
     */
    protected ArrayList<String> imagePaths = new ArrayList<>();
    protected Context context;
    /**
     * Sent with every remove event so a listener can tell which grid the removed image belonged
     * to.
     */
    private int groupId;


    public ImageGridAdapter(Context context, ArrayList<String> list, int groupId) {
        this.context = context;
        this.imagePaths = list;
        this.groupId = groupId;
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        ImageViewHolder vh = new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_grid_image_detail, parent, false));
        return vh;
    }

    public void bindImage(ImageViewHolder holder, final int position) {
        // Positions outside the list bind nothing, leaving the recycled view showing whatever it
        // had before.
        if (position >= 0 && position < imagePaths.size()) {
            if ("image_add".equals(imagePaths.get(position))) {
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable
                        .ic_userinfo_add));
            } else {
                Glide.with(context).load(imagePaths.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().into(holder.imageView);
            }
            // The index is fixed when the row binds. With ["image_add", "a", "b"], tapping
            // position 2 posts remove index 1, and tapping position 0 posts an add event.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ("image_add".equals(imagePaths.get(position))) {
                        DefaultStatusHolder.getDefaultStatus().post(new AddImageEvent());
                    } else {
                        // the "add" tile is not counted in the index of the real images
                        postRemoveEvent(position - (imagePaths.contains("image_add") ? 1 : 0));
                    }

                }
            });
        }
    }

    private void postRemoveEvent(int position) {
        DefaultStatusHolder.getDefaultStatus().post(new ImageRemoveEvent(groupId, position));
    }


    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
