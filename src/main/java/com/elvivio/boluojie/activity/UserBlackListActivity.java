/*
 * Loads the user's blacklist from the server page by page into a pull-to-refresh list whose
 * adapter shares blackList. Refresh reloads page 1 and load-more asks for the next page. pageIndex
 * moves only when a page arrives. Removing a user first asks for confirmation in a dialog, then
 * calls the server, and drops the row from blackList on success.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.view.View;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.UserBlackListAdapter;
import com.elvivio.boluojie.entity.UserBlackInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.UserBlackModule;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 黑名单 (user/get_black); a row's status button removes the user from it (user/del_black).
 */
public class UserBlackListActivity extends BaseActivity {
	private XListView listView;
	private View emptyView;
	private UserBlackListAdapter adapter;
	/**
	 * Shared with UserBlackListAdapter. It is changed only in the main-thread callbacks, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private ArrayList<UserBlackInfo> blackList = new ArrayList<UserBlackInfo>();
	/**
	 * Last page loaded successfully; load-more asks for pageIndex + 1.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_black_list);
		initTitle("黑名单");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		listView = (XListView) findViewById(R.id.lv_black);
		emptyView = findViewById(R.id.tv_empty);
	}

	@Override
	protected void initEvents() {
		// Stays off until a loaded page suggests there may be more (see the size test in onNext).
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadBlackList(1);
			}

			@Override
			public void onLoadMore() {
				loadBlackList(pageIndex + 1);
			}
		});
	}

	@Override
	protected void init() {
		adapter = new UserBlackListAdapter(this, blackList);
		listView.setAdapter(adapter);
		loadBlackList(1);
	}

	private void loadBlackList(final int page) {
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
				.getBlack(page, self.getUid() + "")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserBlackModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// A failed load only stops the spinners and shows no message.
						listView.stopRefresh();
						listView.stopLoadMore();
					}

					@Override
					public void onNext(UserBlackModule module) {
						listView.stopRefresh();
						listView.stopLoadMore();
						if (isCorrectRet(module)) {
							// The page number is committed only here, so a failed load-more skips
							// no page: if page 2 fails, the next load-more asks for page 2 again.
							pageIndex = page;
							// Page 1 replaces the list, and later pages are appended.
							if (page == 1) {
								blackList.clear();
							}
							if (module.getList() != null) {
								blackList.addAll(module.getList());
							}
							adapter.notifyDataSetChanged();
							// A page of ten or more rows suggests another page. Fewer rows, or no
							// list, turns load-more off.
							listView.setPullLoadEnable(module.getList() != null && module.getList().size() >= 10);
							emptyView.setVisibility(blackList.isEmpty() ? View.VISIBLE : View.GONE);
						}
					}
				});
	}

	/**
	 * Asks, then takes the user at position off the blacklist.
	 */
	public void onStatusClick(final int position) {
		// A position outside blackList does nothing.
		if (position < 0 || position >= blackList.size()) {
			return;
		}
		// The row is taken now, and the removal later looks up this object in blackList rather
		// than using the position.
		final UserBlackInfo info = blackList.get(position);
		new CustomAlertDialog(this).centerMessage().setTitle("确定将" + info.getNickname() + "移出黑名单?")
				.setPosButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeBlack(info);
					}
				}).setNegButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	private void removeBlack(final UserBlackInfo info) {
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
				.delBlack(info.getUid() + "", self.getUid() + "")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("网络连接失败");
					}

					@Override
					public void onNext(BaseModule module) {
						// Only a successful result removes the row, and only locally; nothing is
						// reloaded. The empty view appears if this was the last row.
						if (isCorrectRet(module)) {
							blackList.remove(info);
							adapter.notifyDataSetChanged();
							emptyView.setVisibility(blackList.isEmpty() ? View.VISIBLE : View.GONE);
							showCustomToast("已移出黑名单");
						}
					}
				});
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}
}
