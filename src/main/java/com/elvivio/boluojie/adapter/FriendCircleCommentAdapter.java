/*
 * Binds a list of comments, each showing the author's avatar, nickname, timestamp and text, with a
 * reply prefix when the comment answers someone. Rows are recycled through a CommentHolder kept in
 * the view tag. Its position is refreshed on every bind, so a row click can hand the current index
 * to FriendCircleInfoActivity.showCommentMenu. An avatar click opens the author's profile when the
 * comment carries a nonzero uid.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FriendCircleInfoActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.FriendCircleCommentInfo;

import java.util.ArrayList;

public class FriendCircleCommentAdapter extends CommonListAdapter {

	public FriendCircleCommentAdapter(Context c, ArrayList<? extends Entity> items) {
		super(c, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		CommentHolder holder;
		// An out-of-range position returns convertView without binding it.
		if (pos >= 0 && pos < items.size()) {
			if (convertView == null) {
				holder =  new CommentHolder();
                convertView = inflater.inflate(R.layout.adapter_friend_circle_comment_item, parent, false);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.dateView = (TextView) convertView
                        .findViewById(R.id.tv_dateline);
                holder.nicknameView = (TextView) convertView
                        .findViewById(R.id.tv_nickname);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.tv_text);
                convertView.setTag(holder);
			} else {
				holder = (CommentHolder)convertView.getTag();
			}
			holder.position=pos;
			final FriendCircleCommentInfo info = (FriendCircleCommentInfo) getItem(pos);
			// Shows pic_message_null as the placeholder while the author's avatar loads.
			ImageLoader2.loadImageTransformedPlaceholder(holder.avatar,
					info.getUser().getAvatar(), true, R.drawable.pic_message_null);
			// Example: reply nickname "Ann" and text "ok" give "回复 Ann:ok"; a null or empty reply
			// nickname shows the text alone.
			if (TextUtils.isEmpty(info.getReply_nickname())) {
				holder.textView.setText(info.getText());
			}else{
				holder.textView.setText("回复 "+info.getReply_nickname()+":"+info.getText());
			}
			holder.dateView.setText(info.getDateline());
			holder.nicknameView.setText(info.getUser().getNickname());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position from the clicked view's tag instead of capturing pos, so
					// it follows the latest bind of the recycled row.
					CommentHolder h = (CommentHolder) v.getTag();
					// The menu appears only when the host is FriendCircleInfoActivity; under any
					// other context a row click does nothing.
					if (context instanceof FriendCircleInfoActivity) {
						((FriendCircleInfoActivity)context).showCommentMenu(h.position);
					}
				}
			});
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int uid = info.getUid();
					// A uid of 0 counts as no user, so the tap is ignored; the uid comes from the
					// comment itself, not from getUser().
					if (uid != 0) {
						Intent i = new Intent(context, UserInfoActivity.class);
						i.putExtra("uid", uid);
						context.startActivity(i);
					}
				}
			});
		}
		return convertView;
	}

	class CommentHolder {
		ImageView avatar;
		TextView nicknameView;
		TextView textView;
		TextView dateView;
		int position;
	}
}
