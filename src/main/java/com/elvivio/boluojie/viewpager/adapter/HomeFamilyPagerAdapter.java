/*
 * Builds a HomeFamilyItemFragment for each position from that tag's id. The page count comes from
 * infos and the title from the same index of titles, so titles needs at least as many entries as
 * infos.
 */
package com.elvivio.boluojie.viewpager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvivio.boluojie.entity.TableTagInfo;
import com.elvivio.boluojie.fragment.HomeFamilyItemFragment;

import java.util.List;

/**
 * One HomeFamilyItemFragment page per family tag; titles[i] labels page i.
 */
public class HomeFamilyPagerAdapter extends FragmentStatePagerAdapter {

    private final List<TableTagInfo> infos;
    private final String[] titles;

    public HomeFamilyPagerAdapter(FragmentManager fm, List<TableTagInfo> infos, String[] titles) {
        super(fm);
        this.infos = infos;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return HomeFamilyItemFragment.newInstance(infos.get(position).getId());
    }

    @Override
    public int getCount() {
        // A null tag list gives no pages.
        return infos == null ? 0 : infos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
