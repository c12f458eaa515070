/*
 * Builds a banner carousel from an AutoScrollViewPager and a row of dot indicators, fed through
 * setBannarList. The constructor inflates the layout, registers this view as the pager's page
 * listener and builds dots for the still-empty list, which yields zero dots. setBannarList
 * rebuilds the dots when the count changes, installs a new MainTopBarAdapter that forwards clicks
 * to the BannerClickListener, syncs the dots to the current page and starts auto scrolling.
 * onPageSelected then keeps exactly the dot at the selected index highlighted.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.MainTopBarAdapter;
import com.elvivio.boluojie.entity.BannarPagerViewEntity;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.widget.autoviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner视图布局
 */
public class BannarPagerViewLayout extends FrameLayout implements
		ViewPager.OnPageChangeListener {

	private Context context;
	private AutoScrollViewPager viewPager;
	private MainTopBarAdapter adapter;
	private BannerClickListener clickListener;
	private LinearLayout dotContainer;
	private ImageView[] dots = null;

	private List<BannarPagerViewEntity> banners = new ArrayList<BannarPagerViewEntity>();

	private final int scrollInterval = 5000;
	/**
	 * Turns true on the first non-empty list and never turns back to false; hasBanners reports it.
	 */
	private boolean bannersSet = false;
	private boolean scrolling;
	
	public BannarPagerViewLayout(Context context) {
		this(context, null, 0);
	}

	public BannarPagerViewLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannarPagerViewLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initView();
	}

	public void setBannarList(List<BannarPagerViewEntity> list) {
		// A null or empty list is ignored, so the previous banners, adapter and dots stay in
		// place.
		if (list == null || list.size() == 0) {
			return;
		}
		bannersSet = true;
		banners = list;
		
		// Dots are rebuilt only when the banner count changes. Otherwise the existing dots are
		// kept, and their selection follows the new adapter's page below.
		if(dots == null || dots.length != list.size()){
			dotContainer.removeAllViewsInLayout();
			dots = new ImageView[list.size()];
			for (int i = 0; i < list.size(); i++) {
				dots[i] = new ImageView(context);
				LayoutParams params = new FrameLayout.LayoutParams(
						DensityUtils.dip2px(context, 8), DensityUtils.dip2px(context, 8));
				dots[i].setLayoutParams(params);
				if (i == 0) {
					dots[i].setImageResource(R.drawable.shape_circle_page_select);
				} else {
					dots[i].setImageResource(R.drawable.shape_circle_page_unselect);
				}
				// A spacer two-thirds of dot_space wide and 1 px high goes before each dot, so the
				// container holds two children per banner, e.g. 6 for 3 banners.
				View view = new View(context);
				view.setLayoutParams(new FrameLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.dot_space) * 2 / 3, 1));
				dotContainer.addView(view);
				dotContainer.addView(dots[i]);
			}
		}
		
		adapter = new MainTopBarAdapter(context, list);
		adapter.setListener(new MainTopBarAdapter.OnBannerClickListener() {
			@Override
			public void onBannerClick(BannarPagerViewEntity banner) {
				if (clickListener != null) {
					clickListener.onBannerClick(banner);
				}
			}
		});
		viewPager.setAdapter(adapter);
		// Called directly so the dots match the pager's current item right after the adapter swap,
		// without waiting for a page change.
		onPageSelected(viewPager.getCurrentItem());
		viewPager.startAutoScroll();
	}

	public boolean hasBanners() {
		return bannersSet;
	}

	public void initView() {
		inflate(context, R.layout.linear_bannar_page_view, this);

		findViews();
		addPageListener();

		initDots();
	}

	private void findViews() {
		viewPager = (AutoScrollViewPager) findViewById(R.id.svp_pager);
		dotContainer = (LinearLayout) findViewById(R.id.linear_pager);
	}

	private void addPageListener() {
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Compares the page index with each dot position; an index outside the dot array leaves every
	 * dot unselected.
	 */
	@Override
	public void onPageSelected(int index) {
		if (dots != null){
			for (int i = 0; i < dots.length; i++) {
				if (index != i) {
					dots[i].setImageResource(R.drawable.shape_circle_page_unselect);
				} else {
					dots[i].setImageResource(R.drawable.shape_circle_page_select);
				}
			}
		}
	}

	public interface BannerClickListener {
		public void onBannerClick(BannarPagerViewEntity banner);
	}

	/**
	 * Takes a BannerClickListener, so it is an overload beside View's own setOnClickListener and
	 * does not set a View click listener.
	 */
	public void setOnClickListener(BannerClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Runs from the constructor while banners is still empty, so it creates a zero-length array
	 * and the first non-empty setBannarList always rebuilds the dots.
	 */
	private void initDots() {
		viewPager.setCycle(true);
		dotContainer.removeAllViewsInLayout();
		dots = new ImageView[banners.size()];
		for (int i = 0; i < banners.size(); i++) {
			dots[i] = new ImageView(context);
			LayoutParams params = new FrameLayout.LayoutParams(
					DensityUtils.dip2px(context, 8), DensityUtils.dip2px(context, 8));
			dots[i].setLayoutParams(params);
			if (i == 0) {
				dots[i].setImageResource(R.drawable.shape_circle_page_select);
			} else {
				dots[i].setImageResource(R.drawable.shape_circle_page_unselect);
			}
			View view = new View(context);
			view.setLayoutParams(new FrameLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.dot_space) * 2 / 3, 1));
			dotContainer.addView(view);
			dotContainer.addView(dots[i]);
		}
	}
	public void setDotEnable(boolean hasdot) {
		if(hasdot)
			dotContainer.setVisibility(VISIBLE);
		else
			dotContainer.setVisibility(GONE);
	}

}
