/*
 * Shows up to three entrance banners at once. Each banner is a container with a frame-animated
 * image and a text line; it flies along a curve, slides to the middle and then exits to the left.
 * initViews inflates the layout and builds one reusable AnimatorSet per container, and all three
 * use the same curve points taken from the stored display width. showMessage picks the first
 * container not currently shown, loads that car's frame animation from its cache directory and
 * starts that container's set. If all three containers are busy, the message is not displayed.
 * Frame configurations are parsed from JSON files once per car id and kept in two maps: one for
 * the flight phase and one for the slide-in phase.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.AnimConfig;
import com.elvivio.boluojie.entity.AnimFrameConfig;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.FileUtils2;
import com.elvivio.boluojie.utils.FrameAnimUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AirPlaneJoinLayout extends RelativeLayout {

    private Context context;
    private RelativeLayout container1;
    private ImageView planeImage1;
    private TextView text1;

    private RelativeLayout container2;
    private ImageView planeImage2;
    private TextView text2;

    private RelativeLayout container3;
    private ImageView planeImage3;
    private TextView text3;

    private AnimatorSet anim1;
    private AnimatorSet anim2;
    private AnimatorSet anim3;

    /**
     * Read once from Prefs in initViews, with 0 if unset. All curve and slide coordinates are
     * fixed from it when the animators are built.
     */
    private int screenWidth;

    private File cacheDir;
    private File[] configFiles;

    /**
     * Maps car id to the config parsed from config1.txt, which plays during the curved flight.
     */
    public Map<String, AnimConfig> firstConfigs = new HashMap<String, AnimConfig>();
    /**
     * Maps car id to the config parsed from config2.txt, which plays when the container starts
     * sliding in.
     */
    public Map<String, AnimConfig> secondConfigs = new HashMap<String, AnimConfig>();

    public AirPlaneJoinLayout(Context context) {
	super(context);
	this.context = context;
	initViews();
    }

    public AirPlaneJoinLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
	initViews();
    }

    public AirPlaneJoinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	this.context = context;
	initViews();
    }

    public void initViews() {
	LayoutInflater.from(context).inflate(R.layout.layout_airplane_join, this);

	planeImage1 = (ImageView) findViewById(R.id.iv_air1);
	text1 = (TextView) findViewById(R.id.tv_text1);

	container1 = (RelativeLayout) findViewById(R.id.rl_air1);

	planeImage2 = (ImageView) findViewById(R.id.iv_air2);
	text2 = (TextView) findViewById(R.id.tv_text2);

	container2 = (RelativeLayout) findViewById(R.id.rl_air2);

	planeImage3 = (ImageView) findViewById(R.id.iv_air3);
	text3 = (TextView) findViewById(R.id.tv_text3);

	container3 = (RelativeLayout) findViewById(R.id.rl_air3);

	screenWidth = Prefs.getInt("display_width", 0);

	// Three points shared by all three animations and handed to BezierEvaluator2: off-screen
	// right, above the top near the middle, and off-screen left.
	PointF p0 = new PointF(screenWidth + dpToPx(200), dpToPx(150));
	PointF p1 = new PointF(screenWidth / 2 - dpToPx(80), -dpToPx(250));
	PointF p2 = new PointF(-dpToPx(360), dpToPx(150));
	ArrayList<PointF> list = new ArrayList<PointF>();
	list.add(p0);
	list.add(p1);
	list.add(p2);

	anim1 = buildFlightAnimation(container1, text1, planeImage1, list);
	anim2 = buildFlightAnimation(container2, text2, planeImage2, list);
	anim3 = buildFlightAnimation(container3, text3, planeImage3, list);
    }

    /**
     * 展示入场信息
     * 
     * @param gpmsg 入场消息
     */
    public void showMessage(Gpmsg gpmsg) {

	// Messages without a car are ignored.
	if (gpmsg.getCar() != null) {
	    // isShown is false while a container is GONE. A container is GONE before its set starts
	    // and after its final slide ends, so this finds a free slot.
	    if (!container1.isShown()) {
		loadPlaneFrames(planeImage1, "" + gpmsg.getCar().getId());
		text1.setText(gpmsg.getBody());
		anim1.start();
	    } else if (!container2.isShown()) {
		loadPlaneFrames(planeImage2, "" + gpmsg.getCar().getId());
		text2.setText(gpmsg.getBody());
		anim2.start();
	    } else if (!container3.isShown()) {
		loadPlaneFrames(planeImage3, "" + gpmsg.getCar().getId());
		text3.setText(gpmsg.getBody());
		anim3.start();
	    }
	}
    }

    /**
     * 重置数据
     */
    public void reset() {
	// end() finishes each set, and the containers are hidden so that showMessage sees all three
	// slots as free.
	if (anim1 != null) {
	    anim1.end();
	    container1.setVisibility(View.GONE);
	}
	if (anim2 != null) {
	    anim2.end();
	    container2.setVisibility(View.GONE);
	}
	if (anim3 != null) {
	    anim3.end();
	    container3.setVisibility(View.GONE);
	}
	container1.setVisibility(View.GONE);
	container2.setVisibility(View.GONE);
	container3.setVisibility(View.GONE);
    }

    /**
     * 加载入场动画资源
     * 
     * @param imageView 显示动画的图片控件
     * @param carId 座驾id
     */
    private void loadPlaneFrames(ImageView imageView, String carId) {
	// The tag is cleared first and set to the car id only when the first config is a frame config.
	// The slide-in listener uses the tag to find the second config, so a missing car directory
	// leaves it null and neither phase plays frames.
	imageView.setTag(null);
	File dir = new File(CacheDirs.getCarDir(carId));
	if (!dir.exists()) {
	    return;
	}


	    if (firstConfigs.get(carId) == null) {
		// Each config file is parsed once per car id string and then served from the map.
		String resultString = FileUtils2.readText(CacheDirs.getCarDir(carId) + "config1.txt");
		Gson gson = new Gson();
		AnimFrameConfig frameConfig2;
		frameConfig2 = gson.fromJson(resultString, AnimFrameConfig.class);
		firstConfigs.put(carId, frameConfig2);
	    }
	    if (secondConfigs.get(carId) == null) {
		String resultString = FileUtils2.readText(CacheDirs.getCarDir(carId) + "config2.txt");
		Gson gson = new Gson();
		AnimFrameConfig frameConfig2;
		frameConfig2 = gson.fromJson(resultString, AnimFrameConfig.class);
		secondConfigs.put(carId, frameConfig2);
	    }

	    AnimConfig animConfig = firstConfigs.get(carId);
	    if (animConfig instanceof AnimFrameConfig) {
		// The first callback clears the image and the second does nothing; FrameAnimUtil decides
		// when each one runs.
		FrameAnimUtil.playFrames(((AnimFrameConfig) animConfig).getFrames(), CacheDirs.getCarDir(carId), imageView,
			new Runnable() {

			    @Override
			    public void run() {
				imageView.setImageDrawable(null);
			    }
			}, new Runnable() {

			    @Override
			    public void run() {
			    }
			});
		imageView.setTag(carId);
	    }
	
    }

    private AnimatorSet buildFlightAnimation(final RelativeLayout container, final TextView text,
	    final ImageView planeImage, ArrayList<PointF> list) {
	// Phase 1 lasts 3000 ms. The container follows points produced by BezierEvaluator2 between
	// (-160 dp, 350 dp) and (screenWidth, 350 dp), and PathRotationListener applies position and
	// rotation on each frame.
	ValueAnimator bezierValueAnimator = ValueAnimator.ofObject(new BezierEvaluator2(list), new PointF(
		-dpToPx(160), dpToPx(350)), new PointF(screenWidth, dpToPx(350)));
	PathRotationListener listener = new PathRotationListener(container);
	bezierValueAnimator.addUpdateListener(listener);
	bezierValueAnimator.setTarget(planeImage);
	bezierValueAnimator.setDuration(3000);
	bezierValueAnimator.addListener(new Animator.AnimatorListener() {

	    @Override
	    public void onAnimationStart(Animator arg0) {
		// Becoming visible here is what marks the slot as busy for showMessage.
		container.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public void onAnimationRepeat(Animator arg0) {

	    }

	    @Override
	    public void onAnimationEnd(Animator arg0) {
		// Fixes the vertical position at 220 dp for the two horizontal slides that follow.
		container.setY(dpToPx(220));
	    }

	    @Override
	    public void onAnimationCancel(Animator arg0) {

	    }
	});

	// Phase 2 starts after a 400 ms delay. translationX eases from screenWidth to screenWidth / 2
	// - 80 dp over 1000 ms.
	ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationX", screenWidth, screenWidth / 2
		- dpToPx(80));
	animator.setDuration(1000);
	animator.setInterpolator(new DecelerateInterpolator());
	animator.setStartDelay(400);
	animator.addListener(new Animator.AnimatorListener() {

	    @Override
	    public void onAnimationStart(Animator arg0) {
		// The tag set by loadPlaneFrames selects the second config. Without a tag, no new frames
		// are played.
		if (planeImage.getTag() != null) {
		    String carId = planeImage.getTag().toString();
		    AnimConfig animConfig = secondConfigs.get(carId);
		    if (animConfig instanceof AnimFrameConfig) {
			FrameAnimUtil.playFrames(((AnimFrameConfig) animConfig).getFrames(),
				CacheDirs.getCarDir(carId), planeImage, new Runnable() {

				    @Override
				    public void run() {
					planeImage.setImageDrawable(null);
				    }
				}, new Runnable() {

				    @Override
				    public void run() {
				    }
				});
		    }
		}
		// Clears the tilt left by the curve so the banner slides in level, then reveals the text.
		container.setRotation(0);
		text.setVisibility(View.VISIBLE);

	    }

	    @Override
	    public void onAnimationRepeat(Animator arg0) {

	    }

	    @Override
	    public void onAnimationEnd(Animator arg0) {
	    }

	    @Override
	    public void onAnimationCancel(Animator arg0) {

	    }
	});

	// Phase 3 starts after a further 1000 ms pause. The container accelerates from the middle to
	// -160 dp over 1000 ms.
	ObjectAnimator animator2 = ObjectAnimator.ofFloat(container, "translationX", screenWidth / 2 - dpToPx(80),
		-dpToPx(160));
	animator2.setDuration(1000);
	animator2.setStartDelay(1000);
	animator2.setInterpolator(new AccelerateInterpolator());
	animator2.addListener(new Animator.AnimatorListener() {

	    @Override
	    public void onAnimationStart(Animator arg0) {

	    }

	    @Override
	    public void onAnimationRepeat(Animator arg0) {

	    }

	    @Override
	    public void onAnimationEnd(Animator arg0) {
		// Clearing the image and hiding the text and container returns the slot to the free state.
		planeImage.setImageDrawable(null);
		text.setVisibility(View.GONE);
		container.setVisibility(View.GONE);
	    }

	    @Override
	    public void onAnimationCancel(Animator arg0) {

	    }
	});

	AnimatorSet animatorSet = new AnimatorSet();
	// The three phases run in order, and each starts once the previous one ends plus its own start
	// delay.
	animatorSet.playSequentially(bezierValueAnimator, animator, animator2);
	return animatorSet;
    }

    /**
     * 控制小飞机的旋转角度
     * 
     */
    private class PathRotationListener implements ValueAnimator.AnimatorUpdateListener {

	private View view;
	/**
	 * The previous animated point. It is null only on the listener's first update, which sets a
	 * rotation of 90 degrees.
	 */
	private PointF lastPoint;

	public PathRotationListener(View view) {
	    this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
	    PointF currentPoint = (PointF) animation.getAnimatedValue();
	    view.setX(currentPoint.x);
	    view.setY(currentPoint.y);
	    if (lastPoint != null) {
		// k is the negated slope angle in degrees. The first branch applies when x increases and y
		// changes. E.g. moving right and down at 45 degrees gives atan(1) = 45, so k = -45 and the
		// rotation is 135.
		float k = -(float) (180 * Math.atan(((currentPoint.y - lastPoint.y) / (currentPoint.x - lastPoint.x))) / Math.PI);
		if (currentPoint.y > lastPoint.y && currentPoint.x > lastPoint.x || currentPoint.y < lastPoint.y
			&& currentPoint.x > lastPoint.x) {
		    view.setRotation(90 - k);
		} else {
		    view.setRotation(-k - 90);
		}
	    } else {
		view.setRotation(90);
	    }

	    lastPoint = currentPoint;
	}
    }

    /**
     * The cast truncates rather than rounds, e.g. 150 dp at density 2.75 is 412.5, which becomes
     * 412 px.
     */
    public int dpToPx(int dp) {
	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		(float) dp, getResources().getDisplayMetrics());
	return (int) px;
    }
}
