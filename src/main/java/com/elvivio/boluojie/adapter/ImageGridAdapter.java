/*
 * Shows a grid of picked images, where an item whose source path is "image_add" acts as the add
 * tile. Tapping the add tile opens the image picker for a result in the host activity. Tapping any
 * other tile opens a browser over all the real images. The context is cast to the host activity to
 * start these screens, so the picker runs only for a FriendCircleAddActivity or ChatActivity, and
 * the browser only for a FriendCircleAddActivity.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.DelImageBrowserActivity;
import com.elvivio.boluojie.activity.FriendCircleAddActivity;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.MultImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends CommonListAdapter {

    public ImageGridAdapter(Context context, ArrayList<? extends Entity> items) {
        super(context, items);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if(convertView == null) {
            holder = new ImageHolder();
            convertView = inflater.inflate(R.layout.adapter_grid_image_add, parent,false);
            holder.image = (ImageView)convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        }
        else holder = (ImageHolder)convertView.getTag();

        MultImageInfo info = (MultImageInfo)getItem(pos);
        // The add tile clears any Glide request on the recycled view before the static drawable is
        // set, so a late load of an earlier image cannot replace it.
        if("image_add".equals(info.getSrcPath())){
            com.bumptech.glide.Glide.clear(holder.image);
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_opinion_addimg));
        }else{
            // Real images are read from the local file at getComPrePath and decoded at 200x200,
            // center-cropped to fill the tile.
            com.bumptech.glide.Glide.with(context).load("file://"+info.getComPrePath()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(200,200).centerCrop().into(holder.image);
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultImageInfo info = (MultImageInfo)getItem(pos);
                if(null != info){
                    if("image_add".equals(info.getSrcPath())){
                        if (context instanceof FriendCircleAddActivity){
                            Intent intent = new Intent(context, ImageSelectActivity.class);
                            // The list includes the add tile, so the slots left out of six are 6 -
                            // size + 1. With two photos plus the add tile (size 3), the picker may
                            // return up to 4; the result comes back to the host under request code
                            // 89.
                            intent.putExtra("max_count",6-items.size()+1);
                            intent.putExtra("has_camera",true);
                            ((FriendCircleAddActivity)context).startActivityForResult(intent,89);
                        }
                        if (context instanceof ChatActivity){
                            Intent intent = new Intent(context, ImageSelectActivity.class);
                            ((ChatActivity)context).startActivityForResult(intent,89);
                        }
                    }
                    else{
                        previewImage(pos);
                    }
                }
            }
        });

        return convertView;
    }
    //点击查看大图浏览
    private void previewImage(int position){
        // Joins the preview path of every real image with a trailing comma after each, for example
        // "a.jpg,b.jpg,". The tapped adapter position is passed alongside it.
        String paths = "";
        for(MultImageInfo info : (List<MultImageInfo>)items){
            if(!"image_add".equals(info.getSrcPath())){
                paths += info.getComPrePath() + ",";
            }
        }
        Intent intent = new Intent(context, DelImageBrowserActivity.class);
        intent.putExtra("path", paths);
        intent.putExtra("pos",position);

        if (context instanceof FriendCircleAddActivity){
            ((FriendCircleAddActivity)context).startActivityForResult(intent,83);
        }
    }
    class ImageHolder {
        ImageView image;
    }
}
