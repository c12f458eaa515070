/*
 * Binds each friend-circle post to a reusable row: avatar, badge icons, text, location, images or
 * live-record cover, praise state, the last two comments, and a send status or date. Taps go
 * either to activities (profile, post detail, image pager, live record) or to the
 * UserCircleFragment set through setCircleFragment. That fragment handles comment, praise and
 * comment-row taps by post position. setCircleFragment has to be called before the first bind,
 * since praise colors are read from the fragment's resources. Image grids and comment lists keep
 * their child adapter in their view tag, so a recycled row reuses it and only swaps its list.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FriendCircleInfoActivity;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.activity.LiveRecordActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.FriendCircleCommentInfo;
import com.elvivio.boluojie.entity.FriendCircleImageInfo;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.fragment.UserCircleFragment;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.widget.IconLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class FriendCircleAdapter extends CommonListAdapter {

	private int nicknameColor;
	private UserCircleFragment circleFragment;
	private final int liveType = 1;
	private final int textType = 0;
	private final int imageType = 2;
	private int imageGridWidth;

	public FriendCircleAdapter(BaseApplication app, Context context,
			ArrayList<? extends Entity> list) {
		super(app, context, list);
		this.nicknameColor = context.getResources().getColor(
				R.color.quan_nickname_text_color);
		// Takes the display width minus 86dp, divides by 3 with integer truncation, doubles it and
		// adds 4dp. Example at density 3 with display_width 1080: (1080 - 258) / 3 = 274, times 2
		// = 548, plus 12 = 560 pixels. If display_width was never stored, the default 0 makes the
		// result negative.
		this.imageGridWidth = (Prefs.getInt("display_width", 0) - DensityUtils
				.dpToPx(context, 86))
				/ 3
				* 2
				+ DensityUtils.dpToPx(context, 4);
	}

	public void setCircleFragment(UserCircleFragment circleFragment) {
		this.circleFragment = circleFragment;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parentView) {
		// Out-of-range positions return the passed-in view, possibly null, without binding
		// anything.
		if (pos < 0 || pos >= items.size()) {
			return view;
		}
		FriendCircleViewHolder holder = null;
		if (view == null) {
			holder = new FriendCircleViewHolder();
			view = inflater.inflate(R.layout.recycler_adapter_quan_list,
					parentView, false);
			holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
			holder.userInfoLayout = (LinearLayout) view
					.findViewById(R.id.ll_user_info);
			holder.nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
			holder.textView = (TextView) view.findViewById(R.id.tv_text);
			holder.fullTextView = (TextView) view
					.findViewById(R.id.tv_wholeText);
			holder.locationView = (TextView) view
					.findViewById(R.id.tv_location);
			holder.datelineView = (TextView) view
					.findViewById(R.id.tv_dateline);
			holder.imagesFrame = (FrameLayout) view
					.findViewById(R.id.frame_images);
			holder.commentLayout = (LinearLayout) view
					.findViewById(R.id.ll_comment);
			holder.commentAction = view.findViewById(R.id.ll_action_comment);
			holder.praiseAction = view.findViewById(R.id.ll_action_praise);
			holder.praiseIcon = (ImageView) view.findViewById(R.id.iv_praise);
			holder.commentListView = (ListView) view
					.findViewById(R.id.lv_comment);
			holder.praiseCountView = (TextView) view
					.findViewById(R.id.tv_praise);
			holder.imageGrid = (GridView) view.findViewById(R.id.gv_image);
			holder.singleImageView = (ImageView) view.findViewById(R.id.iv_image);
			holder.singleImageFrame = (FrameLayout) view.findViewById(R.id.frame_image);
			holder.iconLayout = (IconLinearLayout) view.findViewById(R.id.ico_layout);
			holder.moreCommentView = (TextView) view.findViewById(R.id.tv_more_comment);
			holder.recordTextIcon = (ImageView) view.findViewById(R.id.iv_record_text);
			holder.recordIcon = (ImageView) view.findViewById(R.id.iv_record);
			view.setTag(holder);
		} else {
			holder = (FriendCircleViewHolder) view.getTag();
		}
		// The position is stored so the text and more-comment listeners, which get the holder from
		// the view tag, look up the item the row shows at tap time.
		holder.position = pos;
		final FriendCircleInfo info = (FriendCircleInfo) getItem(pos);
		if(!TextUtils.isEmpty(info.getUser().getAvatar())){
			com.bumptech.glide.Glide.with(context).load(info.getUser().getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(holder.avatarView);
		} else {
			// Clearing cancels any pending Glide load for this recycled view before blanking it,
			// so an earlier avatar request cannot land on this row.
			com.bumptech.glide.Glide.clear(holder.avatarView);
			holder.avatarView.setImageDrawable(null);
		}
		holder.iconLayout.setImagesVisible(info.getUser().getIco());
		holder.iconLayout.setGrade(app,info.getUser().getGrade());
		// quan_type 1 is a live record: the single image frame shows the record cover with both
		// record icons, and the image list is not read.
		if(info.getQuan_type() == 1){
			holder.imagesFrame.setVisibility(View.VISIBLE);
			holder.imageGrid.setVisibility(View.GONE);
			holder.singleImageFrame.setVisibility(View.VISIBLE);
			holder.recordIcon.setVisibility(View.VISIBLE);
			holder.recordTextIcon.setVisibility(View.VISIBLE);
			com.bumptech.glide.Glide.with(context).load(info.getLive_record_all().getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.background).into(holder.singleImageView);
		} else {
			holder.recordIcon.setVisibility(View.GONE);
			holder.recordTextIcon.setVisibility(View.GONE);
			// For other posts, no images hides the whole frame, one image uses the single image
			// view, and more use the grid.
			if(info.getImages().size() == 0){
				holder.imagesFrame.setVisibility(View.GONE);
			}else if(info.getImages().size() == 1){
				holder.imagesFrame.setVisibility(View.VISIBLE);
				holder.imageGrid.setVisibility(View.GONE);
				holder.singleImageFrame.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context).load(info.getImages().get(0).getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.background).into(holder.singleImageView);
			}else{
				holder.imagesFrame.setVisibility(View.VISIBLE);
				holder.imageGrid.setVisibility(View.VISIBLE);
				holder.singleImageFrame.setVisibility(View.GONE);
				// Two or four images are laid out in two columns. Any other count, such as 3 or 5,
				// uses three columns.
				if(info.getImages().size() == 2 || info.getImages().size() == 4){
					holder.imageGrid.setNumColumns(2);
				}else{
					holder.imageGrid.setNumColumns(3);
				}
				// The first bind of this grid creates its adapter and stores it in the tag. Later
				// binds of the recycled row reuse it with the new image list.
				if(holder.imageGrid.getTag() == null){
					FriendCircleImageAdapter imageAdapter = new FriendCircleImageAdapter(app,context, info.getImages());
					holder.imageGrid.setAdapter(imageAdapter);
					holder.imageGrid.setTag(imageAdapter);
				} else {
					FriendCircleImageAdapter imageAdapter = (FriendCircleImageAdapter) holder.imageGrid.getTag();
					imageAdapter.setList(info.getImages());
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
		holder.nicknameView.setText(info.getUser().getNickname());
		holder.textView.setText(info.getText());
		if (TextUtils.isEmpty(info.getLocation())) {
			holder.locationView.setVisibility(View.GONE);
		} else {
			holder.locationView.setVisibility(View.VISIBLE);
			holder.locationView.setText(info.getLocation());
		}
		holder.praiseCountView.setText("" + info.getPraises());
		// Both branches set the background, the icon and the count color, so a recycled row never
		// keeps the previous post's praise look.
		if (info.getPraise().getIs_praise()) {
			holder.praiseAction.setBackgroundResource(R.drawable.shape_rectangle_circle_red);
			holder.praiseIcon.setImageResource(R.drawable.ic_circle_praised);
			holder.praiseCountView.setTextColor(circleFragment.getResources().getColor(R.color.circle_color_red));
		} else {
			holder.praiseAction.setBackgroundResource(R.drawable.shape_rectangle_circle_gray);
			holder.praiseIcon.setImageResource(R.drawable.ic_circle_praise);
			holder.praiseCountView.setTextColor(circleFragment.getResources().getColor(R.color.text_color_graya6));
		}
		if (info.getCommentlist() == null
				|| info.getCommentlist().size() == 0) {
			holder.commentLayout.setVisibility(View.GONE);
		} else {
			holder.commentLayout.setVisibility(View.VISIBLE);
			if (info.getCommentlist() == null || info.getCommentlist().size() == 0) {
				holder.commentListView.setVisibility(View.GONE);
			} else {
				holder.commentListView.setVisibility(View.VISIBLE);
				// keep only the last two comments, in their original order
				ArrayList<FriendCircleCommentInfo> list = new ArrayList<FriendCircleCommentInfo>();
				// Walks back from the end, inserting at the front, and stops at two. Example:
				// comments [a, b, c] give [b, c]; a single comment [a] gives [a].
				for (int i = info.getCommentlist().size() - 1; i >= 0; i--) {
					list.add(0, info.getCommentlist().get(i));
					if (list.size() >= 2) {
						break;
					}
				}
				// Uses the same tag caching as the image grid: one CommentAdapter per row view.
				if (holder.commentListView.getTag() == null) {
					CommentAdapter commentAdapter = new CommentAdapter(context, list);
					holder.commentListView.setAdapter(commentAdapter);
					holder.commentListView.setTag(commentAdapter);
				} else {
					CommentAdapter commentAdapter = (CommentAdapter) holder.commentListView.getTag();
					commentAdapter.setList(list);
					commentAdapter.notifyDataSetChanged();
				}
			}
			// getComments holds the total as a string. When it parses above 2, more comments exist
			// than the two shown, so the link to the full post is revealed.
			if (Integer.parseInt(info.getComments()) > 2) {
				holder.moreCommentView.setVisibility(View.VISIBLE);
				holder.moreCommentView.setTag(holder);
				holder.moreCommentView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The item is read through the holder's current position, while the intent
						// carries pos captured at bind time; the two agree as long as the row has
						// not been rebound.
						FriendCircleViewHolder holder = (FriendCircleViewHolder) v.getTag();
						FriendCircleInfo info = (FriendCircleInfo) getItem(holder.position);
						// Only posts with a dateline open the detail screen, with request code 75.
						// Rows showing a send status do nothing.
						if(!TextUtils.isEmpty(info.getDateline())){
							Intent intent = new Intent(context,
									FriendCircleInfoActivity.class);
							intent.putExtra("id", info.getId());
							intent.putExtra("position", pos);
							((BaseActivity) context).startActivityForResult(
									intent, 75);
						}
					}
				});
			}else{
				holder.moreCommentView.setVisibility(View.GONE);
			}
		}
		// An empty dateline makes the id pick a status text: -3 shows the upload percentage, -2 a
		// failure text and -1 a sending text. Any other id leaves the previous text in place.
		if(TextUtils.isEmpty(info.getDateline())){
			switch (info.getId()) {
			case -3:
				// A percentage of 100 is displayed as 99%, so the row never reads 100% while its
				// dateline is still empty.
				if(info.getPercentage() == 100){
					holder.datelineView.setText("99%");
				}else{
					holder.datelineView.setText(info.getPercentage() + "%");
				}
				break;
			case -2:
				holder.datelineView.setText("发送失败");
				break;
			case -1:
				holder.datelineView.setText("发送中...");
				break;
			}
		}else{
			holder.datelineView.setText(info.getDateline());
			holder.textView.setTag(holder);
			holder.textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FriendCircleViewHolder holder = (FriendCircleViewHolder) v.getTag();
					FriendCircleInfo info = (FriendCircleInfo) getItem(holder.position);
					if(!TextUtils.isEmpty(info.getDateline())){
						Intent intent = new Intent(context,
								FriendCircleInfoActivity.class);
						intent.putExtra("id", info.getId());
						intent.putExtra("position", pos);
						((BaseActivity) context).startActivityForResult(
								intent, 75);
					}
				}
			});
		}
		holder.userInfoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "friend_circle", "点击头像");
				int uid = info.getUser().getUid();
				// A uid of 0 opens nothing.
				if (uid != 0) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uid", uid);
					context.startActivity(intent);
				}
			}
		});
		holder.singleImageFrame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A live record opens its screen with the whole post as an extra and request code
				// 103. Any other post shows the first image's original in the pager.
				if(info.getQuan_type() == 1){
					Intent intent = new Intent(context, LiveRecordActivity.class);
					intent.putExtra("quan", info);
					((Activity) context).startActivityForResult(intent, 103);
				}else{
					MobclickAgent.onEvent(context, "friend_circle", "点击图片");
					FriendCircleInfo info = (FriendCircleInfo) getItem(pos);
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("path", info.getImages().get(0).getImage_original());
					context.startActivity(intent);
				}
			}
		});
		holder.commentAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				circleFragment.onCommentButtonClick(pos);
			}
		});
		holder.praiseAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				circleFragment.onPraiseClick(pos);
			}
		});

		holder.commentListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The fragment receives the comment index counted from the end of the
						// shown list. With two rows, position 0 becomes 1 and position 1 becomes
						// 0.
						circleFragment.onCommentClick(pos, parent.getCount() - 1
								- position);
					}
				});
		
		return view;
	}
	/**
	 * Joins the image paths into one comma-separated string with a trailing comma. Files under
	 * external storage use the displayed image path, and all others use the original image
	 * address. Example: two remote images give "o1,o2,", and the pager opens at index 0.
	 */
	private void showImagePager(ArrayList<FriendCircleImageInfo> images) {
		String paths = "";
		Iterator<FriendCircleImageInfo> it = images.iterator();
		while (it.hasNext()) {
			FriendCircleImageInfo entity = (FriendCircleImageInfo) it.next();
			if (entity.getImage().contains(
					Environment.getExternalStorageDirectory() + "")) {
				paths += entity.getImage() + ",";
			} else {
				paths += entity.getImage_original() + ",";
			}
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("path", paths);
		intent.putExtra("pos", 0);
		context.startActivity(intent);
	}
	/**
	 * The base for spans that paint link text in the nickname color without underline; subclasses
	 * only supply onClick.
	 */
	public abstract class FriendCircleClickSpan extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(nicknameColor);
			ds.setUnderlineText(false);
		}

		@Override
		public abstract void onClick(View arg0);
	}

	class FriendCircleViewHolder {
		LinearLayout userInfoLayout;
		ImageView avatarView;
		TextView nicknameView;
		TextView textView;
		TextView fullTextView;
		TextView locationView;
		TextView datelineView;
		LinearLayout commentLayout;
		GridView imageGrid;
		ImageView singleImageView;
		FrameLayout singleImageFrame;
		IconLinearLayout iconLayout;
		FrameLayout imagesFrame;
		View commentAction;
		View praiseAction;
		ImageView praiseIcon;
		TextView praiseCountView;
		ListView commentListView;
		TextView moreCommentView;
		ImageView recordTextIcon;
		ImageView recordIcon;
		/**
		 * Index this row was last bound to, read back by click listeners through the view tag.
		 */
		int position;
	}
}
