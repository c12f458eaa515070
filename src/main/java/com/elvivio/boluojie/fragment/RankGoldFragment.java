/*
 * Shows one gold ranking list, chosen by the tag_id argument passed to newInstance, in a
 * header-capable RecyclerView with swipe-to-refresh. lazyLoad and pulls both call loadRankList.
 * That method fetches API.RankApi.getList on the io scheduler and hands the RankListModule to
 * bindRankList on the main thread when handleRetCode accepts it. bindRankList refills rankList in
 * place and, on first use only, adds either a previous-ranking header with up to three avatars or
 * a 12dp spacer. Between onCreate and onDestroy the fragment stays on the DefaultStatusHolder bus
 * to update the follow flags of listed users.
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
import com.elvivio.boluojie.activity.RankGoldActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.RankListModule;
import com.elvivio.boluojie.recycle.adapter.GoldRankAdapter;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;

public class RankGoldFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private XHeadRecyclerView recyclerView;
    private GoldRankAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<RankListModule.RankInfo> rankList = new ArrayList<>();
    /**
     * Read from the arguments in initListener and sent with every list request.
     */
    private int tagId;
    /**
     * Set from each bound response; a value above 0 selects the avatar header and is passed on
     * when that header is clicked.
     */
    private int lastTagId;
    private RankListModule.Taginfo lastTag;
    /**
     * Holds the latest request only; unsubscribed in onDestroy so a late response does not reach a
     * destroyed fragment.
     */
    private Subscription rankSubscription;

    private View lastHeaderView;
    /**
     * Ensures exactly one header is added, so the first successful response decides between the
     * avatar header and the spacer.
     */
    private boolean headerAdded = false;

    public static RankGoldFragment newInstance(int tagId) {
        RankGoldFragment fragment = new RankGoldFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tag_id", tagId);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and initializes once per instance; a recreated view reuses the same tree with
        // its list and header.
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

        // Uses the same header layout as the credit ranking. It is inflated without a parent and
        // attached later by bindRankList.
        lastHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.rank_credit_last_header, null);
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRankList();
            }
        });

        lastHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on lastTag from a bound response; the header is clickable only once it
                // has been added to the list, which happens after such a response.
                Intent intent = new Intent(getContext(), RankGoldActivity.class);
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
        // newInstance always stores tag_id; a missing argument would read as 0.
        tagId = getArguments().getInt("tag_id");
        adapter = new GoldRankAdapter(getContext(), rankList,application);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public boolean needsReload() {
        return rankList.isEmpty();
    }


    @Override
    public void lazyLoad() {

        // Avoids starting a second load while the spinner shows. The post defers turning the
        // spinner on and loading to a later main-thread turn.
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
                        // On failure only the spinner is stopped; no message is shown.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleModule((RankListModule) o);
                    }

                    public void handleModule(RankListModule module) {
                        // The spinner is stopped in bindRankList, which runs only when
                        // handleRetCode accepts the module.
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
            // Avatar slots are filled in order: last_list[0] goes to icon1, [1] to icon2 and [2]
            // to icon3. Slots without an entry are cleared, so a list of one leaves icon2 and
            // icon3 empty on the reused header.
            if (module.getLast_list().size() > 0) {
                ImageView imageView = (ImageView) lastHeaderView.findViewById(R.id.iv_last_icon1);
                ImageLoader2.loadImageWithTransform(imageView, module.getLast_list().get(0).getAvatar(), true);
            } else {
                ((ImageView) lastHeaderView.findViewById(R.id.iv_last_icon1)).setImageDrawable(null);
            }
            if (module.getLast_list().size() > 1) {
                ImageView imageView = (ImageView) lastHeaderView.findViewById(R.id.iv_last_icon2);
                ImageLoader2.loadImageWithTransform(imageView, module.getLast_list().get(1).getAvatar(), true);
            } else {
                ((ImageView) lastHeaderView.findViewById(R.id.iv_last_icon2)).setImageDrawable(null);
            }
            if (module.getLast_list().size() > 2) {
                ImageView imageView = (ImageView) lastHeaderView.findViewById(R.id.iv_last_icon3);
                ImageLoader2.loadImageWithTransform(imageView, module.getLast_list().get(2).getAvatar(), true);
            } else {
                ((ImageView) lastHeaderView.findViewById(R.id.iv_last_icon3)).setImageDrawable(null);
            }
        } else {
            if (!headerAdded) {
                headerAdded = true;
                LinearLayout linearLayout = new LinearLayout(getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // The spacer is 12dp tall, converted to pixels for the screen density.
                params.height = DensityUtils.dp2px(getActivity(), 12);
                linearLayout.setLayoutParams(params);
                recyclerView.addHeaderView(linearLayout);
            }
        }
        // Cleared and refilled in place because the adapter holds this same list instance.
        rankList.clear();
        rankList.addAll(module.getList());
        refreshLayout.setRefreshing(false);
        recyclerView.setReset();
        // The adapter gets the response's tag info before the redraw that follows.
        adapter.setTagInfo(lastTag);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int tag) {

    }
}
