/*
 * Shows recharge options as a price and a gold amount, highlighting the one at selectedPosition
 * with yellow text and a selected background. selectedPosition starts at 0, so the first option is
 * highlighted before any choice is made. setSelectedPosition only stores the index, so the caller
 * must notify the adapter for the highlight to move.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.RechargeInfo;

import java.util.List;

public class RechargeAdapter extends CommonListAdapter {

	private int selectedPosition = 0;

	public RechargeAdapter(Context context, List<? extends Entity> list) {
		super(context, list);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parentView) {
		if (pos < 0 || pos >= items.size()) {
			return view;
		}
		RechargeViewHolder holder = null;
		if (view == null) {
			holder = new RechargeViewHolder();
			// Inflating with a null parent means the list does not supply layout params for the
			// row's root.
			view = inflater.inflate(R.layout.adpater_recharge_item, null);
			holder.itemView = view.findViewById(R.id.item_view);
			holder.moneyView = (TextView) view.findViewById(R.id.tv_money);
			holder.goldView = (TextView) view.findViewById(R.id.tv_gold);
			view.setTag(holder);
		} else {
			holder = (RechargeViewHolder) view.getTag();
		}
		final RechargeInfo info = (RechargeInfo) getItem(pos);
		// A null item leaves the recycled row's previous text and colors untouched.
		if (info != null) {
			// Both branches set the text colors and the background, so a recycled row never keeps
			// another item's highlight.
			if (pos == selectedPosition) {
				holder.moneyView.setTextColor(context.getResources().getColor(
						R.color.text_color_yellow));
				holder.goldView.setTextColor(context.getResources().getColor(
						R.color.vip_color_yellow));
				holder.itemView
						.setBackgroundResource(R.drawable.shape_rectangle_recharge_selected);
			} else {
				holder.moneyView.setTextColor(context.getResources().getColor(
						R.color.text_color_grayb6));
				holder.goldView.setTextColor(context.getResources().getColor(
						R.color.userinfo_text_color));
				holder.itemView
						.setBackgroundResource(R.drawable.shape_rectangle_recharge_normal);
			}
			holder.moneyView.setText("￥" + info.getFee());
			holder.goldView.setText(info.getGold() + "金币");
		}
		return view;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	class RechargeViewHolder {
		TextView moneyView;
		TextView goldView;
		View itemView;
	}

}
