/*
 * Shows the signed-in user's earnings and two credit totals, then sends each tap to another screen
 * or blocks it with a message. The figures come from the shared user info on the application
 * object, and init() reads them again on every resume so the screen updates after returning from
 * another screen. Recharge is gated by one flag on the user's judge object. Withdrawal passes up
 * to three gates in order: a minimum amount, a permission flag, and, when the judge requires it,
 * real-name authentication status. The authentication screen is opened with request code 112, and
 * onActivityResult uses that code to mark the cached status as pending.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

//金币兑换
public class ConvertCashActivity extends BaseActivity implements View.OnClickListener
{
	private TextView titleRightView;
	private TextView convertMoneyView;//金币收益
	private ImageButton titleLeftButton;
	private TextView credit1View,credit2View;
	private Button rechargeButton,cashButton;
	private FrameLayout creditDetailLayout;
	private FrameLayout cashInfoLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convert_cash);
		
		initTitle(new String[]{"","我的收益","收益记录"});
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews()
	{
		titleRightView = (TextView) findViewById(R.id.tv_title_right);
		convertMoneyView = (TextView) findViewById(R.id.tv_convertMoney);
		titleLeftButton = (ImageButton) findViewById(R.id.btn_title_left);
		credit1View = (TextView) findViewById(R.id.tv_credit1);
		credit2View = (TextView) findViewById(R.id.tv_credit2);
		rechargeButton = (Button) findViewById(R.id.bt_recharge);
		cashButton = (Button) findViewById(R.id.bt_cash);
		creditDetailLayout = (FrameLayout) findViewById(R.id.ll_1);
		cashInfoLayout = (FrameLayout) findViewById(R.id.ll_2);
	}

	@Override
	protected void initEvents()
	{
		titleRightView.setOnClickListener(this);
		titleLeftButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		cashButton.setOnClickListener(this);
		creditDetailLayout.setOnClickListener(this);
		cashInfoLayout.setOnClickListener(this);
	}

	@Override
	protected void init()
	{
		// Concatenating with "" turns the numeric values into strings, so setText takes the text
		// overload instead of treating the number as a string resource id.
		convertMoneyView.setText(""+mApplication.mUserInfo.getRmb());
		
		credit1View.setText(""+mApplication.mUserInfo.getSum_credits());
        credit2View.setText(""+mApplication.mUserInfo.getCredits());
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// onCreate already calls init(); calling it again here refreshes the figures when another
		// screen has changed the cached user info.
		init();
	}


	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode)
	{
	}

	@Override
    public void onClick(View v)
    {
    	// Declared final so the anonymous dialog listener below can capture it and pass it to the
    	// authentication screen.
    	final UserInfo userinfo = mApplication.mUserInfo;
        switch (v.getId())
        {
        case R.id.btn_title_left://返回
        	finish();
            break;
        case R.id.tv_title_right: //收益记录
        	startActivity(new Intent(this, GoldRechargeRecordActivity.class));
            break;
        case R.id.bt_recharge: //金币兑换
        	MobclickAgent.onEvent(this, "convert_cash", "金币兑换");
        	// Recharge depends only on this flag; when it is false the judge's own message is
        	// shown and no screen opens.
        	if(!userinfo.getJudge().isAdd_exchange_2()){
        		MessageUtils.showSnackbarWithFallback(this, userinfo.getJudge().getAdd_exchange_2_msg(),true);
        		break;
        	}
        	startActivity(new Intent(this, GoldRechargeActivity.class));
        	break;
        case R.id.bt_cash://提现 
        	MobclickAgent.onEvent(this, "convert_cash", "提现");
        	// The checks run in a fixed order and the first failure stops the rest: with 5 earned
        	// and a minimum of 10, only the range message appears and the flags are never read.
        	if(userinfo.getRmb() < userinfo.getJudge().getAdd_exchange_1_range()){
        		MessageUtils.showSnackbarWithFallback(this, userinfo.getJudge().getAdd_exchange_1_range_msg(),true);
        		break;
        	}
        	if(!userinfo.getJudge().isAdd_exchange_1()){
        		MessageUtils.showSnackbarWithFallback(this, userinfo.getJudge().getAdd_exchange_1_msg(),true);
        		break;
        	}
        	if(userinfo.getJudge().isAdd_exchange_1_certification()){
        		// With no authenticate record the status stays 0 and is treated like an unverified
        		// account.
        		int status=0;//未認證
        		if(userinfo != null && userinfo.getAuthenticate() != null){
        			 status = userinfo.getAuthenticate().getStatus();//APP 実名認証状態
        		}
    			// Statuses 0 and 21 open the prompt, 1 shows the pending notice, and 20 continues
    			// to withdrawal; any other value falls to the break and nothing happens.
    			if (status==0 || status==21) {//未認證
    				new CustomAlertDialog(this)
    				.centerMessage()
    				.setMessage(userinfo.getJudge().getAdd_exchange_1_certification_msg())//認証してからお引き出し可能
    				.setPosButton("去认证", new View.OnClickListener() {//去認證
    					@Override
    					public void onClick(View v) {
    						Intent intentAuthenticate = new Intent(ConvertCashActivity.this, AuthenticateActivity.class);
    						intentAuthenticate.putExtra("userinfo", userinfo);
    						// Request code 112 is the one onActivityResult matches to update the
    						// cached status afterwards.
    						ConvertCashActivity.this.startActivityForResult(intentAuthenticate, 112);
    					}
    				}).setNegButton("以后再说", new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    					}
    				}).show();
    				// Returning here has the same effect as break, since nothing follows the
    				// switch.
    				return;
    			} else if (status == 1) {
    				MessageUtils.showSnackbar(ConvertCashActivity.this, "认证审核中, 暂时无法提现");
    				return;
    			} else if (status == 20) {
    				startActivity(new Intent(this, ConvertCash2Activity.class));
    			}
    			break;
        	}
    		// Reached only when the judge does not require certification.
    		startActivity(new Intent(this, ConvertCash2Activity.class));
	        break;
        case R.id.ll_1: //魅力明细
            MobclickAgent.onEvent(this, "convert_cash", "魅力明细");
            Intent intent = new Intent(this, CreditActivity.class);
            // typeTo makes CreditActivity use its charm-value title, and the passed value becomes
            // the first row of its list.
            intent.putExtra(CreditActivity.keyType, CreditActivity.typeTo);
            intent.putExtra(CreditActivity.keyValue, ""+userinfo.getCredits());
            // Neither 111 nor 62 below has a case in onActivityResult, so those results fall to
            // the default branch.
            startActivityForResult(intent, 111);
            break;
        case R.id.ll_2: //提现基本要求
        	
        	Intent jinbiIntent = new Intent(this,WebActivity.class);
        	jinbiIntent.putExtra("url", UrlUtil.getUrl(mApplication, 7));
        	jinbiIntent.putExtra("title", "关于提现");
        	startActivityForResult(jinbiIntent, 62);
        	break;
        default:
            break;
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 112: //认证界面
			UserInfo userinfo2 = mApplication.mUserInfo;
			// Unless the authentication screen returned result code 112 or the status is already
			// 20, the cached status becomes 1. For example, status 0 with result code 0 becomes 1,
			// so the next withdrawal tap shows the pending notice.
			if(userinfo2 != null && resultCode != 112 && userinfo2.getAuthenticate() != null && userinfo2.getAuthenticate().getStatus() != 20){
				userinfo2.getAuthenticate().setStatus(1);
			}
			break;
		default:
			break;
		}
	}
	

}
