/*
 * Shows the current user's follow list in a pull-to-refresh XListView that pages through results.
 * A refresh resets pageIndex to 1 and load-more advances it. loadFollowList fetches that page off
 * the main thread. appendFollowList then replaces or extends followList, toggles the empty view
 * and decides whether loading more stays enabled. The first load comes from tryLazyLoad or
 * lazyLoad once the view exists.
 */
package com.elvivio.boluojie.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.FollowUserAdapter;
import com.elvivio.boluojie.entity.UserFollowInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowListModule;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 用户关注fragment
 *
 */
public class UserFollowFragment extends BaseFragment {

	public static final String UID_ARG = "uid";

	private XListView listView;
	private LinearLayout emptyView;
	private FollowUserAdapter adapter;
	private final int REFRESH_MODE = 1;
	private final int LOAD_MORE_MODE = 2;
	private final int MODE_FOUR = 4;
	private final int MODE_FIVE = 5;

	private ArrayList<UserFollowInfo> followList = new ArrayList<>();

	/**
	 * Captured in initListener and compared with application.mUserInfo after a refresh, so the
	 * empty view appears only while that uid is unchanged.
	 */
	private String currentUid = "";

	/**
	 * The page last requested: 1 after a refresh, one higher for each load-more, and moved back by
	 * one when a load-more fails.
	 */
	private int pageIndex = 1;

	public int position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_follow_user, container, false);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void tryLazyLoad() {
		// Runs once, because dataLoaded is set whether or not a refresh starts; a refresh starts
		// only while followList is still empty.
		if (!dataLoaded && viewCreated && visibleToUser) {
			if (followList != null && followList.size() > 0) {

			} else {
				listView.autoRefresh();
			}
			dataLoaded = true;
		}
	}

	public static UserFollowFragment newInstance() {
		return new UserFollowFragment();
	}

	@Override
	protected void initView() {
		emptyView = (LinearLayout) findView(R.id.ll_nullFollow);
		listView = (XListView) findView(R.id.lv_follow);
		listView.setFooterViewVisible(false);
	}

	@Override
	protected void initData() {
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadFollowList(REFRESH_MODE);
			}

			@Override
			public void onLoadMore() {
				loadFollowList(LOAD_MORE_MODE);
			}
		});
	}

	@Override
	protected void initListener() {
		currentUid = "" + application.mUserInfo.getUid();
		adapter = new FollowUserAdapter(application, getAppContext(), followList);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onDataRecv(JSONObject json, int uploadCode) {
	}


	@Override
	public boolean needsReload() {
		// A reload is needed only while no follows are shown.
		return followList == null || followList.size() == 0;
	}

	@Override
	public void lazyLoad() {
		if (listView != null) {
			listView.startRefresh();
			loadFollowList(REFRESH_MODE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(getContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(getContext());
	}

	private void appendFollowList(UserFollowListModule listModule, int uploadCode) {
		ArrayList<UserFollowInfo> list = listModule.getList();

		if (uploadCode == REFRESH_MODE) {
			followList.clear();
		}
		for (UserFollowInfo info : list) {
			followList.add(info);
		}
		adapter.notifyDataSetChanged();

		// Only a refresh stamps the refresh time and decides the empty view; a load-more leaves
		// both as they were.
		if (uploadCode == REFRESH_MODE) {
			listView.setPullLoadEnable(true);
			listView.setRefreshTime(DateFormatUtils.getNowDate());

			if (followList != null && followList.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				if (currentUid.equals("" + application.mUserInfo.getUid())) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		}
		// Loading more stays on for an empty list and turns off when the page or the whole list
		// has fewer than 10 items; for example, a refresh returning 7 disables it, while pages of
		// 10 keep it on.
		if (followList != null && followList.isEmpty()) {
			listView.setPullLoadEnable(true);
		} else if (list != null && list.size() < 10 || followList != null && followList.size() < 10) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	private void loadFollowList(int mode) {
		switch (mode) {
			case REFRESH_MODE:
				pageIndex = 1;
				break;
			case LOAD_MORE_MODE:
				pageIndex++;
				break;
			default:
				break;
		}

		// doOnTerminate stops both the refresh and load-more indicators after success or error,
		// before the terminal event reaches the subscriber.
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class).getFollow2(pageIndex)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new Action0() {

					@Override
					public void call() {
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserFollowListModule>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// Undoing the increment means a failed load-more from page 2 to 3 sets
						// pageIndex back to 2, so the next load-more asks for page 3 again.
						if (mode == LOAD_MORE_MODE && pageIndex > 1) {
							pageIndex--;
						}
					}

					@Override
					public void onNext(UserFollowListModule userFollowListModule) {
						handleList(userFollowListModule);
					}

					public void handleList(UserFollowListModule userFollowListModule) {
						appendFollowList(userFollowListModule, mode);
					}
				});
	}
}
