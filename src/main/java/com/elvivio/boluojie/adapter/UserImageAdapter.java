/*
 * Shows a user's photos in a grid, with an entry whose image is "image_add" drawn as the add tile.
 * A tap calls UserInfoActivity.uploadImage(0) on the add tile or openImageDetail on a photo; when
 * editable is true, a long press on a photo opens a sheet whose single item calls deleteImage with
 * that photo's id. Each of these acts only when the context is a UserInfoActivity, and rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.UserImageInfo;
import com.elvivio.boluojie.widget.ActionSheetDialog;

import java.util.ArrayList;

public class UserImageAdapter extends CommonListAdapter {
    /**
     * Boxed, so setEditable(null) makes getView throw NullPointerException when it unboxes the
     * value.
     */
    private Boolean editable = false;

    public UserImageAdapter(Context context, ArrayList<? extends Entity> items) {
        super(context, items);
    }

    /**
     * Takes effect only for rows bound after the call.
     */
    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_grid_image, parent,
                    false);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.keyIcon = (ImageView) convertView
                    .findViewById(R.id.iv_key);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The click handlers read this position from the tag at event time rather than capturing
        // it.
        holder.position = position;

        UserImageInfo image = (UserImageInfo) getItem(position);
        if ("image_add".equals(image.getImage())) {
            ImageLoader2.loadResourceImage(holder.image,
                    R.drawable.pic_opinion_addimg);
        } else {
            ImageLoader2.loadImage(holder.image, image.getImage());
        }
        // The key icon is hidden for every row.
        holder.keyIcon.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewHolder holder = (ViewHolder) v.getTag();
                // 获得点击位置
                final int pos = holder.position;
                final UserImageInfo image = (UserImageInfo) getItem(pos);
                if (image != null) {
                    if ("image_add".equals(image.getImage())) {
                        if (context instanceof UserInfoActivity) {
                            ((UserInfoActivity) context).uploadImage(0);
                        }
                    } else {
                        if (context instanceof UserInfoActivity) {
                            ((UserInfoActivity) context).openImageDetail();
                        }
                    }
                }
            }
        });
        // With editable false no long-click listener is set, but a recycled view keeps one set by
        // an earlier bind while editable was true.
        if (editable) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // 获得点击位置
                    int pos = holder.position;
                    final UserImageInfo image = (UserImageInfo) getItem(pos);
                    if (image != null) {
                        // A long press on the add tile does nothing and reaches the return false
                        // below.
                        if ("image_add".equals(image.getImage())) {

                        } else {
                            // setCancelable(false) and setCanceledOnTouchOutside(false) keep the
                            // back key and outside taps from closing the sheet.
                            new ActionSheetDialog(context).build()
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .addSheetItem("删除该图片",
                                            ActionSheetDialog.SheetItemColor.Default,
                                            new ActionSheetDialog.OnSheetItemClickListener() {
                                                @Override
                                                public void onItemClick(int which) {
                                                    if (context instanceof UserInfoActivity) {
                                                        ((UserInfoActivity) context).deleteImage(image.getId());
                                                    }

                                                }
                                            }).show();
                            return true;
                        }
                    }
                    // Returning false here reports the long press as not consumed.
                    return false;
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image, keyIcon;
        int position;
    }

}
