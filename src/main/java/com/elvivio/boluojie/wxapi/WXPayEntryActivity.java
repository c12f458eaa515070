/*
 * Starts a WeChat Pay request from the WxPay order in the "weixin" extra and reports the outcome.
 * onCreate builds and sends a PayReq; the reply comes back through handleIntent to onResp, which
 * posts a ToggleHolder carrying the pay type and a success flag on DefaultStatusHolder's default
 * status, then closes. onDestroy unregisters and detaches the API.
 */
package com.elvivio.boluojie.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.ToggleHolder;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.entity.WxPay;
import com.elvivio.boluojie.login.WeixinManager;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private int payType;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this,WeixinManager.wxAppId);
		
    	// A launch that carries an SDK reply is passed on to onResp before the order is read.
    	api.handleIntent(getIntent(), this);
    	
    	// The "weixin" extra must be present, or reading its fields below throws.
    	WxPay wxPay = (WxPay) getIntent().getSerializableExtra("weixin");
		// Defaults to 2 and is carried unchanged into the ToggleHolder that onResp posts.
		payType = getIntent().getIntExtra("type", 2);
		
		PayReq payReq = new PayReq();
		payReq.appId = WeixinManager.wxAppId;;
		payReq.partnerId = WeixinManager.tencentAppId;;
		payReq.prepayId = wxPay.getPrepay_id();
		// Fixed package value for WeChat app payments; the other fields are copied straight from
		// the order.
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = wxPay.getNonce_str();
		payReq.timeStamp = wxPay.getTime();
		payReq.sign = wxPay.getSign();

		AppLogger.logInfo("registerApp--------------");
		AppLogger.logInfo("getSign----" + payReq.sign);

		// Registers the app ID with the SDK before the request is sent.
		AppLogger.logInfo("register--------------" + api.registerApp(WeixinManager.wxAppId));
		api.sendReq(payReq);
    }

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		AppLogger.logInfo("BaseReq req----");
	}

	@Override
	public void onResp(BaseResp resp) {
		AppLogger.logInfo("onPayFinish, errCode = " + resp.errCode + "--resp.getType"+resp.getType());

		// Only pay replies post an event; a reply of any other type just closes the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			AppLogger.logInfo("ConstantsAPI.COMMAND_PAY_BY_WX---");
			switch (resp.errCode) {
			// Code 0 means success; every other code posts false.
			case 0:
				DefaultStatusHolder.getDefaultStatus().post(new ToggleHolder(payType, true));
				getSelf();
				break;
			default:
				DefaultStatusHolder.getDefaultStatus().post(new ToggleHolder(payType, false));
				break;
			}
		}
		finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the API created in onCreate once the activity is destroyed.
		api.unregisterApp();
		api.detach();
	}
	
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void init() {
		
	}

	/**
	 * These hooks stay empty; this activity only relays the payment.
	 */
	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		
	}
}
