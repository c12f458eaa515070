/*
 * Lists car purchase options in a RecyclerView. Each CarPriceInfo row shows its limit text, its
 * display price on the buy button, and an optional discount in parentheses. Tapping buy calls
 * buyCar on the hosting CarCenterActivity with the option's id and gold amount, so the adapter's
 * context must be that activity or the cast fails.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.CarCenterActivity;
import com.elvivio.boluojie.entity.CarPriceInfo;

import java.util.List;

public class CarBuyAdapter extends LiveRecyclerAdapter {


    public CarBuyAdapter(Context context, List beanList, BaseApplication app) {
        super(context, beanList, app);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row layout, so viewType is ignored.
        return createCarBuyHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCarBuyHolder((CarBuyViewHolder) holder, position);
    }


    public CarBuyViewHolder createCarBuyHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_car_buy, parent, false);
        return new CarBuyViewHolder(view);
    }

    public void bindCarBuyHolder(CarBuyViewHolder holder, int position) {
        // The cast assumes every item in the list is a CarPriceInfo.
        final CarPriceInfo priceInfo = (CarPriceInfo) getItem(position);
        holder.timeText.setText(priceInfo.getLimit());
        holder.buyButton.setText(priceInfo.getDisplay_gold());
        // Both branches set visibility because holders are recycled. A discount of "9.5" shows as
        // "(9.5)".
        if (TextUtils.isEmpty(priceInfo.getDiscount())) {
            holder.discountText.setVisibility(View.GONE);
        } else {
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText("(" + priceInfo.getDiscount() + ")");
        }
        // A new listener is set on each bind, so a recycled holder buys the option it now shows.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CarCenterActivity) context).buyCar(priceInfo.getId(), priceInfo.getGold());
            }
        });
    }


    class CarBuyViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        Button buyButton;
        TextView discountText;

        public CarBuyViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            buyButton = (Button) itemView.findViewById(R.id.bt_buy);
            discountText = (TextView) itemView.findViewById(R.id.tv_discount);
        }
    }


}
