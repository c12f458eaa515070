/*
 * Renders each followed user as a row with a circular avatar, nickname, icon and grade badges, and
 * a live or resting status, and routes taps to the profile, the live player or chat. getView
 * reuses rows through a FollowUserHolder kept in the view tag, rebinds every field for the current
 * position, and installs fresh click listeners that capture that row's UserFollowInfo. Tapping the
 * avatar opens the profile. Tapping elsewhere on the row starts the live player when the user is
 * broadcasting, and otherwise opens chat once the host activity's checkInfo passes. The context is
 * cast to Activity, and on the chat path to BaseActivity, so it must be one.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.UserFollowInfo;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.widget.IconLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FollowUserAdapter extends CommonListAdapter {

	/**
	 * Holds the holder of the row most recently bound; every getView call overwrites it, so it
	 * only has meaning within that call.
	 */
	private FollowUserHolder holder = null;

	public FollowUserAdapter(BaseApplication app , Context context, ArrayList<? extends Entity> items) {
		super(app, context, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// An out-of-range position skips binding and returns convertView as given, which is null
		// when no recycled view was offered.
		if (pos >= 0 && pos < items.size()) {
            if (convertView == null) {
              
                convertView = inflater.inflate(R.layout.adapter_follow_user_item, parent, false);
                holder = new FollowUserHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                holder.iconLayout =(IconLinearLayout) convertView.findViewById(R.id.ico_layout);
                holder.position = pos;
                convertView.setTag(holder);
            } else {
                holder =  (FollowUserHolder) convertView.getTag();
            }
            // Set again here because a recycled view's holder still carries the position it was
            // last bound to.
            holder.position = pos;
            final UserFollowInfo info = (UserFollowInfo) getItem(pos);
            // CropCircleTransformation clips the avatar to a circle, and DiskCacheStrategy.ALL
            // keeps both the source and the transformed image in the disk cache.
            com.bumptech.glide.Glide.with(context).load(info.getAvatar())
            		    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
             			.diskCacheStrategy(DiskCacheStrategy.ALL)
             			.into(holder.avatar);
            // Concatenating with "" means setText never receives null; a null nickname shows as
            // the text "null".
            holder.nameView.setText(info.getNickname() + "");
            holder.iconLayout.setImagesVisible(info.getIco());
            holder.iconLayout.setGrade(app, info.getGrade());
            // Both branches set text and color, so a recycled row never keeps the previous user's
            // status styling.
            if (info.isLiveNow()) {
            	holder.statusView.setText("直播中");
            	holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color_gray96));
            } else {
            	holder.statusView.setText("休息中...");
            	holder.statusView.setTextColor(context.getResources().getColor(R.color.text_color_grayd6));
            }


            // Listeners are replaced on every bind so a click acts on the info captured for this
            // position, not on the row's earlier occupant.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "follow_user", "进入个人中心");
                    // The result comes back to the host activity's onActivityResult under request
                    // code 26.
                    Intent i = new Intent(context, UserInfoActivity.class);
                    i.putExtra("uid", info.getUid());
                    ((Activity) context).startActivityForResult(i, 26);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (info.isLiveNow()) {
                        MobclickAgent.onEvent(context, "follow_user", "进入直播");

                        // This path requires getLive to return a LiveInfo whenever isLiveNow is
                        // true, since its uid and rtmp address are read directly.
                        LiveInfo liveInfo = info.getLive();


                        // Starts playback of the live user's rtmp stream and shows the followed
                        // user's avatar; the last flag is read from the application's preload
                        // settings.
                        LivePlayerLauncher.startLivePlayerWithAvatar(context,
                                liveInfo.getUid(),
                                liveInfo.getRtmp(),
                                info.getAvatar(),
                                app.mPreload.isRtmp_host());

                    } else {
                        MobclickAgent.onEvent(context, "follow_user", "进入聊天");

                        // Chat opens only when the host BaseActivity's checkInfo returns true;
                        // otherwise the tap just records the analytics event.
                        if (((BaseActivity) context).checkInfo()) {
                            // Passes uid, jid, nickname, avatar and icon to the chat screen, and
                            // the result returns under request code 1.
                            Intent i = new Intent(context, ChatActivity.class);
                            i.putExtra("uid", info.getUid());
                            i.putExtra("jid", info.getJid());
                            i.putExtra("nickname", info.getNickname());
                            i.putExtra("avatar", info.getAvatar());
                            i.putExtra("icon", info.getIcon());
                            ((Activity) context).startActivityForResult(i, 1);
                        }
                    }
                }
            });
		

		}
		return convertView;
	}


	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class FollowUserHolder {
		ImageView avatar;
		TextView nameView;
		IconLinearLayout iconLayout;
		TextView statusView;
		int position;
	}
}
