/*
 * Supplies the fragments of a tabbed pager in list order, with titles taken from a parallel array.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvivio.boluojie.BaseFragment;

import java.util.List;

public class TabFragmentPageAdapter extends FragmentPagerAdapter {

	FragmentManager fragmentManager;
	List<BaseFragment> fragments;
	Context context;
	String titles[];
	
	public TabFragmentPageAdapter(Context context, FragmentManager fm, List<BaseFragment> fragments, String titles[]) {
		super(fm);
		this.fragmentManager = fm;
		this.context = context;
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// A null array gives empty titles, and a shorter array wraps: with 3 titles, position 4
		// shows titles[1].
		return titles == null ? "" : titles[position%titles.length];
	}

	@Override
	public int getCount() {
		// The page count follows the fragment list, not the titles.
		return fragments.size();
	}
	
}
