/*
 * Shows one home-page tab's list of live streams for the tag id passed in through newInstance,
 * with an optional row of filter menus, a banner header and a "back to top" button. initListener
 * builds the filter row from the menu JSON in the arguments, and each filter tap stores one
 * selectedValue and reloads. loadData pages requests through the HomeApi service and hands each
 * successful response to bindHomeData. bindHomeData appends the lives to the shared liveList and
 * picks an adapter and layout manager from the response template. The "RECOMMEND" template instead
 * shows a selectable grid whose checked entries submitFollow sends back to the server.
 */
package com.elvivio.boluojie.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XHeadLoadRecyclerView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.FollowLiveAdapter;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.BannarPagerViewEntity;
import com.elvivio.boluojie.entity.Home2TagInfo;
import com.elvivio.boluojie.entity.HomeInfo;
import com.elvivio.boluojie.entity.HomeMenuInfo;
import com.elvivio.boluojie.entity.HomeMenuOptionInfo;
import com.elvivio.boluojie.entity.ItemEntity;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.HomeSingleModule;
import com.elvivio.boluojie.recycle.adapter.waterfall.LiveGridAdapter;
import com.elvivio.boluojie.recycle.adapter.waterfall.LiveMagazineAdapter;
import com.elvivio.boluojie.recycle.adapter.waterfall.LiveSingleAdapter;
import com.elvivio.boluojie.recycle.adapter.waterfall.WaterfallLiveAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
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

public class HomeLiveSingleItemFragment extends BaseFragment {

    /**
     * The main list: its loading listener drives load-more, and its layout manager and adapter are
     * swapped by bindHomeData to match each response's template and column count.
     */
    private XHeadLoadRecyclerView recyclerView;
    /**
     * Pull-to-refresh around the main list; loadData's terminate hook stops its spinner after
     * every request, success or error.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Horizontal row that initListener fills with one weighted control per menu and a thin divider
     * between menus; its visibility is only switched on when the menu list is non-empty.
     */
    private LinearLayout menuContainer;
    private View swipeLine;
    private BannarPagerViewLayout bannerLayout;
    private View bannerView;

    /**
     * Down-arrow icons drawn to the right of each drop-down filter: blue for the selected control,
     * gray for the others. Their bounds are set once in initListener, because setCompoundDrawables
     * needs drawables with bounds.
     */
    private Drawable arrowBlue, arrowGray;

    /**
     * JSON copy of the tag's menu list; it is only present in the arguments when newInstance was
     * given a non-empty menu.
     */
    private String menuJson;

    private ArrayList<HomeMenuInfo> menuList;

    private ImageView toTopButton;

    /**
     * Lazily created on first use and then reused, so repeated scrolling past the threshold only
     * restarts the same animators.
     */
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;

    /**
     * Info block of the latest response; the scroll listener divides by its line count to turn an
     * item position into a row number.
     */
    private HomeInfo homeInfo;

    /**
     * Request mode that restarts at page 1 with no timestamp and replaces the list on success.
     */
    private final int refreshCode = 1001;

    /**
     * Request mode that asks for the next page and appends to the list on success.
     */
    private final int loadMoreCode = 1002;

    private final int sectionCode = 3001;

    private int tagId;

    /**
     * Wall-clock time of the last successful refresh, sent as the timestamp with load-more
     * requests; before any refresh it is 0 and is sent as "0".
     */
    private long lastRefreshTime;

    /**
     * Current adapter for the main list; bindHomeData replaces it whenever the template or layout
     * kind changes, and reuses it otherwise.
     */
    private LiveRecyclerAdapter adapter;

    /**
     * One pixel height per list position for the waterfall layout; it only ever grows, so items
     * keep their height across load-more and refresh.
     */
    private ArrayList<Integer> randomHeights = new ArrayList<Integer>();

    /**
     * Screen width in pixels read from Prefs under "display_width", used by fillRandomHeights.
     */
    private int displayWidth = 0;

    /**
     * Two dp in pixels, subtracted from each side of the screen width in fillRandomHeights.
     */
    private int padding;

    /**
     * Guards against adding the banner view as a list header more than once.
     */
    private boolean bannerAdded = false;

    /**
     * Current page number; refresh sets it to 1, load-more increments it, and a failed request
     * restores the previous value.
     */
    private int page;

    /**
     * Value of the currently selected filter option, sent with every list request; only one value
     * is kept even when several menus exist.
     */
    private String selectedValue;

    /**
     * Views of the "follow" screen shown for the "RECOMMEND" template in place of the main list.
     */
    private LinearLayout noFollowLayout;
    private GridView followGrid;
    private TextView followKeyText;

    /**
     * Backing list shared by both the main adapter and the follow grid adapter, so clearing or
     * appending here changes what both show.
     */
    private List<LiveInfo> liveList = new ArrayList<>();

    private FollowLiveAdapter adapter2;

    /**
     * Strip inside the banner header, shown only for the plain single-column layout.
     */
    private View bottomView;

    /**
     * Pull-to-refresh around the follow grid; it triggers the same refresh as the main list.
     */
    private SwipeRefreshLayout noFollowRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and kept, so a later call returns the same view with its
        // state intact and skips the base setup.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_live_single_item, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up the views by id; the listeners and data setup in initData and initListener
     * dereference these fields, so they must already be set.
     */
    @Override
    protected void initView() {
        recyclerView = (XHeadLoadRecyclerView) findView(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        noFollowRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout_nofollow);
        menuContainer = (LinearLayout) findView(R.id.linear_swipe);
        swipeLine = findView(R.id.view_swipe_line);
        noFollowLayout = (LinearLayout) findView(R.id.linear_no_follow);
        followGrid = (GridView) findView(R.id.gv_follow);
        followKeyText = (TextView) findView(R.id.tv_key_follow);
        toTopButton = (ImageView) findView(R.id.iv_to_top);
    }

    /**
     * Wires every user input to the loading logic: pulls on either refresh layout refresh, the
     * list's load-more loads the next page, the follow button submits, and scrolling drives the
     * "back to top" button.
     */
    @Override
    protected void initData() {
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        // Counts checked lives and only submits when at least one is checked, which guarantees
        // submitFollow has a trailing comma to strip; otherwise it shows a toast.
        followKeyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveList != null) {
                    int seleteLiveID = 0;
                    for (LiveInfo live : liveList) {
                        if (live.isCheck())
                            seleteLiveID++;
                    }
                    if (seleteLiveID > 0) {
                        submitFollow();
                    } else {
                        showCustomToast("至少选择一个");
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(refreshCode);
            }
        });
        noFollowRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(refreshCode);
            }
        });
        // A tap only selects an unchecked live; tapping a checked one leaves it checked.
        followGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!liveList.get(position).isCheck()) {
                    liveList.get(position).setCheck(!liveList.get(position).isCheck());
                    adapter2.notifyDataSetChanged();
                }
            }
        });
        followGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // the grid sits inside a refresh layout: only allow pull-to-refresh at the top
                if (ViewCompat.canScrollVertically(view, -1)) {
                    noFollowRefreshLayout.setEnabled(false);
                } else {
                    noFollowRefreshLayout.setEnabled(true);
                }
                return false;
            }
        });

        // Load-more from the list's footer requests the next page; pull-refresh on the list itself
        // is disabled in initListener, so refresh comes only from refreshLayout.
        recyclerView.setLoadingListener(new XHeadLoadRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadData(loadMoreCode);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Converts the first visible item into a row number. GridLayoutManager is also a
                // LinearLayoutManager, so for a grid the first check matches too and the grid
                // check then overwrites the value with the row. Example: 2 columns and first
                // visible item 10 gives row 5, so the button appears.
                int positon = 0;
                if (recyclerView.getLayoutManager() instanceof android.support.v7.widget.LinearLayoutManager) {
                    positon = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                }
                if (recyclerView.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager && homeInfo != null) {
                    positon = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() / homeInfo.getLine();
                }
                // For a staggered grid each column reports its own first visible item; the
                // smallest is taken, then divided by the column count like the grid case.
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager && homeInfo != null) {
                    int[] intList = new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()];
                    positon = findMinValue(((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(intList)) / homeInfo.getLine();
                }
                // fade the "back to top" button in once the list has scrolled past row 5, out again below it
                if (positon >= 5) {
                    // Fade-in only starts from GONE, so scrolling further down while already
                    // visible does not restart the animation.
                    if (toTopButton.getVisibility() == View.GONE) {
                        if (fadeInAnimator != null) {
                            toTopButton.setVisibility(View.VISIBLE);
                            if (!fadeInAnimator.isStarted()) {
                                fadeInAnimator.start();
                            }
                        } else {
                            toTopButton.setVisibility(View.VISIBLE);
                            // Alpha goes 0 to 1 over 500 ms; the view is made visible first so the
                            // animation is seen.
                            fadeInAnimator = ObjectAnimator.ofFloat(toTopButton, "alpha", 0f, 1f);
                            fadeInAnimator.setDuration(500l);
                            fadeInAnimator.addListener(new Animator.AnimatorListener() {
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
                            fadeInAnimator.start();
                        }
                    }
                } else if (positon < 5) {
                    // Fade-out only starts when the button is visible; it becomes GONE once the
                    // animation ends, which re-arms the fade-in check above.
                    if (toTopButton.getVisibility() == View.VISIBLE) {
                        if (fadeOutAnimator != null) {
                            if (!fadeOutAnimator.isStarted()) {
                                fadeOutAnimator.start();
                            }
                        } else {
                            fadeOutAnimator = ObjectAnimator.ofFloat(toTopButton, "alpha", 1f, 0f);
                            fadeOutAnimator.setDuration(500l);
                            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Hiding at the end rather than the start lets the fade play
                                    // out; until then the button still counts as visible.
                                    toTopButton.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            fadeOutAnimator.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the smallest entry; an empty array yields Integer.MAX_VALUE.
     */
    private int findMinValue(int[] intList) {
        int minValue = Integer.MAX_VALUE;
        for (int intValue : intList) {
            minValue = Math.min(minValue, intValue);
        }
        return minValue;
    }

    /**
     * Packs the tag id and, when the tag has at least one menu, the menu list serialized with Gson
     * into the arguments that initListener later reads back.
     */
    public static HomeLiveSingleItemFragment newInstance(Home2TagInfo home2TagInfo) {
        HomeLiveSingleItemFragment fragment = new HomeLiveSingleItemFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("tag_id", home2TagInfo.getId());
        if (home2TagInfo.getMenu() != null && home2TagInfo.getMenu().size() > 0) {
            arguments.putString("menu", new Gson().toJson(home2TagInfo.getMenu()));
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Rebuilds the menu list and tag id from the arguments, builds the filter row, sets up the
     * initial linear list, inflates the banner header and attaches the follow grid adapter.
     */
    @Override
    protected void initListener() {
        Bundle bundle = getArguments();
        // Missing "menu" arguments leave menuList null, and the whole filter row is then skipped.
        menuJson = bundle.getString("menu");
        if (!TextUtils.isEmpty(menuJson)) {
            menuList = gson.fromJson(menuJson, new TypeToken<ArrayList<HomeMenuInfo>>() {
            }.getType());
        }
        tagId = bundle.getInt("tag_id");

        arrowBlue = getResources().getDrawable(R.drawable.ic_arrow_down_blue);
        arrowBlue.setBounds(0, 0, arrowBlue.getMinimumWidth(), arrowBlue.getMinimumHeight());
        arrowGray = getResources().getDrawable(R.drawable.ic_arrow_down_gray);
        arrowGray.setBounds(0, 0, arrowGray.getMinimumWidth(), arrowGray.getMinimumHeight());

        // Example: menus A with three options and B with one give the children FrameLayout(A),
        // divider, TextView(B). A menu with no options adds nothing.
        if (menuList != null) {
            if (menuList.size() > 0) {
                menuContainer.setVisibility(View.VISIBLE);
                swipeLine.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < menuList.size(); i++) {
                final HomeMenuInfo menu = menuList.get(i);
                // Menus with several options get a drop-down control; the first option's name is
                // shown until an option marked selected overrides it.
                if (menu.getOptionlist().size() > 1) {
                    final DropTextView dropView = new DropTextView(getContext());
                    dropView.setTextColor(Color.parseColor("#b6b6b6"));
                    dropView.setGravity(Gravity.CENTER);
                    dropView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    dropView.setSourceIndex(i);
                    dropView.setText(menu.getOptionlist().get(0).getName());
                    dropView.setCompoundDrawables(null, null, arrowGray, null);
                    dropView.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 8));

                    // Any option flagged as selected makes this control blue with the blue arrow
                    // and sets selectedValue; if several menus have a selected option, the last
                    // one processed wins.
                    String[] nameArray = new String[menu.getOptionlist().size()];
                    int selectIndex = 0;
                    for (int j = 0; j < menu.getOptionlist().size(); j++) {
                        nameArray[j] = menu.getOptionlist().get(j).getName();
                        if (menu.getOptionlist().get(j).is_select()) {
                            selectedValue = menu.getOptionlist().get(j).getValue();
                            dropView.setText(nameArray[j]);
                            dropView.setTextColor(getResources().getColor(R.color.text_color_blue));
                            dropView.setCompoundDrawables(null, null, arrowBlue, null);
                            selectIndex = j;
                        }
                    }
                    // Picking an option grays out and clears every other control in the row, marks
                    // this one blue, stores the picked value and refreshes from page 1. Dividers
                    // are plain Views, neither FrameLayout nor TextView, so the loop skips them.
                    dropView.setPopupData(getContext(), nameArray, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The drop-down's source index is the menu's position in menuList,
                            // which is how the tapped row maps back to its option value.
                            selectedValue = menuList.get(dropView.getSourceIndex()).getOptionlist().get(position).getValue();
                            for (int k = 0; k < menuContainer.getChildCount(); k++) {
                                View myView = menuContainer.getChildAt(k);
                                if (myView != dropView) {
                                    if (myView instanceof FrameLayout) {
                                        if (((FrameLayout) myView).getChildCount() > 0 && ((FrameLayout) myView).getChildAt(0) instanceof DropTextView) {
                                            ((DropTextView) ((FrameLayout) myView).getChildAt(0)).setTextColor(Color.parseColor("#b6b6b6"));
                                            ((DropTextView) ((FrameLayout) myView).getChildAt(0)).clearSelection();
                                            ((DropTextView) ((FrameLayout) myView).getChildAt(0)).setCompoundDrawables(null, null, arrowGray, null);
                                        }
                                    } else if (myView instanceof TextView) {
                                        ((TextView) myView).setTextColor(Color.parseColor("#b6b6b6"));
                                        ((TextView) myView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    }
                                }
                            }
                            dropView.setTextColor(getResources().getColor(R.color.text_color_blue));
                            dropView.setCompoundDrawables(null, null, arrowBlue, null);
                            dropView.setSelectIndex(position);
                            dropView.setText(menuList.get(dropView.getSourceIndex()).getOptionlist().get(position).getName());
                            // The spinner is shown by hand because this refresh is not started by
                            // a pull gesture.
                            refreshLayout.setRefreshing(true);
                            loadData(refreshCode);
                        }
                    });
                    dropView.setSelectIndex(selectIndex);
                    // Zero width with weight 1 shares the row width equally among all menu
                    // controls.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    frameParams.gravity = Gravity.CENTER;
                    frameLayout.addView(dropView, frameParams);
                    params.weight = 1;
                    menuContainer.addView(frameLayout, params);
                    // A one-pixel divider follows every menu but the last.
                    if (i < menuList.size() - 1) {
                        View line = new View(getContext());
                        line.setBackgroundColor(Color.parseColor("#f6f6f6"));
                        ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(DensityUtils.dp2px(getContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
                        menuContainer.addView(line, lineParams);
                    }
                } else if (menu.getOptionlist().size() == 1) {
                    // A menu with one option becomes a plain toggle label, blue and bold when
                    // selected.
                    final TextView textView = new TextView(getContext());
                    textView.setTextColor(Color.parseColor("#b6b6b6"));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setText(menu.getOptionlist().get(0).getName());
                    if (menu.getOptionlist().get(0).is_select()) {
                        selectedValue = menu.getOptionlist().get(0).getValue();
                        textView.setTextColor(getResources().getColor(R.color.text_color_blue));
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same single-selection reset as the drop-down: every other control
                            // turns gray and unselected before this one is highlighted and the
                            // list is refreshed.
                            for (int k = 0; k < menuContainer.getChildCount(); k++) {
                                View myView = menuContainer.getChildAt(k);
                                if (myView != textView) {
                                    if (myView instanceof FrameLayout) {
                                        if (((FrameLayout) myView).getChildCount() > 0 && ((FrameLayout) myView).getChildAt(0) instanceof DropTextView) {
                                            ((DropTextView) ((FrameLayout) myView).getChildAt(0)).setTextColor(Color.parseColor("#b6b6b6"));
                                            ((DropTextView) ((FrameLayout) myView).getChildAt(0)).clearSelection();
                                            ((DropTextView) ((FrameLayout) myView).getChildAt(0)).setCompoundDrawables(null, null, arrowGray, null);
                                        }
                                    } else if (myView instanceof TextView) {
                                        ((TextView) myView).setTextColor(Color.parseColor("#b6b6b6"));
                                        ((TextView) myView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    }
                                }
                            }
                            textView.setTextColor(getResources().getColor(R.color.text_color_blue));
                            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            selectedValue = menu.getOptionlist().get(0).getValue();
                            refreshLayout.setRefreshing(true);
                            loadData(refreshCode);
                        }
                    });
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    menuContainer.addView(textView, params);
                    if (i < menuList.size() - 1) {
                        View line = new View(getContext());
                        line.setBackgroundColor(Color.parseColor("#f6f6f6"));
                        ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(DensityUtils.dp2px(getContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
                        menuContainer.addView(line, lineParams);
                    }
                }
            }
        }

        // The list starts with a vertical linear layout; bindHomeData replaces it once the first
        // response reveals the template.
        final android.support.v7.widget.LinearLayoutManager manager = new android.support.v7.widget.LinearLayoutManager(getContext());
        manager.setOrientation(android.support.v7.widget.LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Refresh comes from the surrounding SwipeRefreshLayout, so the list's own pull header is
        // turned off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLaodingMoreProgressStyle(7);
        // Read here because fillRandomHeights needs it before the first waterfall layout.
        displayWidth = Prefs.getInt("display_width", 0);
        padding = DensityUtils.dp2px(getContext(), 2);
        // The banner header is inflated without a parent and only added to the list once a
        // response carries banner items.
        bannerView = LayoutInflater.from(getContext()).inflate(R.layout.recycler_adapter_newcome_live_list_banner, null);
        bannerLayout = (BannarPagerViewLayout) bannerView.findViewById(R.id.bpv_bannar);
        bottomView = bannerView.findViewById(R.id.view_bottom);

        // The follow grid shares liveList with the main adapter, so it only changes through the
        // same list.
        adapter2 = new FollowLiveAdapter(getAppContext(), liveList);

        followGrid.setAdapter(adapter2);

    }

    @Override
    protected void onDataRecv(JSONObject data, int requestId) {

    }

    /**
     * Reports page start and resume to the analytics agent, keyed by this class's simple name;
     * onPause ends the same page.
     */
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

    /**
     * Joins the uids of all checked lives with commas, for example uids 12 and 34 give "12,34,"
     * and then "12,34" after the last character is dropped. It sends them with the tag id. A
     * successful reply replaces liveList and rebinds the screen, and errors are ignored.
     */
    private void submitFollow() {
        String uids = "";
        for (LiveInfo live : liveList) {
            uids = live.isCheck() ? uids + live.getUser().getUid() + "," : uids;
        }
        // Drops the trailing comma; the caller only gets here when at least one live is checked,
        // so the string is never empty.
        uids = uids.substring(0, uids.length() - 1);
        // The request runs on the IO scheduler and its results are delivered on the main thread,
        // so onNext may touch views.
        RetrofitNetwork.retrofitAPI.create(API.HomeApi.class).addFollow(uids, tagId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                onModuleReceived((HomeSingleModule) o);
            }

            public void onModuleReceived(HomeSingleModule module) {
                if (handleRetCode(module)) {
                    liveList.clear();
                    bindHomeData(module);
                }
            }
        });
    }

    /**
     * Sends one page request for the current tag and filter. Refresh resets page to 1 and omits
     * the timestamp, load-more advances the page and sends lastRefreshTime, and any other mode
     * repeats the current page.
     */
    private void loadData(final int mode) {
        String timeStamp = lastRefreshTime + "";
        // Saved so a failed request can roll the page back; otherwise a failed load-more would
        // skip a page on the next attempt.
        final int lastPage = page;
        if (mode == refreshCode) {
            page = 1;
            timeStamp = null;
        }
        if (mode == loadMoreCode) {
            page++;
        }
        // The terminate hook runs after completion or error, so both refresh spinners always stop
        // whichever screen is showing.
        RetrofitNetwork.retrofitAPI.create(API.HomeApi.class).getSingle(tagId, page, selectedValue, timeStamp).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action0() {
            @Override
            public void call() {
                refreshLayout.setRefreshing(false);
                noFollowRefreshLayout.setRefreshing(false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Restoring the page and ending the footer's loading state lets the user retry the
                // same page.
                page = lastPage;
                if (mode == loadMoreCode) {
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onNext(Object o) {
                onModuleReceived((HomeSingleModule) o);
            }

            public void onModuleReceived(HomeSingleModule module) {
                // Only a response accepted by handleRetCode is applied. A refresh clears the old
                // lives and resets the list before the new ones are appended, and records the time
                // that later load-mores send.
                if (handleRetCode(module)) {
                    if (mode == refreshCode) {
                        liveList.clear();
                        recyclerView.setReset();
                        lastRefreshTime = System.currentTimeMillis();
                    }
                    bindHomeData(module);
                }
            }
        });
    }

    /**
     * Applies one response: sets the bottom strip and banner, appends the new lives to liveList,
     * then picks the adapter and layout manager from the template and column count. It reuses the
     * existing adapter when it already has the right type.
     */
    private void bindHomeData(HomeSingleModule module) {
        homeInfo = module.getInfo();
        // The bottom strip only shows for a plain single-column list without waterfall layout.
        if (homeInfo.getTemplate().equals("NORMAL") && homeInfo.getLine() == 1 && !homeInfo.isWaterfall()) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        // Banners are only built when the header has none yet, so later pages and refreshes keep
        // the first banner set.
        if (module.getBar() != null && !module.getBar().isEmpty() && !bannerLayout.hasBanners()) {
            ArrayList<ItemEntity> bannarEntityList = module.getBar();
            if (bannarEntityList != null && bannarEntityList.size() > 0) {
                List<BannarPagerViewEntity> bannarPagerList = new ArrayList<BannarPagerViewEntity>();
                for (ItemEntity entity : bannarEntityList) {
                    BannarPagerViewEntity viewEntity = new BannarPagerViewEntity();
                    viewEntity.setImage(entity.getImage());
                    viewEntity.setName(entity.getParameters());
                    bannarPagerList.add(viewEntity);
                }
                bannerLayout.setBannarList(bannarPagerList);
                bannerLayout.setDotEnable(true);
                bannerLayout.setOnClickListener(new BannarPagerViewLayout.BannerClickListener() {
                    @Override
                    public void onBannerClick(BannarPagerViewEntity bannarPagerViewEntity) {
                        if (getContext() == null) {
                            return;
                        }
                        ActionDispatcher.dispatch(getContext(), bannarPagerViewEntity.getName(), application);

                    }
                });
                // The header is added once; later responses that rebuild the banners reuse the
                // same header view.
                if (!bannerAdded) {
                    bannerAdded = true;
                    recyclerView.addHeaderView(bannerView);
                }
            }
        }

        // New lives are appended, never merged, so a caller must clear liveList first when the
        // response is meant to replace it.
        for (LiveInfo currLive : homeInfo.getLivelist()) {
            liveList.add(currLive);
        }

        // Each case also swaps between the main list and the follow grid, switching only when the
        // other one is visible.
        switch (homeInfo.getTemplate()) {
            // Returns before the shared tail below, so no adapter is created or swapped for this
            // template; only the loading footer is finished.
            case "ONE_AND_TWO":
                if (noFollowRefreshLayout.getVisibility() == View.VISIBLE) {
                    noFollowRefreshLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                // Ends the footer's loading state, which the early return would otherwise skip.
                recyclerView.loadMoreComplete();
                return;
            // Shows the follow grid and pre-checks every live. If no main adapter exists yet, the
            // tail after the switch creates a single-column one behind it.
            case "RECOMMEND":
                if (noFollowRefreshLayout.getVisibility() == View.GONE) {
                    noFollowRefreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                // recommended lives start out all selected
                if (liveList != null && liveList.size() >= 1) {
                    for (int j = 0; j < liveList.size(); j++) {
                        liveList.get(j).setCheck(true);
                    }
                }
                adapter2.notifyDataSetChanged();
                break;
            // The main list layout depends on three things: waterfall, one column, or several
            // columns.
            case "NORMAL":
                if (noFollowRefreshLayout.getVisibility() == View.VISIBLE) {
                    noFollowRefreshLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                // An empty page only refreshes the existing adapter, so load-more past the end
                // leaves the current layout as it is.
                if ((homeInfo.getLivelist() == null || homeInfo.getLivelist().size() == 0)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Waterfall: heights are topped up to cover every position before the adapter
                    // lays out its columns.
                    if (homeInfo.isWaterfall()) {
                        // Only missing positions get new heights, so earlier items keep theirs.
                        if (randomHeights == null || liveList.size() > randomHeights.size()) {
                            fillRandomHeights(randomHeights, liveList.size());
                            AppLogger.logInfo("randheight");
                            AppLogger.logInfo("randheight:size:" + randomHeights.size());
                        }

                        // A WaterfallLiveAdapter is only ever installed together with a
                        // StaggeredGridLayoutManager, so the cast holds. The span count is only
                        // changed when the response's column count differs.
                        if (adapter != null && adapter instanceof WaterfallLiveAdapter) {
                            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                            if (homeInfo.getLine() != layoutManager.getSpanCount()) {
                                layoutManager.setSpanCount(homeInfo.getLine());
                                ((WaterfallLiveAdapter) adapter).setColumnCount(homeInfo.getLine());
                            }
                            ((WaterfallLiveAdapter) adapter).layoutColumns(randomHeights);
                            adapter.setPageTag(homeInfo.getNumerical());
                            adapter.notifyDataSetChanged();
                        } else {
                            // First waterfall response: new adapter and staggered manager, with
                            // the column count taken from the response line count.
                            adapter = new WaterfallLiveAdapter(getContext(), liveList, application);
                            adapter.setHasStableIds(true);
                            ((WaterfallLiveAdapter) adapter).setColumnCount(homeInfo.getLine());
                            ((WaterfallLiveAdapter) adapter).layoutColumns(randomHeights);
                            adapter.setPageTag(homeInfo.getNumerical());
                            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(homeInfo.getLine(), StaggeredGridLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        // Non-waterfall with one column uses the single-row adapter on a vertical
                        // linear layout.
                        if (homeInfo.getLine() == 1) {
                            if (adapter != null && adapter instanceof LiveSingleAdapter) {
                                adapter.setPageTag("" + homeInfo.getNumerical());
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new LiveSingleAdapter(getContext(), liveList, application);
                                adapter.setHasStableIds(true);
                                adapter.setPageTag("" + homeInfo.getNumerical());
                                android.support.v7.widget.LinearLayoutManager manager = new android.support.v7.widget.LinearLayoutManager(getContext());
                                manager.setOrientation(android.support.v7.widget.LinearLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(manager);
                                recyclerView.setAdapter(adapter);
                            }
                        } else {
                            // Multi-column grid: a LiveGridAdapter is only installed with a
                            // GridLayoutManager, so the cast holds, and the columns are updated in
                            // place when the count changes.
                            if (adapter != null && adapter instanceof LiveGridAdapter) {
                                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                                if (homeInfo.getLine() != layoutManager.getSpanCount()) {
                                    layoutManager.setSpanCount(homeInfo.getLine());
                                    ((LiveGridAdapter) adapter).setColumnCount(homeInfo.getLine());
                                }
                                adapter.setPageTag(homeInfo.getNumerical());
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new LiveGridAdapter(getContext(), liveList, application);
                                adapter.setHasStableIds(true);
                                ((LiveGridAdapter) adapter).setColumnCount(homeInfo.getLine());
                                adapter.setPageTag(homeInfo.getNumerical());
                                GridLayoutManager manager = new GridLayoutManager(getContext(), homeInfo.getLine());
                                manager.setOrientation(android.support.v7.widget.GridLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(manager);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    }
                }
                break;
            // Magazine layout: the existing adapter is reused when it already has that type,
            // otherwise a new one is installed on a linear layout.
            case "PHOTO_TEXT":
                if (noFollowRefreshLayout.getVisibility() == View.VISIBLE) {
                    noFollowRefreshLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                if (adapter != null && adapter instanceof LiveMagazineAdapter) {
                    adapter.notifyDataSetChanged();
                    break;
                } else {
                    adapter = new LiveMagazineAdapter(getContext(), liveList, application);
                    android.support.v7.widget.LinearLayoutManager manager = new android.support.v7.widget.LinearLayoutManager(getContext());
                    manager.setOrientation(android.support.v7.widget.LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(adapter);
                    break;
                }
            // Any other template always gets a fresh single-row adapter on a linear layout, even
            // if one already exists.
            default:
                if (noFollowRefreshLayout.getVisibility() == View.VISIBLE) {
                    noFollowRefreshLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                adapter = new LiveSingleAdapter(getContext(), liveList, application);
                adapter.setPageTag("" + homeInfo.getNumerical());
                adapter.setHasStableIds(true);
                android.support.v7.widget.LinearLayoutManager manager = new android.support.v7.widget.LinearLayoutManager(getContext());
                manager.setOrientation(android.support.v7.widget.LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(adapter);
        }
        // For RECOMMEND with no main adapter yet, this else branch creates a single-row adapter;
        // otherwise the loading footer is finished.
        if (adapter != null) {
            recyclerView.loadMoreComplete();
        } else {
            adapter = new LiveSingleAdapter(getContext(), liveList, application);
            adapter.setHasStableIds(true);
            android.support.v7.widget.LinearLayoutManager manager = new android.support.v7.widget.LinearLayoutManager(getContext());
            manager.setOrientation(android.support.v7.widget.LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
    }

    // item heights for the waterfall layout: half the usable width plus a random part of up to a sixth
    public void fillRandomHeights(List<Integer> randomHeights, int size) {
        // Starts at the current size, so only positions not yet covered are filled and existing
        // heights stay fixed.
        for (int i = randomHeights.size(); i < size; ++i) {
            // Example: width 1080 and padding 6 give usable width 1068. That is 534 from integer
            // halving, plus a random share below 178, so heights fall between 534 and 711 after
            // the cast.
            randomHeights.add((int) ((displayWidth - padding * 2) / 2 + Math.random() * (displayWidth - padding * 2) / 6));
        }
    }

    /**
     * Stops both refresh spinners whenever the base class reports progress.
     */
    @Override
    protected void onProgress(int action, int percent) {
        super.onProgress(action, percent);
        refreshLayout.setRefreshing(false);
        noFollowRefreshLayout.setRefreshing(false);
    }

    /**
     * True while no lives have been loaded, including after a refresh cleared the list and before
     * the response arrived.
     */
    @Override
    public boolean needsReload() {
        return liveList.isEmpty();
    }

    /**
     * Does nothing until initView has set refreshLayout. Posting to the view delays the refresh
     * until the view's message queue runs, then shows the spinner and loads page 1.
     */
    @Override
    public void lazyLoad() {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    loadData(refreshCode);
                }
            });
        }
    }
}
