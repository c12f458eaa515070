/*
 * Builds each profile tab by position from the userInfo and images passed in; the tab count comes
 * from titles. Position 0 and every position from 3 on use UserInfoCircleFragment with the uid as
 * a string and differ only in quan type, so a titles array longer than four repeats the
 * live-record tab.
 */
package com.elvivio.boluojie.viewpager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvivio.boluojie.entity.UserImageInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.fragment.UserInfoCircleFragment;
import com.elvivio.boluojie.fragment.UserInfoDetailFragment;
import com.elvivio.boluojie.fragment.UserInfoImageFragment;

import java.util.ArrayList;

/**
 * The profile's tabs in the order of UserInfoActivity's titles: 动态 (circle posts, quan type 0),
 * 资料 (details), 相册 (photos) and 直播 (live records, quan type 1).
 */
public class UserInfoFriendPagerAdapter extends FragmentPagerAdapter {

    /**
     * Quan types handed to UserInfoCircleFragment: posts on tab 0, live records on tab 3 and
     * beyond.
     */
    private static final int QUAN_TYPE_POST = 0;
    private static final int QUAN_TYPE_LIVE_RECORD = 1;

    private final String[] titles;
    private final UserInfo userInfo;
    private final ArrayList<UserImageInfo> images;

    public UserInfoFriendPagerAdapter(FragmentManager fm, String[] titles, UserInfo userInfo, ArrayList<UserImageInfo> images) {
        super(fm);
        this.titles = titles;
        this.userInfo = userInfo;
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // userInfo is read here, so it must be non-null before the pager asks for any
                // page.
                return UserInfoCircleFragment.newInstance(String.valueOf(userInfo.getUid()), QUAN_TYPE_POST);
            case 1:
                return UserInfoDetailFragment.newInstance(userInfo);
            case 2:
                return UserInfoImageFragment.newInstance(userInfo, images);
            default:
                return UserInfoCircleFragment.newInstance(String.valueOf(userInfo.getUid()), QUAN_TYPE_LIVE_RECORD);
        }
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
