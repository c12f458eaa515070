/*
 * Works out which user's defenders to show, fetches the ranking tags once, and turns each tag into
 * a pager page with a tab named after it. The tags list is shared with the pager adapter, which
 * builds a UserDefenderFragment for the tag id and uid when a page is needed.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.RankTagInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.fragment.UserDefenderFragment;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.RankTagModule;
import com.elvivio.boluojie.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A user's defenders (who gave them most), one UserDefenderFragment page per ranking tag. The user
 * comes as the "user" extra (UserInfo) or only as the "uid" extra (UserInfoActivity).
 */
public class UserDefenderActivity extends BaseActivity {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Set in init: the user's uid when a user extra is present, else the uid extra, else 0.
	 */
	private int uid;
	private final List<RankTagInfo> tags = new ArrayList<RankTagInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		initTitle("守护榜");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
		UserInfo user = (UserInfo) getIntent().getSerializableExtra("user");
		if (user != null) {
			uid = user.getUid();
			// Only a full user gives a personal title. With only a uid, the title stays 守护榜.
			initTitle(user.getNickname() + "的守护榜");
		} else {
			uid = getIntent().getIntExtra("uid", 0);
		}
		RetrofitNetwork.retrofitAPI.create(API.RankApi.class).getTag()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<RankTagModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("网络连接失败");
					}

					@Override
					public void onNext(RankTagModule module) {
						// A failed result or a missing list leaves the pager empty, and a network
						// error only shows a toast.
						if (isCorrectRet(module) && module.getList() != null) {
							tags.clear();
							tags.addAll(module.getList());
							// tags is filled before the adapter is set, because the adapter reads
							// its count and titles from it.
							viewPager.setAdapter(new DefenderPagerAdapter(getSupportFragmentManager()));
							tabStrip.setViewPager(viewPager);
							// One to four tags each get an equal share of the screen. With five or
							// more tags the strip keeps its own tab setting.
							if (tags.size() > 0 && tags.size() <= 4) {
								tabStrip.setTabCountPerScreen(tags.size());
							}
						}
					}
				});
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	private class DefenderPagerAdapter extends FragmentStatePagerAdapter {
		DefenderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every page gets the same uid; only the tag id differs from page to page.
			return UserDefenderFragment.newInstanceClickable(tags.get(position).getId(), true, uid);
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tags.get(position).getName();
		}
	}
}
