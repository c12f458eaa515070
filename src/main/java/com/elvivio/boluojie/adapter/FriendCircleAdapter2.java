/*
 * Renders a user's timeline rows: a first picture or a video cover, the text, an optional location
 * and the date line, plus a large day and month header when the entry is flagged to show it. Rows
 * are recycled through a ViewHolder kept in each view's tag, and monthName turns the month number
 * into a Chinese month name.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.FriendCircleImageInfo;
import com.elvivio.boluojie.entity.FriendCircleInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleAdapter2 extends CommonListAdapter {

    public FriendCircleAdapter2(Context context, ArrayList<? extends Entity> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and findViewById run once per row view; recycled views reuse the holder from
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.adapter_user_friend_circle_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.dateline = (TextView) convertView
                    .findViewById(R.id.tv_dateline);
            holder.location = (TextView) convertView
                    .findViewById(R.id.tv_location);
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.day = (TextView) convertView
                    .findViewById(R.id.tv_day);
            holder.month = (TextView) convertView
                    .findViewById(R.id.tv_month);
            holder.dateFrame = (FrameLayout) convertView.findViewById(R.id.frame_date);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.linear_location);
            holder.recordIcon = (ImageView) convertView.findViewById(R.id.iv_record);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FriendCircleInfo info = (FriendCircleInfo) getItem(position);
        // getDateline2 is split on "-" and parts 2 and 1 are used, so it needs at least three
        // dash-separated parts; for a value "y-03-08" the day shows "08" as written and "03"
        // parses to 3, giving 三月. A non-numeric month part throws NumberFormatException.
        if (info.isShowdate()) {
            holder.day.setVisibility(View.VISIBLE);
            holder.month.setVisibility(View.VISIBLE);
            holder.day.setText(info.getDateline2().split("-")[2]);
            holder.month.setText(monthName(Integer.parseInt(info
                    .getDateline2().split("-")[1])));
        } else {
            holder.day.setVisibility(View.GONE);
            holder.month.setVisibility(View.GONE);
        }
        holder.position = position;
        // quan_type 1 shows the record cover with the record icon; every other value takes the
        // picture branch and hides the icon.
        if(info.getQuan_type()==1){
        	//视频
        	holder.recordIcon.setVisibility(View.VISIBLE);
        	ImageLoader2.loadImage(holder.image, info.getLive_record_all().getCover());
        }else{
        	//图片
        	holder.recordIcon.setVisibility(View.GONE);
        	 List<FriendCircleImageInfo> images = info.getImages();
             // With an empty image list the image is cleared, so a recycled row does not keep
             // the picture it showed before.
             if (images.size() >= 1) {
                 FriendCircleImageInfo imageinfo = images.get(0);
                 ImageLoader2.loadImage(holder.image, imageinfo.getImage());
             } else {
                 com.bumptech.glide.Glide.clear(holder.image);
                 holder.image.setImageDrawable(null);
             }
        }
       
        holder.text.setText(info.getText());
        // TextUtils.isEmpty covers both null and "", hiding the whole location row.
        if (TextUtils.isEmpty(info.getLocation())) {
            holder.locationLayout.setVisibility(View.GONE);
        } else {
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.location.setText(info.getLocation());
        }
        holder.dateline.setText(info.getDateline());

        return convertView;
    }

    /**
     * Any month outside 1 to 12 gives "", leaving the month text blank.
     */
    private String monthName(int month) {
        String name = "";
        switch (month) {
            case 1:
                name = "一月";
                break;
            case 2:
                name = "二月";
                break;
            case 3:
                name = "三月";
                break;
            case 4:
                name = "四月";
                break;
            case 5:
                name = "五月";
                break;
            case 6:
                name = "六月";
                break;
            case 7:
                name = "七月";
                break;
            case 8:
                name = "八月";
                break;
            case 9:
                name = "九月";
                break;
            case 10:
                name = "十月";
                break;
            case 11:
                name = "十一月";
                break;
            case 12:
                name = "十二月";
                break;
            default:
                break;

        }
        return name;
    }

    /**
     * Subviews of one row, looked up once at inflation.
     */
    class ViewHolder {
        ImageView image, recordIcon;
        TextView dateline, location, text, day, month;
        FrameLayout dateFrame;
        LinearLayout locationLayout;
        int position;
    }

}
