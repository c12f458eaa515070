/*
 * Hosts a single ranking fragment whose kind comes from the intent's tag extra. A tag of 0 shows
 * the credit ranking title, and any other value shows the gold ranking title. The same tag goes,
 * with showall set to true, to a new RankItemFragment that replaces the rank_fragment container,
 * and the base-class hooks are left empty.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.fragment.RankItemFragment;

import org.json.JSONObject;

/**
 * 积分排行榜 金币排行榜 页面
 */
public class RankSingleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_rank);

        // A missing extra defaults to 0.
        int tag = getIntent().getIntExtra("tag", 0);
        initTitle(getResources().getStringArray(
                tag == 0 ? R.array.rank_credit_title : R.array.rank_gold_title));

        showRankFragment(tag);

    }

    private void showRankFragment(int tag) {
        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment findFragmentById = createRankFragment(tag);
        beginTransaction.replace(R.id.rank_fragment, findFragmentById);
        try {
            // commitAllowingStateLoss lets the commit go ahead even after the activity state is
            // saved; an IllegalStateException is only printed.
            beginTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment reads its tag and showall flag from these arguments.
     */
    private Fragment createRankFragment(int index) {
        Fragment rankItemFragment = new RankItemFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("tag", index);
        arguments.putBoolean("showall", true);
        rankItemFragment.setArguments(arguments);
        return rankItemFragment;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {

    }

}
