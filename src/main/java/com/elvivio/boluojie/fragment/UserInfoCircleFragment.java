/*
 * Lists circle posts for one uid, keeping only those whose quan type matches the one the fragment
 * was created with. Pull-to-refresh is off: lazyLoad requests page 1, and the load-more listener
 * requests the following pages through requestData. Responses come back to onDataRecv with the
 * same type code. parseCircleList filters each page into circleList and switches between the list
 * and the empty view, and FriendCircleHolder events from the shared bus replace single posts by
 * id.
 */
package com.elvivio.boluojie.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XHeadLoadRecyclerView;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.FriendCircleHolder;
import com.elvivio.boluojie.adapter.FriendCircleAdapter3;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserInfoCircleFragment extends BaseFragment {
	private FriendCircleAdapter3 adapter;
	private final int REFRESH_TYPE = 1;
	private final int LOAD_MORE_TYPE = 2;
	private XHeadLoadRecyclerView recyclerView;
	private ArrayList<FriendCircleInfo> circleList = new ArrayList<FriendCircleInfo>();
	private int pageIndex = 1;
	private View emptyView;

	private String uid;
	/**
	 * Posts whose getQuan_type differs from this value are dropped when a page is parsed.
	 */
	private int quanType = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_userinfo_circle, container, false);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DefaultStatusHolder.getDefaultStatus().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
	}

	public static UserInfoCircleFragment newInstance(String uid, int quanType) {
		UserInfoCircleFragment fragment = new UserInfoCircleFragment();
		Bundle args = new Bundle();
		args.putInt("quan_type", quanType);
		args.putString("uid", uid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initView() {

		emptyView = findView(R.id.nested_sv_circle_null);
		recyclerView = (XHeadLoadRecyclerView) findView(R.id.lv_userinfo_circle);
		// The list drives only load-more; a refresh comes solely from lazyLoad.
		recyclerView.setPullRefreshEnabled(false);
	}

	@Override
	protected void initData() {

		recyclerView.setLoadingListener(new XHeadLoadRecyclerView.LoadingListener() {

			@Override
			public void onLoadMore() {
				requestCircleList(LOAD_MORE_TYPE);
			}

		});
	}

	@Override
	protected void initListener() {
		quanType = getArguments().getInt("quan_type");
		uid = getArguments().getString("uid");
		setupAdapter();
	}

	private void setupAdapter() {
		adapter = new FriendCircleAdapter3(getContext(), circleList, application);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		recyclerView.setLaodingMoreProgressStyle(7);
	}

	private boolean requestCircleList(int type) {
		// The request body is a parameter string: the appsecret pair, then lat, lng, uid and
		// pageindex added by appendParam, sent with type as the code that onDataRecv later
		// receives.
		StringBuilder dataSB = new StringBuilder();
		dataSB.append("appsecret=").append("YOUR_APP_SECRET");
		// A refresh restarts at page 1 and a load-more advances one page before the parameters are
		// built.
		switch (type) {
			case REFRESH_TYPE:
				pageIndex = 1;
				break;
			case LOAD_MORE_TYPE:
				pageIndex++;
				break;
			default:
				break;
		}
		appendParam(dataSB, "lat", application.mLat + "");
		appendParam(dataSB, "lng", application.mLng + "");
		appendParam(dataSB, "uid", uid);
		appendParam(dataSB, "pageindex", pageIndex + "");
		requestData("quan/get_list", dataSB.toString(), type);
		return true;
	}

	@Override
	public boolean needsReload() {

		return shouldRefresh();
	}

	private boolean shouldRefresh() {
		// A reload is needed while nothing is listed, or whenever the quan_avatar preference holds
		// a non-empty string.
		return circleList.size() == 0 || !TextUtils.isEmpty(Prefs.getString("quan_avatar", ""));
	}

	@Override
	public void lazyLoad() {
		if (recyclerView != null) {
			requestCircleList(REFRESH_TYPE);
		}

	}

	@Override
	protected void onDataRecv(JSONObject json, int uploadCode) {
		// Both request codes are parsed the same way; any other code is ignored.
		switch (uploadCode) {
		case REFRESH_TYPE:
			parseCircleList(json, uploadCode);
			break;
		case LOAD_MORE_TYPE:
			parseCircleList(json, uploadCode);
			break;
		default:
			break;
		}
	}

	private void parseCircleList(JSONObject json, int uploadCode) {
		// Filtering happens after the fetch, so a page can add fewer posts than it returned.
		// Example: a page of 10 with 4 matching leaves circleList at 4, and loading more stays on
		// because the page itself held 10.
		ArrayList<FriendCircleInfo> list = gson.fromJson(JsonUtils.getString(json, "list"), new TypeToken<ArrayList<FriendCircleInfo>>() {
		}.getType());
		if (uploadCode == REFRESH_TYPE) {
			// A refresh re-enables loading more and clears the old posts before the new page is
			// filtered in.
			recyclerView.setLoadingMoreEnabled(true);
			circleList.clear();
		}
		for (FriendCircleInfo info : list) {
			if (info.getQuan_type() == quanType) {
				circleList.add(info);
			}
		}

		// When no post matches, the empty view replaces the list and the load-more state is left
		// unchanged.
		if (circleList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView.loadMoreComplete();
			adapter.notifyDataSetChanged();
			// A page of 7 disables loading more and a page of 10 keeps it on; an empty page
			// disables it even if earlier posts are still listed.
			if (list != null && list.size() < 10) {
				recyclerView.setLoadingMoreEnabled(false);
			} else {
				recyclerView.setLoadingMoreEnabled(true);
			}

			if (list.size() == 0) {
				recyclerView.setLoadingMoreEnabled(false);
			}
		}
	}

	@Subscribe
	public void onUpdateCircleItem(FriendCircleHolder friendCircleHolder) {
		// Only the first post with the same id is replaced; if none matches, the event is ignored.
		int index = -1;
		for (int i = 0; i < circleList.size(); i++) {
			if (circleList.get(i).getId() == friendCircleHolder.getFriendCircle().getId()) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			if (circleList != null && index < circleList.size()) {
				circleList.set(index, friendCircleHolder.getFriendCircle());
				adapter.notifyDataSetChanged();
			}
		}
	}
}
