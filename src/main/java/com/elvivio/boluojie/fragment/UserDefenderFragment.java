/*
 * Shows a defender ranking for one tag and user in a pull-to-refresh list, with an optional header
 * for the previous ranking and the viewer's own rank. A refresh, from the swipe gesture or from
 * lazyLoad, calls loadDefenderList, which fetches a RankListModule off the main thread and hands
 * it to bindRankData on the main thread. bindRankData stores tagInfo, myRank and lastTagId, which
 * the header click reads later, fills the header, and replaces rankList before notifying the
 * adapter. Follow-state events from the shared bus patch rankList in place while the fragment is
 * registered, between onCreate and onDestroy.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jcodecraeer.xrecyclerview.XHeadRecyclerView;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.activity.LastUserDefenderActivity;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.RankListModule;
import com.elvivio.boluojie.recycle.adapter.RankListAdapter;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserDefenderFragment extends BaseFragment {

    /**
     * Both come from the fragment arguments in initListener and are sent as they are with each
     * list request; uid is also forwarded when the previous ranking is opened.
     */
    private int tagId, uid;

    private RankListModule.MyRank myRank;
    private RankListModule.Taginfo tagInfo;
    private SwipeRefreshLayout refreshLayout;
    private XHeadRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View headerView;
    /**
     * Both header branches in bindRankData share this flag, so whichever header is attached first
     * (the info header or the spacer) is the only one ever attached.
     */
    private boolean headerAdded = false;
    private RankListAdapter adapter;
    /**
     * Cleared and refilled in place on every successful bind, never reassigned; while it is empty,
     * needsReload returns true.
     */
    private ArrayList<RankListModule.RankInfo> rankList = new ArrayList<>();

    /**
     * Set from the tag info on each bind and put into the Intent as last_tag_id when the
     * previous-ranking row is tapped.
     */
    private int lastTagId;
    /**
     * Overwritten in initListener; newInstance stores no clickable key, so Bundle.getBoolean
     * yields false and only newInstanceClickable can leave clicks enabled.
     */
    private boolean clickable = true;
    /**
     * Holds only the latest request, since each loadDefenderList call replaces it; onDestroy
     * unsubscribes whatever it holds at that time.
     */
    private Subscription subscription;


    /**
     * Stores tag_id and uid but no clickable flag, so a fragment built here ends up non-clickable.
     */
    public static UserDefenderFragment newInstance(int tagId, int uid) {
        UserDefenderFragment fragment = new UserDefenderFragment();
        Bundle args = new Bundle();
        args.putInt("tag_id", tagId);
        args.putInt("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    public static UserDefenderFragment newInstanceClickable(int tagId, boolean clickable, int uid) {
        UserDefenderFragment fragment = new UserDefenderFragment();
        Bundle args = new Bundle();
        args.putBoolean("clickable", clickable);
        args.putInt("tag_id", tagId);
        args.putInt("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned on later calls, so the base
        // onCreateView runs only on the first call, after rootView is set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rank_item, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy, so TextFlagHolder events reach
        // onUpdateFollowEvent for the fragment's whole lifetime, including while its view is not
        // shown.
        DefaultStatusHolder.getDefaultStatus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DefaultStatusHolder.getDefaultStatus().unregister(this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Subscribe
    public void onUpdateFollowEvent(TextFlagHolder textFlagHolder) {
        // With nothing loaded there is nothing to patch, and the method returns before the adapter
        // is touched.
        if (rankList.size() == 0) {
            return;
        }
        String txt = textFlagHolder.getText();
        boolean flag = textFlagHolder.getFlag();
        // The event text is a comma-separated list of uids compared as exact strings with no
        // trimming; for text 12,34 and flag true, every entry whose uid is 12 or 34 gets is_follow
        // true and the rest keep their value.
        List<String> uids = Arrays.asList(txt.split(","));
        for (RankListModule.RankInfo rankInfo : rankList) {
            if (uids.contains("" + rankInfo.getUid())) {
                rankInfo.setIs_follow(flag);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        recyclerView = (XHeadRecyclerView) findView(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        // Inflated without a parent; bindRankData attaches it to the list later.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.user_defender_header, null);
    }

    @Override
    protected void initData() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadDefenderList();
            }
        });

        // tagInfo is read at tap time and is assigned in bindRankData, the same method that
        // attaches this header to the list.
        headerView.findViewById(R.id.rl_defender_last_rank).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap opens the previous ranking only when clicks are enabled and, inside a
                // LivePlayerActivity, interceptClick(true) returns false; in any other host
                // context the second check passes.
                if (clickable && (!(getContext() instanceof LivePlayerActivity) || !((LivePlayerActivity) getContext()).interceptClick(true))) {
                    Intent intent = new Intent(getContext(), LastUserDefenderActivity.class);
                    intent.putExtra("last_tag_id", lastTagId);
                    intent.putExtra("last_tag_title", tagInfo.getLast_rank_name());
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onProgress(int precent, int total) {
        // Any progress callback from the base only stops the refresh spinner.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void initListener() {
        tagId = getArguments().getInt("tag_id");
        uid = getArguments().getInt("uid");
        // Bundle.getBoolean returns false for a missing key, so this replaces the field's initial
        // true.
        clickable = getArguments().getBoolean("clickable");
        // The adapter receives rankList and the clickable flag read just above, so the arguments
        // must be read first.
        adapter = new RankListAdapter(getContext(), rankList, application, clickable);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Loading more is off because each response replaces the whole list in bindRankData.
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    protected void onDataRecv(JSONObject json, int uploadCode) {
    }

    @Override
    public boolean needsReload() {
        // A reload is needed only while nothing has been loaded.
        return rankList.isEmpty();
    }

    @Override
    public void lazyLoad() {
        // Skips when the layout is not set up yet or a refresh is already running, so a second
        // lazyLoad does not start a duplicate request.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            // Posting makes the spinner and the request run later from the layout's message queue
            // rather than inside lazyLoad.
            refreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    loadDefenderList();
                }
            });
        }
    }



    private void loadDefenderList() {

        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // views are touched; on error only the spinner stops and rankList keeps its previous
        // contents.
        subscription = RetrofitNetwork.retrofitAPI.create(API.RankApi.class).getDefenderList(tagId, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RankListModule>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(RankListModule rankListModule) {
                        handleRank(rankListModule);
                    }

                    public void handleRank(RankListModule rankListModule) {
                        // Data is bound only when handleRetCode returns true; a response it
                        // rejects leaves the list and header as they were.
                        if (handleRetCode(rankListModule)) {
                            bindRankData(rankListModule);
                        }
                    }
                });
    }

    private void bindRankData(RankListModule rankListModule) {
        tagInfo = rankListModule.getTag();
        myRank = rankListModule.getMy_rank();
        lastTagId = tagInfo.getLast_tag_id();

        // The info header is used when there is a previous ranking (lastTagId above 0) or the
        // viewer has a rank; with lastTagId 0 and rank 0, the else branch hides both rows and adds
        // only a 12 dp spacer.
        if (lastTagId > 0 || myRank.getRank_number() > 0) {
            if (!headerAdded) {
                headerAdded = true;
                recyclerView.addHeaderView(headerView);
            }

            ((TextView) headerView.findViewById(R.id.tv_last_title)).setText(tagInfo.getLast_rank_name());
            List<RankListModule.RankInfo> lastTagList = rankListModule.getLast_list();
            // The previous-ranking row is shown only when the response has at least one last-list
            // entry; a null or empty list hides it.
            if (lastTagList != null && lastTagList.size() != 0) {
                headerView.findViewById(R.id.rl_defender_last_rank).setVisibility(View.VISIBLE);
                // At most three avatars are shown, in list order. Icons without an entry are
                // cleared.
                if (lastTagList.size() > 0) {
                    ImageView iv = (ImageView) headerView.findViewById(R.id.iv_last_icon1);
                    ImageLoader2.loadImageWithTransform(iv, lastTagList.get(0).getAvatar(), true);
                }
                if (lastTagList.size() > 1) {
                    ImageView iv = (ImageView) headerView.findViewById(R.id.iv_last_icon2);
                    ImageLoader2.loadImageWithTransform(iv, lastTagList.get(1).getAvatar(), true);
                } else {
                    ((ImageView) headerView.findViewById(R.id.iv_last_icon2)).setImageDrawable(null);
                }
                if (lastTagList.size() > 2) {
                    ImageView iv = (ImageView) headerView.findViewById(R.id.iv_last_icon3);
                    ImageLoader2.loadImageWithTransform(iv, lastTagList.get(2).getAvatar(), true);
                } else {
                    ((ImageView) headerView.findViewById(R.id.iv_last_icon3)).setImageDrawable(null);
                }
            } else {
                headerView.findViewById(R.id.rl_defender_last_rank).setVisibility(View.GONE);
            }

            // A rank of 0 or less hides the my-rank row; otherwise the rank number is shown, and
            // the gap text appears only when it is not blank.
            if (myRank.getRank_number() > 0) {
                headerView.findViewById(R.id.ll_defender_my_rank).setVisibility(View.VISIBLE);
                TextView tvMyRank = (TextView) headerView.findViewById(R.id.tv_my_rank);
                TextView tvPreviousDiff = (TextView) headerView.findViewById(R.id.tv_previous_diff);
                tvMyRank.setText("" + myRank.getRank_number());
                String differ = myRank.getPrevious_differ_credit_text();
                if (!StringUtils.isBlank(differ)) {
                    tvPreviousDiff.setVisibility(View.VISIBLE);
                    tvPreviousDiff.setText(differ);
                } else {
                    tvPreviousDiff.setVisibility(View.GONE);
                }
            } else {
                headerView.findViewById(R.id.ll_defender_my_rank).setVisibility(View.GONE);
            }
        } else {
            headerView.findViewById(R.id.rl_defender_last_rank).setVisibility(View.GONE);
            headerView.findViewById(R.id.ll_defender_my_rank).setVisibility(View.GONE);
            if (!headerAdded) {
                headerAdded = true;
                // The spacer is a bare LinearLayout given a 12 dp height, converted to pixels
                // through DensityUtils.
                LinearLayout linearLayout = new LinearLayout(getActivity());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.height = DensityUtils.toPx(getActivity(), 12);
                linearLayout.setLayoutParams(lp);
                recyclerView.addHeaderView(linearLayout);
            }
        }
        // The list is replaced rather than appended, and setReset, setTagInfo and
        // notifyDataSetChanged follow so the adapter redraws with the new tag info.
        rankList.clear();
        rankList.addAll(rankListModule.getList());
        refreshLayout.setRefreshing(false);
        recyclerView.setReset();
        adapter.setTagInfo(tagInfo);
        adapter.notifyDataSetChanged();
    }

}
