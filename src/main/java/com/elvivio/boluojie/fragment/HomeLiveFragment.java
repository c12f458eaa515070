/*
 * Runs the live tab as a pager with one page per tag. It subscribes to the app bus for the
 * fragment's whole life, from onCreate to onDestroy. The tag list is fetched once with getTag and
 * kept in the fragment, so a rebuilt view reuses it without a new request. Each successful answer
 * replaces the list and installs a fresh adapter that reads the list directly.
 */
package com.elvivio.boluojie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Home2TagInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.ValueHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.LiveTagModule;
import com.elvivio.boluojie.widget.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * MainActivity's live tab: one page per home tag (home/get_tag). A tag of type "multi" is shown by
 * HomeLiveItemFragment (home/get_multi), "section" by HomeLiveSectionItemFragment, any other by
 * HomeLiveSingleItemFragment (home/get_single).
 */
public class HomeLiveFragment extends BaseFragment {

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Outlives the view: when it is non-empty, initListener rebuilds the pager from it instead of
	 * fetching again.
	 */
	private final List<Home2TagInfo> tags = new ArrayList<Home2TagInfo>();
	/**
	 * Set while a getTag request is in flight. It is cleared in onNext and onError, so only one
	 * request runs at a time.
	 */
	private boolean loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here rather than in onCreateView means onShowTag can fire while no view
		// exists; its loop checks viewPager for null.
		DefaultStatusHolder.getDefaultStatus().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
	}

	/** A "tag|id" action (ActionDispatcher, e.g. a banner) shows that tag's page. */
	@Subscribe
	public void onShowTag(ValueHolder event) {
		// Scans every tag, so if several share the id the last match wins. For example, ids [3, 7,
		// 9] and value 7 select page 1.
		for (int i = 0; i < tags.size() && viewPager != null; i++) {
			if (tags.get(i).getId() == event.getValue()) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home_live, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findView(R.id.view_pager);
		tabStrip = (PagerSlidingTabStrip) findView(R.id.tabs);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		// The first time the list is empty and a request starts; after that, the cached tags are
		// shown again at once.
		if (tags.isEmpty()) {
			loadTags();
		} else {
			showTags();
		}
	}

	@Override
	protected void onRefreshData() {
		// A refresh only fetches when nothing has loaded yet; tags already shown are never
		// reloaded here.
		if (tags.isEmpty()) {
			loadTags();
		}
	}

	private void loadTags() {
		if (loading) {
			return;
		}
		loading = true;
		// The request runs on the io scheduler and results arrive on the main thread, so tags and
		// the views are touched only there.
		RetrofitNetwork.retrofitAPI.create(API.HomeApi.class).getTag()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<LiveTagModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						loading = false;
					}

					@Override
					public void onNext(LiveTagModule module) {
						loading = false;
						// The list is replaced only when handleRetCode accepts the module and it
						// carries a list; otherwise the earlier tags and pages stay.
						if (handleRetCode(module) && module.getList() != null) {
							tags.clear();
							tags.addAll(module.getList());
							showTags();
						}
					}
				});
	}

	private void showTags() {
		// The answer can arrive after the view is gone or the fragment is detached; in that case
		// the tags are kept and the pager is built on the next initListener.
		if (viewPager == null || getActivity() == null) {
			return;
		}
		// A new adapter is installed each time, and the pages use the child fragment manager
		// because they sit inside this fragment.
		viewPager.setAdapter(new LivePagerAdapter(getChildFragmentManager()));
		tabStrip.setViewPager(viewPager);
		// With 1 to 4 tags every tab fits on one screen (3 tags gives 3 per screen). With 0 or
		// more than 4, the strip keeps its own setting.
		if (tags.size() > 0 && tags.size() <= 4) {
			tabStrip.setTabCountPerScreen(tags.size());
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObject, int requestCode) {
	}

	private class LivePagerAdapter extends FragmentStatePagerAdapter {
		LivePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Home2TagInfo tag = tags.get(position);
			// The constant is compared first, so a null type raises no error and falls through to
			// the single-item page.
			if ("multi".equals(tag.getType())) {
				return HomeLiveItemFragment.newInstance(tag);
			} else if ("section".equals(tag.getType())) {
				return HomeLiveSectionItemFragment.newInstance(tag);
			}
			return HomeLiveSingleItemFragment.newInstance(tag);
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String name = tags.get(position).getName();
			// A tag without a name gets an empty tab title.
			return name == null ? "" : name;
		}
	}
}
