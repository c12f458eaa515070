/*
 * Builds page 0 as UserCircleFragment and every other position as UserNearFragment. The page count
 * follows the titles array, so any title beyond the second also gets a UserNearFragment. getItem
 * runs only when the fragment for a position is not already held.
 */
package com.elvivio.boluojie.viewpager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvivio.boluojie.fragment.UserCircleFragment;
import com.elvivio.boluojie.fragment.UserNearFragment;

/**
 * Pages of HomeFriendFragment: "朋友圈" (UserCircleFragment) and "附近" (UserNearFragment), in
 * the order of the titles.
 */
public class HomeFriendPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public HomeFriendPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return UserCircleFragment.newInstance();
        }
        return UserNearFragment.newInstance();
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
