/*
 * Runs one gift animation per startAnim call on the plane ImageView inflated from
 * plane_anim_layout, placing it from screen sizes read once from Prefs at construction. An
 * AnimatorSet plays fly-in, hover and fly-out one after another, each with its own duration and
 * interpolator. The set's end listener calls showGiftInfo from BaseOverAllLayout and then hides
 * the layout, and startAnim makes the layout visible just before starting.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.Prefs;

/**
 * Full-screen plane gift animation: the plane glides in from the upper right to the centre,
 * hovers, then flies out to the lower left. Afterwards the gift info is shown and the layout
 * hides itself.
 */
public class PlaneAnimLayout extends BaseOverAllLayout {

	private Context context;
	private ImageView planeImage;
	private int screenWidth;
	private int screenHeight;

	public PlaneAnimLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public PlaneAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public PlaneAnimLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Read once at construction; if nothing is stored, both default to 0 and every position
		// below is computed from zero.
		screenWidth = Prefs.getInt("display_width", 0);
		screenHeight = Prefs.getInt("display_height", 0);
		LayoutInflater.from(context).inflate(R.layout.plane_anim_layout, this);
		planeImage = (ImageView) findViewById(R.id.iv_plane);
	}

	public void startAnim(Gpmsg gpmsg) {
		// Set before starting, so the end listener shows this gift's info.
		giftMsg = gpmsg;
		// Plane box in pixels used for centring; e.g. 300dp at density 3 is 900px, so on a
		// 1080px-wide screen centerX = 540 - 450 = 90.
		int planeWidth = dipToPx(300);
		int planeHeight = dipToPx(150);
		float centerX = screenWidth / 2f - planeWidth / 2f;
		float centerY = screenHeight / 2f - planeHeight / 2f;

		// Fly-in starts with the plane's left edge at the right screen edge and its top one plane
		// height above the screen, at 40% scale.
		ObjectAnimator inX = ObjectAnimator.ofFloat(planeImage, "x", screenWidth, centerX);
		ObjectAnimator inY = ObjectAnimator.ofFloat(planeImage, "y", -planeHeight, centerY);
		ObjectAnimator inScaleX = ObjectAnimator.ofFloat(planeImage, "scaleX", 0.4f, 1f);
		ObjectAnimator inScaleY = ObjectAnimator.ofFloat(planeImage, "scaleY", 0.4f, 1f);
		AnimatorSet flyIn = new AnimatorSet();
		flyIn.playTogether(inX, inY, inScaleX, inScaleY);
		flyIn.setDuration(2500);
		flyIn.setInterpolator(new DecelerateInterpolator());

		// a small bob up and down while hovering at the centre
		ObjectAnimator hover = ObjectAnimator.ofFloat(planeImage, "y", centerY, centerY - dipToPx(15), centerY);
		hover.setDuration(1000);

		// Fly-out ends fully past the left edge and at the bottom edge, growing to 1.6 scale while
		// it accelerates away.
		ObjectAnimator outX = ObjectAnimator.ofFloat(planeImage, "x", centerX, -planeWidth);
		ObjectAnimator outY = ObjectAnimator.ofFloat(planeImage, "y", centerY, screenHeight);
		ObjectAnimator outScaleX = ObjectAnimator.ofFloat(planeImage, "scaleX", 1f, 1.6f);
		ObjectAnimator outScaleY = ObjectAnimator.ofFloat(planeImage, "scaleY", 1f, 1.6f);
		AnimatorSet flyOut = new AnimatorSet();
		flyOut.playTogether(outX, outY, outScaleX, outScaleY);
		flyOut.setDuration(2500);
		flyOut.setInterpolator(new AccelerateInterpolator());

		AnimatorSet animatorSet = new AnimatorSet();
		// Sequential play takes 2500 + 1000 + 2500 = 6000 ms before the end listener runs.
		animatorSet.playSequentially(flyIn, hover, flyOut);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				showGiftInfo();
				setVisibility(GONE);
			}
		});
		// Shown before starting so the fly-in is visible from its first frame; the end listener
		// hides it again.
		setVisibility(VISIBLE);
		animatorSet.start();
	}

	private int dipToPx(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}
}
