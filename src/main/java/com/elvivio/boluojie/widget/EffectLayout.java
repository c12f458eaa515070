/*
 * A banner that slides in from the right, pauses, then slides off to the left, showing a sender's
 * nickname, message and level from a Gpmsg. Construction inflates the layout, registers the click
 * handler and builds reusable light animators, leaving the view GONE. setData fills the views,
 * sizes the text container from measured text widths, then starts the slide sequence, two
 * star-light sweeps and, for VIP type 3, a twinkle set. The slide's listener shows the view at
 * start and hides it at end. A click opens the sender's profile through the hosting
 * BaseLiveActivity.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;

/**
 * 滚动消息特效
 */
public class EffectLayout extends RelativeLayout implements View.OnClickListener {

	private TextView nicknameText;

	private TextView messageText;

	private ImageView gradeIcon;

	private LinearLayout textContainer;

	private TextView gradeText;

	private ImageView light1;

	private ImageView light2;

	private ImageView light3;

	private ImageView lightIcon;

	private Context context;

	private AnimatorSet lightSet;

	private ImageView starIcon;

	private AnimatorSet slideSet;

	private ObjectAnimator enterAnimator;

	private ObjectAnimator exitAnimator;

	/**
	 * Read once from Prefs at construction as the slide's starting x offset; with the default 0
	 * the banner starts from its own position.
	 */
	private int displayWidth;

	private BaseApplication app;

	public EffectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
		bindClick();
		initAnimators();
	}

	public EffectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		bindClick();
		initAnimators();
	}

	public EffectLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
		bindClick();
		initAnimators();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.layout_effect, this);
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		messageText = (TextView) findViewById(R.id.tv_text);
		gradeIcon = (ImageView) findViewById(R.id.iv_grade);
		textContainer = (LinearLayout) findViewById(R.id.linear_text);
		gradeText = (TextView) findViewById(R.id.tv_grade);
		starIcon = (ImageView) findViewById(R.id.iv_star);
		light1 = (ImageView) findViewById(R.id.iv_light1);
		light2 = (ImageView) findViewById(R.id.iv_light2);
		light3 = (ImageView) findViewById(R.id.iv_light3);
		lightIcon = (ImageView) findViewById(R.id.iv_light);
	}

	private void bindClick() {
		this.setOnClickListener(this);
	}

	private void initAnimators() {
		displayWidth = Prefs.getInt("display_width",0);
		// Starts hidden; setData treats GONE as meaning no banner is playing.
		this.setVisibility(View.GONE);
		// Repeat counts add to the first run: 500 ms × 5 = 2500 ms for light1, 200 ms × 11 = 2200
		// ms for light2, 400 ms × 6 = 2400 ms for light3, all after lightSet's 500 ms delay.
		final ObjectAnimator light1Animator = ObjectAnimator.ofFloat(light1, "alpha", 1f, 0f);
		light1Animator.setDuration(500);
		light1Animator.setRepeatCount(4);

		final ObjectAnimator light2Animator = ObjectAnimator.ofFloat(light2, "alpha", 1f, 0f);
		light2Animator.setDuration(200);
		light2Animator.setRepeatCount(10);

		final ObjectAnimator light3Animator = ObjectAnimator.ofFloat(light3, "alpha", 1f, 0f);
		light3Animator.setDuration(400);
		light3Animator.setRepeatCount(5);

		lightSet = new AnimatorSet();
		lightSet.setStartDelay(500);
		lightSet.playTogether(light1Animator, light2Animator, light3Animator);

		// 星光第一次扫过
		enterAnimator = ObjectAnimator.ofFloat(lightIcon, "translationX", -DensityUtils.dp2px(context, 40),
				DensityUtils.dp2px(context, 25));
		// Both sweeps move lightIcon from -40 dp to +25 dp over 1000 ms, visible only while
		// running; delays of 700 ms and 2500 ms put them at 700–1700 ms and 2500–3500 ms, inside
		// the banner's pause from 500 to 3500 ms.
		enterAnimator.setDuration(1000);
		enterAnimator.setStartDelay(700);
		enterAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				lightIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				lightIcon.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		enterAnimator.setInterpolator(new LinearInterpolator());

		// 星光第二次扫过
		exitAnimator = ObjectAnimator.ofFloat(lightIcon, "translationX", -DensityUtils.dp2px(context, 40),
				DensityUtils.dp2px(context, 25));
		exitAnimator.setDuration(1000);
		exitAnimator.setStartDelay(2500);
		exitAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				lightIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				lightIcon.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		exitAnimator.setInterpolator(new LinearInterpolator());
	}


	public void setData(final Gpmsg gpmsg) {
		// A message arriving while a banner is VISIBLE is dropped, not queued.
		int visibility = this.getVisibility();
		if(visibility == View.VISIBLE)
		{
			return;
		}

		// The grade icon is reloaded only when the VIP image URL is non-empty; otherwise it keeps
		// its previous image.
		if(gpmsg.getVip() != null && !TextUtils.isEmpty(gpmsg.getVip().getImage())){
			com.bumptech.glide.Glide.with(context).load(gpmsg.getVip().getImage()).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(gradeIcon);
		}
		// Every occurrence of the nickname is removed from the body, since the nickname is shown
		// separately with a colon.
		String messageStr = gpmsg.getBody().replace(gpmsg.getNickName(), "");

		messageText.setText(messageStr);
		gradeText.setText(gpmsg.getLevel());

		nicknameText.setText(gpmsg.getNickName() + ":");
		// Stored so onClick can read the sender's uid.
		setTag(gpmsg);
		float width;
		// Example: if the message measures 120 px, "Tom:" 40 px and dp2px(50) returns 100, width
		// is 260 px; VIP type 2 or above adds 75 dp instead, leaving room for the star.
		if (gpmsg.getVip() != null && gpmsg.getVip().getType() >= 2) {
			starIcon.setVisibility(View.VISIBLE);
			width = (width = messageText.getPaint().measureText(messageStr))
					+ DensityUtils.dp2px(context, 75)
					+ nicknameText.getPaint().measureText(
					gpmsg.getNickName() + ":");
		} else {
			starIcon.setVisibility(View.GONE);
			width = (width = messageText.getPaint().measureText(messageStr))
					+ DensityUtils.dp2px(context, 50)
					+ nicknameText.getPaint().measureText(
					gpmsg.getNickName() + ":");
		}
		// Only type 3 shows and twinkles the three lights; other types hide them.
		if (gpmsg.getVip() != null && gpmsg.getVip().getType() == 3) {
			light1.setVisibility(View.VISIBLE);
			light2.setVisibility(View.VISIBLE);
			light3.setVisibility(View.VISIBLE);
			lightSet.start();
		} else {
			light1.setVisibility(View.GONE);
			light2.setVisibility(View.GONE);
			light3.setVisibility(View.GONE);
		}
		// Continuing the example, a 30 px level and dp2px(53) of 106 give 396 px, how far left the
		// last slide goes.
		float slideDistance = width + gradeText.getPaint().measureText(gpmsg.getLevel())
				+DensityUtils.dp2px(context, 53);
		android.view.ViewGroup.LayoutParams params = textContainer.getLayoutParams();
		params.width = (int) width;
		textContainer.setLayoutParams(params);

		// The sequence runs 500 ms from displayWidth to 36 dp, 3000 ms drifting to 16 dp, then
		// after a 500 ms delay 300 ms to -slideDistance, about 4300 ms in all.
		ObjectAnimator headerAnim = ObjectAnimator.ofFloat(this, "translationX", displayWidth,DensityUtils.dp2px(context, 36));
		headerAnim.setDuration(500);
		headerAnim.start();

		ObjectAnimator headerAnim2 = ObjectAnimator.ofFloat(this, "translationX", DensityUtils.dp2px(context, 36),DensityUtils.dp2px(context, 16));
		headerAnim2.setDuration(3000);
		headerAnim2.setInterpolator(new LinearInterpolator());

		// The sweeps run outside slideSet, so their delays count from this call rather than from a
		// step of the slide.
		if (enterAnimator != null) {
			enterAnimator.start();
		}

		if (exitAnimator != null) {
			exitAnimator.start();
		}
		ObjectAnimator headerAnim3 = ObjectAnimator.ofFloat(this, "translationX", 	DensityUtils.dp2px(context, 16),-slideDistance);
		headerAnim3.setDuration(300);
		headerAnim3.setStartDelay(500);

		headerAnim3.setInterpolator(new LinearInterpolator());

		slideSet = new AnimatorSet();
		slideSet.playSequentially(headerAnim, headerAnim2,headerAnim3);
		// VISIBLE when the set starts and GONE when it ends, which lets setData accept the next
		// message.
		slideSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		headerAnim.setInterpolator(new LinearInterpolator());
		slideSet.start();
	}


	/**
	 * For a running set, end() jumps to the final state and fires onAnimationEnd, so the slide
	 * listener sets the view GONE.
	 */
	public void cancelAnimations() {
		if (slideSet != null) {
			slideSet.end();
		}
		if (enterAnimator != null) {
			enterAnimator.end();
		}
		if (exitAnimator != null) {
			exitAnimator.end();
		}
		if (lightSet != null) {
			lightSet.end();
		}
	}

	@Override
	public void onClick(View v) {
		// Requires the tag set by setData and a uid that parses as an int; in any context other
		// than BaseLiveActivity the click does nothing.
		if (v == this)
			if (context instanceof BaseLiveActivity) {
				((BaseLiveActivity) context).openUserInfo(Integer.parseInt(((Gpmsg) v.getTag()).getUid()));
			}
	}
}
