/*
 * Shows two top-three podiums, one for credit and one for gold, and keeps them in sync with data
 * from two sources. A pull-to-refresh or a lazy load calls loadRanks, which fetches one combined
 * rank response off the main thread and copies it into goldRanks and creditRanks through
 * applyRanks. RankListHolder events delivered to onRefreshRank replace just one of the two lists.
 * Either path ends in bindRankHeader, which fills one RankHeader's three slots. The fragment
 * registers with DefaultStatusHolder in onCreate and unregisters in onDestroy, so events are
 * received only between those two calls.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.RankActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.RankInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.RankListHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.RankAllModule;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action0;
import rx.Subscriber;

public class UserRankFragment extends BaseFragment {

    /**
     * Picks which set of podium icons bindRankHeader draws. These values are separate from the 0/1
     * tag put in intents and the 0/1 count carried by RankListHolder.
     */
    private static final int TYPE_CREDIT = 1;
    private static final int TYPE_GOLD = 2;

    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout goldButton, creditButton;
    private FrameLayout goldFrame, creditFrame;
    private RankHeader goldHeader, creditHeader;

    /**
     * These lists are cleared and refilled in place, never reassigned, so every binding reads the
     * same list objects.
     */
    private ArrayList<RankInfo> goldRanks = new ArrayList<>();
    private ArrayList<RankInfo> creditRanks = new ArrayList<>();

    private final int rankType = 1;

    public UserRankFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only on the first call, and the same rootView is returned
        // afterwards. The base class's onCreateView runs only on that first inflation, after
        // rootView has been assigned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rank_user, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDestroy, so the fragment receives
        // RankListHolder events for its whole lifetime.
        DefaultStatusHolder.getDefaultStatus().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static UserRankFragment newInstance() {
        return new UserRankFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DefaultStatusHolder.getDefaultStatus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and session tracking start here and are closed by the matching calls in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getContext());
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        goldButton = (RelativeLayout) findView(R.id.rl_gold);
        creditButton = (RelativeLayout) findView(R.id.rl_credit);

        creditFrame = (FrameLayout) findView(R.id.frame_rank_credit);
        goldFrame = (FrameLayout) findView(R.id.frame_rank_gold);

        goldHeader = new RankHeader(R.layout.rank_head_layout);
        creditHeader = new RankHeader(R.layout.rank_head_layout);
    }

    @Override
    protected void initData() {
        // A pull-to-refresh reloads both lists, because the request always returns credit and gold
        // together.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRanks(1);
            }
        });

        // The credit button opens RankActivity with tag 0 and the gold button with tag 1, the same
        // 0/1 split that onRefreshRank uses for event counts.
        creditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(),"rank_list","更多魅力");
                Intent intent = new Intent(getAppContext(), RankActivity.class);
                intent.putExtra("tag", 0);
                startActivity(intent);
            }
        });

        goldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(),"rank_list","更多金币");
                Intent intent = new Intent(getAppContext(), RankActivity.class);
                intent.putExtra("tag", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListener() {
        // Emptying each frame before adding its header means the frame holds only that one header,
        // even if this method runs more than once.
        creditFrame.removeAllViews();
        creditFrame.addView(creditHeader.view);
        goldFrame.removeAllViews();
        goldFrame.addView(goldHeader.view);
    }

    @Override
    public boolean needsReload() {
        // A reload is needed only while both lists are empty. One loaded list is enough to skip
        // it.
        return goldRanks.isEmpty() && creditRanks.isEmpty();
    }

    @Override
    public void lazyLoad() {
        // Nothing happens if a refresh is already running. Posting the work delays turning the
        // spinner on until the view has been laid out, and the load starts after that.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    loadRanks(1);
                }
            });
        }
    }

    private void loadRanks(int type) {
        // The request runs on an io thread and its result arrives on the main thread.
        // doOnTerminate hides the spinner on both completion and error, so a failed load does not
        // leave the spinner turning.
        RetrofitNetwork.retrofitAPI
                .create(API.RankApi.class)
                .all()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        refreshLayout.setRefreshing(false);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast is shown only while the fragment is still attached to an
                        // activity.
                        if (getActivity() != null) {
                            showCustomToast("排行榜加载失败");
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The Subscriber is raw, so each item arrives as an Object and is cast to
                        // the response module.
                        applyRanks((RankAllModule) o);
                    }
                });
    }

    @Override
    protected void onDataRecv(JSONObject result, int reqCode) {

    }

    /**
     * If either list in the response is null, the method returns before clearing anything, so both
     * lists and both headers keep their previous contents.
     */
    private void applyRanks(RankAllModule module) {
        List<RankInfo> cr, go;
        cr = module.getCredits();
        if(cr == null) return;
        go = module.getGold();
        if(go == null) return;

        goldRanks.clear();
        creditRanks.clear();
        for (RankInfo r:cr) {
            creditRanks.add(r);
        }
        for (RankInfo r:go) {
            goldRanks.add(r);
        }

        bindRankHeader(creditRanks, creditHeader, TYPE_CREDIT);
        bindRankHeader(goldRanks, goldHeader, TYPE_GOLD);
    }

    // type 0 carries the credit list, type 1 the gold list
    @Subscribe
    public void onRefreshRank(RankListHolder event) {
        // Any count other than 0 or 1 leaves both lists untouched. The event's list is copied into
        // the existing field rather than kept as a reference.
        if (event.getRankCount() == 0) {
            creditRanks.clear();
            creditRanks.addAll(event.getRankList());
            bindRankHeader(creditRanks, creditHeader, TYPE_CREDIT);
        } else if (event.getRankCount() == 1) {
            goldRanks.clear();
            goldRanks.addAll(event.getRankList());
            bindRankHeader(goldRanks, goldHeader, TYPE_GOLD);
        }
    }

    private void bindRankHeader(List<RankInfo> ranks, RankHeader header, int tag) {
        // At least three entries are needed to show a podium. With fewer, for example two, all
        // three slots are hidden, including the two that could have been filled.
        if (ranks.size() >= 3) {
            // Storing the three entries on the header lets its click listeners open the profile of
            // whoever is currently shown.
            header.first = ranks.get(0);
            header.second = ranks.get(1);
            header.third = ranks.get(2);

            header.firstName.setText(ranks.get(0).getNickname());
            header.secondName.setText(ranks.get(1).getNickname());
            header.thirdName.setText(ranks.get(2).getNickname());
            // The value is turned into text by concatenating it with an empty string.
            header.firstCharm.setText(ranks.get(0).getValue() + "");
            header.secondCharm.setText(ranks.get(1).getValue() + "");
            header.thirdCharm.setText(ranks.get(2).getValue() + "");

            // A tag that is neither TYPE_CREDIT nor TYPE_GOLD leaves the icons as they were.
            if (tag == TYPE_CREDIT) {
                header.firstRankIcon.setImageResource(R.drawable.ic_credit_rank_1);
                header.secondRankIcon.setImageResource(R.drawable.ic_credit_rank_2);
                header.thirdRankIcon.setImageResource(R.drawable.ic_credit_rank_3);
            }
            if (tag == TYPE_GOLD) {
                header.firstRankIcon.setImageResource(R.drawable.ic_gold_rank_1);
                header.secondRankIcon.setImageResource(R.drawable.ic_gold_rank_2);
                header.thirdRankIcon.setImageResource(R.drawable.ic_gold_rank_3);
            }

            // Glide caches these avatar images on disk in every form it loads them in, so later
            // binds can load them from the cache.
            Glide.with(this).load(ranks.get(0).getAvatar_original()).diskCacheStrategy(DiskCacheStrategy.ALL).into(header.firstBg);
            Glide.with(this).load(ranks.get(1).getAvatar_original()).diskCacheStrategy(DiskCacheStrategy.ALL).into(header.secondBg);
            Glide.with(this).load(ranks.get(2).getAvatar_original()).diskCacheStrategy(DiskCacheStrategy.ALL).into(header.thirdBg);

            header.firstLayout.setVisibility(View.VISIBLE);
            header.secondLayout.setVisibility(View.VISIBLE);
            header.thirdLayout.setVisibility(View.VISIBLE);
        } else {
            header.firstLayout.setVisibility(View.GONE);
            header.secondLayout.setVisibility(View.GONE);
            header.thirdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one inflated podium view and references to the name, value, avatar and icon views of
     * its three slots, plus the entries currently bound to them.
     */
    class RankHeader {

        public View view;

        public RankInfo first, second, third;

        public RelativeLayout firstLayout, secondLayout, thirdLayout;

        public TextView firstName, secondName, thirdName;
        public TextView firstCharm, secondCharm, thirdCharm;

        public ImageView firstBg, secondBg, thirdBg;
        public ImageView firstRankIcon, secondRankIcon, thirdRankIcon;

        public RankHeader(int res) {
            // The view is inflated without a parent. Its root layout parameters are therefore not
            // applied until initListener adds it to a frame.
            view = LayoutInflater.from(getContext()).inflate(res, null);

            firstLayout = (RelativeLayout) view.findViewById(R.id.ll_no1);
            secondLayout = (RelativeLayout) view.findViewById(R.id.ll_no2);
            thirdLayout = (RelativeLayout) view.findViewById(R.id.ll_no3);
            firstName = (TextView) view.findViewById(R.id.tv_no1Name);
            secondName = (TextView) view.findViewById(R.id.tv_no2Name);
            thirdName = (TextView) view.findViewById(R.id.tv_no3Name);
            firstCharm = (TextView) view.findViewById(R.id.tv_no1Charm);
            secondCharm = (TextView) view.findViewById(R.id.tv_no2Charm);
            thirdCharm = (TextView) view.findViewById(R.id.tv_no3Charm);
            firstBg = (ImageView) view.findViewById(R.id.iv_no1_bg);
            secondBg = (ImageView) view.findViewById(R.id.iv_no2_bg);
            thirdBg = (ImageView) view.findViewById(R.id.iv_no3_bg);
            firstRankIcon = (ImageView) view.findViewById(R.id.iv_rank_1);
            secondRankIcon = (ImageView) view.findViewById(R.id.iv_rank_2);
            thirdRankIcon = (ImageView) view.findViewById(R.id.iv_rank_3);

            // Each listener reads first, second or third when it is clicked, not when it is
            // created, so rebinding changes the profile it opens.
            firstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAvatarClick(first);
                }
            });
            secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAvatarClick(second);
                }
            });
            thirdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAvatarClick(third);
                }
            });
        }

        private void onAvatarClick(RankInfo info) {
            MobclickAgent.onEvent(getContext(), "rank_list", "点击头像");
            // Opens the profile for the clicked entry's uid and waits for a result under request
            // code 26.
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("uid", info.getUid());
            startActivityForResult(intent, 26);
        }
    }

}
