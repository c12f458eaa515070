/*
 * Reads the ranking kind from the intent, fetches all ranking tag sets once, and keeps the set at
 * index tag. The tags of that set become pages in a ViewPager, and the tab strip shows their
 * names. The tags list is shared with the pager adapter, which creates a credit or a gold fragment
 * for each tag id when a page is needed.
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
import com.elvivio.boluojie.fragment.RankCreditFragment;
import com.elvivio.boluojie.fragment.RankGoldFragment;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.RankTagSetModule;
import com.elvivio.boluojie.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The full charm (credit) or gold ranking, one page per ranking tag of the kind's tag set
 * (rank/get_tag2: set 0 charm, set 1 wealth). The "tag" extra picks the kind: 0 credit, 1 gold
 * (UserRankFragment's "more" buttons).
 */
public class RankActivity extends BaseActivity {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * 0 selects the credit titles and fragments, and any other value selects gold. The same value
	 * is also the index into the list of tag sets.
	 */
	private int tag;
	private final List<RankTagInfo> tags = new ArrayList<RankTagInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		tag = getIntent().getIntExtra("tag", 0);
		initTitle(getResources().getStringArray(
				tag == 0 ? R.array.rank_credit_title : R.array.rank_gold_title));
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
		RetrofitNetwork.retrofitAPI.create(API.RankApi.class).getTagSet()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<RankTagSetModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("网络连接失败");
					}

					@Override
					public void onNext(RankTagSetModule module) {
						// The set index must exist, so tag 1 needs at least two sets. If it does
						// not exist, or the result fails, no pages appear; a network error only
						// shows a toast.
						if (isCorrectRet(module) && module.getList() != null && module.getList().size() > tag) {
							setTags(module.getList().get(tag).getTag_list());
						}
					}
				});
	}

	private void setTags(List<RankTagInfo> list) {
		// tags is filled before the new adapter is set, because the adapter reads its count and
		// titles straight from tags.
		tags.clear();
		tags.addAll(list);
		viewPager.setAdapter(new RankPagerAdapter(getSupportFragmentManager()));
		tabStrip.setViewPager(viewPager);
		// One to four tags share the screen evenly, e.g. three tags give three tabs per screen.
		// With more tags the strip keeps its own setting, and with none the setting is left alone.
		if (tags.size() > 0 && tags.size() <= 4) {
			tabStrip.setTabCountPerScreen(tags.size());
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	private class RankPagerAdapter extends FragmentStatePagerAdapter {
		RankPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is built fresh from its tag id, and the kind follows the same tag test as
			// the title.
			int tagId = tags.get(position).getId();
			return tag == 0 ? RankCreditFragment.newInstance(tagId) : RankGoldFragment.newInstance(tagId);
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
