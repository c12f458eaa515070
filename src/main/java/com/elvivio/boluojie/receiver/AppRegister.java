/*
 * Registers the app's WeChat app id with the WeChat open SDK each time this receiver gets a
 * broadcast. It builds a fresh API handle on every call.
 */
package com.elvivio.boluojie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvivio.boluojie.login.WeixinManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信应用注册
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(WeixinManager.wxAppId);
	}
}
