/*
 * Builds one row per comment in a nested list, rendering each comment as styled text. The author's
 * nickname is a tappable span, and for replies so is the replied-to nickname; each span opens the
 * user profile screen with request code 26. getView chooses between the plain and the reply layout
 * by reply_uid. Every span is a CommentClickSpan, so all nicknames share one color and have no
 * underline. setList swaps the backing list in place, so the caller must notify the adapter
 * afterwards for the change to show.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.FriendCircleCommentInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.widget.QuanCommentTextView;

import java.util.List;

public class CommentAdapter extends CommonListAdapter {
	private ClickableSpan clickSpan;
	private int actionTextColor;
	private int nicknameTextColor;

	public CommentAdapter(Context context, List<?> list) {
		// Colors are resolved once here, so later binds and spans do not reread resources.
		super(context, list);
		this.actionTextColor = context.getResources().getColor(
				R.color.quan_action_text_color);
		this.nicknameTextColor = context.getResources().getColor(
				R.color.quan_nickname_text_color);
	}

	/**
	 * Replaces the list without notifying; the friend circle row calls notifyDataSetChanged right
	 * after this.
	 */
	public void setList(List<?> list) {
		this.items = list;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parentView) {
		CommentViewHolder holder = null;
		if (view == null) {
			holder = new CommentViewHolder();
			view = inflater
					.inflate(R.layout.adapter_comment_item, parentView, false);
			holder.commentText = (QuanCommentTextView) view
					.findViewById(R.id.tv_comment);
			view.setTag(holder);
		} else {
			holder = (CommentViewHolder) view.getTag();
		}
		final FriendCircleCommentInfo item = (FriendCircleCommentInfo) getItem(pos);
		// A reply_uid of 0 marks a plain comment, shown as "nickname：text". Any other value is a
		// reply, shown as "nickname回复reply_nickname：text".
		if (item.getReply_uid() == 0) {
			SpannableStringBuilder commentString = new SpannableStringBuilder();
			commentString.append(item.getNickname() + "：");
			commentString.append(item.getText());
			ClickableSpan nicknameSpan = new CommentClickSpan() {
				@Override
				public void onClick(View widget) {
					AppLogger.logInfo("log.click");
					Intent intent = new Intent(context,
							UserInfoActivity.class);
					intent.putExtra("uid", item.getUid());
					((Activity) context).startActivityForResult(intent,
							26);
				}
			};
			// The span covers the nickname plus the full-width colon, so tapping the colon also
			// opens the author.
			commentString.setSpan(nicknameSpan, 0,
					(item.getNickname() + "：").length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.commentText.setText(commentString);
		} else {
			SpannableStringBuilder commentString = new SpannableStringBuilder();
			commentString.append(item.getNickname());
			commentString.append("回复");
			commentString.append(item.getReply_nickname() + "：");
			commentString.append(item.getText());
			ClickableSpan nicknameSpan = new CommentClickSpan() {
				@Override
				public void onClick(View widget) {
					AppLogger.logInfo("log.click");
					Intent intent = new Intent(context,
							UserInfoActivity.class);
					intent.putExtra("uid", item.getUid());
					((Activity) context).startActivityForResult(intent,
							26);
				}
			};
			commentString.setSpan(nicknameSpan, 0, item.getNickname().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// This span carries reply_uid instead of uid, so it opens the replied-to user's
			// profile.
			ClickableSpan replyNicknameSpan = new CommentClickSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context,
							UserInfoActivity.class);
					intent.putExtra("uid", item.getReply_uid());
					((Activity) context).startActivityForResult(intent,
							26);
				}
			};
			// "回复" is two characters, so the reply nickname starts right after it, and end adds
			// one more for the colon. Example: nickname "Ann" and reply nickname "Bo" give start 5
			// and end 8, covering "Bo：".
			int start = item.getNickname().length() + 2;
			int end = item.getNickname().length() + 3
					+ item.getReply_nickname().length();
			commentString.setSpan(replyNicknameSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.commentText.setText(commentString);
		}
		// Spans only react to taps when the text view has a movement method. Focusability is
		// switched off afterwards so item clicks on the list still reach the row.
		holder.commentText
				.setMovementMethod(QuanCommentTextView.ClickSpanMovementMethod
						.getInstance());
		holder.commentText.setFocusable(false);
		return view;
	}

	/**
	 * The base for the nickname spans, painting them in nicknameTextColor without underline; each
	 * use only supplies onClick.
	 */
	public abstract class CommentClickSpan extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(nicknameTextColor);
			ds.setUnderlineText(false);
		}

		@Override
		public abstract void onClick(View arg0);
	}

	class CommentViewHolder {
		QuanCommentTextView commentText;
	}
}
