/*
 * Binds each car offer to a row that shows its icon and name, plus the duration and gold price
 * from the first entry of its price list. Tapping the row or its buy button passes the offer's
 * full price list, name, sale flag and tip to the hosting CarCenterActivity. That activity decides
 * whether to show a purchase dialog or a message. The adapter keeps no selection state of its own.
 * The context given to the constructor must be that activity, because both click handlers cast it.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.CarCenterActivity;
import com.elvivio.boluojie.entity.CarCenterInfo;
import com.elvivio.boluojie.entity.CarPriceInfo;

import java.util.List;

public class CarCenterAdapter extends LiveRecyclerAdapter<CarCenterAdapter.CarCenterViewHolder> {
    public CarCenterAdapter(Context context, List<?> items, BaseApplication app) {
        super(context, items, app);
    }

    @Override
    public CarCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_car_center, parent, false);
        return new CarCenterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarCenterViewHolder holder, int position) {
        // Items are cast without a check, so every entry in the list must be a CarCenterInfo.
        final CarCenterInfo carCenterInfo = (CarCenterInfo) getItem(position);
        // The icon is cached on disk in both source and transformed forms, and the placeholder
        // drawable shows until it loads.
        com.bumptech.glide.Glide.with(context).load(carCenterInfo.getIco()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.pic_message_null).into(holder.imageView);
        // Only the first price entry is shown in the row, so the price list must hold at least one
        // entry or get(0) throws.
        holder.timeText.setText(((CarPriceInfo) carCenterInfo.getPricelist().get(0)).getLimit());
        // Concatenating with an empty string turns the gold value into text before it is set.
        holder.moneyText.setText(((CarPriceInfo) carCenterInfo.getPricelist().get(0)).getDisplay_gold() + "");
        holder.carNameText.setText(carCenterInfo.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners make the same call, so a tap on the row and a tap on the buy
                // button behave the same.
                CarCenterActivity carCenterActivity = (CarCenterActivity) context;
                carCenterActivity.showBuyDialogOrMessage(carCenterInfo.getPricelist(), carCenterInfo.getName(), carCenterInfo.isSell(), carCenterInfo.getTip());
            }
        });

        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarCenterActivity carCenterActivity = (CarCenterActivity) context;
                carCenterActivity.showBuyDialogOrMessage(carCenterInfo.getPricelist(), carCenterInfo.getName(), carCenterInfo.isSell(), carCenterInfo.getTip());
            }
        });
    }

    /**
     * Looks up the row's child views once per inflated layout, so each binding only sets their
     * contents.
     */
    class CarCenterViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView timeText;
        TextView moneyText;
        TextView carNameText;
        Button buyButton;

        public CarCenterViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            carNameText = (TextView) view.findViewById(R.id.tv_car);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            moneyText = (TextView) view.findViewById(R.id.tv_money);
            buyButton = (Button) view.findViewById(R.id.bt_buy);
        }
    }
}
