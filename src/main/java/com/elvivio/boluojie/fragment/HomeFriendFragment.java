/*
 * Hosts the friend-circle home screen: a ViewPager with one page per entry in titles, tied to a
 * tab strip, plus a message badge and a button that opens the post composer. The fragment is
 * registered on the default status bus from onCreate to onDestroy, and count events from that bus
 * update the badge. Tab changes and button taps are recorded through MobclickAgent.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.ReadonlyValueHolder;
import com.elvivio.boluojie.activity.FriendCircleAddActivity;
import com.elvivio.boluojie.activity.QuanMessageActivity;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.viewpager.adapter.HomeFriendPagerAdapter;
import com.elvivio.boluojie.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class HomeFriendFragment extends BaseFragment {

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	
	/**
	 * Tab titles. They are passed to the pager adapter and also used as the label of the
	 * selected-tab event, so their order must match the pages.
	 */
	private String[] titles = {"朋友圈","附近"};

	private int currentPosition;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_home_friend, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
	
	private TextView messageCount;
	private View messageLayout;
	private View messageDot;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DefaultStatusHolder.getDefaultStatus().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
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


	/**
	 * Called by the bus. The tabStrip check skips events that arrive before initView has found the
	 * views. A positive value shows that number, so 3 shows "3"; zero or less hides the count, and
	 * the dot is hidden in both cases.
	 */
	@Subscribe
	public void onUpdateCircleCount(ReadonlyValueHolder event){
		if(tabStrip == null)return;
		if(event.getValue() > 0){
			messageDot.setVisibility(View.GONE);
			messageCount.setVisibility(View.VISIBLE);
			messageCount.setText(""+event.getValue());
		}else{
			messageDot.setVisibility(View.GONE);
			messageCount.setVisibility(View.GONE);
		}
	}
	
	

	@Override
	protected void initView() {
		rightButton = (ImageButton) findView(R.id.btn_title_right);
		messageCount = (TextView) findView(R.id.message_count);
		messageDot = findView(R.id.message_dot);
		messageLayout = findView(R.id.fl_message);
		
		viewPager = (ViewPager) findView(R.id.view_pager);
		tabStrip = (PagerSlidingTabStrip) findView(R.id.tabs);
	}

	@Override
	protected void initData() {
		
		messageLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(),"quan_message");
				Intent intent = new Intent(getAppContext(),QuanMessageActivity.class);
				startActivityForResult(intent, 87);
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"quan_add");
				// A true preference stored under the user's uid followed by "friend_list_isload"
				// blocks opening the composer and shows a toast instead.
				if(Prefs.getBoolean(userInfo.getUid() + "friend_list_isload",false)){
					showCustomToast("您正在发布，如果发送失败请重发或取消发送");
					return;
				}
				
				Intent intent = new Intent(getContext(), FriendCircleAddActivity.class);
				startActivity(intent);
			}
		});

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				//当位置改变时候 友盟计数
				if(titles == null)return;
				// The bounds check keeps an index outside titles from reaching the array.
				if(position >= 0 && position < titles.length){
					MobclickAgent.onEvent(getContext(),"home_friend_tab",titles[position]);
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
	
	
	
	@Override
	protected void initListener() {
		// Uses the child fragment manager so the page fragments are nested in this fragment. The
		// strip is bound only after the pager has its adapter.
		HomeFriendPagerAdapter pagerAdapter = new HomeFriendPagerAdapter(getChildFragmentManager(),titles);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
	}



	@Override
	protected void onDataRecv(JSONObject data, int id) {
		
	}

}
