/*
 * Lists one user's fans. The first page loads when the window's focus changes while the list is
 * empty, and further pages load on load-more. Each load sends a user/get_fans request, and its
 * reply comes back in onDataRecv under the same id. The page counter moves up before each
 * load-more request and back down if that request fails. Follow and unfollow requests come back
 * under their own ids, and the reply's follow_status is written into the row at selectedIndex.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.FollowListAdapter;
import com.elvivio.boluojie.entity.UserFollowInfo;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户粉丝列表 (user/get_fans). Without the "uid" extra it shows the current user's fans. A row's
 * button follows back or unfollows (FollowListAdapter calls addFollow/delFollow after setting
 * selectedIndex).
 */
public class UserFansListActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request ids passed to sendDataNoBlock. onDataRecv and onError switch on them, so each id
	 * must differ from the others.
	 */
	private final int typeRefresh = 1;
	private final int typeLoadMore = 2;
	private final int typeFollow = 4;
	private final int typeUnfollow = 5;

	private XListView listView;
	private LinearLayout emptyLayout;
	private Button goButton;
	private FollowListAdapter fansAdapter;
	private ArrayList<UserFollowInfo> fansList = new ArrayList<UserFollowInfo>();
	/**
	 * The uid whose fans are listed, kept as a string. init sets it to the uid extra or, when that
	 * extra is missing or empty, to the current user's uid.
	 */
	private String targetUid = "";
	/**
	 * Page sent with the last list request; it is 1 after a refresh.
	 */
	private int pageIndex = 1;

	/**
	 * Only one pending change is tracked. If two follow replies are in flight, both are applied to
	 * the row set last.
	 */
	public int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_follow_scrollview);
		initTitle("我的粉丝");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		emptyLayout = (LinearLayout) findViewById(R.id.ll_nullFollow);
		goButton = (Button) findViewById(R.id.btn_goSee);
		listView = (XListView) findViewById(R.id.lv_follow);
	}

	@Override
	protected void initEvents() {
		goButton.setOnClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestFansList(typeRefresh);
			}

			@Override
			public void onLoadMore() {
				requestFansList(typeLoadMore);
			}
		});
	}

	@Override
	protected void init() {
		targetUid = getIntent().getStringExtra("uid");
		if (TextUtils.isEmpty(targetUid)) {
			targetUid = mApplication.mUserInfo.getUid() + "";
		}
		// The test compares strings, e.g. a uid extra of "25" matches a current uid of 25 and
		// keeps the 我的粉丝 title.
		if (!targetUid.equals(mApplication.mUserInfo.getUid() + "")) {
			mTvTitleCenter.setText("TA的粉丝");
		}
		// Both stay hidden until a refresh comes back empty. Nothing in this class shows the go
		// button again.
		emptyLayout.setVisibility(View.GONE);
		goButton.setVisibility(View.GONE);
		fansAdapter = new FollowListAdapter(mApplication, this, fansList);
		listView.setAdapter(fansAdapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes on first display and on each return, so an empty list refreshes each time,
		// including after a refresh that found no fans.
		if (fansList.size() <= 0) {
			listView.autoRefresh();
		}
	}

	/** 关注粉丝 */
	public void addFollow(String fuid) {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "uid", self.getUid() + "");
		addSome(sb, "follow_uid", fuid);
		sendDataNoBlock("user/add_follow", sb.toString(), typeFollow);
	}

	/** 取消关注 */
	public void delFollow(String fuid) {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "uid", self.getUid() + "");
		addSome(sb, "follow_uid", fuid);
		sendDataNoBlock("user/del_follow", sb.toString(), typeUnfollow);
	}

	@Override
	protected void onError(int errCode, int id) {
		super.onError(errCode, id);
		switch (id) {
		case typeRefresh:
		case typeLoadMore:
			// Undoes the increment made in requestFansList. A failed page 3 leaves pageIndex at 2,
			// so the next load-more asks for 3 again; a failed refresh keeps 1.
			if (id == typeLoadMore && pageIndex > 1) {
				pageIndex--;
			}
			listView.stopRefresh();
			listView.stopLoadMore();
			break;
		}
	}

	@Override
	protected void onDataRecv(JSONObject result, int id) {
		switch (id) {
		case typeRefresh:
		case typeLoadMore:
			parseFansList(result, id);
			break;
		case typeFollow:
		case typeUnfollow:
			String followStatus = JsonUtils.getString(result, "follow_status");
			// An empty status, or a selectedIndex past the end of the list, leaves the rows
			// unchanged.
			if (!TextUtils.isEmpty(followStatus) && selectedIndex < fansList.size()) {
				fansList.get(selectedIndex).setFollow_status(followStatus);
				fansAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_goSee:
			Intent intent = new Intent();
			intent.putExtra("tag", 2);
			// Result code 1 with tag 2 goes back to the caller.
			setResult(1, intent);
			finish();
			break;
		}
	}

	private void parseFansList(JSONObject jsonObj, int id) {
		// The list field is read as a string and parsed with gson. A missing field gives null,
		// which adds nothing.
		ArrayList<UserFollowInfo> list = gson.fromJson(JsonUtils.getString(jsonObj, "list"),
				new TypeToken<ArrayList<UserFollowInfo>>() {
				}.getType());
		if (id == typeRefresh) {
			fansList.clear();
		}
		if (list != null) {
			fansList.addAll(list);
		}
		fansAdapter.notifyDataSetChanged();
		// The empty view is updated only on refresh, so it reflects page 1 alone.
		if (id == typeRefresh) {
			listView.stopRefresh();
			listView.setRefreshTime(DateFormatUtils.getNowDate());
			emptyLayout.setVisibility(fansList.isEmpty() ? View.VISIBLE : View.GONE);
		}
		// Ten or more rows keep load-more on; a page of 4 rows, for example, turns it off.
		listView.setPullLoadEnable(list != null && list.size() >= 10);
		listView.stopLoadMore();
	}

	private void requestFansList(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		// Refresh restarts at 1. Load-more advances first, so the request carries the page it
		// wants, e.g. 2 after the first page.
		if (id == typeRefresh) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}
		addSome(sb, "pageindex", pageIndex + "");
		addSome(sb, "uid", targetUid);
		// The current location goes with every list request.
		addSome(sb, "lat", mApplication.mLat + "");
		addSome(sb, "lng", mApplication.mLng + "");
		sendDataNoBlock("user/get_fans", sb.toString(), id);
	}
}
