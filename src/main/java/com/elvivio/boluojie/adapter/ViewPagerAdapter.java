/*
 * Pages through a list of ready-made views, optionally with titles. The list can be given at
 * construction or later through setPageViews.
 */
package com.elvivio.boluojie.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> pageViews;
	private String title[] = null;
	
	public ViewPagerAdapter() {
		super();
	}
	
	public ViewPagerAdapter(List<View> pageViews) {
		super();
		this.pageViews = pageViews;
	}
	
	public ViewPagerAdapter(String title[]) {
		super();
		this.title = title;
	}
	
	public void setPageViews(List<View> pageViews) {
		this.pageViews = pageViews;
	}
	
	/**
	 * pageViews must be set first, because the constructors without a list leave it null.
	 */
	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager drop and rebuild every page on
		// notifyDataSetChanged, so a list replaced through setPageViews is shown.
		return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Positions past the end of the title array fall back to PagerAdapter's default title.
		if (null != title && title.length > position) {
			return title[position];
		} else {
			return super.getPageTitle(position);
		}
	}
	
	/**
	 * Removes the view at this index of the current list, not the passed object.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	/**
	 * The added view is also returned as the page's key, which matches the identity test in
	 * isViewFromObject.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);
	}


}
