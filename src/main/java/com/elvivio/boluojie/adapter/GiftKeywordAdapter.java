/*
 * Binds integer keyword items into key cells, where -1 and -2 appear as the text labels "删除" and
 * "返回" and every other value appears as its number. Each cell holds both a number view and a label
 * view. getView shows one of them and hides the other, and keeps the holder as the view's tag for
 * reuse.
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
import com.elvivio.boluojie.entity.GiftKeywordInfo;

import java.util.List;

public class GiftKeywordAdapter  extends CommonListAdapter {

    public GiftKeywordAdapter(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        KeywordHolder holder = null;
        if(convertView == null) {
            holder = new KeywordHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_live_gift_keyword_item, parent,false);

            holder.numText = (TextView) convertView.findViewById(R.id.tv_gift_num);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_gift_text);

            convertView.setTag(holder);
        }
        else holder = (KeywordHolder)convertView.getTag();

        GiftKeywordInfo info = (GiftKeywordInfo)getItem(pos);
        // Every case sets both visibilities, since a reused cell may last have shown the other
        // view.
        switch (info.getKeyword()){
            case -1:
                holder.textView.setVisibility(View.VISIBLE);
                holder.numText.setVisibility(View.GONE);
                holder.textView.setText("删除");
                break;
            case -2:
                holder.textView.setVisibility(View.VISIBLE);
                holder.numText.setVisibility(View.GONE);
                holder.textView.setText("返回");
                break;
            default:
                holder.textView.setVisibility(View.GONE);
                holder.numText.setVisibility(View.VISIBLE);
                // Concatenating with an empty string turns the int into its decimal text.
                holder.numText.setText(info.getKeyword() + "");
                // The key 0 is drawn at 18sp and every other number at 15sp; for example, 7 shows
                // "7" at 15sp.
                if(info.getKeyword() == 0)
                    holder.numText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                else
                    holder.numText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        }
        return convertView;
    }
     class KeywordHolder {
        TextView  numText;
       TextView  textView;
    }
}
