/*
 * A dialog that offers WeChat and Alipay for one order. The constructor fixes the user, order and
 * extra values. payType, amount and goodsId stay 0 unless their setters are called before the user
 * taps a channel. A tap first checks the network, then passes all the values to the matching
 * payment helper and closes the dialog.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.login.PaymentHelper;
import com.elvivio.boluojie.login.WeixinManager;
import com.elvivio.boluojie.utils.NetworkUtils;

/**
 * 支付宝，微信弹窗
 */
public class PayChannelDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout llWeixin;
    private LinearLayout llAli;
    private int userId;
    private int orderId;
    private int extraParam;

    private int payType;
    private int amount;
    private int goodsId;

    public PayChannelDialog(Context context, int userId, int orderId, int extraParam) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_pay);
        this.context = context;
        this.userId = userId;
        this.orderId = orderId;
        this.extraParam = extraParam;
        initViews();
        bindClickListeners();
        initData();
    }

    private void initViews() {
        llWeixin = (LinearLayout) findViewById(R.id.ll_weixin);
        llAli = (LinearLayout) findViewById(R.id.ll_ali);
    }

    private void bindClickListeners() {
        llWeixin.setOnClickListener(this);
        llAli.setOnClickListener(this);
    }

    private void initData() {
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    @Override
    public void onClick(View v) {
        // Without a network the dialog stays open and a toast is shown through the owning
        // activity, so context must be a BaseActivity.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ((BaseActivity) context).showCustomToast(R.string.network_has_disconnected);
            return;
        }
        switch (v.getId()) {
            case R.id.ll_weixin:
                // Only the WeChat path receives extraParam. The Alipay call below takes the same
                // values without it.
                WeixinManager.payWithWeixin(userId, orderId, goodsId, amount, payType, context, extraParam);
                this.dismiss();
                break;
            case R.id.ll_ali:
                PaymentHelper.payOrder(userId, orderId, goodsId, amount, payType, context);
                this.dismiss();
                break;
        }
    }
}
