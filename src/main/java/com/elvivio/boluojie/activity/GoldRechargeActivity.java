/*
 * Shows a list of exchange items built from preloaded data, with a blank fixed first row, and
 * sends a chosen item to the server. addExchange builds the request parameters and sends them with
 * exchangeRequestCode. When that reply arrives, onDataRecv replaces the application-wide user info
 * with the reply's "self" object, shows a toast and redraws the list. onCreate must run initViews
 * before initEvents and init, because both use listView.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.GoldRechargeAdapter;
import com.elvivio.boluojie.entity.Exchange;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 金币兑换
 *
 */
public class GoldRechargeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code passed to sendData and matched in onDataRecv to recognise the exchange reply.
	 */
	private final int exchangeRequestCode = 4;
	private XListView listView;
	private GoldRechargeAdapter exchangeAdapter;

	private ArrayList<Exchange> exchangeList = new ArrayList<Exchange>();

	public int pageIndex = 1;
	public int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_recharge);
		String[] titles = { "", "金币兑换", "" };
		initTitle(titles);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		listView = (XListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void initEvents() {
		// All paging gestures are off because the list is filled once from preloaded data and
		// never fetched again.
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}

	@Override
	protected void init() {
		// 固定第一条数据
		Exchange metaExchange = new Exchange();
		// The blank Exchange always sits at index 0, so preloaded items start at index 1; three
		// preloaded items give a logged size of 4.
		exchangeList.add(metaExchange);
		exchangeList.addAll(mApplication.mPreload.getExchange());
		AppLogger.logInfo("Exchange=" + exchangeList.size());
		exchangeAdapter = new GoldRechargeAdapter(mApplication, this, exchangeList);
		listView.setAdapter(exchangeAdapter);
	}

	/**
	 * 金币兑换
	 */
	public void addExchange(int id) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("appsecret=");
		strBuilder.append("YOUR_APP_SECRET");
		// Adds the item id and a fixed type of 2 to the parameters sent to user/add_exchange.
		addSome(strBuilder, "id", id + "");
		addSome(strBuilder, "type", "2");
		sendData("user/add_exchange", strBuilder.toString(), exchangeRequestCode, "");
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case exchangeRequestCode:
			UserInfo userInfo;
			// The reply's "self" object replaces mApplication.mUserInfo, so any screen reading it
			// afterwards sees the updated user.
			String userInfoStr = JsonUtils.getString(jsonObj, "self");
			userInfo = gson.fromJson(userInfoStr, UserInfo.class);
			mApplication.mUserInfo = userInfo;
			String msg = JsonUtils.getString(jsonObj, "msg");
			// An empty or missing "msg" falls back to the default success text.
			MessageUtils.showToast(this, TextUtils.isEmpty(msg) ? "兑换成功" : msg);
			exchangeAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.btn_perfectInfor:
			// 进入个人信息页面
			Intent intent = new Intent(this, UserInfoActivity.class);
			// finish() follows at once, so this screen closes and does not wait for the result of
			// request 26.
			intent.putExtra("uid", self.getUid());
			startActivityForResult(intent, 26);
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause below.
		MobclickAgent.onResume(this);
		AppLogger.logInfo("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
