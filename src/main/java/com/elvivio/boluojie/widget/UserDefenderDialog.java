/*
 * Builds its view in code: a 44 dp tab strip above a ViewPager that fills the rest of a white
 * column. The window is full width, half the screen high and anchored to the bottom. Pages come
 * from a FragmentStatePagerAdapter over a copy of rankTags, with one UserDefenderFragment per tag.
 * Both setRankTags and onCreateView call bindPages, which does nothing until the view exists and
 * the fragment is added. Tags may therefore arrive before or after the dialog is shown, but setUid
 * has to come before the binding it should affect.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elvivio.boluojie.entity.RankTagInfo;
import com.elvivio.boluojie.fragment.UserDefenderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with the anchor's defender rankings: one tab per rank tag, each page a
 * UserDefenderFragment for that tag and the anchor's uid. The tags may arrive after the dialog
 * is shown (setRankTags); the pages are built then.
 */
public class UserDefenderDialog extends DialogFragment {

	/**
	 * Read only when pages are bound, then passed to every page.
	 */
	private int uid;
	private boolean clickable;
	/**
	 * Holds tags set before the view exists so that onCreateView can bind them.
	 */
	private final List<RankTagInfo> rankTags = new ArrayList<RankTagInfo>();

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * @param clickable whether the rows and the previous-ranking link of the pages react to taps
	 */
	public void setRankTags(List<RankTagInfo> tags, boolean clickable) {
		this.clickable = clickable;
		// Replaces rather than appends; null leaves no tags and so no pages.
		rankTags.clear();
		if (tags != null) {
			rankTags.addAll(tags);
		}
		bindPages();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		tabStrip = new PagerSlidingTabStrip(getContext());
		// Fixed tab height; the pager below takes all the remaining height through weight 1.
		root.addView(tabStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
		viewPager = new ViewPager(getContext());
		// fragment pages need the pager to have an id
		viewPager.setId(View.generateViewId());
		root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		// Binds tags that arrived before the view was created.
		bindPages();
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// Transparent window background so only the white root shows, sized to full width and half
		// the display height at the bottom.
		if (dialog != null && dialog.getWindow() != null) {
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = getResources().getDisplayMetrics().heightPixels / 2;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so bindPages skips while there is no view.
		tabStrip = null;
		viewPager = null;
	}

	private void bindPages() {
		// The pager is null before onCreateView and after onDestroyView, and
		// getChildFragmentManager needs the fragment to be added.
		if (viewPager == null || !isAdded()) {
			return;
		}
		// A new adapter over a copy each time, so later changes to rankTags reach the pages only
		// through another bindPages.
		viewPager.setAdapter(new DefenderPagerAdapter(getChildFragmentManager(), new ArrayList<RankTagInfo>(rankTags), uid, clickable));
		// Bound after the adapter so the strip reads the new count and titles.
		tabStrip.setViewPager(viewPager);
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Static, and holds the uid and clickable values as they were when the pages were bound.
	 */
	private static class DefenderPagerAdapter extends FragmentStatePagerAdapter {
		private final List<RankTagInfo> tags;
		private final int uid;
		private final boolean clickable;

		DefenderPagerAdapter(FragmentManager fm, List<RankTagInfo> tags, int uid, boolean clickable) {
			super(fm);
			this.tags = tags;
			this.uid = uid;
			this.clickable = clickable;
		}

		@Override
		public Fragment getItem(int position) {
			// Page i shows tag i, built with that tag's id, the clickable flag and the uid.
			return UserDefenderFragment.newInstanceClickable(tags.get(position).getId(), clickable, uid);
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
