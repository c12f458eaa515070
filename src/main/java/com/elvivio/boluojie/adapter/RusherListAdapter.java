/*
 * Lists users with a circular avatar, a nickname and a gold amount followed by "金币". The first row
 * also gets a crown and its own text color. The count, item and id lookups are overridden to read
 * straight from items, and setData swaps that list.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.network.retrofitmodule.UserRedPacketModule;

import java.util.List;

public class RusherListAdapter  extends CommonListAdapter{
    public RusherListAdapter(
            Context context
            , List<UserRedPacketModule.ListBean> items) {
        super(context, items);
    }
    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the view shows the new
     * data only after the caller notifies it.
     */
    public void setData(List<?> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are simply the positions.
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // An out-of-range position returns the given view unchanged.
        if (pos < 0 || pos >= this.items.size()) return convertView;
        RusherHolder holder;
        if(convertView == null) {
            holder = new RusherHolder();
            convertView = this.inflater.inflate(R.layout.rusher_list_item, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.rusher_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.rusher_name);
            holder.moneyText = (TextView) convertView.findViewById(R.id.rusher_money);
            holder.crownImage = (ImageView) convertView.findViewById(R.id.rusher_crown);
            convertView.setTag(holder);
        } else {
            holder = (RusherHolder)convertView.getTag();
        }
        UserRedPacketModule.ListBean info = (UserRedPacketModule.ListBean)this.items.get(pos);

        com.bumptech.glide.Glide.with(this.context).load(info.getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this.context)})
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatar);
        holder.nameText.setText(info.getNickname());
        // A gold value of 12, for example, shows "12金币".
        holder.moneyText.setText(info.getGold()+"金币");

        // Position 0 gets the crown and the first-place color. Every other row hides the crown and
        // resets the color, which a recycled first row would otherwise keep.
        if (pos == 0) {
            holder.crownImage.setVisibility(View.VISIBLE);
            holder.moneyText.setTextColor(this.context.getResources().getColor(R.color.red_pocket_textcolor_first));
        } else {
            holder.crownImage.setVisibility(View.GONE);
            holder.moneyText.setTextColor(this.context.getResources().getColor(R.color.red_pocket_textcolor));
        }
        return convertView;
    }
    private class RusherHolder { //手气列表
        public ImageView avatar;
        public TextView nameText;
        public TextView moneyText;
        public ImageView crownImage;
    }
}
