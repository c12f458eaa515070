/*
 * Shows the users a given user follows, one page at a time, through the base class's
 * sendDataNoBlock. Replies come back to onDataRecv or onError under the same request id. The id
 * decides the path: refresh and load-more go through parseFollowList, which replaces or appends
 * rows, while follow and unfollow replies update the row at selectedIndex. The target user comes
 * from the uid extra and falls back to the signed-in user. The title's right action and the
 * empty-list prompt are kept only for the signed-in user's own list.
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
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户关注列表
 * 
 */
public class UserFollowListActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Intent extra naming whose follow list to show; missing or empty means the signed-in user.
	 */
	public static final String keyUid = "uid";

	/**
	 * Request ids passed to sendDataNoBlock; onDataRecv and onError branch on them.
	 */
	private final int typeRefresh = 1;
	private final int typeLoadMore = 2;
	private final int typeFollow = 4;
	private final int typeUnfollow = 5;

	private XListView listView;
	private LinearLayout emptyLayout;
	private Button goButton;

	private FollowListAdapter followAdapter;

	private ArrayList<UserFollowInfo> followList = new ArrayList<UserFollowInfo>();

	private String targetUid = ""; // 目标用户id

	/**
	 * Page sent with the next request; reset to 1 by refresh and raised by load-more.
	 */
	private int pageIndex = 1;

	/**
	 * Row of followList that a follow or unfollow reply updates; it must be a valid index when the
	 * reply arrives.
	 */
	public int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_follow_scrollview);

		initTitle(getResources().getStringArray(
				R.array.user_follow_activity_title));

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
		mTvTitleRight.setOnClickListener(this);
		goButton.setOnClickListener(this);

		// Auto load lets the list ask for the next page by itself; parseFollowList later turns
		// paging off when a page comes back short.
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestFollowList(typeRefresh);
			}

			@Override
			public void onLoadMore() {
				requestFollowList(typeLoadMore);
			}
		});
	}

	@Override
	protected void init() {
		targetUid = getIntent().getStringExtra(keyUid);
		if (TextUtils.isEmpty(targetUid)) {
			targetUid = mApplication.mUserInfo.getUid() + "";
		}

		// Viewing someone else's list clears the right title text, which otherwise opens
		// ReadyFindActivity.
		if (!targetUid.equals(mApplication.mUserInfo.getUid() + "")) {
			mTvTitleRight.setText("");
		}

		followAdapter = new FollowListAdapter(mApplication,
				UserFollowListActivity.this, followList);
		listView.setAdapter(followAdapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasfocus) {
		super.onWindowFocusChanged(hasfocus);

		// Runs on every focus change, gained or lost; while followList is empty each one starts a
		// refresh, which is how the first page gets loaded.
		if (followList == null || followList.size() <= 0) {
			listView.autoRefresh();
		}
	}

	/**
	 * 关注用户
	 * 
	 * @param fuid
	 */
	public void followUser(String fuid) {
		StringBuilder followSb = new StringBuilder();

		followSb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(followSb, "follow_uid", fuid);

		// The reply comes back under typeFollow and updates the row at selectedIndex.
		sendDataNoBlock("user/add_follow", followSb.toString(), typeFollow);
	}

	/**
	 * 取消关注
	 * 
	 * @param uId
	 */
	public void unfollowUser(String uId) {
		StringBuilder followSb = new StringBuilder();

		followSb.append("appsecret=").append("YOUR_APP_SECRET");
		// Unlike a follow, the unfollow request also names the signed-in user as uid.
		addSome(followSb, "uid", self.getUid() + "");
		addSome(followSb, "follow_uid", uId + "");

		sendDataNoBlock("user/del_follow", followSb.toString(), typeUnfollow);
	}

	@Override
	protected void onError(int errCode, int id) {
		super.onError(errCode, id);

		// A failed load-more returns its page number so the next try repeats it; page 1 is never
		// lowered.
		if (id == typeLoadMore && pageIndex > 1)
			pageIndex--;

		switch (id) {
		case typeRefresh:
		case typeLoadMore:
			// Both indicators stop because either may be running for these ids.
			listView.stopRefresh();
			listView.stopLoadMore();
			break;
		}
	}

	@Override
	protected void onDataRecv(JSONObject result, int id) {
		// Read for every reply but used only by follow and unfollow; an empty status leaves the
		// row unchanged.
		String followStatus = JsonUtils.getString(result, "follow_status");
		switch (id) {
		case typeRefresh:
			parseFollowList(result, id);
			break;
		case typeLoadMore:
			parseFollowList(result, id);
			break;
		case typeFollow:
		case typeUnfollow:
			if (!TextUtils.isEmpty(followStatus)) {
				UserFollowInfo followInfo = followList.get(selectedIndex);
				followInfo.setFollow_status(followStatus);
				followAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title_right:
			startActivityForResult(new Intent(UserFollowListActivity.this,
					ReadyFindActivity.class), 59);
			break;
		case R.id.btn_goSee:
			Intent intent = new Intent();
			intent.putExtra("tag", 2);
			setResult(1, intent);
			finish();
			break;
		}
	}

	private void parseFollowList(JSONObject jsonObj, int id) {
		// Gson needs the TypeToken to build an ArrayList of UserFollowInfo instead of a raw list.
		TypeToken<ArrayList<UserFollowInfo>> tt = new TypeToken<ArrayList<UserFollowInfo>>() {
		};
		Type tp = tt.getType();
		String jsonStr = JsonUtils.getString(jsonObj, "list");
		ArrayList<UserFollowInfo> list = gson.fromJson(jsonStr, tp);
		// A null parse result is treated as a page of zero rows.
		if (list == null)
			list = new ArrayList<UserFollowInfo>();

		// Refresh replaces the rows; load-more appends them.
		if (id == typeRefresh)
			followList.clear();

		for (UserFollowInfo user : list) {
			followList.add(user);
		}
		followAdapter.notifyDataSetChanged();

		if (id == typeRefresh) {
			listView.stopRefresh();
			listView.setPullLoadEnable(true);
			listView.setRefreshTime(DateFormatUtils.getNowDate());

			if (followList == null || followList.size() <= 0) {
				listView.setVisibility(View.GONE);
				// The empty prompt is only for the signed-in user's own list; for another user's
				// empty list both views stay hidden.
				if (targetUid.equals(mApplication.mUserInfo.getUid() + "")) {
					emptyLayout.setVisibility(View.VISIBLE);
				} else
					emptyLayout.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

		// Paging stays on only when this page brought at least 10 rows and the list holds at least
		// 10: a refresh of 7 rows turns it off, while a load-more of 10 onto 20 keeps it on.
		if ((list != null && list.size() >= 10)
				&& (followList != null && followList.size() >= 10)) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		listView.stopLoadMore();
	}

	private void requestFollowList(int id) {
		StringBuilder followSb = new StringBuilder();

		// The body starts with the appsecret field, then page, target uid and location, all as
		// strings.
		followSb.append("appsecret=").append("YOUR_APP_SECRET");

		switch (id) {
		case typeRefresh:
			// The page changes before the request is sent, so onError has to undo a failed
			// load-more.
			pageIndex = 1;
			break;
		case typeLoadMore:
			pageIndex++;
			break;
		}

		addSome(followSb, "pageindex", pageIndex + "");
		addSome(followSb, "uid", targetUid + "");
		addSome(followSb, "lat", mApplication.mLat + "");
		addSome(followSb, "lng", mApplication.mLng + "");

		sendDataNoBlock("user/get_follow", followSb.toString(), id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics is told of each resume here and each pause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
