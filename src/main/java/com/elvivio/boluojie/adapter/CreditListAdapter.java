/*
 * Renders a gift-credit list in which row 0 is a summary header and every later row is one gift
 * transaction, both backed by UserDealingInfo items. getItemViewType splits the two layouts so
 * that recycled views keep matching holders. getView fills either the header labels or a
 * transaction row. The header labels are chosen by the host CreditActivity's dealingType and the
 * item's detail flag. A transaction row's credit text follows the mode given at construction, and
 * tapping that row opens UserInfoActivity for the item's uid with request code 26.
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
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.activity.CreditActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.UserDealingInfo;
import com.elvivio.boluojie.utils.StringUtils;

import java.util.ArrayList;

public class CreditListAdapter extends CommonListAdapter {

	/**
	 * Compared with "to" in getView: "to" shows received charm credits, and any other value, null
	 * included, shows magic or wealth credits.
	 */
	private String mode;
	public CreditListAdapter(Context context, ArrayList<? extends Entity> data,String mode) {
		super(context, data);
		this.mode = mode;
	}

	@Override
	public int getViewTypeCount() {
		// One layout for the header and one for transactions; this count must cover both values
		// getItemViewType returns, 0 and 1.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header, so the summary must be the first item in the data.
		return (position == 0 ? 0 : 1);
	}
	
	/**
	 * Shared by the whole adapter and reassigned on every getView call, either to a new holder or
	 * to the recycled view's tag.
	 */
	private CreditHolder holder = null;
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		final int position = pos;
		int type = getItemViewType(position);
		// An out-of-range position returns the convertView as passed, which is null if none was
		// given.
		if (position >= 0 && position < items.size()) {
			if (v == null) {
				holder = new CreditHolder();
				// The list only hands back a recycled view of the same type, so the holder in its
				// tag has the fields this branch fills.
				if (type == 0) {
					v = inflater.inflate(R.layout.adapter_credit_list_item1,
							parent, false);
					holder.title = (TextView) v.findViewById(R.id.tv_title);
					holder.value = (TextView) v.findViewById(R.id.tv_value);
					holder.month = (TextView) v.findViewById(R.id.tv_month);
				} else {
					v = inflater.inflate(R.layout.adapter_credit_list_item,
							parent, false);
					holder.avatar = (ImageView) v.findViewById(R.id.iv_avatar);
					holder.name = (TextView) v.findViewById(R.id.tv_name);
					holder.giftName = (TextView) v
							.findViewById(R.id.tv_gift_name);
					holder.date = (TextView) v.findViewById(R.id.tv_date);
					holder.time = (TextView) v.findViewById(R.id.tv_time);
					holder.credit = (TextView) v.findViewById(R.id.tv_credit);
				}
				holder.position = position;
				v.setTag(holder);
			}else{
				holder = (CreditHolder) v.getTag();
			}

			holder.position = position;

			final UserDealingInfo info = (UserDealingInfo) getItem(position);
			if (type == 0) {
				// Appending "" turns the number into text; setText with a bare int would be read
				// as a resource id.
				holder.value.setText(info.getValue() + "");
				if(info.isDetailAble()){//显示某人的详情
					holder.month.setVisibility(View.VISIBLE);
					// The header wording follows the activity's dealingType, not this adapter's
					// mode: "to" picks the charm labels and anything else the wealth labels.
					if(((CreditActivity)context).dealingType.equals("to")){
						holder.title.setText("我的魅力值");
						holder.month.setText("近30天收礼");
					}else{
						holder.title.setText("我的富豪值");
						holder.month.setText("近30天送礼");
					}
				}else{//隐藏某人的详情
					holder.month.setVisibility(View.GONE);
					if(((CreditActivity)context).dealingType.equals("to")){
						holder.title.setText("Ta的魅力值");
					}else{
						holder.title.setText("Ta的富豪值");
					}
				}
			} else {
				com.bumptech.glide.Glide.with(context).load(info.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
						.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(holder.avatar);
				holder.name.setText(info.getNickname());
				// Shows the gift name, "X" and the count, e.g. "Rose" with 3 gives "RoseX3".
				holder.giftName.setText(info.getGift_name()
						+ "X" + info.getGift_number());
				holder.date.setText(info.getDateline());
				// The time view is hidden on every bind, so only the date line shows.
				holder.time.setVisibility(View.GONE);

				if ("to".equals(mode)) {
					// Received credit is the per-gift credit times the count, e.g. 10 per gift × 3
					// gifts passes 30 to formatCount.
					holder.credit.setText("+"
							+ StringUtils.formatCount(info.getGift_to_credits()
									* info.getGift_number()) + "魅力");
				} else {
					// A positive magic value is shown instead of gold; otherwise the per-gift gold
					// times the count is shown as wealth.
					if(info.getMagic()>0){
						holder.credit.setText("+"
								+ StringUtils.formatCount(info.getMagic()) + "魔力值");
					}else{
						holder.credit.setText("+"
								+ StringUtils.formatCount(info.getGift_from_gold()
								* info.getGift_number()) + "财富");
					}
				}
				
				// The listener captures this row's info and is replaced on each bind, so a
				// recycled view opens the user it now shows.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (info != null) {
							Intent intent = new Intent(context, UserInfoActivity.class);
							intent.putExtra("uid", info.getUid());
							((Activity) context).startActivityForResult(intent, 26);
						}
					}
				});
			}
		}
		return v;
	}
	
	class CreditHolder {
		ImageView avatar;
		TextView name;
		TextView giftName;
		TextView date;
		TextView time;
		TextView credit;
		TextView month;
		TextView value;
		TextView title;
		int position;
	}

}
