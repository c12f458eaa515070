/*
 * Shows one, two or three visitor avatar slots based on the length of the given list. setVisitors
 * turns on as many slots as the list fills and hides the rest. Glide loads each shown avatar with
 * all disk caching.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.UserVisitInfo;

import java.util.List;

/**
 * Shows up to three visitor avatars.
 */
public class VistLayout extends FrameLayout {

	private Context context;
	
	private LinearLayout firstLayout;
	private LinearLayout secondLayout;
	private LinearLayout thirdLayout;
	private ImageView avatarImage1;
	private ImageView avatarImage2;
	private ImageView avatarImage3;
	
	/**
	 * The shorter constructors delegate to this one, so the layout is inflated exactly once.
	 */
	public VistLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		setupListeners();
	}

	public VistLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VistLayout(Context context) {
		this(context, null, 0);
	}

	private void initViews() {
		// Inflates into this layout itself, so the found views are its own children.
		inflate(context, R.layout.layout_visit, this);
		firstLayout = (LinearLayout) findViewById(R.id.ll_1);
		secondLayout = (LinearLayout) findViewById(R.id.ll_2);
		thirdLayout = (LinearLayout) findViewById(R.id.ll_3);
		avatarImage1 = (ImageView) findViewById(R.id.iv_avatar1);
		avatarImage2 = (ImageView) findViewById(R.id.iv_avatar2);
		avatarImage3 = (ImageView) findViewById(R.id.iv_avatar3);
	}
	
	private void setupListeners() {
		
	}
	
	//=========以下属于对外提供api===============
	public void setVisitors(List<UserVisitInfo> list){
		// 按列表顺序最多显示前三个访客头像
		if(list != null){
		// An empty list hides every slot. A null list is skipped entirely, so the previous avatars
		// and visibility stay as they were.
		if(list.size() == 0) { 
				firstLayout.setVisibility(View.GONE);
				secondLayout.setVisibility(View.GONE);
				thirdLayout.setVisibility(View.GONE);
			} else if(list.size() == 1){
				// Only the first slot is filled; slots whose views are hidden keep whatever image
				// they were last given.
				Glide.with(context).load(list.get(0).getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarImage1);
				firstLayout.setVisibility(View.VISIBLE);
				secondLayout.setVisibility(View.GONE);
				thirdLayout.setVisibility(View.GONE);
			} else if(list.size() == 2){
				Glide.with(context).load(list.get(0).getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarImage1);
				Glide.with(context).load(list.get(1).getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarImage2);
				firstLayout.setVisibility(View.VISIBLE);
				secondLayout.setVisibility(View.VISIBLE);
				thirdLayout.setVisibility(View.GONE);
			} else if(list.size() >= 3) {
				  Glide.with(context).load(list.get(0).getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarImage1);
				  Glide.with(context).load(list.get(1).getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarImage2);
				  Glide.with(context).load(list.get(2).getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarImage3);
					
				  firstLayout.setVisibility(View.VISIBLE);
				  secondLayout.setVisibility(View.VISIBLE);
				  thirdLayout.setVisibility(View.VISIBLE);
			}
			
			
		}
	}
}
