/*
 * Binds feed posts (FriendCircleInfo) to RecyclerView rows. onCreateViewHolder inflates the row
 * layout, and FriendCircleViewHolder caches its child views. onBindViewHolder casts the holder and
 * fills it from the item at that position. Depending on quan_type and the image count, the media
 * area shows a replay cover, one image, or a grid backed by a nested FriendCircleImageAdapter. Up
 * to two comments go into a nested ListView through CommentAdapter. Nested adapters are kept in
 * each view's tag, so a recycled row reuses them. Taps open a replay, image viewer or detail
 * screen.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FriendCircleInfoActivity;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.activity.LiveRecordActivity;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FriendCircleAdapter3 extends LiveRecyclerAdapter{

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((FriendCircleViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}
	public FriendCircleAdapter3(Context context, List list, BaseApplication app) {
		super(context, list, app);
	}

	public FriendCircleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches item views itself; the parent is
		// passed only so the layout params are resolved.
		View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_userinfo_circle, parent, false);
		FriendCircleViewHolder viewHolder = new FriendCircleViewHolder(rootView);
		return viewHolder;
	}

	public void bindViewHolder(FriendCircleViewHolder viewHolder, int position) {
		// The cast assumes every list entry is a FriendCircleInfo; any other type throws
		// ClassCastException here.
		final FriendCircleInfo circle = (FriendCircleInfo) getItem(position);
		
		// The click listeners below capture this position, so they use the position this row was
		// bound for when it is tapped.
		final int pos = position;

		// An empty avatar clears the image view, so a reused row does not keep the avatar it
		// last showed.
		if (!TextUtils.isEmpty(circle.getUser().getAvatar())) {
			Glide.with(context).load(circle.getUser().getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
					.bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(viewHolder.avatarImage);
		} else {
			Glide.clear(viewHolder.avatarImage);
			viewHolder.avatarImage.setImageDrawable(null);
		}
		
		viewHolder.iconLayout.setImagesVisible(circle.getUser().getIco());
		viewHolder.iconLayout.setGrade(app, circle.getUser().getGrade());
		
		// quan_type 1 reuses the single-image frame to show the replay cover and hides the grid;
		// every other type is laid out by its image count.
		if (circle.getQuan_type() == 1) {
			// 直播回放
			viewHolder.imagesFrame.setVisibility(View.VISIBLE);
			viewHolder.imageGrid.setVisibility(View.GONE);
			viewHolder.singleImageFrame.setVisibility(View.VISIBLE);
			viewHolder.recordIcon.setVisibility(View.VISIBLE);
			viewHolder.recordTextIcon.setVisibility(View.VISIBLE);
			Glide.with(context).load(circle.getLive_record_all().getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.background).into(viewHolder.singleImageView);
		} else {
			// Non-replay rows hide both record badges, which a recycled replay row would otherwise
			// leave visible.
			viewHolder.recordIcon.setVisibility(View.GONE);
			viewHolder.recordTextIcon.setVisibility(View.GONE);
			// Zero images hides the whole media frame, one image uses the single frame, and two or
			// more use the grid.
			if (circle.getImages().size() == 0) {
				viewHolder.imagesFrame.setVisibility(View.GONE);
			} else if (circle.getImages().size() == 1) {
				viewHolder.imagesFrame.setVisibility(View.VISIBLE);
				viewHolder.imageGrid.setVisibility(View.GONE);
				viewHolder.singleImageFrame.setVisibility(View.VISIBLE);
				Glide.with(context).load(circle.getImages().get(0).getImage()).diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.color.background).into(viewHolder.singleImageView);
			} else {
				viewHolder.imagesFrame.setVisibility(View.VISIBLE);
				viewHolder.imageGrid.setVisibility(View.VISIBLE);
				viewHolder.singleImageFrame.setVisibility(View.GONE);
				// Two or four images use 2 columns (2x1 or 2x2). Three, or five and more, use 3
				// columns; for example, 5 images lay out as 3 + 2.
				if (circle.getImages().size() == 2 || circle.getImages().size() == 4) {
					viewHolder.imageGrid.setNumColumns(2);
				} else {
					viewHolder.imageGrid.setNumColumns(3);
				}
				
				// A null tag means this holder's grid has never been bound, so an adapter is
				// created and saved in the tag. Later binds only swap in the new image list and
				// notify it.
				if(viewHolder.imageGrid.getTag() == null){
					FriendCircleImageAdapter imageAdapter = new FriendCircleImageAdapter(app, context, circle.getImages());
					viewHolder.imageGrid.setAdapter(imageAdapter);
					viewHolder.imageGrid.setTag(imageAdapter);
				}else{
					FriendCircleImageAdapter imageAdapter = (FriendCircleImageAdapter)viewHolder.imageGrid.getTag();
					imageAdapter.setList(circle.getImages());
					imageAdapter.notifyDataSetChanged();
				}
				
			}
		}
		viewHolder.nicknameText.setText(circle.getUser().getNickname());
		viewHolder.contentText.setText(circle.getText());
		if (TextUtils.isEmpty(circle.getLocation())) {
			viewHolder.locationText.setVisibility(View.GONE);
		} else {
			viewHolder.locationText.setVisibility(View.VISIBLE);
			viewHolder.locationText.setText(circle.getLocation());
		}
		viewHolder.datelineText.setText(circle.getDateline());
		viewHolder.praiseCountText.setText(circle.getPraises() + "");
		// A null or empty comment list hides the whole comment block, including the "more" link.
		if (circle.getCommentlist() == null || circle.getCommentlist().size() == 0) {
			viewHolder.commentLayout.setVisibility(View.GONE);
		} else {
			viewHolder.commentLayout.setVisibility(View.VISIBLE);
			if (circle.getCommentlist() == null || circle.getCommentlist().size() == 0) {
				viewHolder.commentListView.setVisibility(View.GONE);
			} else {
				viewHolder.commentListView.setVisibility(View.VISIBLE);
				// 只保留最后两条评论
				while(circle.getCommentlist().size() > 2){
					circle.getCommentlist().remove(0);
				}
				// The CommentAdapter is cached in the ListView's tag, just as the grid's adapter
				// is.
				if(viewHolder.commentListView.getTag() == null){
					CommentAdapter commentAdapter = new CommentAdapter(context, circle.getCommentlist());
					viewHolder.commentListView.setAdapter(commentAdapter);
					viewHolder.commentListView.setTag(commentAdapter);
				}else{
					CommentAdapter commentAdapter =(CommentAdapter) viewHolder.commentListView.getTag();
					commentAdapter.setList(circle.getCommentlist());
					commentAdapter.notifyDataSetChanged();
				}
			}
			// getComments() is a numeric string holding the full comment total, which can exceed
			// the two shown. A value like "5" shows the "more" link, and a non-numeric value makes
			// parseInt throw NumberFormatException.
			if (Integer.parseInt(circle.getComments()) > 2) {
				viewHolder.moreCommentText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.moreCommentText.setVisibility(View.GONE);
			}
		}
		
		// Listeners are set again on every bind, so a recycled row never keeps the previous post's
		// captured data.
		viewHolder.singleImageFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (circle.getQuan_type() == 1) {
					// The whole post is passed as the "quan" extra with request code 103. This
					// requires context to be an Activity.
					Intent intent = new Intent(context, LiveRecordActivity.class);
					intent.putExtra("quan", circle);
					((Activity)context).startActivityForResult(intent, 103);
				} else {
					MobclickAgent.onEvent(context, "friend_circle", "点击图片");
					// The post is read again through getItem(pos), and the first image's
					// original-size URL goes to the pager as "path".
					FriendCircleInfo quan = (FriendCircleInfo) getItem(pos);
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("path", quan.getImages().get(0).getImage_original());
					context.startActivity(intent);
				}
			}
		});
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts with an empty dateline do not open the detail screen. Otherwise the id and
				// the row position are sent with request code 75, so the result can be matched to
				// this row; context must be a BaseActivity.
				if (!TextUtils.isEmpty(circle.getDateline())) {
					Intent intent = new Intent(context, FriendCircleInfoActivity.class);
					intent.putExtra("id", circle.getId());
					intent.putExtra("position", pos);
					((BaseActivity)context).startActivityForResult(intent, 75);
				}
			}
		});
	}

	/**
	 * Holds the row's child views, each looked up once when the row is inflated, so binding needs
	 * no findViewById calls.
	 */
	static class FriendCircleViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarImage;
		TextView nicknameText;
		TextView contentText;
		/** 展开或合并 */
		TextView wholeTextView;

		TextView locationText;
		TextView datelineText;
		FrameLayout imagesFrame;
		LinearLayout commentLayout;
		View praiseActionView;
		ImageView praiseIcon;
		TextView praiseCountText;
		GridView imageGrid;
		ImageView singleImageView;
		FrameLayout singleImageFrame;
		IconLinearLayout iconLayout;
		ImageView recordIcon;
		ImageView recordTextIcon;
		ListView commentListView;
		TextView moreCommentText;
		View commentActionView;

		public FriendCircleViewHolder(View itemView) {
			super(itemView);
				avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
				nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
				contentText = (TextView) itemView.findViewById(R.id.tv_text);
				wholeTextView = (TextView) itemView.findViewById(R.id.tv_wholeText);
				locationText = (TextView) itemView.findViewById(R.id.tv_location);
				datelineText = (TextView) itemView.findViewById(R.id.tv_dateline);
				imagesFrame = (FrameLayout) itemView.findViewById(R.id.frame_images);
				commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
				commentActionView = itemView.findViewById(R.id.ll_action_comment);
				praiseActionView = itemView.findViewById(R.id.ll_action_praise);
				praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise);
				commentListView = (ListView) itemView.findViewById(R.id.lv_comment);
				praiseCountText = (TextView) itemView.findViewById(R.id.tv_praise);
				imageGrid = (GridView) itemView.findViewById(R.id.gv_image);
				singleImageView = (ImageView) itemView.findViewById(R.id.iv_image);
				singleImageFrame = (FrameLayout) itemView.findViewById(R.id.frame_image);
				iconLayout = (IconLinearLayout) itemView.findViewById(R.id.ico_layout);
				moreCommentText = (TextView) itemView.findViewById(R.id.tv_more_comment);//查看更多评论
				recordTextIcon = (ImageView) itemView.findViewById(R.id.iv_record_text);
				recordIcon = (ImageView) itemView.findViewById(R.id.iv_record);
		}
	}
}
