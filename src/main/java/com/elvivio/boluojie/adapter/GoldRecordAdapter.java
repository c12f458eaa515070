/*
 * Shows charm-credit exchange and cash-withdrawal records, one row each, with date, amount, unit
 * and a status line. Status 20 is a completed deduction, 21 a failure, and any other value reads
 * as processing. Type 1 marks a withdrawal shown in yuan; any other type is an exchange shown in
 * gold.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.ExchangeGold;

import java.util.ArrayList;

public class GoldRecordAdapter extends CommonListAdapter {
	private RecordHolder holder = null;

	public GoldRecordAdapter(Context context,
			ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Out-of-range positions return convertView untouched, which may be null.
		if (position < 0 || position >= items.size()) {
			return convertView;
		}
		if (convertView == null) {
			holder = new RecordHolder();
			convertView = inflater.inflate(
					R.layout.adapter_gold_recharge_record_list_item, parent,
					false);
			holder.goldView = (TextView) convertView.findViewById(R.id.tv_gold);
			holder.datelineView = (TextView) convertView
					.findViewById(R.id.tv_dateline);
			holder.creditsView = (TextView) convertView
					.findViewById(R.id.tv_credit);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_1);
			holder.unitView = (TextView) convertView.findViewById(R.id.tv_2);
			// Reset below on every call, so this assignment only matters for the first bind.
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		holder.position = position;
		ExchangeGold item = (ExchangeGold) getItem(position);
		holder.datelineView.setText(item.getDateline());
		// For example, status 20 with 50 credits shows "-50魅力" in black.
		if (item.getStatus() == 20) {
			holder.creditsView.setText("-" + item.getCredits() + "魅力");
			holder.creditsView.setTextColor(context.getResources().getColor(
					R.color.black));
		} else if (item.getStatus() == 21) {
			// Type 1 failures read as a failed withdrawal, and every other type as a failed
			// exchange.
			if (item.getType() == 1) {
				holder.creditsView.setText("提现失败");
			} else {
				holder.creditsView.setText("兑换失败");
			}
			holder.creditsView.setTextColor(context.getResources().getColor(
					R.color.convert_failure));
		} else {
			holder.creditsView.setText("处理中");
			holder.creditsView.setTextColor(context.getResources().getColor(
					R.color.black));
		}

		// Type 1 shows getRmb with the yuan unit, and any other type shows getGold with the gold
		// unit. The + "" turns the number into text.
		if (item.getType() == 1) {
			holder.typeView.setText("提现");
			holder.goldView.setText(item.getRmb() + "");
			holder.unitView.setText("元");
		} else {
			holder.typeView.setText("兑换");
			holder.goldView.setText(item.getGold() + "");
			holder.unitView.setText("金币");
		}
		return convertView;
	}

	class RecordHolder {
		int position;// 无意义的
		TextView goldView;
		TextView datelineView;
		TextView creditsView;
		TextView typeView;
		TextView unitView;
	}
}
