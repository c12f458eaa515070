/*
 * Shows one ranking list, chosen by the tag_id argument passed to newInstance, in a header-capable
 * RecyclerView with swipe-to-refresh. lazyLoad and the refresh gesture both call loadRankList.
 * That method fetches API.RankApi.getList on the io scheduler and delivers the RankListModule on
 * the main thread to bindRankList. bindRankList refills rankList in place and adds one header the
 * first time it runs: either a clickable previous-ranking header with up to three avatars, or a
 * 12dp spacer. Between onCreate and onDestroy the fragment is registered on the
 * DefaultStatusHolder bus and patches the follow state of matching rows.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jcodecraeer.xrecyclerview.XHeadRecyclerView;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.activity.RankCreditActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.RankListModule;
import com.elvivio.boluojie.recycle.adapter.RankListAdapter2;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.widget.CircleImageView;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;

public class RankCreditFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private XHeadRecyclerView recyclerView;
    private RankListAdapter2 adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<RankListModule.RankInfo> rankList = new ArrayList<>();
    /**
     * Tag info from the latest successful response; the header click reads its last rank name, and
     * the header is only added after such a response.
     */
    private RankListModule.Taginfo lastTag;
    /**
     * Holds the latest request only; it is unsubscribed in onDestroy so a late response does not
     * reach a destroyed fragment.
     */
    private Subscription rankSubscription;
    private int tagId;
    /**
     * A value above 0 means the response names a previous ranking, which selects the avatar header
     * over the spacer.
     */
    private int lastTagId;

    private View lastHeaderView;
    /**
     * Guards addHeaderView so exactly one header is added for the fragment's life. The first
     * successful response therefore decides which kind of header is used.
     */
    private boolean headerAdded = false;

    public static RankCreditFragment newInstance(int tagId) {
        RankCreditFragment fragment = new RankCreditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tag_id", tagId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated and initialized once per instance; later calls return the same
        // tree, keeping the loaded list and header.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rank_item, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultStatusHolder.getDefaultStatus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DefaultStatusHolder.getDefaultStatus().unregister(this);
        if (rankSubscription != null) {
            rankSubscription.unsubscribe();
        }
    }

    @Subscribe
    public void onUpdateFollowEvent(TextFlagHolder event) {
        if (rankList.size() == 0){
            return;
        }
        String uids = event.getText();
        boolean isFollow = event.getFlag();
        List<String> uidList = Arrays.asList(uids.split(","));
        for (RankListModule.RankInfo user : rankList) {
            if (uidList.contains(user.getUid() + "")) {
                user.setIs_follow(isFollow);
            }
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void initView() {
        recyclerView = (XHeadRecyclerView) findView(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);

        // Inflated with no parent, so it stays detached until bindRankList adds it as a header.
        lastHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.rank_credit_last_header, null);
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads the same tag in full; there is no paging, since loading
                // more is disabled in initListener.
                loadRankList();
            }
        });
        lastHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RankCreditActivity.class);
                intent.putExtra("last_tag_id", lastTagId);
                intent.putExtra("last_tag_title", lastTag.getLast_rank_name());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onProgress(int per, int cur) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void initListener() {
        // newInstance always sets tag_id; Bundle.getInt would give 0 if the argument were absent.
        tagId = getArguments().getInt("tag_id");
        adapter = new RankListAdapter2(getContext(), rankList, application);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int tag) {
    }

    @Override
    public boolean needsReload() {
        return rankList.isEmpty();
    }


    @Override
    public void lazyLoad() {
        // Skips when a load is already showing. The work is posted to the view's message queue, so
        // the spinner is switched on and the load started on a later main-thread turn rather than
        // immediately.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    loadRankList();
                }
            });
        }

    }

    private void loadRankList() {
        rankSubscription = RetrofitNetwork.retrofitAPI.create(API.RankApi.class)
                .getList(tagId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stops the spinner on any failure; the toast is shown only while the
                        // fragment is still attached to an activity.
                        refreshLayout.setRefreshing(false);
                        if (getActivity() != null) {
                            showCustomToast("排行榜加载失败");
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleModule((RankListModule) o);
                    }

                    public void handleModule(RankListModule module) {
                        // The spinner is stopped before handleRetCode from the base class decides
                        // whether the module is a success, so it stops even when the response is
                        // rejected.
                        refreshLayout.setRefreshing(false);
                        if (handleRetCode(module)) {
                            bindRankList(module);
                        }
                    }
                });
    }

    private void bindRankList(RankListModule module) {
        lastTag = module.getTag();
        lastTagId = lastTag.getLast_tag_id();
        if (lastTagId > 0) {
            if (!headerAdded) {
                headerAdded = true;
                recyclerView.addHeaderView(lastHeaderView);
            }
            ((TextView) lastHeaderView.findViewById(R.id.tv_last_title)).setText(lastTag.getLast_rank_name());
            // Avatar slots are filled in reverse order: last_list[0] goes to icon3, [1] to icon2
            // and [2] to icon1. Missing entries clear their slot, so a list of two leaves icon1
            // empty. This matters because the same header view is reused across refreshes.
            if (module.getLast_list().size() > 0) {
                CircleImageView imageView = (CircleImageView) lastHeaderView.findViewById(R.id.iv_last_icon3);
                ImageLoader2.loadImageWithTransform(imageView, module.getLast_list().get(0).getAvatar(), true);
            } else {
                ((CircleImageView) lastHeaderView.findViewById(R.id.iv_last_icon3)).setImageDrawable(null);
            }
            if (module.getLast_list().size() > 1) {
                CircleImageView imageView = (CircleImageView) lastHeaderView.findViewById(R.id.iv_last_icon2);
                ImageLoader2.loadImageWithTransform(imageView, module.getLast_list().get(1).getAvatar(), true);
            } else {
                ((CircleImageView) lastHeaderView.findViewById(R.id.iv_last_icon2)).setImageDrawable(null);
            }
            if (module.getLast_list().size() > 2) {
                CircleImageView imageView = (CircleImageView) lastHeaderView.findViewById(R.id.iv_last_icon1);
                ImageLoader2.loadImageWithTransform(imageView, module.getLast_list().get(2).getAvatar(), true);
            } else {
                ((CircleImageView) lastHeaderView.findViewById(R.id.iv_last_icon1)).setImageDrawable(null);
            }
        } else {
            if (!headerAdded) {
                headerAdded = true;
                LinearLayout linearLayout = new LinearLayout(getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // The spacer height is 12dp converted to pixels for the current screen density.
                params.height = DensityUtils.dp2px(getActivity(), 12);
                linearLayout.setLayoutParams(params);
                recyclerView.addHeaderView(linearLayout);
            }
        }
        // Refilled in place, since the adapter was built on this same list instance.
        rankList.clear();
        rankList.addAll(module.getList());
        refreshLayout.setRefreshing(false);
        recyclerView.setReset();
        // The adapter receives the same tag info the header uses before it redraws.
        adapter.setTagInfo(lastTag);
        adapter.notifyDataSetChanged();
    }
}
