/*
 * A result dialog for a lucky draw. A zero amount shows the unlucky image and hides the gold line;
 * any other amount shows the gold won. A non-empty detail text is shown below either one. The
 * again button assumes the dialog was opened from a ChatActivity. It multiplies the selected
 * gift's price by the chosen count and compares that against the user's gold, then either reopens
 * the gift dialog or offers to go to recharge.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;

/**
 * 开运，开奖弹窗
 */
public class LuckyResultDialog extends Dialog implements View.OnClickListener {

    private Context context;

    /**
     * 中奖金额
     */
    private int luckValue;
    /**
     * 详细情况
     */
    private String detailText;
    private ImageView ivClose;
    private TextView tvGoldDes;
    private TextView tvDetail;
    private TextView tvAgain;
    private ImageView ivImage;


    public LuckyResultDialog(Context context,int luckValue, String detailText) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.luckValue = luckValue;
        this.detailText = detailText;
        // setContentView must run before initViews can find the views, and refreshContent writes
        // to those views, so the three calls must stay in this order.
        setContentView(R.layout.dialog_lucky);
        initViews();
        bindClickListeners();
        refreshContent();
    }

    private void initViews(){
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvGoldDes = (TextView) findViewById(R.id.tv_goldDes);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvAgain = (TextView) findViewById(R.id.tv_again);
    }

    private void bindClickListeners(){
        ivClose.setOnClickListener(this);
        tvAgain.setOnClickListener(this);
    }

    /**
     * 更新界面内容
     */
    private void refreshContent(){
        // Only exactly zero counts as no win; any other value, negative included, takes the
        // winning branch. For example, luckValue 50 shows 恭喜您中奖50金币.
        if (luckValue == 0) {
            tvGoldDes.setVisibility(View.GONE);
            tvAgain.setText("换个姿势，再拼一次");
            ivImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lucky_unluck));
        } else {
            tvGoldDes.setVisibility(View.VISIBLE);
            tvGoldDes.setText("恭喜您中奖"+luckValue+"金币");
            tvAgain.setText("运势极佳，再来一发");
            ivImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lucky_luck));
        }
        // A null detail text and an empty one both hide the detail line.
        if (TextUtils.isEmpty(detailText)) {
            tvDetail.setVisibility(View.GONE);
        } else {
            tvDetail.setVisibility(View.VISIBLE);
            tvDetail.setText(detailText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.tv_again:
                // The cost is the gift's unit gold times the gift count. For example, from_gold 10
                // and giftNumber 3 need 30. A balance of exactly 30 is enough, because only a
                // larger cost brings up the recharge prompt.
                int from_gold = ((ChatActivity) context).selectedGift.getFrom_gold();
                int require_gold = ((ChatActivity) context).giftNumber * from_gold;
                if (require_gold > ((ChatActivity) context).self.getGold()) {
                    CustomAlertDialog dialog = new CustomAlertDialog(context).centerMessage()
                            .setTitle("金币不足，是否去充值？")
                            .setPosButton("去充值", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Recharge is started from ChatActivity with request code 1.
                                    // This result dialog is not dismissed on this path.
                                    Intent intent = new Intent(context, RechargeActivity.class);
                                    ((ChatActivity) context).startActivityForResult(intent, 1);
                                }
                            })
                            .setNegButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    dialog.show();
                } else {
                    ((ChatActivity) context).showGiftDialog();
                    // The dialog closes only after the gift dialog has been requested.
                    this.dismiss();
                }
            break;
        }
    }
}
