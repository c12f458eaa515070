/*
 * Shows a recharge list whose first row summarizes the current user's credits and gold and whose
 * later rows are exchange options, each with a recharge button. Two view types keep the layouts
 * apart, so the list only recycles a summary row into position 0 and an option row into the other
 * positions. getView inflates the layout that matches the type and fills only that type's holder
 * fields. Clicking recharge passes the exchange's id to GoldRechargeActivity.addExchange, so the
 * context must be that activity.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.GoldRechargeActivity;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.Exchange;

import java.util.ArrayList;

public class GoldRechargeAdapter extends CommonListAdapter {
    private RechargeHolder holder = null;

	public GoldRechargeAdapter(BaseApplication app , Context context, ArrayList<? extends Entity> items) {
		super(app, context, items);
	}

	/**
	 * Must equal the number of distinct values getItemViewType returns, here 0 and 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the summary, whatever item sits there; that item still takes a slot
		// in items, but its Exchange data is not shown.
		if (position == 0)
			return 0;

		return 1;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		int type = getItemViewType(pos);
		if (pos >= 0 && pos < items.size()) {
			if (convertView == null) {
				holder =  new RechargeHolder();
				// Only the holder fields for the inflated type are set; the other type's fields
				// stay null.
				if (type == 0) {
					convertView = inflater.inflate(R.layout.adapter_gold_recharge_list_item1, parent,
							false);
					holder.singleCreditView = (TextView) convertView.findViewById(R.id.tv_credit);
					holder.singleGoldView = (TextView) convertView.findViewById(R.id.tv_gold);
				} else {
					convertView = inflater.inflate(R.layout.adapter_gold_recharge_list_item, parent,
							false);
					holder.creditView = (TextView) convertView.findViewById(R.id.tv_credit);
					holder.goldView =  (TextView) convertView.findViewById(R.id.tv_gold);
					holder.rechargeButton =  (TextView) convertView.findViewById(R.id.tv_recharge);
				}
				holder.position = pos;
				convertView.setTag(holder);
			} else {
				holder =  (RechargeHolder) convertView.getTag();
			}
			holder.position = pos;
			final Exchange exchange = (Exchange) getItem(pos);
			if (type == 0) {
				// Reads app.mUserInfo at bind time, so the summary changes only when the list is
				// rebound.
				holder.singleCreditView.setText(app.mUserInfo.getSum_credits() + "");
				holder.singleGoldView.setText(app.mUserInfo.getGold() + "");
			} else {
				holder.creditView.setText(exchange.getCredits()+"");
				holder.goldView.setText(exchange.getGold()+"");
				// The listener is replaced on every bind so it captures the exchange at this
				// position, not the one a recycled row showed before.
				holder.rechargeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((GoldRechargeActivity)context).addExchange(exchange.getId());
					}
				});
			}
		}
		return convertView;
	}

	class RechargeHolder {
		TextView singleCreditView;
		TextView singleGoldView;
		
		TextView  creditView;
	    TextView  goldView;
		TextView  rechargeButton;
	    int position;
	}
}
