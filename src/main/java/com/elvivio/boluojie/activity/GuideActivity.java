/*
 * Runs a three-page introduction with one image per page and a row of dots that follow the current
 * page. init inflates one page per entry of guideImages into pageViews, which the adapter created
 * in initViews already holds, then binds the dots from the layout. Swipes and dot clicks both end
 * in selectDot, which keeps exactly one dot disabled to mark the current page. Dragging past the
 * last page or pressing back opens WelcomeActivity and closes the guide.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.ViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 应用新手引导页
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	// 存放原点的iv View集合
	private ImageView[] dotViews;
	// 存放ViewPager适配器的View集合
	private ArrayList<View> pageViews;
	// 当前原点
	private int currentDot;
	private ViewPagerAdapter pagerAdapter;
	// pageScrolled
	private boolean pageScrolling = false;
	/**
	 * The length sets both the page count and how many dot children are read from the ll layout,
	 * which must have at least that many ImageViews.
	 */
	private final static int[] guideImages = new int[] { R.drawable.pic_guide1,
			R.drawable.pic_guide2, R.drawable.pic_guide3 };

	@Override
	protected void initViews() {
		pageViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter receives the list while it is still empty; init fills it before calling
		// setAdapter.
		pagerAdapter = new ViewPagerAdapter(pageViews);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		initEvents();
		init();
	}

	// 按返回键时进入欢迎页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		}
		// The back key still reaches the default handling after finish().
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
		// 装载ViewPager
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams mParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < guideImages.length; i++) {
			// Inflated with no parent; the pager attaches each page when it shows it.
			View layout = LayoutInflater.from(this).inflate(R.layout.activity_guide_item, null);
			ImageView image = (ImageView) layout.findViewById(R.id.iv_guide);
			FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.framelayout);
			image.setImageResource(guideImages[i]);
			pageViews.add(layout);
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		initDots();
	}

	private void initDots() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		dotViews = new ImageView[guideImages.length];
		// Get Dot View
		for (int i = 0; i < guideImages.length; i++) {
			dotViews[i] = (ImageView) linearLayout.getChildAt(i);
			// An enabled dot marks a page that is not current; the tag stores its page index for
			// onClick.
			dotViews[i].setEnabled(true);
			dotViews[i].setOnClickListener(this);
			dotViews[i].setTag(i);
		}
		// Set current DotViews
		currentDot = 0;
		// Page 0 starts as current, so its dot is the one disabled.
		dotViews[currentDot].setEnabled(false);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		// The states are ViewPager's idle (0), dragging (1) and settling (2). A normal swipe onto
		// the last page goes 1, 2, 0, and the 2 sets pageScrolling to true, so the guide does not
		// exit. Dragging on the last page has nowhere to settle, so it goes 1 then 0 with
		// pageScrolling still false, and the guide exits.
		case 0:
			// 最后一页，手势往右拖拽
			if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !pageScrolling) {
				startActivity(new Intent(this, WelcomeActivity.class));
				finish();
			}
			// Reset after each idle so only a fresh drag can clear the flag again.
			pageScrolling = true;
			break;
		case 1:
			pageScrolling = false;
			break;
		case 2:
			pageScrolling = true;
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectDot(position);
	}

	@Override
	public void onClick(View v) {
		// The tag is the page index set in initDots, so a click moves the pager and
		// the dot together.
		int position = (Integer) v.getTag();
		setPage(position);
		selectDot(position);
	}

	// 设置当前显示的View
	private void setPage(int position) {
		// Out-of-range dot tags are ignored instead of being passed to the pager.
		if (position < 0 || position >= guideImages.length) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	// 选择指定的原点
	private void selectDot(int ids) {
		// Ignoring out-of-range or repeated indexes keeps currentDot naming the only disabled dot.
		if (ids < 0 || ids > guideImages.length - 1 || currentDot == ids) {
			return;
		}
		dotViews[ids].setEnabled(false);
		dotViews[currentDot].setEnabled(true);
		currentDot = ids;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
