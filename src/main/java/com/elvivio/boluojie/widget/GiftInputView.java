/*
 * Builds a paged gift picker from the gift groups held by GiftManager, with one four-column
 * GridView per group. Transparent blank pages sit at both ends, with a row of dots below the
 * pages. The blank first and last pages act as stops: selecting one moves the pager back to the
 * nearest real page. current tracks which group's adapter the visible grid uses. A tapped gift is
 * passed to ChatActivity.giveGift when the host is a ChatActivity.
 */
package com.elvivio.boluojie.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.adapter.GiftListAdapter;
import com.elvivio.boluojie.adapter.ViewPagerAdapter;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.utils.GiftManager;

import java.util.ArrayList;

/**
 * 礼物输入界面
 **/
public class GiftInputView extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * The host context; the constructor casts it to Activity, so this view must be created with an
	 * Activity context.
	 */
	private Context context;
	private TextView tv_gold;

	/** ViewPager下面的点点 */
	private LinearLayout linear_dot;

	/**
	 * Gift groups shared from the GiftManager singleton; each inner list becomes one grid page.
	 */
	private ArrayList<ArrayList<GiftInfo>> listG;

	/** 上面的导航点 */
	private ArrayList<ImageView> dotViews;

	/** 礼物的分页 */
	private ViewPager vp_contains;

	/** 礼物的视图 */
	private ArrayList<View> pageViews;

	/**
	 * Index into adpters and listG, which is the page position minus one, because page 0 is the
	 * blank lead page.
	 */
	private int current = 0;
	private ArrayList<GiftListAdapter> adpters;
	private BaseApplication app;

	public GiftInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		app = (BaseApplication) ((Activity) context)
				.getApplication();
	}

	public GiftInputView(Context context) {
		this(context, null);
	}

	public GiftInputView(Context context, AttributeSet arg1) {
		this(context, arg1, 0);
	}

	/**
	 * All setup happens here, after XML inflation, because the gift groups and child views are
	 * needed before the pages can be built.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listG = GiftManager.getInstance().listGroups;
		initViews();
	}

	private void initViews() {
		findViews();
		initGridView();
		initDots();
		initPager();
	}

	private void findViews() {
		// Inflates the gift bar layout into this view before the child lookups below.
		inflate(this.getContext(), R.layout.common_giftbar, this);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		vp_contains = (ViewPager) findViewById(R.id.vp_contains);
		linear_dot = (LinearLayout) findViewById(R.id.linear_dot);
	}

	/**
	 * 初始化GridView
	 */
	private void initGridView() {
		// Pages are ordered blank, one grid per group, then blank. With 3 groups that gives 5
		// pages, where page 1 maps to group 0 and page 3 maps to group 2.
		pageViews = new ArrayList<View>();
		View nullView1 = new View(context);
		// 设置透明背景
		nullView1.setBackgroundColor(0x00000000);
		pageViews.add(nullView1);

		adpters = new ArrayList<GiftListAdapter>();
		for (int i = 0; i < listG.size(); i++) {
			GridView view = new GridView(context);
			GiftListAdapter adapter = new GiftListAdapter(context, listG.get(i));
			view.setAdapter(adapter);
			adpters.add(adapter);
			// Every grid shares this view as its click listener; onItemClick uses current to know
			// which grid was tapped.
			view.setOnItemClickListener(this);
			view.setNumColumns(4);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(10, 5, 10, 5);
			view.setVerticalScrollBarEnabled(false);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		View nullView2 = new View(context);
		// 设置透明背景
		nullView2.setBackgroundColor(0x00000000);
		pageViews.add(nullView2);
	}

	/**
	 * 初始化导航点
	 */
	private void initDots() {
		dotViews = new ArrayList<ImageView>();
		// 添加导航点
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView dot = new ImageView(context);
			dot.setBackgroundResource(R.drawable.ic_page_unselect_1);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			layout.leftMargin = 10;
			layout.rightMargin = 10;
			// Width, height and margins are raw pixel values, because LayoutParams sizes are in
			// pixels.
			layout.width = 8;
			layout.height = 8;
			linear_dot.addView(dot, layout);
			if (i == 0 || i == pageViews.size() - 1) {
				dot.setVisibility(GONE);
			}
			if (i == 1) {
				dot.setBackgroundResource(R.drawable.ic_page_select_1);
			}
			dotViews.add(dot);
		}
	}

	/**
	 * 设置适配器
	 */
	private void initPager() {
		vp_contains.setAdapter(new ViewPagerAdapter(pageViews));
		// Opens on page 1, the first real grid, which maps to group index 0.
		vp_contains.setCurrentItem(1);
		current = 0;
		vp_contains
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Maps the page to its group index, for example page 2 to adapter 1,
						// before onItemClick reads it.
						current = position - 1;
						updateDots(position);
						// 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
						if (position == dotViews.size() - 1 || position == 0) {
							// Page 0 bounces forward to page 1 and the last page bounces back one,
							// and the dot of the target page is highlighted directly.
							if (position == 0) {
								vp_contains.setCurrentItem(position + 1);// 第二屏
								dotViews.get(1).setBackgroundResource(
										R.drawable.ic_page_select_1);
							} else {
								vp_contains.setCurrentItem(position - 1);// 倒数第二屏
								dotViews.get(position - 1)
										.setBackgroundResource(
												R.drawable.ic_page_select_1);

							}

						}

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

	}

	/**
	 * Highlights only the dot at the given page position. The loop starts at 1 because dot 0
	 * belongs to the hidden blank page.
	 */
	public void updateDots(int current) {
		for (int i = 1; i < dotViews.size(); i++) {
			if (current == i) {
				dotViews.get(i).setBackgroundResource(
						R.drawable.ic_page_select_1);
			} else {
				dotViews.get(i).setBackgroundResource(
						R.drawable.ic_page_unselect_1);
			}
		}
	}

	/** 设置用户信息 */
	public void setUserInfo(UserInfo tmInfo) {
		// Shows the user's gold count as plain text.
		tv_gold.setText("" + tmInfo.getGold());
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// position indexes the gift inside the current group's adapter, not across all groups.
		GiftInfo gift = (GiftInfo) adpters.get(current).getItem(position);
		if (context instanceof ChatActivity) {
			((ChatActivity) context).giveGift(gift);
		}
	}
}
