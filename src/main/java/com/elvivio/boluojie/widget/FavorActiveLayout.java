/*
 * Shows an activity card's logo, a member block and a praise count drawn as digit images. setData
 * copies member state into the block's visibility, loads the logo through ImageLoader2 and passes
 * the praise count to setNumber. setNumber keeps the digit ImageViews it made: it adds views when
 * the number has more digits than before and blanks the extra ones when it has fewer, never
 * removing any.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.LiveActiveInfo;
import com.elvivio.boluojie.util.AppLogger;

public class FavorActiveLayout extends LinearLayout {
	private Context context;
	
	private ImageView logoView;
	
	private LinearLayout numberContainer;
	
	private LinearLayout memberContainer;
	
	/**
	 * Mirrors whether memberContainer should show; setmMember changes only this flag, while
	 * setMember and setData also change visibility.
	 */
	private boolean member = true;
	
	/**
	 * Indexed by digit value, so index 0 draws 0 through index 9 drawing 9.
	 */
	private int[] numberResIds = new int[] { 
			R.drawable.ic_favor_active_number_0,
			R.drawable.ic_favor_active_number_1, 
			R.drawable.ic_favor_active_number_2,
			R.drawable.ic_favor_active_number_3, 
			R.drawable.ic_favor_active_number_4,
			R.drawable.ic_favor_active_number_5, 
			R.drawable.ic_favor_active_number_6,
			R.drawable.ic_favor_active_number_7, 
			R.drawable.ic_favor_active_number_8,
			R.drawable.ic_favor_active_number_9
			};
	public boolean isMember() {
		return member;
	}

	public void setmMember(boolean mMember) {
		this.member = mMember;
	}

	public FavorActiveLayout(Context context, AttributeSet attrs) {
		// initViews runs first in every constructor so the child views exist before anything uses
		// them.
		super(context, attrs);
		this.context = context;
		initViews();
		initListeners();
		initDefaults();
	}

	public FavorActiveLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
		initListeners();
		initDefaults();
	}
	
	public FavorActiveLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		initListeners();
		initDefaults();
	}

	private void initViews(){
		// Inflates into this layout, so the ids below are looked up among its new children.
		LayoutInflater.from(context).inflate(R.layout.favor_active_layout, this);
		logoView = (ImageView) findViewById(R.id.iv_favor_active);
		memberContainer=(LinearLayout) findViewById(R.id.linear_favor_active);
		numberContainer = (LinearLayout) findViewById(R.id.linear_favor_active_number);
	}
	private void initListeners() {
	
		
		
	
	}
	/**
	 * The info must be non-null; members show memberContainer, others hide it with GONE.
	 */
	public void setData(LiveActiveInfo boradInfo){
		this.member = boradInfo.isMember();
		if (boradInfo.isMember()) {
			memberContainer.setVisibility(View.VISIBLE);
		} else {
			memberContainer.setVisibility(View.GONE);
		}
		ImageLoader2.loadImage(logoView, boradInfo.getLogo());
		setNumber(boradInfo.getPraise());
	}
	public void setMember(boolean member){
		this.member=member;
		if(member){
			// Only switches between VISIBLE and GONE; an INVISIBLE container is left as it is in
			// either case.
			if(memberContainer.getVisibility()==View.GONE){
				memberContainer.setVisibility(View.VISIBLE);
			}
			
		}else{
			if(memberContainer.getVisibility()==View.VISIBLE){
				memberContainer.setVisibility(View.GONE);
			}
		}
	}
	private void initDefaults() {

	}

	public void setNumber(long number) {
		
		// Negative numbers are ignored and the previous digits stay on screen.
		if(number>=0){
			String value = "" + number;
			AppLogger.logInfo("number:" + value);
			final int size = value.length();
			// E.g. two views and 1234: two views are added, then all four get images.
			if (size > numberContainer.getChildCount()) {
				int offset = numberContainer.getChildCount();
				for (int i = offset; i < size; i++) {
					ImageView v = new ImageView(context);
					v.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					numberContainer.addView(v);
				}
				for (int i = 0; i < size; i++) {
					AppLogger.logInfo("" + Integer.parseInt("" + value.charAt(i)));
					ImageView v = (ImageView) numberContainer.getChildAt(i);
					v.setImageResource(numberResIds[Integer.parseInt("" + value.charAt(i))]);
				}
			} else {
				for (int i = 0; i < size; i++) {
					AppLogger.logInfo("" + Integer.parseInt("" + value.charAt(i)));
					ImageView v = (ImageView) numberContainer.getChildAt(i);
					v.setImageResource(numberResIds[Integer.parseInt("" + value.charAt(i))]);
				}

				// E.g. three views and 7: the first shows 7 and the other two get a null drawable
				// but stay in the row.
				for (int i = size; i < numberContainer.getChildCount(); i++) {
					ImageView v = (ImageView) numberContainer.getChildAt(i);
					v.setImageDrawable(null);
				}
			}
			
		}
	}

}
