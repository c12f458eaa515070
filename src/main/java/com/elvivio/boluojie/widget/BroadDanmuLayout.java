/*
 * Shows one broadcast danmu row, with avatar, nickname, grade icons and text, that slides across
 * the screen from right to left. It starts GONE. setData fills the views, stores the message as
 * the tag, works out the row's width and runs a 12-second linear translationX animation from the
 * screen width to minus that width. The animation shows the row when it starts and hides it when
 * it ends, and setData ignores calls while the row is visible. A tap hands the stored message or
 * its uid to the hosting live activity.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.StringUtils;

/**
 * 弹幕布局
 */
public class BroadDanmuLayout extends FrameLayout implements View.OnClickListener {

	private ImageView avatarView;
	private TextView bodyView;
	private TextView nickView;
	private IconLinearLayout iconLayout;

	private BaseApplication app;
	private Context context;
	/**
	 * Set and read only by callers; nothing in this class acts on it.
	 */
	private boolean placeholder = false; // 是否占位用的
	
	private int screenWidth;
	public int maxWidth;

	public BroadDanmuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		initListeners();
		initData();
	}

	public BroadDanmuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		initListeners();
		initData();
	}

	public BroadDanmuLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
		initListeners();
		initData();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.layout_broad_danmu, this);

		nickView = (TextView) findViewById(R.id.tv_nickname);
		bodyView = (TextView) findViewById(R.id.tv_text);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		iconLayout = (IconLinearLayout) findViewById(R.id.ico_layout);
	}

	private void initListeners() {
		setOnClickListener(this);
	}

	private void initData() {
		// Read from Prefs with 0 as default, in which case the animation starts at x = 0 instead
		// of off screen.
		screenWidth = Prefs.getInt("display_width", 0);
		app = (BaseApplication) context.getApplicationContext();
		maxWidth = DensityUtils.dip2px(context, 180);
		setVisibility(View.GONE);
	}

	public void setData(BaseApplication app, final Gpmsg gpmsg) {
		// One message at a time: a message arriving mid-flight is dropped, not queued.
		if (getVisibility() == VISIBLE) return;
		
		com.bumptech.glide.Glide.with(context).load(gpmsg.getAvatar())
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
				.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(avatarView);
		bodyView.setText(gpmsg.getBody().trim());
		nickView.setText(gpmsg.getNickName());

		iconLayout.setGrade(app, StringUtils.toInt(gpmsg.getGrade()),
				StringUtils.toInt(gpmsg.getLevel()));

		setTag(gpmsg);
		
		// The row width is the larger of the nickname width plus 44 dp and the body width, plus 34
		// dp. Example at density 3: nickname 100 px gives 232 px, body 400 px wins, total 502 px,
		// so the row ends at x = -502, fully off the left edge.
		float width1 = nickView.getPaint().measureText(gpmsg.getNickName())
				+ DensityUtils.dip2px(context, 44);
		
		float width2 = bodyView.getPaint().measureText(gpmsg.getBody());
		if (width1 > width2) {
			width2 = width1;
		}
		
		float width = width2 + DensityUtils.dip2px(context, 34);
		
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this,
				"translationX", screenWidth, -width);
		// The duration is fixed, so wider rows move faster.
		translateAnimator.setDuration(12000);
		translateAnimator.setInterpolator(new LinearInterpolator());
		translateAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

				setVisibility(VISIBLE);

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Going GONE here is what lets the next setData through.
				setVisibility(GONE);
			}

			// A cancelled animation leaves the row's visibility unchanged.
			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		translateAnimator.start();
		 
	}

	/** The row is as wide as its name and text, past the screen's edge where they are long, so that the whole text flies across. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
	}

	public boolean isPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(boolean placeholder) {
		this.placeholder = placeholder;
	}

	@Override
	public void onClick(View v) {
		// Handles taps only on the row itself.
		if (v == this) {
			if (context instanceof LivePlayerActivity) {
				// interceptClick(true) can suppress the tap before the user is shown.
				if (((LivePlayerActivity) getContext()).interceptClick(true)) {
					return;
				}
				// The tag holds the Gpmsg that setData stored.
				Gpmsg msg = (Gpmsg) v.getTag();
				((LivePlayerActivity) context).showDanmuUser(msg);
			}
			else if(context instanceof LivePublishActivity){
				// The uid string is parsed as an int, so a non-numeric uid throws
				// NumberFormatException.
				Gpmsg msg = (Gpmsg) v.getTag();
				((LivePublishActivity) context).requestUserInfo(Integer.parseInt(msg.getUid()), false);
			}

		}
	}
}
