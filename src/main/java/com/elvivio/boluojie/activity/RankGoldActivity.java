package com.elvivio.boluojie.activity;

import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.fragment.RankGoldFragment;

/**
 * The previous gold ranking: as RankCreditActivity ("last_tag_id", "last_tag_title" from
 * RankGoldFragment's header), showing RankGoldFragment.
 */
public class RankGoldActivity extends RankCreditActivity {

	@Override
	protected BaseFragment newRankFragment(int tagId) {
		return RankGoldFragment.newInstance(tagId);
	}
}
