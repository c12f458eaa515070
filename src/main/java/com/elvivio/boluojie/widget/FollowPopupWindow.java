/*
 * Full-screen popup that shows live entries in a grid so the user can pick which ones to follow.
 * Showing it runs a 300 ms scale-and-fade-in, and tapping a grid item marks that entry checked.
 * The follow button sends the checked users' ids through the hosting activity when at least one is
 * checked, then runs the 500 ms scale-and-fade-out. The close button runs the same fade-out, and
 * in both cases the window is dismissed when the animation ends.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.FollowLiveAdapter;
import com.elvivio.boluojie.entity.LiveInfo;

import java.util.List;

public class FollowPopupWindow extends PopupWindow implements View.OnClickListener {
	
	private Context context;
	private View contentView;
	private FollowLiveAdapter adapter;
	private GridView gridView;
	private TextView followButton;
	private ImageView closeButton;
	private List<LiveInfo> liveList;
	
	/**
	 * Tag passed with the follow request in submitFollow.
	 */
	private final int requestCode = 3001;

	public FollowPopupWindow(Context context) {
		super();
		this.context = context;
		initView();
	}

	/**
	 * The list is kept by reference and its check flags are changed in place, so the caller's
	 * LiveInfo objects reflect the selection.
	 */
	public FollowPopupWindow(Context context, List<LiveInfo> liveList) {
		super();
		this.context = context;
		this.liveList = liveList;
		initView();
	}

	public void initView() {
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_follow, null);
		closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
		followButton = (TextView) contentView.findViewById(R.id.tv_key_follow);
		gridView = (GridView) contentView.findViewById(R.id.gv_follow);
		adapter = new FollowLiveAdapter(context, liveList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only unchecked entries change, and they become checked. Tapping a checked entry
				// leaves it checked, so a selection cannot be undone here.
				if(!liveList.get(position).isCheck()){
					liveList.get(position).setCheck(!liveList.get(position).isCheck());
					adapter.notifyDataSetChanged();
				}
			}
		});
		followButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Every show through this overload also starts the entrance animation. super is called first,
	 * so the window is attached before the animation starts.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		showAnimation();
	}

	private void showAnimation() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "scaleX", 0.0f, 1.0f);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(contentView, "scaleY", 0.0f, 1.0f);
		ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(contentView, "alpha", 0.0f, 1.0f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animator, animatorY, animatorAlpha);
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "scaleX", 1.0f, 0.0f);
			ObjectAnimator animatorY = ObjectAnimator.ofFloat(contentView, "scaleY", 1.0f, 0.0f);
			ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(contentView, "alpha", 1.0f, 0.0f);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(animator, animatorY, animatorAlpha);
			// Same 500 ms shrink-and-fade as dismissAnimation. dismiss runs only from
			// onAnimationEnd, so the window stays up until the animation finishes.
			animatorSet.setDuration(500);
			animatorSet.setInterpolator(new LinearInterpolator());
			animatorSet.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					FollowPopupWindow.this.dismiss();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
			});
			animatorSet.start();
			
			break;
		case R.id.tv_key_follow:
			// With the one-argument constructor liveList stays null and the button does nothing.
			if(liveList != null){
				boolean isCheckOne = false;
				for (LiveInfo liveInfo : liveList) {
					if(liveInfo.isCheck()){
						isCheckOne = true;
						break;
					}
				}
				// The request goes out only when at least one entry is checked, which submitFollow
				// depends on. The window closes either way.
				if(isCheckOne){
					submitFollow();
				}
				dismissAnimation();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a body that starts with the appsecret field and adds the checked ids under
	 * follow_uids through the hosting BaseActivity. It then sends the body to live/add_follow
	 * tagged with requestCode, so the context must be a BaseActivity for these casts.
	 */
	private void submitFollow(){
		StringBuilder builder = new StringBuilder();
		builder.append("appsecret=");
		builder.append("YOUR_APP_SECRET");
		String temp = "";
		for (LiveInfo liveInfo : liveList) {
			if(liveInfo.isCheck()){
				temp += liveInfo.getUser().getUid() + ",";
			}
		}
		// Drops the trailing comma, turning "12,34," into "12,34". With no checked entry temp
		// would be empty and substring(0, -1) would throw, which the isCheckOne test in onClick
		// rules out.
		temp = temp.substring(0,temp.length()-1);
		((BaseActivity)context).addSomeOut(builder, "follow_uids", temp);
		((BaseActivity)context).sendDataNoBlock("live/add_follow", builder.toString(), requestCode);
	}
	
	private void dismissAnimation(){
		ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "scaleX", 1.0f, 0.0f);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(contentView, "scaleY", 1.0f, 0.0f);
		ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(contentView, "alpha", 1.0f, 0.0f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animator, animatorY, animatorAlpha);
		animatorSet.setDuration(500);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				FollowPopupWindow.this.dismiss();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
		});
		animatorSet.start();
	}
}
