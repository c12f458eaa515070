/*
 * Shows a ranked list of families for one family tag, with a drop-down tag menu, an optional
 * banner header, swipe-to-refresh, paged loading and a button that fades in to scroll back to the
 * top. lazyLoad fetches the tag list, picks the first tag and calls refreshSites. Pull-to-refresh,
 * picking another tag and scrolling to the end each request a page of sites for the current tagId
 * and page, and the responses refill or extend familyList, which backs the FamilyRankAdapter.
 * tagId, page, familyList and the banner state are shared by all of these request paths. The
 * response handlers use adapter, bannerLayout and bannerHeader, which are only assigned in
 * initListener, so that setup must be done before any response arrives.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XHeadLoadRecyclerView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FamilyAddActivity;
import com.elvivio.boluojie.activity.FamilyInfoActivity;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.BannarPagerViewEntity;
import com.elvivio.boluojie.entity.FamilyInfo;
import com.elvivio.boluojie.entity.ItemEntity;
import com.elvivio.boluojie.entity.TableTagInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.FamilySiteModule;
import com.elvivio.boluojie.network.retrofitmodule.FamilyTagModule;
import com.elvivio.boluojie.recycle.adapter.FamilyRankAdapter;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.widget.BannarPagerViewLayout;
import com.elvivio.boluojie.widget.DropTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class HomeFamilyItemFragment extends BaseFragment {

    /**
     * Packs the tag id into the argument bundle under "tag_id". initListener reads it back from
     * that key, so the fragment must be built here or be given the same argument.
     */
    public static HomeFamilyItemFragment newInstance(int name) {
        HomeFamilyItemFragment f = new HomeFamilyItemFragment();
        Bundle b = new Bundle();
        b.putInt("tag_id", name);
        f.setArguments(b);

        return f;
    }

    private XHeadLoadRecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private ImageView toTopButton;
    private FamilyRankAdapter adapter;

    private BannarPagerViewLayout bannerLayout;
    private DropTextView tagMenu;
    private TextView createButton;
    private LinearLayout swipeContainer;
    private View dividerView;

    /**
     * Tag whose families are listed, and sent with every site request. It starts from the
     * arguments, is replaced by the first fetched tag in lazyLoad and changes again with each menu
     * choice.
     */
    private int tagId;
    /**
     * Page number of the last site request. Refresh paths reset it to 1, load-more increments it
     * before asking, and a failed load-more steps it back.
     */
    private int page;
    /**
     * Set once the banner header has been added to the recycler, so addHeaderView runs at most
     * once even if several responses carry banners.
     */
    private boolean bannerShown = false;

    /**
     * Tags from the last tag response. tagNames holds their names at the same indices, so a menu
     * position indexes both alike.
     */
    private ArrayList<TableTagInfo> tagInfos;
    private String[] tagNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout only on the first call and returns the cached rootView afterwards.
        // The super.onCreateView call inside the same branch therefore also runs just once.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_family_item, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView() {
        // Looks up the views used by initData and initListener. The tag row and divider are made
        // visible later by the tag response, and the to-top button by scrolling.
        recyclerView = (XHeadLoadRecyclerView) findView(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        toTopButton = (ImageView) findView(R.id.iv_to_top);
        tagMenu = (DropTextView) findView(R.id.dtv_family_menu);
        createButton = (TextView) findView(R.id.tv_family_create);
        swipeContainer = (LinearLayout) findView(R.id.linear_swipe);
        dividerView = findView(R.id.view_line);
    }

    /**
     * Backing list for the adapter. It is only changed in place, by clear and add, and is never
     * reassigned, and each change is followed by notifyDataSetChanged so the adapter built over it
     * sees the new rows.
     */
    private List<FamilyInfo> familyList = new ArrayList<>();
    /**
     * Created on first use and then reused. showAnimator fades the to-top button in; hideAnimator
     * fades it out and then sets it GONE.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    @Override
    protected void initData() {

        // Pull-to-refresh restarts paging at page 1 and replaces the list with that page's
        // families.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                RetrofitNetwork.retrofitAPI
                        .create(API.FamilyApi.class)
                        .getSite(tagId, page)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action0() {
                            @Override
                            public void call() {
                                // Runs after either completion or error, so the recycler's loading
                                // state is reset and the spinner stops whichever way the request
                                // ends.
                                recyclerView.setReset();
                                refreshLayout.setRefreshing(false);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                handleSite((FamilySiteModule) o);
                            }

                            public void handleSite(FamilySiteModule liveModule) {
                                // When handleRetCode rejects the response, neither the list nor
                                // the banner changes.
                                if (!handleRetCode(liveModule)) return;
                                ArrayList<FamilyInfo> sites_tag = liveModule.getList();
                                // Banners are built only when the response carries some and the
                                // pager has none yet, so later refreshes keep the first banner
                                // set.
                                if (liveModule.getBar() != null && !liveModule.getBar().isEmpty() && !bannerLayout.hasBanners()) {
                                    ArrayList<ItemEntity> banners = liveModule.getBar();
                                    if (banners != null && banners.size() > 0) {
                                        List<BannarPagerViewEntity> bannars = new ArrayList<BannarPagerViewEntity>();
                                        for (ItemEntity item : banners) {
                                            BannarPagerViewEntity bannarPager = new BannarPagerViewEntity();
                                            bannarPager.setImage(item.getImage());
                                            // The item's parameters string becomes the banner
                                            // name, and that name is what a click hands to
                                            // ActionDispatcher.
                                            bannarPager.setName(item.getParameters());
                                            bannars.add(bannarPager);
                                        }
                                        bannerLayout.setBannarList(bannars);
                                        bannerLayout.setDotEnable(true);
                                        bannerLayout.setOnClickListener(new BannarPagerViewLayout.BannerClickListener() {
                                            @Override
                                            public void onBannerClick(BannarPagerViewEntity entity) {
                                                // A click can arrive after the fragment has been
                                                // detached; with no context it is ignored.
                                                if(getContext() != null){
                                                    ActionDispatcher.dispatch(getContext(),entity.getName(), application);
                                                }
                                            }
                                        });
                                        if (!bannerShown) {
                                            bannerShown = true;
                                            recyclerView.addHeaderView(bannerHeader);
                                        }
                                    }
                                }
                                // Clears the list before copying, so a refresh shows exactly page
                                // 1. For example, 30 listed families are replaced by the 20 just
                                // returned.
                                familyList.clear();
                                for (FamilyInfo activityInfo : sites_tag) {
                                    familyList.add(activityInfo);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
            }
        });
        // Loading more appends the next page to the current list instead of replacing it.
        recyclerView.setLoadingListener(new XHeadLoadRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request so that the next page is asked for; onError
                // undoes the step.
                page++;

                RetrofitNetwork.retrofitAPI
                        .create(API.FamilyApi.class)
                        .getSite(tagId, page)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action0() {
                            @Override
                            public void call() {
                                // Ends the load-more footer and any refresh spinner, whether the
                                // request succeeds or fails.
                                refreshLayout.setRefreshing(false);
                                recyclerView.loadMoreComplete();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Steps the page back so the next load-more asks for the same page
                                // again. At page 3, a failure returns page to 2, and the next
                                // scroll to the end requests 3 again.
                                page--;
                            }

                            @Override
                            public void onNext(Object o) {
                                handleSite((FamilySiteModule) o);
                            }

                            public void handleSite(FamilySiteModule liveModule) {
                                if (!handleRetCode(liveModule)) return;
                                ArrayList<FamilyInfo> sites_tag = liveModule.getList();
                                // Appends after the rows already shown. For example, two pages of
                                // 20 give 40 rows.
                                for (FamilyInfo activityInfo : sites_tag) {
                                    familyList.add(activityInfo);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
            }
        });
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once positions below 3 come back into view, onScrolled fades the button out.
                recyclerView.smoothScrollToPosition(0);
            }
        });
        // Drives the to-top button from the scroll position. onScrollStateChanged checks the state
        // but does nothing in any case.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Stays 0 when the layout manager is not a LinearLayoutManager, which counts as
                // being near the top and leads to the fade-out branch.
                int position = 0;

                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                    LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();

                    position = linearManager.findFirstVisibleItemPosition();
                }

                // 第四项滚到顶部时淡入回到顶部按钮，回到前三项时淡出
                if (position == 3) {
                    if (recyclerView.getChildCount() > 0) {
                        View child0 = recyclerView.getChildAt(0);
                        // Returns early once detached, because the dp threshold below needs the
                        // activity.
                        if (getActivity() == null) return;
                        // Needs the first visible child to be scrolled more than 10 dp past the
                        // top, converted to pixels with DensityUtils, and the button to still be
                        // GONE. For example, a child top of -45 px against a 30 px threshold gives
                        // 45 > 30, and the fade-in starts.
                        if ((-child0.getTop()) > DensityUtils.dip2px(HomeFamilyItemFragment.this.getActivity(), 10) && toTopButton.getVisibility() == View.GONE) {

                            if (showAnimator != null) {
                                // The button is made visible before its alpha animates up from 0,
                                // so it fades in rather than appearing at once.
                                toTopButton.setVisibility(View.VISIBLE);
                                // A fade-in that is already running is not restarted on every
                                // scroll callback.
                                if (!showAnimator.isStarted()) {
                                    showAnimator.start();
                                }
                            } else {
                                toTopButton.setVisibility(View.VISIBLE);
                                // Built on first use: alpha goes from 0 to 1 over 500 ms, and its
                                // listener does nothing.
                                showAnimator = ObjectAnimator.ofFloat(toTopButton, "alpha", 0f, 1f);
                                showAnimator.setDuration(500);
                                showAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationRepeat(Animator arg0) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator arg0) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }
                                });
                                showAnimator.start();
                            }
                        }
                    }
                } else if (position < 3 && toTopButton.getVisibility() == View.VISIBLE) {

                    // Fades out when the first visible position is back below 3 while the button
                    // shows. The button only becomes GONE when the animation ends, so during those
                    // 500 ms this branch can be entered again, and the isStarted check absorbs
                    // that.
                    if (hideAnimator != null) {
                        if (!hideAnimator.isStarted()) {
                            hideAnimator.start();
                        }
                    } else {
                        hideAnimator = ObjectAnimator.ofFloat(toTopButton, "alpha", 1f, 0f);
                        hideAnimator.setDuration(500);
                        hideAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationRepeat(Animator arg0) {
                            }

                            @Override
                            public void onAnimationCancel(Animator arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Setting GONE here is what lets the position-3 branch fade the
                                // button in again.
                                toTopButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                        });
                        hideAnimator.start();
                    }
                }
            }

        });

    }

    /**
     * Bottom strip inside the banner header; initListener hides it once.
     */
    private View bottomView;

    @Override
    protected void initListener() {

        // No family, or a family with uid 0, counts as having none. In that case the button offers
        // creation only when the user's judge flag allows it and is otherwise hidden; members see
        // a link to their own family.
        if (application.mUserInfo.getFamily() == null || application.mUserInfo.getFamily().getUid() == 0) {
            if (application.mUserInfo.getJudge().isAdd_family()) {
                createButton.setVisibility(View.VISIBLE);
                createButton.setText("创建家族");
            } else
                createButton.setVisibility(View.GONE);
        } else {
            createButton.setVisibility(View.VISIBLE);
            createButton.setText("我的家族");
        }
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the user's family at click time rather than reusing the label set
                // above, so a family gained or lost after setup picks the matching screen.
                if (application.mUserInfo.getFamily() == null || application.mUserInfo.getFamily().getUid() == 0) {
                    MobclickAgent.onEvent(getContext(), "family_create");
                    Intent intent = new Intent(getContext(), FamilyAddActivity.class);
                    startActivity(intent);
                } else {
                    MobclickAgent.onEvent(getContext(), "family_my");
                    Intent intent = new Intent(getContext(), FamilyInfoActivity.class);
                    // FamilyInfoActivity receives the family's uid and name in the extras "uid"
                    // and "title".
                    intent.putExtra("uid", application.mUserInfo.getFamily().getUid());
                    intent.putExtra("title", application.mUserInfo.getFamily().getName());
                    startActivity(intent);
                }
            }
        });
        // Reads the tag id stored by newInstance; lazyLoad later replaces it with the first
        // fetched tag.
        Bundle extra = getArguments();
        tagId = extra.getInt("tag_id");
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The recycler's own pull-to-refresh is off; refreshing goes through the
        // SwipeRefreshLayout listener set in initData.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLaodingMoreProgressStyle(7);

        // The adapter receives familyList itself, which the response handlers then fill in place.
        adapter = new FamilyRankAdapter(getContext(), familyList, application);

        recyclerView.setAdapter(adapter);
        //bannar
        bannerHeader = LayoutInflater.from(getContext()).inflate(R.layout.recycler_adapter_newcome_live_list_banner, null);
        // The banner header is inflated without a parent. It is attached to the recycler only by
        // the first response that carries banners.
        bannerLayout = (BannarPagerViewLayout) bannerHeader.findViewById(R.id.bpv_bannar);
        bottomView = bannerHeader.findViewById(R.id.view_bottom);
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired between onResume and onPause under the class's simple name
        // for MobclickAgent's page statistics.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getContext());
    }

    /**
     * Left empty; this fragment loads its data through the Retrofit calls instead.
     */
    @Override
    protected void onDataRecv(JSONObject data, int id) {
    }

    /**
     * Header view that holds the banner pager. It is created in initListener and added to the
     * recycler at most once.
     */
    private View bannerHeader;

    /**
     * Reloads page 1 for the current tagId with the refresh spinner shown, replacing the list. It
     * runs after the tags load and on each menu choice, and unlike pull-to-refresh it does not
     * call recyclerView.setReset.
     */
    public void refreshSites() {
        refreshLayout.setRefreshing(true);
        page = 1;
        RetrofitNetwork.retrofitAPI
                .create(API.FamilyApi.class)
                .getSite(tagId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        refreshLayout.setRefreshing(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleSite((FamilySiteModule) o);
                    }

                    public void handleSite(FamilySiteModule liveModule) {
                        if (!handleRetCode(liveModule)) return;
                        ArrayList<FamilyInfo> sites_tag = liveModule.getList();
                        if (liveModule.getBar() != null && !liveModule.getBar().isEmpty() && !bannerLayout.hasBanners()) {
                            ArrayList<ItemEntity> banners = liveModule.getBar();
                            if (banners != null && banners.size() > 0) {
                                List<BannarPagerViewEntity> bannars = new ArrayList<BannarPagerViewEntity>();
                                for (ItemEntity item : banners) {
                                    BannarPagerViewEntity bannarPager = new BannarPagerViewEntity();
                                    bannarPager.setImage(item.getImage());
                                    bannarPager.setName(item.getParameters());
                                    bannars.add(bannarPager);
                                }
                                bannerLayout.setBannarList(bannars);
                                bannerLayout.setDotEnable(true);
                                bannerLayout.setOnClickListener(new BannarPagerViewLayout.BannerClickListener() {
                                    @Override
                                    public void onBannerClick(BannarPagerViewEntity entity) {
                                        if (getContext() != null) {
                                            ActionDispatcher.dispatch(getContext(), entity.getName(), application);
                                        }
                                    }
                                });
                                if (!bannerShown) {
                                    bannerShown = true;
                                    recyclerView.addHeaderView(bannerHeader);
                                }
                            }
                        }
                        // Same replace step as pull-to-refresh, so switching tags swaps out the
                        // previous tag's families completely.
                        familyList.clear();
                        for (FamilyInfo activityInfo : sites_tag) {
                            familyList.add(activityInfo);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public boolean needsReload() {
        return familyList.isEmpty();
    }

    @Override
    public void lazyLoad() {
        // Skipped until initView has set refreshLayout. post queues the tag request on the
        // layout's message queue instead of running it inline.
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    RetrofitNetwork.retrofitAPI
                            .create(API.FamilyApi.class)
                            .getTag()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<Object>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    handleTagModule((FamilyTagModule) o);
                                }

                                public void handleTagModule(FamilyTagModule liveModule) {
                                    if (!handleRetCode(liveModule)) return;
                                    // tagNames is rebuilt in the same order, so menu positions
                                    // index tagInfos directly.
                                    tagInfos = liveModule.getList();
                                    tagNames = new String[tagInfos.size()];
                                    for (int i = 0; i < tagInfos.size(); i++) {
                                        tagNames[i] = tagInfos.get(i).getName();
                                    }
                                    // The tag row and divider become visible only once tags have
                                    // arrived.
                                    swipeContainer.setVisibility(View.VISIBLE);
                                    dividerView.setVisibility(View.VISIBLE);
                                    // The first tag is selected by default, and refreshSites below
                                    // loads its families.
                                    tagId = tagInfos.get(0).getId();
                                    tagMenu.setText(tagNames[0]);
                                    tagMenu.setPopupData(getContext(), tagNames, new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Picking a tag swaps tagId and the label, then
                                            // reloads from page 1.
                                            tagId = tagInfos.get(position).getId();
                                            tagMenu.setText(tagInfos.get(position).getName());
                                            refreshSites();
                                        }
                                    });
                                    tagMenu.setSelectIndex(0);
                                    refreshSites();
                                }
                            });
                }
            });
        }
    }
}
