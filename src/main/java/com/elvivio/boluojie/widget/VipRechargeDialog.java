/*
 * A VIP recharge dialog shown inside a live player screen. setVipList fills four price tiers from
 * entries 1 to 4 of the given list. Tapping a tier or a payment icon only updates selectedVipIndex
 * or selectedPayType and the matching highlight. The pay button sends the chosen tier's id and the
 * pay type to the activity's startPay. The more option opens the full recharge screen with the pay
 * type, and both actions close the dialog.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.entity.RechargeVip;

import java.util.List;

/**
 * 直播间 VIP 充值
 */
public class VipRechargeDialog extends Dialog implements View.OnClickListener {


    /**
     * The owning activity. It supplies the display size, the colour resources, startActivity and
     * startPay.
     */
    private LivePlayerActivity livePlayerActivity;
    private View llMorePay;
    private TextView tvPay;
    private ImageView ivSelectedWechatPay;
    private ImageView ivSelectedAlipay;
    private View llCharge1;
    private View llCharge2;
    private View llCharge3;
    private View llCharge4;
    private TextView tvChargeMoney1;
    private TextView tvChargeMoney2;
    private TextView tvChargeMoney3;
    private TextView tvChargeMoney4;
    private TextView tvChargeVipDay1;
    private TextView tvChargeVipDay2;
    private TextView tvChargeVipDay3;
    private TextView tvChargeVipDay4;
    /**
     * 使用微信支付
     */
    private int selectedPayType = 1;
    /**
     * Set only when setVipList accepts a list. The pay button reads it, so a list of at least five
     * entries must have been set before pay is tapped.
     */
    private List<RechargeVip> vipList;
    /**
     * 充值档次默认选择第一个
     */
    private int selectedVipIndex = 1;

    public VipRechargeDialog(LivePlayerActivity livePlayerActivity) {
        super(livePlayerActivity, R.style.MyDialog);
        setContentView(R.layout.dialog_live_vip_center);
        this.livePlayerActivity = livePlayerActivity;
        initViews();
        bindClickListeners();
        // The window settings come after the content and views are set up. Gravity, animation and
        // width apply only to this dialog's window.
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setWindowAnimations(R.style.dialogBroadCastAnim);
        Display mDisplay = this.livePlayerActivity.getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        // The width is ninety percent of the display width in pixels, truncated; for example, 1080
        // gives 972. The height is left as the window already had it.
        mLayoutParams.width = (int) (mDisplay.getWidth() * 0.9f);
        mWindow.setAttributes(mLayoutParams);
    }

    private void initViews() {
        llMorePay = findViewById(R.id.ll_more_pay);
        llCharge1 = findViewById(R.id.ll_charge_1);
        llCharge2 = findViewById(R.id.ll_charge_2);
        llCharge3 = findViewById(R.id.ll_charge_3);
        llCharge4 = findViewById(R.id.ll_charge_4);
        tvChargeMoney1 = (TextView) findViewById(R.id.tv_charge_money1);
        tvChargeMoney2 = (TextView) findViewById(R.id.tv_charge_money2);
        tvChargeMoney3 = (TextView) findViewById(R.id.tv_charge_money3);
        tvChargeMoney4 = (TextView) findViewById(R.id.tv_charge_money4);
        tvChargeVipDay1 = (TextView) findViewById(R.id.tv_charge_vip_day1);
        tvChargeVipDay2 = (TextView) findViewById(R.id.tv_charge_vip_day2);
        tvChargeVipDay3 = (TextView) findViewById(R.id.tv_charge_vip_day3);
        tvChargeVipDay4 = (TextView) findViewById(R.id.tv_charge_vip_day4);
        ivSelectedWechatPay = (ImageView) findViewById(R.id.iv_selected_wchatpay);
        ivSelectedAlipay = (ImageView) findViewById(R.id.iv_selected_alipay);
        tvPay = (TextView) findViewById(R.id.tv_pay);

    }

    private void bindClickListeners() {
        llCharge1.setOnClickListener(this);
        llCharge2.setOnClickListener(this);
        llCharge3.setOnClickListener(this);
        llCharge4.setOnClickListener(this);
        // All eight clickable views share the one onClick, which switches on the view id.
        llMorePay.setOnClickListener(this);
        ivSelectedAlipay.setOnClickListener(this);
        ivSelectedWechatPay.setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    public void setVipList(List<RechargeVip> vipList) {
        // Lists with fewer than five entries are ignored outright, leaving the labels and vipList
        // as they were, because the tiers read indexes 1 to 4.
        if (vipList.size() < 5) {
            return;
        }
        // The payment icons are redrawn from the current selection before the tier labels are
        // filled in.
        refreshPayIcons();
        this.vipList = vipList;
        tvChargeMoney1.setText(vipList.get(1).getFee() + "元");
        // Limit is divided by 30 with integer division to show months. For example, 90 shows 3个月,
        // 45 shows 1个月, and anything under 30 shows 0个月.
        tvChargeVipDay1.setText((vipList.get(1).getLimit() / 30) + "个月");
        tvChargeMoney2.setText(vipList.get(2).getFee() + "元");
        tvChargeVipDay2.setText((vipList.get(2).getLimit() / 30) + "个月");
        tvChargeMoney3.setText(vipList.get(3).getFee() + "元");
        tvChargeVipDay3.setText((vipList.get(3).getLimit() / 30) + "个月");
        tvChargeMoney4.setText(vipList.get(4).getFee() + "元");
        tvChargeVipDay4.setText((vipList.get(4).getLimit() / 30) + "个月");
    }

    /**
     * 刷新 支付方式选择
     */
    private void refreshPayIcons() {
        if (selectedPayType == 1) {
            // The unselected method is dimmed to 0.2 alpha and the selected one made fully opaque,
            // so both icons are written on every refresh.
            ivSelectedAlipay.setAlpha(0.2f);
            ivSelectedWechatPay.setAlpha(1f);
        } else {
            ivSelectedWechatPay.setAlpha(0.2f);
            ivSelectedAlipay.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_selected_wchatpay:
                selectedPayType = 1;
                refreshPayIcons();
                break;
            case R.id.iv_selected_alipay:
                selectedPayType = 2;
                refreshPayIcons();
                break;
            // Each tier case records its index and gives its own frame the selected background,
            // with highlighted day and money colours. It then resets the other three tiers to the
            // normal look. The four cases differ only in which tier is selected.
            case R.id.ll_charge_1:
                selectedVipIndex = 1;
                llCharge1.setBackgroundResource(R.drawable.shape_rectangle_live_charge_select);
                tvChargeVipDay1.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_select_color));
                tvChargeMoney1.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_yellow));

                llCharge2.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay2.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney2.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));

                llCharge3.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay3.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney3.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));

                llCharge4.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay4.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney4.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));
                break;
            case R.id.ll_charge_2:
                selectedVipIndex = 2;
                llCharge2.setBackgroundResource(R.drawable.shape_rectangle_live_charge_select);
                tvChargeVipDay2.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_select_color));
                tvChargeMoney2.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_yellow));

                llCharge1.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay1.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney1.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));

                llCharge3.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay3.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney3.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));

                llCharge4.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay4.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney4.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));
                break;
            case R.id.ll_charge_3:
                selectedVipIndex = 3;
                llCharge3.setBackgroundResource(R.drawable.shape_rectangle_live_charge_select);
                tvChargeVipDay3.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_select_color));
                tvChargeMoney3.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_yellow));

                llCharge1.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay1.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney1.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));

                llCharge2.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay2.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney2.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));

                llCharge4.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay4.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney4.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));
                break;
            case R.id.ll_charge_4:
                selectedVipIndex = 4;
                llCharge4.setBackgroundResource(R.drawable.shape_rectangle_live_charge_select);
                tvChargeVipDay4.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_select_color));
                tvChargeMoney4.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_yellow));

                llCharge1.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay1.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney1.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));

                llCharge3.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay3.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney3.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));

                llCharge2.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
                tvChargeVipDay2.setTextColor(livePlayerActivity.getResources().getColor(R.color.live_charge_text_normal_color));
                tvChargeMoney2.setTextColor(livePlayerActivity.getResources().getColor(R.color.text_color_grayb6));
                break;
            case R.id.ll_more_pay:
                Intent intent = new Intent(livePlayerActivity, RechargeActivity.class);
                // pay_type carries the current choice, 1 or 2, to the recharge screen.
                intent.putExtra("pay_type", selectedPayType);
                livePlayerActivity.startActivity(intent);
                dismiss();
                break;
            case R.id.tv_pay:
                // The tier id is taken from vipList at selectedVipIndex; for example, the second
                // tier sends vipList.get(2).getId(). The first argument, 2, is passed as it
                // stands.
                livePlayerActivity.startPay(2, selectedPayType, vipList.get(selectedVipIndex).getId());
                dismiss();
                break;
        }
    }
}
