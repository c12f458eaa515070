/*
 * Hosts a UserDefenderFragment in frame_rank for the last_tag_id and uid extras, titled with
 * last_tag_title, and the left title button closes the screen. init runs after initViews so the
 * title view exists when the title is set, and the fragment is only shown for a positive tag id.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.fragment.UserDefenderFragment;

import org.json.JSONObject;

public class LastUserDefenderActivity extends BaseActivity implements View.OnClickListener {
	private int tagId;
	private String title;
	private int uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_fragment);
		initViews();
		initEvents();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mBtnTitleLeft = (ImageButton) findViewById(R.id.btn_title_left);
		mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
	}

	@Override
	protected void initEvents() {
		mBtnTitleLeft.setOnClickListener(this);
	}

	@Override
	protected void init() {
		tagId = getIntent().getIntExtra("last_tag_id", 0);
		title = getIntent().getStringExtra("last_tag_title");
		uid = getIntent().getIntExtra("uid", 0);
		mTvTitleCenter.setText(title);
		// A missing or zero tag id leaves the frame empty.
		if (tagId > 0) {
			showDefenderFragment();
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {}

	public void showDefenderFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final UserDefenderFragment userDefenderFragment = UserDefenderFragment.newInstance(tagId, uid);
		ft.replace(R.id.frame_rank, userDefenderFragment);
		try {
			// commitAllowingStateLoss only schedules the replace, so lazyLoad is posted 200 ms
			// later on the main thread.
			ft.commitAllowingStateLoss();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					userDefenderFragment.lazyLoad();
				}
			}, 200);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_left:
				finish();
				break;
			default:
				break;
		}
	}

}
