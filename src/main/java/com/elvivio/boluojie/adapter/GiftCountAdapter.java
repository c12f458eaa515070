/*
 * Binds count options into list rows, each with a main text and a description. getView reuses
 * recycled rows through a CountHolder kept as the view's tag. It then switches the row's look on
 * the item's count, where -1 marks an entry shown without a description.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.GiftCountInfo;

import java.util.List;

public class GiftCountAdapter  extends CommonListAdapter {

    public GiftCountAdapter(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        CountHolder holder = null;
        if(convertView == null) {
            holder = new CountHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_live_gift_num_item, parent,false);

            holder.numText = (TextView) convertView.findViewById(R.id.tv_gift_num);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_gift_desc);

            convertView.setTag(holder);
        }
        else holder = (CountHolder)convertView.getTag();

        GiftCountInfo info = (GiftCountInfo)getItem(pos);

        holder.numText.setText(info.getText());
        // A count of -1 hides the description and uses 14sp text, while any other count, such as
        // 10, shows the description at 15sp. Both branches set visibility and size because a
        // recycled row keeps the values from its previous item.
        if(info.getCount() != -1) {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(info.getDesc());
            holder.numText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        }else{
            holder.descText.setVisibility(View.GONE);
            holder.numText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }

        return convertView;
    }

    class CountHolder {
        TextView  numText,  descText;
    }
}
