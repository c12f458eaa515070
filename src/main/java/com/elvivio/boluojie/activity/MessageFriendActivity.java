package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.fragment.UserFollowFragment;

import org.json.JSONObject;

/**
 * The people the user follows, opened from the message tab's title action to start a chat; the
 * list is UserFollowFragment (user/get_follow2).
 */
public class MessageFriendActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_friend);
		initTitle("好友");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
		UserFollowFragment fragment = UserFollowFragment.newInstance();
		// Not in a pager: the page is visible at once, so its first load runs when its view exists.
		fragment.setUserVisibleHint(true);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fl_content, fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}
}
