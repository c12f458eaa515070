/*
 * Shows one tab of a home screen: a swipe-to-refresh grid of live-room sections fetched for one
 * tag, an optional banner header, a row of filter menus and a back-to-top button that fades in and
 * out. newInstance puts the tag id and menu JSON into the arguments. initListener reads them,
 * builds the menu views and puts a SectionAdapter, wrapped in a HeaderFooterAdapter, on a 6-span
 * grid. Refresh triggers and the endless scroll listener call loadData, whose responses go through
 * handleModule to bindModule, which appends sections. selectedValue, pageIndex, isListEmpty and
 * lastRefreshTime are the shared state between the menu handlers and the request code.
 */
package com.elvivio.boluojie.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.BannarPagerViewEntity;
import com.elvivio.boluojie.entity.Home2TagInfo;
import com.elvivio.boluojie.entity.HomeInfo;
import com.elvivio.boluojie.entity.HomeMenuInfo;
import com.elvivio.boluojie.entity.ItemEntity;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.HomeMultiModule;
import com.elvivio.boluojie.recycle.adapter.home.LiveGridAdapter;
import com.elvivio.boluojie.recycle.adapter.home.LiveGridAdapter2;
import com.elvivio.boluojie.recycle.adapter.home.LiveSingleAdapter;
import com.elvivio.boluojie.recycle.adapter.home.RecommendAdapter;
import com.elvivio.boluojie.recycle.adapter.sectioned.EndlessScrollListener;
import com.elvivio.boluojie.recycle.adapter.sectioned.HeaderFooterAdapter;
import com.elvivio.boluojie.recycle.adapter.sectioned.SectionAdapter;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.widget.BannarPagerViewLayout;
import com.elvivio.boluojie.widget.DropTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class HomeLiveItemFragment extends BaseFragment{


    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Wraps sectionAdapter and is the adapter actually set on the RecyclerView. It adds the banner
     * header at position 0 when one exists, which is why the span lookup shifts positions by one.
     */
    private HeaderFooterAdapter headerAdapter;
    /**
     * Holds one section per HomeInfo entry received, appended in response order and cleared only
     * by a successful refresh.
     */
    private SectionAdapter sectionAdapter;
    private ImageView toTopButton;

    private LinearLayout menuContainer;

    private View lineView;

    /**
     * Passed to loadData to choose between restarting at page 1 (refreshCode) and fetching the
     * next page (loadMoreCode).
     */
    private final int refreshCode = 1001;
    private final int loadMoreCode = 1002;
    /**
     * Inflated by initLoadMoreView. It is made visible when a load-more request starts and hidden
     * again in doOnTerminate, whether the request succeeds or fails.
     */
    private View loadMoreView;
    /**
     * Inflated once in initListener and added as the header only the first time a response carries
     * banner entries.
     */
    private View bannerHeader;


    /**
     * Reset to 1 on each refresh and raised by one for each load-more, so it always names the page
     * last requested.
     */
    private int pageIndex;

    /**
     * Once true it stays true. The span lookup uses it to treat adapter position 0 as the header
     * and to map every other position to position - 1 in sectionAdapter.
     */
    private boolean hasBanner = false;
    /**
     * needsReload reports true while this list is empty. A successful refresh clears it, together
     * with the two lists below.
     */
    private List<LiveInfo> liveList = new ArrayList<>();
    private ArrayList<LiveInfo> pendingLiveList = new ArrayList<>();
    private List<LiveInfo> cachedLiveList = new ArrayList<>();

    private int tagId;
    private BannarPagerViewLayout bannerLayout;
    private View bannerBottomLine;

    /**
     * Both arrows get explicit bounds in initListener, because setCompoundDrawables draws a
     * drawable only at the bounds it already has.
     */
    private Drawable selectedArrow;
    private Drawable normalArrow;
    /**
     * The filter value sent with every request. It starts as the value of the last option flagged
     * is_select while the menus are built, and later becomes the value of whichever option was
     * tapped most recently, in any menu.
     */
    private String selectedValue;
    /**
     * Both animators are created on first use and reused after that. The isStarted checks keep
     * repeated scroll events from restarting a fade that is still running.
     */
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;
    private ArrayList<HomeMenuInfo> menuList;
    private String menuJson;
    /**
     * Sent as preTime on load-more requests and set when a refresh succeeds. Before the first
     * successful refresh it is 0, so a load-more would send "0".
     */
    private long lastRefreshTime;
    /**
     * Starts true, is set true again by each refresh and becomes false once bindModule receives at
     * least one entry. While it is true, the endless scroll listener requests nothing.
     */
    private boolean isListEmpty = true;

    /**
     * Reuses the cached rootView when the fragment's view is recreated, so the views and adapters
     * built earlier survive. super.onCreateView runs only on the first inflate, after rootView is
     * assigned, so whatever the base class does with rootView happens once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null){
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_live_section_item,container,false);
            super.onCreateView(inflater, container, savedInstanceState);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Looks up the views that initData and initListener use. Both would fail on null fields if
     * they ran before this method.
     */
    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        menuContainer = (LinearLayout) findView(R.id.linear_swipe);
        lineView = findView(R.id.view_swipe_line);
        toTopButton = (ImageView) findView(R.id.iv_to_top);
    }

    /**
     * Connects the back-to-top click, the pull-to-refresh gesture and the scroll listener that
     * fades the back-to-top button.
     */
    @Override
    protected void initData() {


        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls smoothly to adapter position 0, which is the banner header when one is
                // present.
                recyclerView.smoothScrollToPosition(0);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(refreshCode);
            }
        });


        // Fades the back-to-top button in once the list has scrolled past the fourth adapter
        // position, and fades it out when the list comes back above that point.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The list uses a GridLayoutManager, which extends LinearLayoutManager, so in
                // practice the cast branch is always taken.
                int firstVisibleItemPosition = 0;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                }

                // The show check runs only while position 3 is the first visible item. It also
                // needs that item's top to be more than 10 dp above the list's top edge and the
                // button to still be GONE, so the fade-in starts once per pass.
                if (firstVisibleItemPosition == 3) {
                    if (HomeLiveItemFragment.this.recyclerView.getChildCount() > 0) {
                        View childView = HomeLiveItemFragment.this.recyclerView.getChildAt(0);
                        if (getActivity() != null && (-childView.getTop() > DensityUtils.dpToPx(getActivity(), 10))
                                && HomeLiveItemFragment.this.toTopButton.getVisibility() == View.GONE) {
                            if (showAnimator == null) {
                                // The button is made VISIBLE before the alpha animation starts;
                                // otherwise the fade from 0 to 1 would not be seen.
                                HomeLiveItemFragment.this.toTopButton.setVisibility(View.VISIBLE);
                                showAnimator = ObjectAnimator.ofFloat(toTopButton, "alpha", 0f, 1f);
                                showAnimator.setDuration(500);
                                showAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                                showAnimator.start();
                            } else {
                                HomeLiveItemFragment.this.toTopButton.setVisibility(View.VISIBLE);
                                if (!showAnimator.isStarted()) {
                                    showAnimator.start();
                                }
                            }
                        }
                    }
                } else if ((firstVisibleItemPosition < 3) && HomeLiveItemFragment.this.toTopButton.getVisibility() == View.VISIBLE) {
                    if (hideAnimator == null) {
                        hideAnimator = ObjectAnimator.ofFloat(toTopButton, "alpha", 1f, 0f);
                        hideAnimator.setDuration(500);
                        hideAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // GONE is set only at the end of the fade, so the alpha change
                                // stays visible and the show branch can run again afterwards.
                                HomeLiveItemFragment.this.toTopButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        hideAnimator.start();
                    } else {
                        if (!hideAnimator.isStarted()) {
                            hideAnimator.start();
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns the smallest value in the array, for example 2 for {5, 2, 9}. An empty array returns
     * Integer.MAX_VALUE.
     */
    private int findMin(int[] firstVisibleItemPositions) {

        int min = Integer.MAX_VALUE;
        for (int value : firstVisibleItemPositions) {
            min = Math.min(min, value);
        }

        return min;
    }

    /**
     * Builds the fragment with its tag id and, only when the tag has at least one menu, that menu
     * list serialized as JSON. initListener reads both keys back.
     */
    public static HomeLiveItemFragment newInstance(Home2TagInfo it) {
        HomeLiveItemFragment fragment = new HomeLiveItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tag_id" , it.getId());
        if (it.getMenu() != null && it.getMenu().size() > 0){
            bundle.putString("menu",new Gson().toJson(it.getMenu()));
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initListener() {
        // Needs the arguments bundle that newInstance sets. A fragment created any other way would
        // have null arguments here.
        Bundle arguments = getArguments();
        menuJson = arguments.getString("menu");
        if (!TextUtils.isEmpty(menuJson)){
            // Parsed only when the "menu" key was stored, so menuList stays null for tags without
            // menus.
            menuList = gson.fromJson(menuJson,new TypeToken<ArrayList<HomeMenuInfo>>(){}.getType());
        }
        tagId = arguments.getInt("tag_id");

        selectedArrow = getResources().getDrawable(R.drawable.ic_arrow_down_blue);
        selectedArrow.setBounds(0, 0, selectedArrow.getMinimumWidth(), selectedArrow.getMinimumHeight());

        normalArrow = getResources().getDrawable(R.drawable.ic_arrow_down_gray);
        normalArrow.setBounds(0, 0, normalArrow.getMinimumWidth(), normalArrow.getMinimumHeight());

        // Each menu adds one control with weight 1. A menu with several options becomes a
        // DropTextView inside a centered FrameLayout; a menu with exactly one option becomes a
        // plain TextView. A menu with no options adds nothing.
        if (menuList != null) {
            if (menuList.size() > 0){
                menuContainer.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            }
            for (int i = 0;i<menuList.size();i++) {
                final HomeMenuInfo menu = menuList.get(i);
                // The DropTextView shows the first option's name and the gray arrow until an
                // option flagged is_select replaces them in the loop below.
                if (menu.getOptionlist().size() > 1) {
                    final DropTextView dropText = new DropTextView(getContext());
                    dropText.setTextColor(Color.parseColor("#b6b6b6"));
                    dropText.setGravity(Gravity.CENTER);
                    dropText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Records the menu's index so the popup handler can find this menu's option
                    // list again from the view alone.
                    dropText.setSourceIndex(i);
                    dropText.setText(menu.getOptionlist().get(0).getName());
                    dropText.setCompoundDrawables(null, null, normalArrow, null);
                    dropText.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 8));

                    String[] strings = new String[menu.getOptionlist().size()];
                    int selectPosition = 0;
                    // If several options are flagged is_select, the last one sets the text, the
                    // blue colour and selectPosition. selectedValue is shared across menus, so a
                    // later menu's selected option also overwrites an earlier one's.
                    for (int j = 0; j < menu.getOptionlist().size(); j++) {
                        strings[j] = menu.getOptionlist().get(j).getName();
                        if (menu.getOptionlist().get(j).is_select()){
                            selectedValue = menu.getOptionlist().get(j).getValue();
                            dropText.setText(strings[j]);
                            dropText.setTextColor(getResources().getColor(R.color.text_color_blue));
                            dropText.setCompoundDrawables(null, null, selectedArrow, null);
                            selectPosition = j;
                        }
                    }
                    dropText.setPopupData(getContext(), strings, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // i is the index of the option chosen in the popup within this menu's
                            // option list. For example, choosing the third entry takes
                            // getOptionlist().get(2).getValue().
                            selectedValue = menuList.get(dropText.getSourceIndex()).getOptionlist().get(i).getValue();
                            // Returns every other control to the gray, unselected look: dropdowns
                            // are found through their FrameLayout wrapper, and single-option menus
                            // are found as TextViews. Dividers are plain Views and match neither
                            // branch.
                            for (int z = 0; z < menuContainer.getChildCount(); z++) {
                                View childView = menuContainer.getChildAt(z);
                                if (childView != dropText) {
                                    if (childView instanceof FrameLayout){
                                        if (((FrameLayout) childView).getChildCount() > 0 && ((FrameLayout) childView).getChildAt(0) instanceof DropTextView){
                                            ((DropTextView) ((FrameLayout) childView).getChildAt(0)).setTextColor(Color.parseColor("#b6b6b6"));
                                            ((DropTextView) ((FrameLayout) childView).getChildAt(0)).clearSelection();
                                            ((DropTextView) ((FrameLayout) childView).getChildAt(0)).setCompoundDrawables(null, null, normalArrow, null);
                                        }
                                    }else if (childView instanceof TextView){
                                        ((TextView) childView).setTextColor(Color.parseColor("#b6b6b6"));
                                        ((TextView) childView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    }
                                }
                            }
                            dropText.setTextColor(getResources().getColor(R.color.text_color_blue));
                            dropText.setCompoundDrawables(null, null, selectedArrow, null);
                            dropText.setSelectIndex(i);
                            dropText.setText(menuList.get(dropText.getSourceIndex()).getOptionlist().get(i).getName());
                            // The spinner is turned on here because setRefreshing(true) called
                            // from code does not fire the OnRefreshListener, so loadData is called
                            // directly.
                            refreshLayout.setRefreshing(true);
                            loadData(refreshCode);
                        }
                    });
                    // Passes the preselected index from the loop above to the DropTextView.
                    dropText.setSelectIndex(selectPosition);
                    // A width of 0 with weight 1 splits the container's width equally among the
                    // menu controls, with the 1 dp dividers taking their fixed width.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    FrameLayout wrapLayout = new FrameLayout(getContext());
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    frameParams.gravity = Gravity.CENTER;
                    wrapLayout.addView(dropText,frameParams);
                    layoutParams.weight = 1;
                    menuContainer.addView(wrapLayout, layoutParams);
                    // A divider follows every menu except the one at the last index.
                    if (i<menuList.size()-1){
                        View view = new View(getContext());
                        view.setBackgroundColor(Color.parseColor("#f6f6f6"));
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(),1),ViewGroup.LayoutParams.MATCH_PARENT);
                        menuContainer.addView(view, params);
                    }
                } else if (menu.getOptionlist().size() == 1) {
                    final TextView menuText = new TextView(getContext());
                    menuText.setTextColor(Color.parseColor("#b6b6b6"));
                    menuText.setGravity(Gravity.CENTER);
                    menuText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    menuText.setText(menu.getOptionlist().get(0).getName());
                    if (menu.getOptionlist().get(0).is_select()){
                        selectedValue = menu.getOptionlist().get(0).getValue();
                        menuText.setTextColor(getResources().getColor(R.color.text_color_blue));
                        menuText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                    // Tapping a single-option menu selects its only value. The other controls are
                    // reset, and a refresh is started just as for the dropdowns.
                    menuText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int z = 0; z < menuContainer.getChildCount(); z++) {
                                View childView = menuContainer.getChildAt(z);
                                if (childView != menuText) {
                                    if (childView instanceof FrameLayout){
                                        if ((((FrameLayout) childView)).getChildCount() > 0 && ((FrameLayout) childView).getChildAt(0) instanceof DropTextView){
                                            ((DropTextView) ((FrameLayout) childView).getChildAt(0)).setTextColor(Color.parseColor("#b6b6b6"));
                                            ((DropTextView) ((FrameLayout) childView).getChildAt(0)).clearSelection();
                                            ((DropTextView) ((FrameLayout) childView).getChildAt(0)).setCompoundDrawables(null, null, normalArrow, null);
                                        }
                                    }else if (childView instanceof TextView){
                                        ((TextView) childView).setTextColor(Color.parseColor("#b6b6b6"));
                                        ((TextView) childView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    }
                                }
                            }
                            menuText.setTextColor(getResources().getColor(R.color.text_color_blue));
                            menuText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            selectedValue = menu.getOptionlist().get(0).getValue();
                            refreshLayout.setRefreshing(true);
                            loadData(refreshCode);
                        }
                    });
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.weight = 1;
                    menuContainer.addView(menuText, layoutParams);
                    if (i<menuList.size()-1){
                        View view = new View(getContext());
                        view.setBackgroundColor(Color.parseColor("#f6f6f6"));
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(),1),ViewGroup.LayoutParams.MATCH_PARENT);
                        menuContainer.addView(view, params);
                    }
                }
            }
        }

        sectionAdapter = new SectionAdapter();

        // Six spans let items of span 3 fill two per row and items of span 2 fill three per row.
        // Headers and rows without a grid adapter take all 6 spans.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int space = 6;
                if (HomeLiveItemFragment.this.hasBanner) {
                    // With a banner, position 0 is the header, and any position whose shifted
                    // index (position - 1) is past the last section item belongs to a footer; both
                    // take the full row. For example, with 10 section items, position 11 has
                    // shifted index 10 and takes the full row.
                    if ((HomeLiveItemFragment.this.sectionAdapter.getItemCount() <= position - 1) || (position == 0)) {
                        return space;
                    }
                    // Item view types 0 and 1 take the full row. Other types use the span set by
                    // their section's adapter class, and any other adapter class falls through to
                    // 6.
                    switch (HomeLiveItemFragment.this.sectionAdapter.getSectionItemViewType(position - 1)) {
                        case 0:
                        case 1:
                            return space;
                        default:
                            if (HomeLiveItemFragment.this.sectionAdapter.getSectionForPosition(position - 1) instanceof LiveGridAdapter) {
                                // LiveGridAdapter items take 3 of the 6 spans, so two fit in a
                                // row; LiveGridAdapter2 items take 2 of the 6, so three fit in a
                                // row.
                                return 3;
                            } else if (HomeLiveItemFragment.this.sectionAdapter.getSectionForPosition(position - 1) instanceof LiveGridAdapter2) {
                                return 2;
                            }
                    }
                } else if (HomeLiveItemFragment.this.sectionAdapter.getItemCount() <= position) {
                    return space;
                } else {
                    switch (HomeLiveItemFragment.this.sectionAdapter.getSectionItemViewType(position)) {
                        case 0:
                        case 1:
                            return space;
                        default:
                            if (HomeLiveItemFragment.this.sectionAdapter.getSectionForPosition(position) instanceof LiveGridAdapter) {
                                return 3;
                            } else if (HomeLiveItemFragment.this.sectionAdapter.getSectionForPosition(position) instanceof LiveGridAdapter2) {
                                return 2;
                            }
                    }
                }
                return space;
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(sectionAdapter);

        headerAdapter = new HeaderFooterAdapter(sectionAdapter);
        // Replaces the adapter set just above, so headerAdapter is the one the RecyclerView shows.
        recyclerView.setAdapter(headerAdapter);
        initLoadMoreView();
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Only pages after data is present: after a refresh that returned no entries,
                // scrolling requests nothing.
                if (!isListEmpty) {
                    loadData(loadMoreCode);
                    loadMoreView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Inflated without a parent because headerAdapter attaches it later, in bindModule.
        this.bannerHeader = LayoutInflater.from(getContext()).inflate(R.layout.recycler_adapter_newcome_live_list_banner, null);
        this.bannerLayout = (BannarPagerViewLayout) this.bannerHeader.findViewById(R.id.bpv_bannar);
        this.bannerBottomLine = this.bannerHeader.findViewById(R.id.view_bottom);


    }

    private void initLoadMoreView() {
        loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_load_more, recyclerView, false);
        loadMoreView.setVisibility(View.GONE);
    }


    @Override
    protected void onDataRecv(JSONObject data, int requestCode) {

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

    private void loadData(final int loadType) {
        // Load-more requests send the time of the last successful refresh as a string; refresh
        // requests send null instead.
        String preTime = "" + this.lastRefreshTime;
        if (loadType == refreshCode) {
            this.pageIndex = 1;
            // Cleared to false by bindModule once any entry arrives. onLoadMore only requests a
            // page while this is false.
            isListEmpty = true;
            preTime = null;
        }
        if (loadType == loadMoreCode) {
            // pageIndex is raised before the request is made and is lowered again if the request
            // fails.
            pageIndex++;
        }
        // Each call builds a new request. The network work runs on an io thread, and all the
        // callbacks below run on the main thread.
        RetrofitNetwork.retrofitAPI.create(API.HomeApi.class)
                .getMulti(tagId,pageIndex,selectedValue,preTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        refreshLayout.setRefreshing(false);
                        loadMoreView.setVisibility(View.GONE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleModule((HomeMultiModule)o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (loadType == loadMoreCode) {
                            pageIndex--;
                        }
                        // The toast is shown only while the fragment is attached to an activity.
                        if (getActivity() != null) {
                            showCustomToast("网络连接失败");
                        }
                    }

                    public void handleModule(HomeMultiModule module) {
                        // State changes only when handleRetCode accepts the response. On a
                        // refresh, the old lists, footer and sections are cleared just before the
                        // new data is bound, so a failed refresh leaves the previous content on
                        // screen.
                        if (HomeLiveItemFragment.this.handleRetCode((BaseModule) module)) {
                            if (loadType == refreshCode) {
                                HomeLiveItemFragment.this.liveList.clear();
                                HomeLiveItemFragment.this.pendingLiveList.clear();
                                HomeLiveItemFragment.this.cachedLiveList.clear();
                                HomeLiveItemFragment.this.headerAdapter.removeFooterView(loadMoreView);
                                HomeLiveItemFragment.this.sectionAdapter.removeAllSections();
                                // Recorded only after a successful refresh, which makes it the
                                // preTime for later load-more requests.
                                lastRefreshTime = System.currentTimeMillis();
                            }
                            bindModule(module);
                        }
                    }

                });



    }

    /**
     * Appends the response to the screen. It sets the banner at most once, adds one section per
     * list entry in order, and then notifies the adapter a single time at the end.
     */
    private void bindModule(HomeMultiModule module) {
        if (module.getBar() != null
                && !module.getBar().isEmpty()
                && !this.bannerLayout.hasBanners()) {

            ArrayList<ItemEntity> bar = module.getBar();
            if (bar != null && bar.size() > 0) {
                List<BannarPagerViewEntity> bannerList = new ArrayList<>();
                for (ItemEntity bannerInfo : bar) {
                    BannarPagerViewEntity bannerEntity = new BannarPagerViewEntity();
                    bannerEntity.setImage(bannerInfo.getImage());
                    // The entry's parameters are stored as the banner name, and this value is
                    // handed to ActionDispatcher when the banner is tapped.
                    bannerEntity.setName(bannerInfo.getParameters());
                    bannerList.add(bannerEntity);
                }
                bannerLayout.setBannarList(bannerList);
                bannerLayout.setDotEnable(true);
                bannerLayout.setOnClickListener(new BannarPagerViewLayout.BannerClickListener() {
                    @Override
                    public void onBannerClick(BannarPagerViewEntity bannarPagerViewEntity) {
                        if (getContext() != null) {
                            ActionDispatcher.dispatch(getContext(), bannarPagerViewEntity.getName(),application);
                        }
                    }
                });
                // Adds the header only once; setting hasBanner also switches the span lookup to
                // header-shifted positions.
                if (!this.hasBanner) {
                    this.hasBanner = true;
                    this.headerAdapter.removeAllHeaderViews();
                    this.headerAdapter.addHeaderView(this.bannerHeader);
                }
            }
        }

        ArrayList<HomeInfo> data = module.getList();
        // A null or empty list adds no sections, and isListEmpty keeps its value, so after a
        // refresh load-more stays disabled.
        if (module.getList() != null && module.getList().size() > 0) {
            for (final HomeInfo info : data) {
                isListEmpty = false;
                // Runs once per entry; any footer shown is removed as soon as data arrives.
                headerAdapter.removeAllFooterViews();
                // Template names other than "NORMAL" and "TRANSVERSE" add no section. A null
                // template would throw a NullPointerException, as a switch on a null String does.
                switch (info.getTemplate()){
                    case "NORMAL":
                        // The line value 1, 2 or 3 picks the single, two-column or three-column
                        // adapter. Waterfall entries and other line values add nothing.
                        switch (info.getLine()){
                            case 1:
                                if (!info.isWaterfall()){
                                    LiveSingleAdapter adapter;
                                    // When is_show_name is set, the constructor with the head
                                    // layout is used and the entry's name becomes the section
                                    // title.
                                    if (!info.is_show_name()){
                                        adapter = new LiveSingleAdapter(getContext(),info.getLivelist(),application);
                                    }else {
                                        adapter = new LiveSingleAdapter(getContext(),info.getLivelist(),application, R.layout.section_home_live_head);
                                        adapter.setTitle(info.getName());
                                    }
                                    adapter.setSubTitle(info.getNumerical());

                                    sectionAdapter.addSection(adapter);
                                }
                                break;
                            case 2:
                                if (!info.isWaterfall()){
                                    LiveGridAdapter adapter;
                                    if (!info.is_show_name()){
                                        adapter = new LiveGridAdapter(getContext(),info.getLivelist(),application);
                                    }else {
                                        adapter = new LiveGridAdapter(getContext(),info.getLivelist(),application, R.layout.section_home_live_head);
                                        adapter.setTitle(info.getName());
                                    }
                                    adapter.setSubTitle(info.getNumerical());

                                    sectionAdapter.addSection(adapter);
                                }
                                break;
                            case 3:
                                if (!info.isWaterfall()){
                                    LiveGridAdapter2 adapter;
                                    if (!info.is_show_name()){
                                        adapter = new LiveGridAdapter2(getContext(),info.getLivelist(),application);
                                    }else {
                                        adapter = new LiveGridAdapter2(getContext(),info.getLivelist(),application, R.layout.section_home_live_head);
                                        adapter.setTitle(info.getName());
                                    }
                                    adapter.setSubTitle(info.getNumerical());

                                    sectionAdapter.addSection(adapter);
                                }
                                break;
                        }
                        break;
                    case "TRANSVERSE":
                        // Passes the entry's position in this response's list. indexOf compares
                        // with equals, so of two equal entries, both get the first one's index.
                        RecommendAdapter adapter = new RecommendAdapter(getContext(),application, info, data.indexOf(info));
                        adapter.setSubTitle(info.getNumerical());
                        sectionAdapter.addSection(adapter);
                        break;
                }
            }

        }
        // Called even when nothing was added, so a refresh that returned an empty list still
        // clears the sections on screen.
        sectionAdapter.notifyDataChanged();
    }

    @Override
    public boolean needsReload() {
        return this.liveList.isEmpty();
    }

    @Override
    public void lazyLoad() {
        if (this.refreshLayout != null) {
            this.refreshLayout.post(new Runnable() {
                public void run() {
                    HomeLiveItemFragment.this.refreshLayout.setRefreshing(true);
                    HomeLiveItemFragment.this.loadData(HomeLiveItemFragment.this.refreshCode);
                }
            });
        }
    }

}
