/*
 * Shows a conversation list where each row has a circle-cropped avatar, a name, a relative time,
 * body text, an optional icon and an unread badge. getView rebinds every field from a
 * MessageListInfo. setData swaps the whole item list on the UI thread and refreshes it. sortByDate
 * reorders the current list in place so that larger dateline strings come first, and it does not
 * refresh the view itself.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.MessageListInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessageSimpleAdapter extends CommonListAdapter {
    private MessageSimpleHolder holder = null;
    public MessageSimpleAdapter(Context context, ArrayList<? extends Entity> items) {
        super(context, items);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // An out-of-range position returns the given view unchanged.
        if (position < 0 || position >= items.size()) return convertView;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_message_list_item, parent,false);
            holder = new MessageSimpleHolder();
            holder.avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            holder.dateText = (TextView)convertView.findViewById(R.id.tv_dateline);
            holder.bodyText = (TextView)convertView.findViewById(R.id.tv_text);
            holder.unreadText = (TextView)convertView.findViewById(R.id.tv_above);
            holder.iconImage = (ImageView)convertView.findViewById(R.id.iv_icon);

            holder.position = position;
            convertView.setTag(holder);
        }else {
            holder = (MessageSimpleHolder)convertView.getTag();
        }

        holder.position = position;

        MessageListInfo messageInfo = (MessageListInfo)getItem(position);
        holder.dateText.setText(DateUtils.formatRelativeTime(messageInfo.getDateline()));
        // The avatar is cropped to a circle and shows the placeholder drawable until the image has
        // loaded.
        com.bumptech.glide.Glide.with(context).load(messageInfo.getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).
                diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.pic_message_null).into(holder.avatar);
        // getIconResource returns -1 for an empty or unknown code, and that hides the icon.
        int iconId = getIconResource(messageInfo.getIcon());
        if(-1 == iconId)
            holder.iconImage.setVisibility(View.GONE);
        else{
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.iconImage.setImageResource(iconId);
        }

        int unReadNum = messageInfo.getUnreadNum();
        holder.bodyText.setText(messageInfo.getBody());
        holder.nameText.setText(messageInfo.getName());
        if(unReadNum > 0){
            holder.unreadText.setVisibility(View.VISIBLE);
            // Counts above 99 show "..", so 120 gives ".." while 7 gives "7"; zero or less hides
            // the badge.
            holder.unreadText.setText(unReadNum > 99 ? ".." : unReadNum + "");
        }else{
            holder.unreadText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Maps the icon codes "1", "2" and "3" to their drawables; null, empty or any other string
     * gives -1.
     */
    private int getIconResource(String icon){
        int id = -1;
        if(!TextUtils.isEmpty(icon)){
            if("1".equals(icon)){
                id = R.drawable.ic_home_user_official;
            }else if("2".equals(icon)){
                id = R.drawable.ic_home_user_sale;
            } else if("3".equals(icon)){
                id = R.drawable.ic_home_user_vip;
            }
        }
        return id;
    }
    /**
     * The context must be a BaseActivity, since it is cast to post the swap. The list is replaced
     * and notified inside the posted Runnable, so both happen on the UI thread, possibly after
     * this method returns.
     */
    public synchronized void setData(final ArrayList<? extends Entity> data) {
        ((BaseActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items = data;
                notifyDataSetChanged();
            }
        });
    }

    class MessageSimpleHolder {
        int position;
        ImageView avatar;
        TextView nameText, dateText, bodyText, unreadText;
        ImageView iconImage;
    }

    /**
     * 按时间排序
     */
    public void sortByDate() {
        // Sorts the backing list in place, so the caller must refresh the view before the new
        // order shows.
        Collections.sort(items, new DateComparator());
    }

    class DateComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            // A null item compares as greater, so null items sort after every non-null one.
            MessageListInfo p1 = (MessageListInfo)o1;
            MessageListInfo p2 = (MessageListInfo)o2;
            int result = 1;
            if(p1 == null)
                result = 1;
            else if(p2 == null)
                result = -1;
            else
                result = compareDates(p2.getDateline(), p1.getDateline());

            return result;
        }
    }

    /**
     * Orders strings lexically, with null below any string. Because compare passes p2 first, items
     * with a null dateline end up after those that have one. Identical references, including two
     * nulls, compare equal.
     */
    private int compareDates(String date, String anotherDate) {
        if(date == anotherDate)
            return 0;
        if(date == null)
            return -1;
        if(anotherDate == null)
            return 1;
        return date.compareTo(anotherDate);
    }
}
