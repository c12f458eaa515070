/*
 * Shows a paged list of exchange records fetched from user/get_exchange. Pulling down calls
 * loadRecords with the refresh code, which resets to page 1, and pulling up uses the load-more
 * code, which advances the page. Replies reach parseRecords, which either replaces or appends to
 * records and then decides whether more pages may be loaded. On an error, onError stops both list
 * spinners and undoes a load-more's page advance. The first load starts when the window gains
 * focus while the list is empty.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.GoldRecordAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.entity.ExchangeGold;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 收益记录
 */
public class GoldRechargeRecordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Two request codes tell a refresh from a load-more; both arrive at onDataRecv and onError as
	 * iCode.
	 */
	private final int refreshRequestCode = 1;
	private final int loadMoreRequestCode = 2;
	private GoldRecordAdapter recordAdapter;
	private ArrayList<ExchangeGold> records = new ArrayList<ExchangeGold>();
	private XListView listView;
	private TextView titleView;
	/**
	 * Page last requested: set to 1 by a refresh, raised by each load-more and lowered again if
	 * that load fails.
	 */
	private int pageNumber = 1;
	public int pageIndex = 1;
	public int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_recharge);
		String[] titles = { "", "收益记录", "" };
		initTitle(titles);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title_center);
		listView = (XListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void initEvents() {
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Both gestures go through loadRecords, and only the request code differs.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadRecords(refreshRequestCode);
			}

			@Override
			public void onLoadMore() {
				loadRecords(loadMoreRequestCode);
			}
		});
	}

	private void loadRecords(int requestCode) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("appsecret=");
		strBuilder.append("YOUR_APP_SECRET");
		switch (requestCode) {
		case refreshRequestCode:
			pageNumber = 1;
			break;
		case loadMoreRequestCode:
			// After a refresh and two load-mores, pageNumber is 3.
			pageNumber++;
			break;
		}
		addSome(strBuilder, "pageindex", pageNumber + "");
		// Non-blocking send; the reply comes back to onDataRecv or onError with requestCode as
		// iCode.
		sendDataNoBlock("user/get_exchange", strBuilder.toString(), requestCode);
	}

	@Override
	protected void init() {
		// The adapter reads records directly, so parseRecords only needs notifyDataSetChanged
		// after changing the list.
		recordAdapter = new GoldRecordAdapter(this, records);
		listView.setAdapter(recordAdapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 刷新一次
		if (records == null || (records.size() < 1 && hasFocus)) {
			listView.autoRefresh();
		}
	}

	@Override
	protected void onError(int errorCode, int iCode) {
		super.onError(errorCode, iCode);
		switch (iCode) {
		case refreshRequestCode:
		case loadMoreRequestCode:
			listView.stopRefresh();
			listView.stopLoadMore();
			// Rolling back keeps a failed page requestable: if page 3 fails, pageNumber returns to
			// 2 and the next pull asks for 3 again.
			if (iCode == loadMoreRequestCode) {
				pageNumber--;
			}
			break;
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case refreshRequestCode:
		case loadMoreRequestCode:
			parseRecords(jsonObj, iCode);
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
			intent.putExtra("uid", self.getUid());
			startActivityForResult(intent, 26);
			finish();
			break;
		}
	}

	private void parseRecords(JSONObject jsonObject, int iCode) {
		// records
		String recordStr = JsonUtils.getString(jsonObject, "list");
		// thisRecords may come back null; the code below treats that like an empty page.
		ArrayList<ExchangeGold> thisRecords = gson.fromJson(recordStr, new TypeToken<ArrayList<ExchangeGold>>() {
		}.getType());
		// clear if refresh
		if (iCode == refreshRequestCode) {
			AppLogger.logInfo("F_GET_DEALINGLIST_REFRESH---");
			listView.setPullLoadEnable(true);
			// 清除全部变量 重新载入
			records.clear();
		}
		if (thisRecords != null) {
			for (ExchangeGold mDealingHistoryJSON : thisRecords) {
				records.add(mDealingHistoryJSON);
			}
		}
		recordAdapter.notifyDataSetChanged();
		listView.stopRefresh();
		listView.stopLoadMore();

		if (records != null && records.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setPullLoadEnable(true);
		} else {
			listView.setVisibility(View.GONE);
		}
		// A page of fewer than 10 items is taken as the last one and turns load-more off,
		// overriding the true just set above; for example, 7 items means no further pulls.
		if (thisRecords == null || thisRecords.size() < 10) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		AppLogger.logInfo("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
