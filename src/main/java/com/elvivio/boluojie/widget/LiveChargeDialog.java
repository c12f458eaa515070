/*
 * Centered recharge dialog, 90% of the display width, that offers two recharge packages and a
 * choice of WeChat or Alipay. The owner fills the packages with setPackages, and clicks then
 * change payMethod and selectedPackage. The pay button hands both to the activity's pay method
 * before closing, while the more-options entry opens RechargeActivity instead.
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
import com.elvivio.boluojie.entity.RechargeInfo;

public class LiveChargeDialog extends Dialog implements View.OnClickListener {

	private View morePayView, charge1Layout, charge2Layout;
	private LivePlayerActivity activity;
	private TextView money1Text, money2Text, gold1Text, gold2Text;
	private ImageView wechatCheck, alipayCheck;
	private TextView payButton;
	private RechargeInfo package1Info, package2Info;

	private int payMethod = 1; // 1微信 2支付宝
	/**
	 * Holds 1 or 2, matching the two packages; it starts at 1, but the highlight styles are
	 * applied only on a package click, so nothing restyles the tiles until one is tapped.
	 */
	private int selectedPackage = 1; // 被选中的包裹

	public LiveChargeDialog(LivePlayerActivity activity) {
		super(activity, R.style.MyDialog);
		setContentView(R.layout.dialog_live_charge);
		this.activity = activity;
		initViews();
		bindClicks();

		// 设置window属性
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialogBroadCastAnim);
		// Width is 0.9 of the default display width, so 1080 px gives a 972 px dialog; the height
		// is left as the window already has it.
		Display d = this.activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9f); // 设置宽度
		window.setAttributes(p); // 设置生效
	}

	private void initViews() {
		morePayView = findViewById(R.id.ll_more_pay);
		charge1Layout = findViewById(R.id.ll_charge_1);
		charge2Layout = findViewById(R.id.ll_charge_2);
		money1Text = (TextView) findViewById(R.id.tv_charge_money1);
		money2Text = (TextView) findViewById(R.id.tv_charge_money2);
		gold1Text = (TextView) findViewById(R.id.tv_charge_gold1);
		gold2Text = (TextView) findViewById(R.id.tv_charge_gold2);
		wechatCheck = (ImageView) findViewById(R.id.iv_selected_wchatpay);
		alipayCheck = (ImageView) findViewById(R.id.iv_selected_alipay);
		payButton = (TextView) findViewById(R.id.tv_pay);
	}

	private void bindClicks() {
		charge1Layout.setOnClickListener(this);
		charge2Layout.setOnClickListener(this);
		morePayView.setOnClickListener(this);
		alipayCheck.setOnClickListener(this);
		wechatCheck.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	/**
	 * 设置两个档次的充值信息
	 * 
	 * @param info1
	 * @param info2
	 */
	public void setPackages(RechargeInfo info1, RechargeInfo info2) {
		// Must run before the pay button is tapped, because the pay branch reads the id from
		// package1Info or package2Info; it also syncs the payment icons with payMethod.
		updatePayMethodIcons();
		package1Info = info1;
		package2Info = info2;
		money1Text.setText(info1.getFee() + "元");
		gold1Text.setText(info1.getGold() + "金币");
		money2Text.setText(info2.getFee() + "元");
		gold2Text.setText(info2.getGold() + "金币");
	}

	/**
	 * The chosen method is shown at full opacity and the other is dimmed to 0.2; any payMethod
	 * other than 1 is shown as Alipay.
	 */
	private void updatePayMethodIcons() {
		if (payMethod == 1) {
			alipayCheck.setAlpha(0.2f);
			wechatCheck.setAlpha(1f);
		} else {
			wechatCheck.setAlpha(0.2f);
			alipayCheck.setAlpha(1f);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_selected_wchatpay:
			payMethod = 1;
			updatePayMethodIcons();
			break;
		case R.id.iv_selected_alipay:
			payMethod = 2;
			updatePayMethodIcons();
			break;
		// Selecting a package swaps both tiles' background and text colours, so exactly one
		// package looks selected after any package click.
		case R.id.ll_charge_1:
			selectedPackage = 1;
			charge1Layout.setBackgroundResource(R.drawable.shape_rectangle_live_charge_select);
			gold1Text.setTextColor(activity.getResources().getColor(R.color.live_charge_text_select_color));
			money1Text.setTextColor(activity.getResources().getColor(R.color.text_color_yellow));
			charge2Layout.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
			gold2Text.setTextColor(activity.getResources().getColor(R.color.live_charge_text_normal_color));
			money2Text.setTextColor(activity.getResources().getColor(R.color.text_color_grayb6));
			break;
		case R.id.ll_charge_2:
			selectedPackage = 2;
			charge2Layout.setBackgroundResource(R.drawable.shape_rectangle_live_charge_select);
			gold2Text.setTextColor(activity.getResources().getColor(R.color.live_charge_text_select_color));
			money2Text.setTextColor(activity.getResources().getColor(R.color.text_color_yellow));
			charge1Layout.setBackgroundResource(R.drawable.shape_rectangle_live_charge_normal);
			gold1Text.setTextColor(activity.getResources().getColor(R.color.live_charge_text_normal_color));
			money1Text.setTextColor(activity.getResources().getColor(R.color.text_color_grayb6));
			break;
		case R.id.ll_more_pay:
			// The payment method chosen here is passed on as the pay_type extra, and this dialog
			// closes once the activity is started.
			Intent intent=new Intent(activity, RechargeActivity.class);
			intent.putExtra("pay_type", payMethod);
			activity.startActivity(intent);
			this.dismiss();
			break;
		case R.id.tv_pay:
			// The activity receives 1, the payment method and the chosen package's id, and the
			// dialog then closes; the clicks above only ever set 1 or 2, so the default branch
			// does nothing.
			switch (selectedPackage) {
			case 1:
				activity.pay(1, payMethod, package1Info.getId());
				this.dismiss();
				break;
			case 2:
				activity.pay(1, payMethod, package2Info.getId());
				this.dismiss();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

}
