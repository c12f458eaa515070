/*
 * Lists the cars the user owns, one row per UserCarInfo, with a round icon, name, first price and
 * a state that decides which buttons show. Each row gets one action code: 3 for an expired car
 * (renew button), 1 for a car in use, 2 for an unused car (use button). The action buttons pass
 * that code, the record id and the car id to CarCenterActivity.onCarAction. The info area and icon
 * always pass 3, so the context must be that activity.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.CarCenterActivity;
import com.elvivio.boluojie.entity.CarPriceInfo;
import com.elvivio.boluojie.entity.UserCarInfo;

import java.util.List;

public class UserCarAdapter extends LiveRecyclerAdapter {

    public UserCarAdapter(Context context, List beanList, BaseApplication app) {
        super(context, beanList, app);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserCarHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserCarHolder((UserCarViewHolder) holder, position);
    }


    public UserCarViewHolder createUserCarHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_user_car, parent, false);
        return new UserCarViewHolder(view);
    }

    public void bindUserCarHolder(UserCarViewHolder holder, int position) {
        final UserCarInfo userCarInfo = (UserCarInfo) getItem(position);
        // getCar() must be non-null here or bind throws.
        com.bumptech.glide.Glide.with(context).load(userCarInfo.getCar().getIco())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.pic_message_null)
                .into(holder.carImage);
        // Declared final so the click listeners below can capture it; each branch assigns it
        // exactly once.
        final int capturedState;
        // The expiry check comes first, so an expired car is treated as expired even if isCar_use
        // is also true.
        if (userCarInfo.isCar_expire()) {
            holder.dayLeftText.setText("已过期");
            holder.timeText.setVisibility(View.GONE);
            holder.inUseButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);
            // Expired rows swap the buy button's background. The unused branch restores the saved
            // default, so a recycled holder does not keep the renew look.
            holder.buyButton.setBackgroundResource(R.drawable.shape_rectangle_rank_unfollow);
            holder.buyButton.setText("续费");
            capturedState = 3;
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            // Only rows that have not expired show getCar_off; expired rows hide timeText.
            holder.timeText.setText(userCarInfo.getCar_off());
            if (userCarInfo.isCar_use()) {//使用中
                // An in-use row hides the buy button and shows only the in-use button, which sends
                // code 1.
                holder.buyButton.setVisibility(View.GONE);
                holder.inUseButton.setVisibility(View.VISIBLE);
                capturedState = 1;
                holder.dayLeftText.setText("剩余");
            } else {//未使用
                // Puts back the background that was read when the holder was created.
                holder.buyButton.setBackgroundDrawable(holder.defaultBuyBackground);
                holder.buyButton.setText("使用");
                holder.inUseButton.setVisibility(View.GONE);
                holder.buyButton.setVisibility(View.VISIBLE);
                capturedState = 2;
                holder.dayLeftText.setText("未使用，剩余");
            }
        }
        // Only the first price entry is shown. With an empty price list, moneyText is cleared.
        CarPriceInfo priceInfo;
        // getPricelist() must return a non-null list, since size() is called on it directly.
        if (userCarInfo.getCar().getPricelist().size() > 0) {
            priceInfo = (CarPriceInfo) userCarInfo.getCar().getPricelist().get(0);
            // Concatenating with "" hands setText a string whatever type getDisplay_gold returns.
            holder.moneyText.setText(priceInfo.getDisplay_gold() + "");
        } else {
            holder.moneyText.setText("");
        }


        holder.carNameText.setText(userCarInfo.getCar().getName());

        // The info area and the icon send code 3 whatever the row's state, the same code an
        // expired row's renew button sends.
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CarCenterActivity) context).onCarAction(3, userCarInfo.getId(), userCarInfo.getCar_id());

            }
        });
        holder.carImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CarCenterActivity) context).onCarAction(3, userCarInfo.getId(), userCarInfo.getCar_id());

            }
        });
        // Both action buttons send the code captured in this bind; for example, tapping the use
        // button of an unused car sends 2.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CarCenterActivity) context).onCarAction(capturedState, userCarInfo.getId(), userCarInfo.getCar_id());

            }
        });
        holder.inUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CarCenterActivity) context).onCarAction(capturedState, userCarInfo.getId(), userCarInfo.getCar_id());

            }
        });

    }


    /**
     * Holds the row's views plus the buy button's original background, read in the constructor
     * before any bind changes it.
     */
    class UserCarViewHolder extends RecyclerView.ViewHolder {
        ImageView carImage;
        TextView carNameText;
        TextView timeText;
        TextView moneyText;
        TextView buyButton;
        TextView inUseButton;
        Drawable defaultBuyBackground;
        LinearLayout infoLayout;
        TextView dayLeftText;


        public UserCarViewHolder(View itemView) {
            super(itemView);
            carImage = (ImageView) itemView.findViewById(R.id.iv_image);
            carNameText = (TextView) itemView.findViewById(R.id.tv_car);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            buyButton = (TextView) itemView.findViewById(R.id.bt_buy);
            defaultBuyBackground = buyButton.getBackground();
            inUseButton = (TextView) itemView.findViewById(R.id.bt_in_use);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.linear_info);
            dayLeftText = (TextView) itemView.findViewById(R.id.tv_day_left);
        }
    }


}
