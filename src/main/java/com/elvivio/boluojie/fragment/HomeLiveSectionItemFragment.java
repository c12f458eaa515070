/*
 * Shows one tag's live listings as a pull-to-refresh, paged RecyclerView with an optional filter
 * bar, a banner header added once, a load-more footer and a fading back-to-top button. Swipe
 * refresh, lazyLoad and filter taps call loadData with the refresh action, and scrolling near the
 * end calls it with the load-more action. loadData requests the page for tagId, pageIndex and
 * selectedValue on the io scheduler, and on the main thread handleModule clears lists and sections
 * on refresh before renderModule appends sections to the SectionAdapter that HeaderFooterAdapter
 * wraps. initData needs the views found in initView, and the span lookup uses bannerAdded to shift
 * positions past the header.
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
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.elvivio.boluojie.network.retrofitmodule.HomeSingleModule;
import com.elvivio.boluojie.recycle.adapter.home.LiveGridAdapter;
import com.elvivio.boluojie.recycle.adapter.home.LiveSingleAdapter;
import com.elvivio.boluojie.recycle.adapter.home.NoFollowAdapter;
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

import rx.Subscriber;

public class HomeLiveSectionItemFragment extends BaseFragment {

	/**
	 * Action codes for loadData: refresh resets paging to page 1, load-more advances pageIndex by
	 * one.
	 */
	private final int refreshAction = 1001;
	private final int loadMoreAction = 1002;
	private RecyclerView recyclerView;
	private SectionAdapter contentAdapter;
	private List<LiveInfo> liveList = new ArrayList<>();
	/**
	 * Accumulates live entries across the pages of one refresh and is emptied only when a refresh
	 * succeeds.
	 */
	private ArrayList<LiveInfo> liveItems = new ArrayList<>();
	private List<LiveInfo> pendingLiveList = new ArrayList<LiveInfo>();
	/**
	 * Gates the endless-scroll callback; set true on every refresh and false once a response
	 * carries grouped sections.
	 */
	private boolean loadMoreEnabled = true;
	/**
	 * pageIndex is 1 after a refresh, grows by one per load-more and is rolled back when that
	 * request fails.
	 */
	private int tagId, pageIndex;
	private SwipeRefreshLayout refreshLayout;
	private View loadMoreView;
	/**
	 * Wall-clock millis of the last successful refresh; starts at 0, is sent with load-more
	 * requests and never with a refresh.
	 */
	private long lastRefreshTime;
    private View bannerView;//首页直播列表头部广播图
    private BannarPagerViewLayout bannerLayout;
    /**
     * True once the banner header sits at adapter position 0; the span lookup then subtracts one
     * from each position.
     */
    private boolean bannerAdded = false;
    private HeaderFooterAdapter headerFooterAdapter;
    private View bottomView;

    /**
     * Inflates the layout only once and keeps it in rootView, so a recreated view hierarchy reuses
     * the same views and BaseFragment's onCreateView runs only on that first inflation.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = LayoutInflater.from(getContext()).inflate(
					R.layout.fragment_home_live_section_item, container, false);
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
		// linearSwipe and viewSwipeLine must be found here because initData adds menu entries to
		// them and makes them visible.
		recyclerView = (RecyclerView) findView(R.id.recycler_view);
		refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        linearSwipe=(LinearLayout) findView(R.id.linear_swipe);
        viewSwipeLine=findView(R.id.view_swipe_line);
        ivToTop = (ImageView) findView(R.id.iv_to_top);


    }

	@Override
	protected void initListener() {
        // Tapping scrolls back smoothly; the scroll listener below then hides the button once the
        // row index drops below 5.
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // k is the first visible row: the raw first position for a linear list, or that
                // position divided by homeInfo.getLine() for grids. GridLayoutManager is also a
                // LinearLayoutManager, so the first branch runs and the second overwrites it;
                // without homeInfo the raw position stays. Example: first visible position 11 with
                // two items per line gives k = 5.
                int k=0;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    k=((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                }
                if(layoutManager instanceof GridLayoutManager&&homeInfo!=null){
                    k=((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()/homeInfo.getLine();
                }
                // For a staggered grid the smallest first-visible position across all spans is
                // used, so k follows the column that has scrolled least.
                if(layoutManager instanceof StaggeredGridLayoutManager&&homeInfo!=null){
                    k=findMinValue(((StaggeredGridLayoutManager)recyclerView.getLayoutManager()).
                            findFirstVisibleItemPositions(new int[((StaggeredGridLayoutManager)layoutManager).getSpanCount()]))
                                /homeInfo.getLine();
                }
                // The button fades in only when k equals exactly 5 and fades out when k is below
                // 5; for k above 5 its state is left as it is.
                if (k==5){
                    if (ivToTop.getVisibility()==View.GONE){
                        // The fade-in animator is built on first use and reused; visibility is set
                        // to VISIBLE before it starts so the alpha change is seen, and isStarted
                        // keeps a running fade from restarting.
                        if(showAnimator!=null){
                            ivToTop.setVisibility(View.VISIBLE);
                            if (!showAnimator.isStarted()){
                                showAnimator.start();
                            }
                        }else{
                            ivToTop.setVisibility(View.VISIBLE);
                            showAnimator = ObjectAnimator.ofFloat(ivToTop, "alpha", 0, 1);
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
                        }
                    }
                }else if (k<5){
                    if (ivToTop.getVisibility()==View.VISIBLE){
                        // The fade-out animator is also created once and reused; the view stays
                        // VISIBLE until onAnimationEnd sets GONE, so during the fade the button
                        // still counts as visible and isStarted prevents a second start.
                        if(hideAnimator!=null){
                            if (!hideAnimator.isStarted()){
                                hideAnimator.start();
                            }
                        }else {
                            hideAnimator = ObjectAnimator.ofFloat(ivToTop, "alpha", 1, 0);
                            hideAnimator.setDuration(500);
                            hideAnimator.addListener(new Animator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ivToTop.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            hideAnimator.start();
                        }
                    }
                }

            }
        });
        // Pull-to-refresh reloads page 1 with the current selectedValue filter.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData(refreshAction);
			}

		});
	}

    /**
     * Returns the smallest entry of ks, or Integer.MAX_VALUE for an empty array; for positions {7,
     * 4} it returns 4.
     */
    private int findMinValue(int[] ks) {
        int min=Integer.MAX_VALUE;
        for (int k : ks) {
            min=Math.min(min,k);
        }
        return min;
    }

	/**
	 * Stores the tag id and, only when the menu list is non-empty, its Gson JSON for initData; a
	 * null or empty menu leaves the key absent, so no filter bar is built.
	 */
	public static HomeLiveSectionItemFragment newInstance(Home2TagInfo info) {
		HomeLiveSectionItemFragment fragment = new HomeLiveSectionItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tag_id", info.getId());
        if(info.getMenu()!=null&&info.getMenu().size()>0){
            String m=new Gson().toJson(info.getMenu());
            bundle.putString("menu",m);
        }
        fragment.setArguments(bundle);
		return fragment;
	}
    private String menuJson;
    private ArrayList<HomeMenuInfo> menuList;
    private LinearLayout linearSwipe;
    private ImageView ivToTop;
    private View viewSwipeLine;
    private Drawable arrowBlueDrawable;
    private Drawable arrowGrayDrawable;

    /**
     * One filter value sent with every request and shared by all menus, so picking an option in
     * one menu replaces a value chosen in another.
     */
    private String selectedValue;//当前选中的菜单选项值

	@Override
	protected void initData() {
        // Parses the menu JSON back into HomeMenuInfo objects; when the key is absent menuList
        // stays null and the filter bar keeps its layout visibility.
        Bundle b = getArguments();
        menuJson=b.getString("menu");
        if(!TextUtils.isEmpty(menuJson)){
            menuList=gson.fromJson(menuJson,new TypeToken<ArrayList<HomeMenuInfo>>(){}.getType());
        }
		tagId = b.getInt("tag_id");
        // Bounds are set explicitly because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws with the drawable's existing bounds.
        arrowBlueDrawable =getResources().getDrawable(R.drawable.ic_arrow_down_blue);
        arrowBlueDrawable.setBounds(0, 0, arrowBlueDrawable.getMinimumWidth(), arrowBlueDrawable.getMinimumHeight());
        arrowGrayDrawable =getResources().getDrawable(R.drawable.ic_arrow_down_gray);
        arrowGrayDrawable.setBounds(0, 0, arrowGrayDrawable.getMinimumWidth(), arrowGrayDrawable.getMinimumHeight());
        // Each menu becomes one equal-weight entry in linearSwipe: more than one option gives a
        // DropTextView with a popup, exactly one gives a tappable TextView, and a menu with no
        // options adds nothing. A 1dp divider follows every entry whose menu is not the last in
        // menuList.
        if(menuList!=null){
            if(menuList.size()>0) {
                linearSwipe.setVisibility(View.VISIBLE);
                viewSwipeLine.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i <menuList.size();i++){
                final HomeMenuInfo menuInfo= menuList.get(i);
                if (menuInfo.getOptionlist().size()>1){
                    // The source index ties the DropTextView back to its menu so the popup
                    // callback can look up the chosen option's value.
                    final DropTextView dropText=new DropTextView(getContext());
                    dropText.setTextColor(Color.parseColor("#b6b6b6"));
                    dropText.setGravity(Gravity.CENTER);
                    dropText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    dropText.setSourceIndex(i);
                    dropText.setText(menuInfo.getOptionlist().get(0).getName());
                    dropText.setCompoundDrawables(null, null, arrowGrayDrawable, null);
                    dropText.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 8));
                    String [] itemStrings=new String[menuInfo.getOptionlist().size()];
                    int selectIndex=0;
                    // A marked option sets the shown text, blue colour and arrow, and its value
                    // becomes selectedValue; when several options or menus are marked, the last
                    // one scanned wins.
                    for (int j = 0; j <menuInfo.getOptionlist().size();j++){
                        itemStrings[j]=menuInfo.getOptionlist().get(j).getName();
                        if(menuInfo.getOptionlist().get(j).is_select()){
                            selectedValue = menuInfo.getOptionlist().get(j).getValue();
                            selectIndex=j;
                            dropText.setText(itemStrings[j]);
                            dropText.setTextColor(getResources().getColor(R.color.text_color_blue));
                            dropText.setCompoundDrawables(null, null, arrowBlueDrawable, null);
                        }
                    }
                    dropText.setPopupData(getContext(),itemStrings, new AdapterView.OnItemClickListener() {
                        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Records the picked value, then greys out and clears every other menu
                            // entry so only this choice stays highlighted, and refreshes page 1.
                            selectedValue= menuList.get(dropText.getSourceIndex()).getOptionlist().get(position).getValue();
                            for (int i1 = 0; i1 < linearSwipe.getChildCount(); i1++) {
                                View childAt = linearSwipe.getChildAt(i1);
                                // Entries here are FrameLayouts wrapping the DropTextView, so this
                                // comparison never matches and this entry is cleared too; the
                                // colour, arrow and setSelectIndex below then restore it.
                                if (childAt!=dropText){
                                    if(childAt instanceof FrameLayout){
                                        if(((FrameLayout) childAt).getChildCount()>0&&(((FrameLayout) childAt).getChildAt(0) instanceof DropTextView)){//可能也是textview
                                            ((DropTextView) ((FrameLayout) childAt).getChildAt(0)).setTextColor(Color.parseColor("#b6b6b6"));
                                            ((DropTextView) ((FrameLayout) childAt).getChildAt(0)).clearSelection();
                                            ((DropTextView) ((FrameLayout) childAt).getChildAt(0)).setCompoundDrawables(null, null, arrowGrayDrawable, null);
                                        }
                                    }else if(childAt instanceof TextView){
                                        ((TextView) childAt).setTextColor(Color.parseColor("#b6b6b6"));
                                        ((TextView) childAt).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    }
                                }
                            }
                            dropText.setTextColor(getResources().getColor(R.color.text_color_blue));
                            dropText.setCompoundDrawables(null, null, arrowBlueDrawable, null);
                            dropText.setSelectIndex(position);
                            dropText.setText(menuList.get(dropText.getSourceIndex()).getOptionlist().get(position).getName());
                            // A programmatic setRefreshing(true) does not call onRefresh, so
                            // loadData is called directly; doOnTerminate hides the spinner again.
                            refreshLayout.setRefreshing(true);
                            loadData(refreshAction);
                        }
                    });
                    // Applies the index found in the scan, or 0 when no option was marked.
                    dropText.setSelectIndex(selectIndex);
                    // Width 0 with weight 1 splits linearSwipe evenly between entries; the
                    // FrameLayout centres the wrap-content DropTextView within its share.
                    LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    FrameLayout frameLayout=new FrameLayout(getContext());
                    FrameLayout.LayoutParams linearParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    linearParams.gravity=Gravity.CENTER;
                    frameLayout.addView(dropText,linearParams);
                    ll.weight = 1;
                    linearSwipe.addView(frameLayout,ll);
                    if(i<menuList.size()-1){
                        View line=new View(getContext());
                        line.setBackgroundColor(Color.parseColor("#f6f6f6"));
                        ViewGroup.LayoutParams lLine=new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
                        linearSwipe.addView(line, lLine);
                    }
                }else if(menuInfo.getOptionlist().size() == 1){
                    // A single-option menu acts as a button: a marked option starts bold and blue,
                    // and a tap selects its value, resets every other entry and refreshes page 1.
                    final TextView textView=new TextView(getContext());
                    textView.setTextColor(Color.parseColor("#b6b6b6"));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setText(menuInfo.getOptionlist().get(0).getName());
                    if(menuInfo.getOptionlist().get(0).is_select()){
                        selectedValue= menuInfo.getOptionlist().get(0).getValue();
                        textView.setTextColor(getResources().getColor(R.color.text_color_blue));
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i1 = 0; i1 < linearSwipe.getChildCount(); i1++) {
                                View childAt = linearSwipe.getChildAt(i1);
                                // This TextView is a direct child of linearSwipe, so the
                                // comparison does skip it; divider Views are neither FrameLayout
                                // nor TextView and stay untouched.
                                if (childAt!=textView){
                                    if(childAt instanceof FrameLayout){
                                        if(((FrameLayout) childAt).getChildCount()>0&&(((FrameLayout) childAt).getChildAt(0) instanceof DropTextView)){//可能也是textview
                                            ((DropTextView) ((FrameLayout) childAt).getChildAt(0)).setTextColor(Color.parseColor("#b6b6b6"));
                                            ((DropTextView) ((FrameLayout) childAt).getChildAt(0)).clearSelection();
                                            ((DropTextView) ((FrameLayout) childAt).getChildAt(0)).setCompoundDrawables(null, null, arrowGrayDrawable, null);
                                        }
                                    }else if(childAt instanceof TextView){
                                        ((TextView) childAt).setTextColor(Color.parseColor("#b6b6b6"));
                                        ((TextView) childAt).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    }
                                }
                            }
                            textView.setTextColor(getResources().getColor(R.color.text_color_blue));
                            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            selectedValue= menuInfo.getOptionlist().get(0).getValue();
                            refreshLayout.setRefreshing(true);
                            loadData(refreshAction);
                        }
                    });
                    LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    ll.weight = 1;
                    linearSwipe.addView(textView,ll);
                    if(i<menuList.size()-1){
                        View line=new View(getContext());
                        line.setBackgroundColor(Color.parseColor("#f6f6f6"));
                        ViewGroup.LayoutParams lLine=new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
                        linearSwipe.addView(line, lLine);
                    }
                }
            }
        }
		// Two spans per row; the lookup returns 2 for full-width rows and 1 for grid cells.
		contentAdapter = new SectionAdapter();
		GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){

			@Override
			public int getSpanSize(int position) {

				int spanCount = 2;
                if(bannerAdded){
                    // With the banner at position 0, the content position is position - 1. The
                    // header and anything past the content, such as the load-more footer, take the
                    // full row. Example with 10 content items: position 11 maps to 10, which is
                    // not below 10, so it returns 2.
                    if (!(position-1 < contentAdapter.getItemCount()&&position!=0)) {
                    	return spanCount;
                    }

                    switch (contentAdapter.getSectionItemViewType(position-1)) {
                    case 0:
                    case 1:
                        //类型0、1占满整行
                        break;
                    default:
                        // Other item types take one span only inside a LiveGridAdapter section,
                        // giving two cells per row; items of any other section fill the row.
                        spanCount = contentAdapter.getSectionForPosition(position-1) instanceof LiveGridAdapter ? 1 : 2;
                        break;
                    }
                }else{
                    // Without a header, positions map straight to content; positions past it are
                    // footers and take the full row.
                    if (!(position < contentAdapter.getItemCount())) {
                        return spanCount;
                    }

                    switch (contentAdapter.getSectionItemViewType(position)) {
                        case 0:
                        case 1:
                            //类型0、1占满整行
                            break;
                        default:
                            spanCount = contentAdapter.getSectionForPosition(position) instanceof LiveGridAdapter ? 1 : 2;
                            break;
                    }
                }

				return spanCount;
			}

		});

		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(contentAdapter);

        // The wrapper replaces the plain SectionAdapter set just above, so the list shows content
        // plus header and footer views; initLoadMoreView needs headerFooterAdapter to exist first.
        headerFooterAdapter = new HeaderFooterAdapter(contentAdapter);
        recyclerView.setAdapter(headerFooterAdapter);
		initLoadMoreView();
		// Near the end of the list the next page is requested and the footer shown, but only while
		// loadMoreEnabled holds.
		recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
			@Override
			public void onLoadMore(int totalItemCount) {
				if (loadMoreEnabled) {
					loadData(loadMoreAction);
                    loadMoreView.setVisibility(View.VISIBLE);
				}
			}
		});

        // The banner header is inflated once with no parent and added only when renderModule first
        // gets banner data; bottomView's visibility is set on every render.
        bannerView=LayoutInflater.from(getContext()).inflate(R.layout.recycler_adapter_newcome_live_list_banner,null);
        bannerLayout=(BannarPagerViewLayout)bannerView.findViewById(R.id.bpv_bannar);
        bottomView=bannerView.findViewById(R.id.view_bottom);
	}

	/**
	 * The footer starts GONE; onLoadMore shows it and loadData's doOnTerminate hides it.
	 */
	private void initLoadMoreView() {
		loadMoreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_load_more, recyclerView, false);
		loadMoreView.setVisibility(View.GONE);
		headerFooterAdapter.addFooterView(loadMoreView);
	}

	@Override
	protected void onDataRecv(JSONObject result, int actionId) {

	}

    /**
     * Reports page start and session resume to analytics under the class's simple name; onPause
     * ends both.
     */
    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(getContext());
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getContext());
    }

    private void loadData(final int type) {
		// Load-more sends the last refresh time as a string, which is 0 before any refresh has
		// succeeded; a refresh sends null.
		String lastRefreshTs = lastRefreshTime + "";
		if (type == refreshAction) {
			pageIndex = 1;
			loadMoreEnabled = true;
			lastRefreshTs = null;
		}
		if (type == loadMoreAction) {
			pageIndex = pageIndex + 1;
		}

        // doOnTerminate runs on the main thread after both success and failure, hiding the spinner
        // and the load-more footer.
        RetrofitNetwork.retrofitAPI.create(API.HomeApi.class)
                .getSingle(tagId,pageIndex,selectedValue, lastRefreshTs)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnTerminate(new rx.functions.Action0() {
            @Override public void call() {
                refreshLayout.setRefreshing(false);
                loadMoreView.setVisibility(View.GONE);
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override public void onCompleted() {

            }

            @Override public void onError(Throwable e) {
                // Undoes the increment so the next load-more asks for the same page again; a
                // failed refresh leaves pageIndex at 1.
                if (type == loadMoreAction) {
                    pageIndex = pageIndex - 1;
                }
                // The toast is skipped when the fragment is no longer attached.
                if (getActivity() != null) {
                    showCustomToast("网络连接失败");
                }
            }

            @Override public void onNext(Object o) {
                handleModule((HomeSingleModule) o);
            }

            public void handleModule(HomeSingleModule in) {
                // Nothing changes unless handleRetCode accepts the response. On refresh, lists and
                // sections are cleared first, and the footer is removed and re-added because
                // renderModule may have removed all footers on an earlier response.
                if (handleRetCode(in)) {
                    if (type == refreshAction) {
                        liveList.clear();
                        liveItems.clear();
                        pendingLiveList.clear();
                        headerFooterAdapter.removeFooterView(loadMoreView);
                        headerFooterAdapter.addFooterView(loadMoreView);
                        contentAdapter.removeAllSections();
                        // Stamped only after a successful refresh, so later load-more requests
                        // carry this time.
                        lastRefreshTime = System.currentTimeMillis();
                    }
                    renderModule(in);
                }
            }
        });
	}
    private HomeInfo homeInfo;
    /**
     * Builds the visible parts from one response: bottom spacing by template, the banner once,
     * then appended sections, then a single notifyDataSetChanged.
     */
    private void renderModule(HomeSingleModule in) {
        HomeInfo homeInfo = in.getInfo();
        this.homeInfo = homeInfo;
        // bottomView shows only for the NORMAL template with one item per line and no waterfall
        // layout.
        if (
                homeInfo.getTemplate().equals("NORMAL")
                        &&homeInfo.getLine() == 1
                        &&!homeInfo.isWaterfall()) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        // Banner images are set only when the response has bar items and bannerLayout holds none
        // yet; each entity's name carries the item's parameters, which ActionDispatcher receives
        // on click.
        if(in.getBar()!=null&&!in.getBar().isEmpty()&&!bannerLayout.hasBanners()) {

            ArrayList<ItemEntity> bar = in.getBar();
            if (bar != null && bar.size() > 0) {
                List<BannarPagerViewEntity> pics = new ArrayList<>();
                for (ItemEntity itemEntity : bar) {
                    BannarPagerViewEntity be = new BannarPagerViewEntity();
                    be.setImage(itemEntity.getImage());
                    be.setName(itemEntity.getParameters());
                    pics.add(be);
                }
                bannerLayout.setBannarList(pics);
                bannerLayout.setDotEnable(true);

                bannerLayout.setOnClickListener(new BannarPagerViewLayout.BannerClickListener() {
                    @Override
                    public void onBannerClick(BannarPagerViewEntity bannar) {
                        if (getContext() != null) {
                            ActionDispatcher.dispatch(getContext(), bannar.getName(), application);
                        }
                    }
                });

                //头部banner只添加一次
                if (!bannerAdded) {
                    bannerAdded = true;
                    headerFooterAdapter.removeAllHeaderViews();
                    headerFooterAdapter.addHeaderView(bannerView);
                }
            }
        }
        // Entries are appended, so after load-more requests liveItems holds every page since the
        // last refresh.
        for(LiveInfo fl:in.getInfo().getLivelist()){
            liveItems.add(fl);
        }
        // A RECOMMEND response adds a NoFollowAdapter section on every call; otherwise a
        // LiveSingleAdapter over liveItems is added only for page 1, so later pages add no section
        // here.
        if(homeInfo.getTemplate().equals("RECOMMEND")){
            contentAdapter.addSection(new NoFollowAdapter());
        }else if(pageIndex == 1){
            LiveSingleAdapter hs=new LiveSingleAdapter(getContext(),liveItems,application);
            hs.setSubTitle(homeInfo.getNumerical());
            contentAdapter.addSection(hs);
        }
        ArrayList<HomeInfo> less = in.getList();
        // Grouped lists turn the page into fixed sections: load-more is disabled and all footers
        // are removed, then one LiveGridAdapter is added per group, using the titled header layout
        // when is_show_name is set.
        if(in.getList()!=null&&in.getList().size()>0) {
            for(HomeInfo d:less){
                loadMoreEnabled=false;
                headerFooterAdapter.removeAllFooterViews();
                LiveGridAdapter ad;
                if(!d.is_show_name()){
                    ad=new LiveGridAdapter(getContext(), d.getLivelist(),application);
                }else{
                    //有标题的
                    ad=new LiveGridAdapter(getContext(), d.getLivelist(),application,R.layout.section_home_live_head);
                    ad.setTitle(d.getName());
                }
                contentAdapter.addSection(ad);
            }
        }
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Reports that a reload is needed while liveList is empty.
     */
    @Override public boolean needsReload() {
		return liveList.isEmpty();
	}

    private ObjectAnimator showAnimator,hideAnimator;

    /**
     * Does nothing before initView has found refreshLayout; posting defers the spinner and the
     * refresh until the view's message queue runs.
     */
    @Override public void lazyLoad() {
		if(refreshLayout!=null){
			refreshLayout.post(new Runnable() {
				@Override public void run() {
					refreshLayout.setRefreshing(true);
					loadData(refreshAction);
				}
			});
		}
	}
}
