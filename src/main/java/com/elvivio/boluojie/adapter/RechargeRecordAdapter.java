/*
 * Shows recharge order history, one row per order with date, gold credited, amount paid and
 * status. Rows are recycled through a holder kept as the tag, and the status text is colored by
 * matching it against the four known status strings.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.OrdersInfo;

import java.util.ArrayList;

public class RechargeRecordAdapter extends CommonListAdapter{

    public RechargeRecordAdapter(Context context, ArrayList<? extends Entity> items) {
        super(context, items);
    }


    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Out-of-range positions return convertView without binding.
        if(pos >= 0 && pos < items.size()){
            RechargeItemHolder holder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.adpater_recharge_record_item, null);
                holder = new RechargeItemHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_dateLine);
                holder.amountView = (TextView) convertView.findViewById(R.id.tv_gold);
                holder.feeView = (TextView) convertView.findViewById(R.id.tv_fee);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);

                convertView.setTag(holder);
            }else {
                holder = (RechargeItemHolder) convertView.getTag();
            }
            OrdersInfo item = (OrdersInfo) getItem(pos);
            holder.dateView.setText(item.getDateline());
            // Gold is shown as a credit, e.g. 100 becomes "+100".
            holder.amountView.setText("+"+item.getGold());
            // Fee is wrapped in the recharge label and currency unit, e.g. 6 becomes "充值 6 元".
            holder.feeView.setText("充值 "+String.valueOf(item.getFee())+" 元");
            holder.statusView.setText(item.getStatus());
           // A string switch requires getStatus to be non-null. Success and any unlisted status
           // use the success color, in-progress has its own color, and failed and unpaid share the
           // failure color.
           switch (item.getStatus()){
               case "充值成功":
                   setStatusColor(holder,context.getResources().getColor(R.color.recharge_text_color_success));
                   break;
               case "充值进行中":
                   setStatusColor(holder,context.getResources().getColor(R.color.recharge_text_color_process));
                   break;
               case "充值失败":
                   setStatusColor(holder,context.getResources().getColor(R.color.recharge_text_color_fail));
                   break;
               case "未付款":
                   setStatusColor(holder,context.getResources().getColor(R.color.recharge_text_color_fail));
                   break;
               default:
                   setStatusColor(holder,context.getResources().getColor(R.color.recharge_text_color_success));
                   break;

           }
        }
        return convertView;
    }

    /**
     * Only the status view's color changes; the other text keeps its layout color.
     */
    private void setStatusColor(RechargeItemHolder holder, int color) {
        holder.statusView.setTextColor(color);
    }


    /**
     * Views cached on the row tag so recycled rows rebind without lookups.
     */
    class RechargeItemHolder{
        TextView  dateView, amountView,feeView, statusView;
        int counter;
    }
}
