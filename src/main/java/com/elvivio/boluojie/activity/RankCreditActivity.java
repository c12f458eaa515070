package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.fragment.RankCreditFragment;

import org.json.JSONObject;

/**
 * The previous credit ranking: RankCreditFragment for the "last_tag_id" extra, titled with
 * "last_tag_title" (both from RankCreditFragment's header).
 */
public class RankCreditActivity extends BaseActivity {
	private int tagId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_fragment);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		initTitle(getIntent().getStringExtra("last_tag_title"));
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
		tagId = getIntent().getIntExtra("last_tag_id", 0);
		if (tagId > 0) {
			showRankFragment();
		}
	}

	private void showRankFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		final BaseFragment fragment = newRankFragment(tagId);
		ft.replace(R.id.frame_rank, fragment);
		try {
			ft.commitAllowingStateLoss();
			// The page is not in a pager, so nothing makes it visible: load once it is attached.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					fragment.lazyLoad();
				}
			}, 200);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/** The ranking page shown; RankGoldActivity shows the gold one. */
	protected BaseFragment newRankFragment(int tagId) {
		return RankCreditFragment.newInstance(tagId);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}
}
