package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.message.ChatGroupListActivity;
import com.elvivio.boluojie.fragment.UserFollowFragment;

import org.json.JSONObject;

/**
 * The people the user follows, opened from the message tab's title action to start a chat; the
 * list is UserFollowFragment (user/get_follow2). Its title action 群组 opens the user's groups.
 */
public class MessageFriendActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_friend);
		initTitle(new String[]{"", "好友", "群组"});
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
		// 群组: the user's groups (ChatGroupListActivity, to which creating a group returns)
		mTvTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MessageFriendActivity.this, ChatGroupListActivity.class));
			}
		});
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
