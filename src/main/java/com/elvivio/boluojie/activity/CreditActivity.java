/*
 * Shows a paged, pull-to-refresh list of dealing records for one user in one of two directions,
 * "to" or "from", chosen by an intent extra. dealingList always holds a synthetic entry at index 0
 * that carries the value passed in the intent, and the server's rows follow it. init() reads the
 * extras and builds the adapter. The first window focus starts a refresh while only that entry is
 * present. requestDealingList adjusts pageIndex before each request and undoes a load-more step on
 * error. showDealingResult runs on the main thread: it rebuilds the list on refresh, swaps the
 * list for a message view when the server returns a message and no rows, and enables load-more
 * only after a full page.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.CreditListAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.entity.UserDealingInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserDealingListModule;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class CreditActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Public keys and values for the extras callers put in the intent; ConvertCashActivity passes
	 * keyType with typeTo and keyValue.
	 */
	public static final String typeTo = "to";
	public static final String typeFrom = "from";
	public static final String keyType = "type";
	public static final String keyUid = "uid";
	public static final String keyValue = "value";
	public static final String charmValueLabel = "魅力值";
	public static final String richValueLabel = "富豪值";
	private ImageView closeButton;
	private TextView rightTitleView;
	private TextView centerTitleView;
	private TextView msgView;
	private XListView listView;
	
	private CreditListAdapter dealingAdapter;
	/**
	 * stateRefresh and stateLoadMore change pageIndex in requestDealingList; stateOther passes
	 * through the switch and requests the current page again.
	 */
	private final int stateRefresh = 1, stateLoadMore = 2, stateOther = 3;
	/**
	 * Index 0 is the header entry built from the intent's value; server rows are appended after
	 * it.
	 */
	private ArrayList<UserDealingInfo> dealingList = new ArrayList<UserDealingInfo>();
	/**
	 * Pages are 1-based; a refresh sets the index back to 1.
	 */
	private int pageIndex = 1;
	public int pageCount;
	public String dealingType = typeTo;
	private String uid = "";
	private String value = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews()
	{
		closeButton = (ImageView) findViewById(R.id.iv_close);
		rightTitleView = (TextView) findViewById(R.id.tv_title_right);
		centerTitleView = (TextView) findViewById(R.id.tv_title_center);
		msgView = (TextView) findViewById(R.id.tv_msg);
		listView = (XListView) findViewById(R.id.lv_credit);
	}

	@Override
	protected void initEvents()
	{
		closeButton.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				requestDealingList(stateRefresh);
			}
			
			@Override
			public void onLoadMore()
			{
				requestDealingList(stateLoadMore);
			}
		});
	}
	
	private void requestDealingList(final int loadType)
	{
		
		// The index moves before the request is built, so a failed load-more has to step it back,
		// which onError does.
		switch(loadType)
		{
		case stateRefresh:
		{
			pageIndex = 1;
		}
		break;
		case stateLoadMore:
		{
			pageIndex ++;
		}
		break;
		}
		
		// A raw Subscriber is used, so onNext receives Object and casts it to the module type.
		Subscriber subscriber = new Subscriber() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				// On failure the pull indicators stop and a failed load-more gives its page back.
				// The rows already shown stay as they were.
				if (loadType == stateLoadMore) {
					pageIndex --;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}

			@Override
			public void onNext(Object o) {
				handleModule((UserDealingListModule) o);
			}

			public void handleModule(UserDealingListModule module) {
				// When the response fails isCorrectRet, only the pull indicators stop; the current
				// rows are left unchanged.
				if (isCorrectRet(module)) {
					showDealingResult(module, loadType);
				} else {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
		};
		RetrofitNetwork.retrofitAPI
				.create(API.UserApi.class)
				.getDealingList(uid, dealingType, pageIndex)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

		// The same uid, type and page are also sent as a form-style string through
		// sendDataNoBlock, tagged with loadType; onDataRecv in this class is empty.
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "uid", uid);
		addSome(sb, "type",dealingType);
		addSome(sb, "pageindex", "" + pageIndex);
		sendDataNoBlock("user/get_dealing_list", sb.toString(), loadType);

	}
	
	@Override
	protected void init()
	{
		// The type extra may be missing; any value other than "to", null included, is treated as
		// "from" below.
		dealingType = getIntent().getStringExtra("type");
		uid = getIntent().getStringExtra("uid");
		value = getIntent().getStringExtra("value");
		// Without a uid extra the list shows the signed-in user's own records.
		if(TextUtils.isEmpty(uid)) {
			uid = "" + mApplication.mUserInfo.getUid();
		}
		UserDealingInfo dealingFirst = new UserDealingInfo();
		
		// equals is called on the constant, so a null dealingType safely selects the else branch.
		if(typeTo.equals(dealingType)) {
			dealingType = typeTo;
			centerTitleView.setText(charmValueLabel);
			dealingFirst.setValue(value);
		} else {
			dealingType = typeFrom;
			centerTitleView.setText(richValueLabel);
			dealingFirst.setValue(value);
		}
		// The adapter is given the same list object, so later changes to dealingList followed by
		// notifyDataSetChanged show up directly.
		dealingList.add(dealingFirst);
		dealingAdapter = new CreditListAdapter(this, dealingList, dealingType);
		listView.setAdapter(dealingAdapter);
		listView.getHeadView().setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Focus changes happen many times, so the size check limits the automatic refresh to when
		// only the header entry is present.
		if(dealingList == null || dealingList.size() <= 1) {
			listView.startRefresh();
		}
	}


	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode)
	{
	}

	@Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_close:
        	finish();
        	break;
        case R.id.btn_perfectInfor:
        	Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("uid", self.getUid());
			startActivityForResult(intent, 26);
			finish();
			break;
        }
	}
	
	private void showDealingResult(UserDealingListModule module,
			int loadType) {
		String msg = module.getMsg();
		ArrayList<UserDealingInfo> list = module.getList();
		if(list == null) {
			list = new ArrayList<UserDealingInfo>();
		}
		// On refresh the old rows are dropped and a new header is built from the intent's value,
		// so index 0 stays the header.
		if (loadType == stateRefresh) {
			AppLogger.logInfo("F_GET_DEALINGLIST_REFRESH---");
			listView.setPullLoadEnable(true);
			dealingList.clear();
			UserDealingInfo dealingFirst = new UserDealingInfo();
			dealingFirst.setValue(value);
			dealingList.add(dealingFirst);
		}

		// For example, a message with zero rows disables detail on the header, shows the message
		// and hides the list.
		if (!TextUtils.isEmpty(msg) && (list == null || list.size() == 0)) {
			dealingList.get(0).setDetailAble(false);
			msgView.setText(msg);
			msgView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			msgView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		for (UserDealingInfo dealing : list) {
			dealingList.add(dealing);
		}
		dealingAdapter.notifyDataSetChanged();

		listView.stopRefresh();
		listView.stopLoadMore();

		// The list is shown only while the message view is hidden.
		if (dealingList != null && dealingList.size() > 0 && msgView.getVisibility() != View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setPullLoadEnable(true);
		} else {
			listView.setVisibility(View.GONE);
		}

		// A page of 10 or more rows leaves load-more on; a page of 7 rows switches it off as the
		// last page.
		if (list != null && list.size() >= 10) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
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
