/*
 * Reads the post id, binds a grid adapter to the users list, and fetches the post's praises once
 * on an IO thread, handling the reply on the main thread. The adapter and the request callback
 * share users, so the callback changes that list in place and then notifies the adapter instead of
 * replacing the list.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.GridPraiseAdapter;
import com.elvivio.boluojie.entity.FriendCirclePraiseInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.QuanPraiseListModule;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Everyone who praised one friend-circle post ("quan_id" extra, quan/get_praise), in a grid.
 */
public class PraiseListActivity extends BaseActivity {
	private GridView gridView;
	private GridPraiseAdapter adapter;
	/**
	 * Handed to GridPraiseAdapter in init and read by it directly, so it is changed only in the
	 * main-thread callback, which then calls notifyDataSetChanged.
	 */
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	private int quanId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise_list);
		initTitle("赞过的人");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		gridView = (GridView) findViewById(R.id.gv_praise);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
		// A missing extra gives 0, and that 0 is still sent as the post id.
		quanId = getIntent().getIntExtra("quan_id", 0);
		adapter = new GridPraiseAdapter(mApplication, this, users);
		gridView.setAdapter(adapter);
		RetrofitNetwork.retrofitAPI.create(API.QuanApi.class).getPraise(quanId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<QuanPraiseListModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("网络连接失败");
					}

					@Override
					public void onNext(QuanPraiseListModule module) {
						// A failed result code or a missing list leaves the grid as it was.
						// Otherwise the list is replaced and praises without a user are dropped,
						// so three praises with one null user show two cells.
						if (isCorrectRet(module) && module.getList() != null) {
							users.clear();
							for (FriendCirclePraiseInfo praise : module.getList()) {
								if (praise.getUser() != null) {
									users.add(praise.getUser());
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}
}
