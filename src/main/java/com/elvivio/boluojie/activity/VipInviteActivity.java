/*
 * Shows an offer for one preloaded VIP plan, chosen by the vip_id extra, with its current price
 * and a struck-through original price. Confirming opens a bottom payment-channel sheet for that
 * plan. The plan lookup runs during init, and if no preloaded plan matches, the screen finishes at
 * once. A 9010 reply refreshes the app-wide user and stores the gold balance.
 */
package com.elvivio.boluojie.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.RechargeVip;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.widget.PayChannelDialog;

import java.util.List;

import org.json.JSONObject;

public class VipInviteActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeView;
    private Button sureButton;
    private TextView currentPriceText;
    private TextView oldPriceText;
    private RechargeVip vip;
    private int vipId;
    private int uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_invite);
        initViews();
        initEvents();
        init();
    }

    /**
     * Looks up the plan whose id equals vipId and stores the first match in the field; the loop
     * variable shadows the field, hence this.vip. It must run after vipId is read in init.
     */
    private void startUserInfoActivity() {
        List<RechargeVip> recharges = mApplication.mPreload.getRecharge_vip();
        for (RechargeVip vip : recharges) {
            if (vipId == vip.getId()) {
                this.vip = vip;
                break;
            }
        }
    }

    @Override
    protected void initViews() {
        closeView = (ImageView) findViewById(R.id.iv_close);
        sureButton = (Button) findViewById(R.id.bt_sure);
        currentPriceText = (TextView) findViewById(R.id.tv_current);
        oldPriceText = (TextView) findViewById(R.id.tv_old);
    }

    @Override
    protected void initEvents() {
        closeView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Both extras are read through getExtras, so the launching intent must carry a bundle. A
        // missing key yields 0, which then matches only a plan with id 0.
        uid =getIntent().getExtras().getInt("uid");
        vipId = getIntent().getExtras().getInt("vip_id");
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        startUserInfoActivity();
        if (vip == null) {
            finish();
            return;
        }
        currentPriceText.setText(vip.getFee() + "");
        // With numeric getters, Java adds before converting to text, so a fee of 30 and a discount
        // of 20 show 50 as the old price.
        oldPriceText.setText(vip.getDiscount() + vip.getFee() + "");
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
        switch (iCode) {
            case 9010:
                mApplication.mUserInfo = gson.fromJson(JsonUtils.getString(jsonObj, "self"),
                        new TypeToken<UserInfo>() {
                        }.getType());
                // The refreshed gold balance is also written to preferences under user_gold.
                Prefs.putLong("user_gold", mApplication.mUserInfo.getGold());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.bt_sure:
                // Buys plan vip, with the uid extra set as the goods id and 0 set as both amount
                // and pay type. The sheet is pinned to the bottom of the screen and sized to the
                // full display width.
                PayChannelDialog dialog = new PayChannelDialog(VipInviteActivity.this, 2, vip.getId(), 3);
                dialog.setGoodsId(uid);
                dialog.setAmount(0);
                dialog.setPayType(0);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialogWindowAnim);
                Display d = this.getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = window.getAttributes();
                p.width = (int) (d.getWidth() * 1);
                window.setAttributes(p);
                dialog.show();
                break;
        }
    }


}
