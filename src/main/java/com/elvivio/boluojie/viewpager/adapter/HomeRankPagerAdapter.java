package com.elvivio.boluojie.viewpager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvivio.boluojie.entity.RankTagInfo;
import com.elvivio.boluojie.fragment.RankCreditFragment;

import java.util.List;

/**
 * One ranking page per tag of the selected tag set, titled with the tag's name. Each page loads
 * rank/get_list for its tag id.
 */
public class HomeRankPagerAdapter extends FragmentStatePagerAdapter {

    private final List<RankTagInfo> tags;

    public HomeRankPagerAdapter(FragmentManager fm, List<RankTagInfo> tags) {
        super(fm);
        this.tags = tags;
    }

    @Override
    public Fragment getItem(int position) {
        return RankCreditFragment.newInstance(tags.get(position).getId());
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // A new adapter is set whenever the tag set changes, so old pages are always rebuilt.
        return POSITION_NONE;
    }
}
