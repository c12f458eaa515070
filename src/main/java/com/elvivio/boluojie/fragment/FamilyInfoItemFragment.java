/*
 * Shows the people of one family tab, fetched page by page with the family API's getPerson call
 * using the tag id and uid read from the fragment arguments. lazyLoad and the swipe-to-refresh
 * listener both ask for page 1 and replace the contents of the shared liveList, while load-more
 * appends the next page to that same list. When a first-page response holds exactly one entry, the
 * grid is hidden and a single card with cover, nickname and live badge is shown instead. The
 * callbacks depend on tagId, uid and adapter, which initListener sets up. Every request goes into
 * one CompositeSubscription that is cleared when the view is destroyed.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.jcodecraeer.xrecyclerview.XHeadLoadRecyclerView;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.FamilyPersonModule;
import com.elvivio.boluojie.recycle.adapter.FamilyLiveAdapter;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropSquareTransformation;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * 功能:家族信息页面子Fragment
 *
 */
public class FamilyInfoItemFragment extends BaseFragment {

    private XHeadLoadRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the single-entry card, which replaces recyclerView whenever a first-page response has
     * exactly one entry.
     */
    private NestedScrollView scrollView;
    private LinearLayout topLayout;
    private ImageView liveIcon;
    private TextView valueText;
    private TextView contentText;
    private ImageView coverView;
    private ImageView avatarView;

    /**
     * Created in initListener with liveList; the callbacks change liveList in place and then call
     * notifyDataSetChanged rather than giving the adapter new data.
     */
    private FamilyLiveAdapter adapter;
    /**
     * Rows for the grid. First-page loads clear and refill it, load-more appends to it, and
     * needsReload treats it being empty as a reason to fetch again.
     */
    private List<LiveInfo> liveList = new ArrayList<>();
    private GridLayoutManager layoutManager;

    private int tabIndex;
    /**
     * tagId and uid come from the "tag_id" and "uid" arguments and are passed unchanged to every
     * getPerson call.
     */
    private int tagId;
    private int uid;
    /**
     * Page of the last request, starting at 1. Refresh and lazyLoad reset it to 1, and load-more
     * raises it before asking. A failed or rejected load-more lowers it again, so the same page is
     * asked for next time: after page 1, load-more asks for 2, an error drops it back to 1, and
     * the next scroll asks for 2 again.
     */
    private int pageIndex;

    /**
     * clear() unsubscribes the pending requests but leaves the composite usable, so requests added
     * after the view is created again are still tracked. After unsubscribe() they would be
     * cancelled as soon as they were added.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_family_info_item, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        recyclerView = (XHeadLoadRecyclerView) findView(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        scrollView = (NestedScrollView) findView(R.id.scroll_view_one);
        liveIcon = (ImageView) findView(R.id.iv_ico);
        valueText = (TextView) findView(R.id.tv_value);
        contentText = (TextView) findView(R.id.tv_content);
        topLayout = (LinearLayout) findView(R.id.linear_top);
        coverView = (ImageView) findView(R.id.iv_cover);
        avatarView = (ImageView) findView(R.id.iv_avatar);
    }

    @Override
    protected void initData() {
        // Pull-to-refresh reloads page 1 and fills the same views as lazyLoad, except that it sets
        // no avatar image and no avatar click listener.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset comes before the request, so a later load-more continues from page 2.
                pageIndex = 1;
                subscriptions.add(RetrofitNetwork.retrofitAPI.create(API.FamilyApi.class)
                        .getPerson(tagId, uid, pageIndex)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action0() {
                            @Override
                            public void call() {
                                refreshLayout.setRefreshing(false);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<FamilyPersonModule>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(FamilyPersonModule module) {
                                // Only a response that handleRetCode accepts changes the list or
                                // the views. Any other response leaves the shown contents as they
                                // were.
                                if (handleRetCode(module)) {
                                    // 设置下拉上拉状态
                                    recyclerView.setReset();
                                    // 获取数据
                                    final ArrayList<LiveInfo> list = module.getList();
                                    // This is page 1, so the list is replaced rather than merged.
                                    // Refilling it in place keeps liveList the same object that
                                    // was handed to the adapter.
                                    liveList.clear();
                                    for (LiveInfo info : list) {
                                        liveList.add(info);
                                    }
                                    // Exactly one entry switches to the card. Zero entries or two
                                    // or more use the grid: a page of 1 shows the card, and a page
                                    // of 0 shows an empty grid.
                                    if (list.size() == 1) {
                                        scrollView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                        if (list.get(0).isIs_live()) {
                                            liveIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            liveIcon.setVisibility(View.GONE);
                                        }
                                        contentText.setText(list.get(0).getUser().getNickname());
                                        // Glide.with(fragment) ties the image load to this
                                        // fragment's lifecycle. The crop makes the cover square.
                                        Glide.with(FamilyInfoItemFragment.this)
                                                .load(list.get(0).getCover())
                                                .bitmapTransform(new Transformation[]{new CropSquareTransformation(getContext())})
                                                .into(coverView);
                                        // The listener captures this response's list, and each
                                        // refresh installs a new one. A uid of 0 makes the tap do
                                        // nothing. A live entry opens the player with the preload
                                        // isRtmp_host flag; otherwise the profile page opens with
                                        // the entry's uid under "uid".
                                        coverView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (list.get(0).getUid() != 0) {
                                                    if (list.get(0).isIs_live()) {
                                                        LivePlayerLauncher.startLivePlayer(getContext(),
                                                                list.get(0),
                                                                FamilyInfoItemFragment.this.application
                                                                        .mPreload.isRtmp_host());
                                                    } else {
                                                        Intent intent = new Intent(getContext(), UserInfoActivity.class);
                                                        intent.putExtra("uid", list.get(0).getUid());
                                                        startActivity(intent);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // The grid branch notifies the adapter only here, because
                                        // the card branch hides the grid.
                                        scrollView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        // 刷新Recyclerview
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }));
            }
        });
        recyclerView.setLoadingListener(new XHeadLoadRecyclerView.LoadingListener() {
            /**
             * 加载更多
             */
            @Override
            public void onLoadMore() {
                // The page is raised before the request, and onError or a rejected return code
                // lowers it again.
                pageIndex++;
                subscriptions.add(RetrofitNetwork.retrofitAPI.create(API.FamilyApi.class)
                        .getPerson(tagId, uid, pageIndex)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action0() {
                            @Override
                            public void call() {
                                // Load-more also ends the recycler's footer on both success and
                                // error, so the next scroll to the end can ask again.
                                refreshLayout.setRefreshing(false);
                                recyclerView.loadMoreComplete();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<FamilyPersonModule>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                pageIndex--;
                            }

                            @Override
                            public void onNext(FamilyPersonModule module) {
                                if (handleRetCode(module)) {
                                    // 获取数据
                                    final ArrayList<LiveInfo> list = module.getList();
                                    // Appends after the rows already loaded, without the
                                    // single-entry check. Later pages only ever add to the grid.
                                    for (LiveInfo info : list) {
                                        liveList.add(info);
                                    }
                                    // 刷新Recyclerview
                                    adapter.notifyDataSetChanged();
                                } else {
                                    pageIndex--;
                                }
                            }
                        }));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    protected void initListener() {
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipe_refresh_color));

        final Bundle bundle = getArguments();
        // getInt returns 0 for a missing key, so an absent "tag_id" or "uid" is sent to the server
        // as 0.
        tabIndex = bundle.getInt("index");
        tagId = bundle.getInt("tag_id");
        uid = bundle.getInt("uid");

        // Two columns, scrolling vertically.
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Pulling to refresh is left to refreshLayout. The recycler only supplies load-more,
        // through the listener set in initData.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLaodingMoreProgressStyle(7);
        // The adapter is created here, before initData's listeners can call notifyDataSetChanged
        // on it.
        adapter = new FamilyLiveAdapter(getContext(), liveList, application);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDataRecv(JSONObject jdata, int requestCode) {

    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onDestroyView() {
        // Drops any request still pending, so no callback writes to views of a destroyed layout.
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public boolean needsReload() {
        // An empty list means nothing has loaded yet or the last first page was empty. Either way
        // the fragment asks for a fresh load.
        return this.liveList.isEmpty();
    }

    @Override
    public void lazyLoad() {
        // Does nothing until initView has bound refreshLayout.
        if (refreshLayout != null) {
            // Posting delays the work until the view's message queue reaches it, so the spinner
            // turned on here shows even when lazyLoad is called before the view is laid out.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    // lazyLoad starts over from page 1 and replaces the list, like
                    // pull-to-refresh.
                    pageIndex = 1;
                    subscriptions.add(RetrofitNetwork.retrofitAPI.create(API.FamilyApi.class)
                            .getPerson(tagId, uid, pageIndex)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnTerminate(new Action0() {
                                @Override
                                public void call() {
                                    refreshLayout.setRefreshing(false);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<FamilyPersonModule>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(FamilyPersonModule module) {
                                    if (handleRetCode(module)) {
                                        // 设置下拉上拉状态
                                        recyclerView.setReset();
                                        // 获取数据
                                        final ArrayList<LiveInfo> list = module.getList();
                                        liveList.clear();
                                        for (LiveInfo info : list) {
                                            liveList.add(info);
                                        }
                                        if (list.size() == 1) {
                                            scrollView.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                            if (list.get(0).isIs_live()) {
                                                liveIcon.setVisibility(View.VISIBLE);
                                            } else {
                                                liveIcon.setVisibility(View.GONE);
                                            }
                                            contentText.setText(list.get(0).getUser().getNickname());
                                            Glide.with(FamilyInfoItemFragment.this)
                                                    .load(list.get(0).getCover())
                                                    .bitmapTransform(new Transformation[]{new CropSquareTransformation(getContext())})
                                                    .into(coverView);
                                            // Only this path loads the avatar.
                                            // CropCircleTransformation draws it as a circle.
                                            Glide.with(FamilyInfoItemFragment.this)
                                                    .load(list.get(0).getUser().getAvatar())
                                                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(getContext())})
                                                    .into(avatarView);
                                            // Tapping the avatar only opens the profile, even when
                                            // the entry is live. A uid of 0 makes the tap do
                                            // nothing.
                                            avatarView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (list.get(0).getUid() != 0) {
                                                        Intent intent = new Intent(getContext(), UserInfoActivity.class);
                                                        intent.putExtra("uid", list.get(0).getUid());
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                            coverView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (list.get(0).getUid() != 0) {
                                                        if (list.get(0).isIs_live()) {
                                                            LivePlayerLauncher.startLivePlayer(getContext(),
                                                                    list.get(0),
                                                                    FamilyInfoItemFragment.this.application
                                                                            .mPreload.isRtmp_host());
                                                        } else {
                                                            Intent intent = new Intent(getContext(), UserInfoActivity.class);
                                                            intent.putExtra("uid", list.get(0).getUid());
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            scrollView.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            // 刷新Recyclerview
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }));
                }
            });
        }
    }
}
