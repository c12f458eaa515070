/*
 * Binds gift entries into list rows, each with a remote image, a gold label, a name and an
 * optional second image, all loaded through Glide with full disk caching. getView inflates a row
 * only when no recycled view is passed in. It keeps the looked-up child views in a GiftHolder
 * stored as the view's tag, then rebinds every field from the item at the requested position.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.GiftInfo;

import java.util.ArrayList;

public class GiftAdapter extends CommonListAdapter {
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it carries no
     * meaning between calls.
     */
    GiftHolder holder = null;
    public GiftAdapter(Context context, ArrayList<? extends Entity> infos) {
        super(context, infos);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // children are looked up once.
        if(convertView == null) {
            holder = new GiftHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_live_gift_item, parent,false);

            holder.image = (ImageView)convertView.findViewById(R.id.iv_image);
            holder.goldText = (TextView)convertView.findViewById(R.id.tv_gold);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            holder.typeImage = (ImageView)convertView.findViewById(R.id.iv_image_type);

            convertView.setTag(holder);
        }
        else holder = (GiftHolder)convertView.getTag();

        // A null item leaves the row's views showing whatever they held before.
        GiftInfo info = (GiftInfo)getItem(position);
        if(info != null) {
            com.bumptech.glide.Glide.with(context).load(info.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
            holder.goldText.setText(String.format(context.getResources().getString(R.string.tool_item_gold),info.getFrom_gold()));

            holder.goldText.setText(info.getFrom_gold_text());
            holder.nameText.setText(info.getName());

            // When the type image URL is empty, clear cancels any pending Glide load into the
            // recycled view and the drawable is removed, so a row reused from an item that had a
            // type image stops showing it.
            if(!TextUtils.isEmpty(info.getImage_type()))
                com.bumptech.glide.Glide.with(context).load(info.getImage_type()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.typeImage);
            else {
                com.bumptech.glide.Glide.clear(holder.typeImage);
                holder.typeImage.setImageDrawable(null);
            }
        }

        return convertView;
    }

    class GiftHolder {
        int index;
        ImageView image, typeImage;
        TextView goldText, nameText;
    }
}
