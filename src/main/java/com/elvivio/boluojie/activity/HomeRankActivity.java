/*
 * Ranking screen with a row of tag-set names in the title and a tabbed pager for the tags of the
 * selected set. init calls requestTags, which is answered through onDataRecv or onError with
 * tagSetRequestCode. requestTagSets fetches the same kind of list through Retrofit with RxJava and
 * passes it to handleTagSet. Both success paths end in setRankTags, which rebuilds the stored
 * list, the pager, the tab strip and the title labels. selectTag later switches the pager to
 * another set, and the action button retries the request at most once every three seconds.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.entity.RankTagInfo;
import com.elvivio.boluojie.entity.RankTagSetInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.RankTagSetModule;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.viewpager.adapter.HomeRankPagerAdapter;
import com.elvivio.boluojie.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * 排行主界面
 */
public class HomeRankActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private TextView actionView;
	private LinearLayout titleLeftLayout, titleCenterLayout;
	private HorizontalScrollView titleScrollView;
	private LinearLayout onLineLayout,offLineLayout;
	/**
	 * Time of the last accepted retry click; it starts at 0, so the first click always goes
	 * through.
	 */
	private long lastClickTime;
	private String[] tabTitles;
	private final int tagSetRequestCode = 1000;
	/**
	 * Index into rankTagSets of the set shown in the pager and highlighted in the title.
	 */
	private int selectedTag;
	/**
	 * Cleared and refilled by setRankTags and read by selectTag, so label positions and list
	 * positions match.
	 */
	List<RankTagSetInfo> rankTagSets = new ArrayList<RankTagSetInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_rank);
		initViews();
		initEvents();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		titleLeftLayout = (LinearLayout) findViewById(R.id.linear_title_left);
		titleCenterLayout = (LinearLayout) findViewById(R.id.linear_title_center);
		titleScrollView = (HorizontalScrollView) findViewById(R.id.sv_title);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		offLineLayout = (LinearLayout) findViewById(R.id.linear_off_line);
		onLineLayout = (LinearLayout) findViewById(R.id.linear_on_line);
		actionView = (TextView) findViewById(R.id.tv_action);
	}

	@Override
	protected void initEvents() {
		titleLeftLayout.setOnClickListener(this);
		actionView.setOnClickListener(this);
	}

	@Override
	protected void init() {
		requestTags();
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case tagSetRequestCode:
			// A successful reply swaps the offline layout for the online one before the tags are
			// applied.
			offLineLayout.setVisibility(View.GONE);
			onLineLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			List<RankTagSetInfo> tagSets = gson.fromJson(JsonUtils.getString(jsonObj, "list"),
					new TypeToken<ArrayList<RankTagSetInfo>>() {
					}.getType());
			setRankTags(tagSets);
			break;
		}
	}

	@Override
	protected void onError(int errorCode, int iCode) {
		super.onError(errorCode, iCode);
		switch (iCode) {
		case tagSetRequestCode:
			offLineLayout.setVisibility(View.VISIBLE);
			onLineLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	private void requestTags() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("appsecret=");
		strBuilder.append("YOUR_APP_SECRET");
		sendDataNoBlock("rank/get_tag2", strBuilder.toString(), tagSetRequestCode);
	}
	
	public void requestTagSets() {
		// 联网获取标签集合
		if(this!=null && viewPager!=null){
			// The io scheduler runs the network call and the main thread runs the callbacks so
			// they can touch views; the raw Subscriber is why onNext casts to RankTagSetModule.
			RetrofitNetwork.retrofitAPI.create(API.RankApi.class).getTagSet()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber() {
					@Override
					public void onNext(Object objectModule) {
						handleTagSet((RankTagSetModule)objectModule);
					}
					@Override
					public void onCompleted() {
					
					}
					@Override
					public void onError(Throwable e) {
						// The layouts switch only if the offline view is not already showing.
						if(!offLineLayout.isShown()){
							offLineLayout.setVisibility(View.VISIBLE);
							onLineLayout.setVisibility(View.GONE);
						}
					}
			});
		}
	}
	
	private void handleTagSet(RankTagSetModule theModule) {
		// Unless isCorrectRet accepts the module, the reply is dropped and the screen stays as it
		// is.
		if(isCorrectRet(theModule)) {
			if(!onLineLayout.isShown()){
				offLineLayout.setVisibility(View.GONE);
				onLineLayout.setVisibility(View.VISIBLE);
			}
			List<RankTagSetInfo> tagSets = theModule.getList();
			setRankTags(tagSets);
		} 
	}
	
	private void setRankTags(List<RankTagSetInfo> tagSets) {
		// The list is replaced, not merged, and selectedTag is kept while the new list still
		// contains it. An empty or missing list is ignored, and a stale selectedTag falls back to 0.
		if (tagSets == null || tagSets.isEmpty()) {
			return;
		}
		// If set 3 was selected and the new list has only 2 sets, selection falls back to set 0.
		if (selectedTag >= tagSets.size()) {
			selectedTag = 0;
		}
		rankTagSets.clear();
		rankTagSets.addAll(tagSets);
		HomeRankPagerAdapter adapter = new HomeRankPagerAdapter(getSupportFragmentManager(),
				rankTagSets.get(selectedTag).getTag_list());
		viewPager.setAdapter(adapter);
		// The strip is re-attached after each new adapter so its tabs match the new pages.
		tabStrip.setViewPager(viewPager);
		int size = rankTagSets.get(selectedTag).getTag_list().size();
		// Four or fewer tags all fit on one screen, so 3 tags give 3 per screen; with more tags,
		// the strip keeps its earlier setting.
		if (size <= 4) {
			tabStrip.setTabCountPerScreen(size);
		}
		// Labels are rebuilt so label i matches rankTagSets index i, which selectTag relies on for
		// colouring.
		titleCenterLayout.removeAllViews();
		for (int i = 0; i < rankTagSets.size(); i++) {
			RankTagSetInfo tagSet = rankTagSets.get(i);
			TextView tv = new TextView(this);
			tv.setText(tagSet.getName());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Padding values are raw pixels, not dp.
			tv.setPadding(40, 20, 40, 0);
			if (i == selectedTag) {
				tv.setTextColor(getResources().getColor(R.color.text_color_black26));
			} else {
				tv.setTextColor(getResources().getColor(R.color.text_color_grayb6));
			}
			final int tabIndex = i;
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectTag(tabIndex);
				}
			});
			titleCenterLayout.addView(tv);
		}
		// Posting runs after layout, so getWidth is measured. Labels wider than the stored display
		// width minus 40dp get a 40dp left margin. For example, at 1080px and 3x density, 40dp is
		// 120px, so labels 1000px wide exceed 960px and get the margin. An unset width reads as 0,
		// so any label row triggers it.
		titleCenterLayout.post(new Runnable() {
			
			@Override
			public void run() {
				if(titleCenterLayout.getWidth()>Prefs.getInt("display_width", 0)-DensityUtils.dp2px(HomeRankActivity.this, 40)) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleScrollView.getLayoutParams();
					params.leftMargin = DensityUtils.dp2px(HomeRankActivity.this, 40);
					titleScrollView.setLayoutParams(params);
				}
			}
		});
	}

	private void selectTag(int tagIndex) {
		// Tapping the set already selected does nothing.
		if (selectedTag != tagIndex) {
			selectedTag = tagIndex;
			List<RankTagInfo> list = rankTagSets.get(selectedTag).getTag_list();
			HomeRankPagerAdapter adapter = new HomeRankPagerAdapter(getSupportFragmentManager(), list);
			viewPager.setAdapter(adapter);
			tabStrip.setViewPager(viewPager);
			if (list.size() <= 4) {
				tabStrip.setTabCountPerScreen(list.size());
			}
			// Recolouring walks the labels by index, assuming their order still matches
			// rankTagSets.
			for (int i = 0; i < titleCenterLayout.getChildCount(); i++) {
				TextView tv = (TextView) titleCenterLayout.getChildAt(i);
				if(i==selectedTag) {
					tv.setTextColor(getResources().getColor(R.color.text_color_black26));
				} else {
					tv.setTextColor(getResources().getColor(R.color.text_color_grayb6));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linear_title_left:
			finish();
			break;
		case R.id.tv_action:
			long nowTime = System.currentTimeMillis();
			// Clicks at 0ms and 3000ms are both accepted, while one at 2500ms is ignored. Ignored
			// clicks do not reset the timer.
			if (nowTime - lastClickTime >= 3000) {
				lastClickTime = nowTime;
				requestTags();
			}
			break;
		}
	}
}
