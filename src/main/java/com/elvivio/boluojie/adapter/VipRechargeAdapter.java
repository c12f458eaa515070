/*
 * Lists VIP recharge plans, drawing the plan at selectedPosition with the highlighted colours and
 * background. Each row's two lines of text come from the plan's fee, its discount and its limit
 * divided by 30. Rows are recycled through a VipRechargeViewHolder kept in the view's tag.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.BaseListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.RechargeVip;

import java.util.ArrayList;
import java.util.List;

public class VipRechargeAdapter extends BaseListAdapter{
	/**
	 * The first plan starts out selected. setSelectedPosition only stores the value, so the caller
	 * must refresh the list to redraw the highlight.
	 */
	private int selectedPosition = 0;

	public VipRechargeAdapter(Context context, ArrayList<? extends Entity> list) {
		super(context, list);
	}
	
	public VipRechargeAdapter(Context context, List<?> list) {
		super(context, list);
	}
	
	/**
	 * A single holder field is reassigned on every getView call to whichever row is being bound.
	 */
	VipRechargeViewHolder holder = null;
	@Override
	public View getView(int pos, View view, ViewGroup parentView) {
		if (view == null) {
			holder = new VipRechargeViewHolder();
			view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.adapter_vip_recharge_item, parentView, false);
			holder.itemLayout = view.findViewById(R.id.item_view);
			holder.descriptionText = (TextView) view.findViewById(R.id.tv_rechargeDes);
			holder.favorText = (TextView) view.findViewById(R.id.tv_favor);		
			view.setTag(holder);
		} else {
			holder = (VipRechargeViewHolder) view.getTag();
		}

		RechargeVip item = (RechargeVip) getItem(pos);
		// A null item leaves a recycled row showing whatever it last displayed.
		if (item != null) {
			// Both branches set all three styles, so a recycled row loses any highlight from an
			// earlier position.
			if (pos == selectedPosition) {
				holder.descriptionText.setTextColor(context.getResources().getColor(R.color.text_color_yellow));
				holder.favorText.setTextColor(context.getResources().getColor(R.color.vip_color_yellow));
				holder.itemLayout.setBackgroundResource(R.drawable.shape_rectangle_recharge_selected);
			} else {
				holder.descriptionText.setTextColor(context.getResources().getColor(R.color.text_color_grayb6));
				holder.favorText.setTextColor(context.getResources().getColor(R.color.userinfo_text_color));
				holder.itemLayout.setBackgroundResource(R.drawable.shape_rectangle_recharge_normal);
			}

			// The fee and discount are compared exactly with zero. A zero fee shows the free
			// one-day trial text, a zero discount shows the price and months, and any other plan
			// also shows its discount.
			if (0d == item.getFee()) {
				holder.descriptionText.setText("一天" + "," + "免费");
				holder.favorText.setText("分享朋友圈领取试用");
			} else if (0d == item.getDiscount()) {
				holder.descriptionText.setText(item.getFee() + "元");
				holder.favorText.setText(item.getLimit() / 30 + "个月");
			} else {
				holder.descriptionText.setText(item.getFee() + "元");
				holder.favorText.setText(item.getLimit() / 30 + "个月" + ", " + "优惠￥" + item.getDiscount());
			}
		}

		return view;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	class VipRechargeViewHolder {
		View itemLayout;
		TextView descriptionText;
		TextView favorText;
	}
}
