/*
 * Plays a one-shot overlay scene for a gift message. The sea slides in and the clouds fade in;
 * then, over about nine seconds, a yacht grows as it travels, the clouds drift, a bird crosses and
 * a dolphin leaps along a parabola with two timed splashes, after which the layout hides itself
 * and calls showGiftInfo. Each constructor inflates the views, reads the screen size from Prefs
 * and builds the long-lived animators, then solves the parabola. ParabolaEvaluator and
 * RotationUpdateListener read parabolaA, B and C only while animating, so the coefficients are
 * ready in time. show() loads the frame drawables on first use, creates the splash timers and
 * starts everything; hide() ends all of them.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.Prefs;

public class YachtAnimLayout extends BaseOverAllLayout{

	//海面
	private ImageView sea;
	//云彩由一小一大两朵组成
	private ImageView cloud1;
	private ImageView cloud2;
	//游艇
	private ImageView yacht;
	//海豚
	private ImageView dolphin;
	//鸟
	private ImageView bird;
	
	//通过一个RelativeLayout包裹游艇
	private RelativeLayout yachtLayout;
	
	//海豚的两条浪花
	private ImageView dolphinWave1;
	private ImageView dolphinWave2;
	//游艇的浪花
	private ImageView yachtWave;
	
	private Button button;
	
	private Context context;
	
	/**
	 * Read from Prefs in bindViews; if "display_width" was never stored it is 0, and the sea and
	 * cloud slides then cover no distance.
	 */
	private int displayWidth;
	private int displayHeight;
	//抛物线参数
	private float parabolaA;
	private float parabolaB;
	private float parabolaC;
	
	//云彩和海面的背景动画的合集
	private AnimatorSet cloudSet;
	private AnimatorSet cloudMoveSet;
	
	private AnimatorSet yachtSet;
	
	//海豚的动画
	private ValueAnimator dolphinAnimator;
	//海豚两条浪花的动画
	private ValueAnimator wave1Animator;
	private ValueAnimator wave2Animator;
	//鸟的动画
	private ValueAnimator birdAnimator;
	
	private AnimationDrawable yachtWaveDrawable;
	private AnimationDrawable dolphinWaveDrawable;
	private AnimationDrawable dolphinWave2Drawable;
	private AnimationDrawable birdDrawable;
	private Matrix matrix;
	
	//当前对象是否已经开始
	private boolean started = false;
	
	
	public YachtAnimLayout(Context context) {
		super(context);
		this.context = context;
		bindViews();
		initDefaults();
		buildAnimations();
		initParabola();
	}
	
	
	public YachtAnimLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		bindViews();
		initDefaults();
		buildAnimations();
		initParabola();
	}
	
	public YachtAnimLayout(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
		bindViews();
		initDefaults();
		buildAnimations();
		initParabola();
	}
	
	
	
	private void bindViews() {
		// Must run before buildAnimations, because the animators capture displayWidth and the
		// bound views when they are built.
		displayWidth = Prefs.getInt("display_width", 0);
		displayHeight = Prefs.getInt("display_height", 0);
		LayoutInflater.from(context).inflate(R.layout.yacht_anim_layout, this);
		cloud1 = (ImageView) findViewById(R.id.iv_cloud1);
		cloud2 = (ImageView) findViewById(R.id.iv_cloud2);
		sea = (ImageView) findViewById(R.id.iv_sea);
		yacht = (ImageView) findViewById(R.id.iv_yacht);
		yachtLayout = (RelativeLayout) findViewById(R.id.rl_yacht);
		dolphin = (ImageView) findViewById(R.id.iv_dolphin);
		yachtWave = (ImageView) findViewById(R.id.iv_yacht_wave);
		dolphinWave1 = (ImageView) findViewById(R.id.iv_dolphin_wave1);
		dolphinWave2 = (ImageView) findViewById(R.id.iv_dolphin_wave2);
		bird = (ImageView) findViewById(R.id.iv_bird);
	}
	
	private void initDefaults() {
	}
	
	private void buildAnimations()
	{
		//背景动画
		//海洋滑近出现
		final ObjectAnimator seaTransXAnim = ObjectAnimator.ofFloat(sea,"x",-displayWidth,0);
		//云彩淡入出现
		final ObjectAnimator cloud1A = ObjectAnimator.ofFloat(cloud1,"alpha",0f,1f);
		final ObjectAnimator cloud2A = ObjectAnimator.ofFloat(cloud2,"alpha",0f,1f);
		//背景动画合成
		cloudSet = new AnimatorSet();
		cloudSet.playTogether(seaTransXAnim,cloud1A,cloud2A);
		cloudSet.setDuration(500);
		cloudSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			// Reveals the yacht only after the 500 ms intro, which matches yachtSet's 500 ms start
			// delay.
			@Override
			public void onAnimationEnd(Animator arg0) {
				//显示游艇，开启下一步
				yachtLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		
		
		//飞鸟动画
		birdAnimator = ValueAnimator.ofObject(new LinearPointEvaluator(), new PointF(dpToPx(0-100),  dpToPx(100)), 
				new PointF(displayWidth,dpToPx(70)));
		// The bird flies from 100 dp left of the edge at 100 dp down to the right edge at 70 dp
		// down, starting after 500 ms and lasting 9 s. Its listener shows it only while the
		// animator runs.
		birdAnimator.setDuration(9000);
		birdAnimator.setStartDelay(500);
		birdAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				bird.setVisibility(View.VISIBLE);

			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				bird.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		birdAnimator.addUpdateListener(new PositionUpdateListener(bird));
		
		
	
		
		//天空中的两朵效果动画
		
		final ObjectAnimator cloud1Anim = ObjectAnimator.ofFloat(cloud1,"x",0,0-displayWidth);
		// cloud1 leaves to the left while cloud2 enters from the right edge; the set has no
		// duration of its own, so each keeps its 9 s.
		cloud1Anim.setDuration(9000);
		final ObjectAnimator cloud2Anim = ObjectAnimator.ofFloat(cloud2,"x",displayWidth,0);
		cloud2Anim.setDuration(9000);
		cloudMoveSet = new AnimatorSet();
		cloudMoveSet.playTogether(cloud1Anim,cloud2Anim);
		cloudMoveSet.setStartDelay(500);
		
		
		//游艇效果动画
		
		final ObjectAnimator yachtSize = ObjectAnimator.ofFloat(yachtLayout,"scaleX",0,2f);
		final ObjectAnimator yachtSizeY = ObjectAnimator.ofFloat(yachtLayout,"scaleY",0,2f);
		final ValueAnimator yachtPos = ValueAnimator.ofObject(new LinearPointEvaluator(), new PointF(0-dpToPx(18),dpToPx(200)),
				new PointF(displayWidth-dpToPx(195),dpToPx(120)));
		yachtPos.addUpdateListener(new PositionUpdateListener(yachtLayout));
		// The yacht layout scales from 0 to twice its size about its pivot, while its top-left
		// corner moves from (-18 dp, 200 dp) to (displayWidth - 195 dp, 120 dp). The set's
		// DecelerateInterpolator slows all three toward the end.
		yachtSet = new AnimatorSet();
		yachtSet.playTogether(yachtSize,yachtSizeY,yachtPos);
		yachtSet.setDuration(9000);
		yachtSet.setStartDelay(500);
		yachtSet.setInterpolator(new DecelerateInterpolator());
		yachtSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				//结束后显示礼物
				yachtLayout.setVisibility(View.GONE);
				// Reached at about 9.5 s, or earlier when hide() ends a running yachtSet; the gift
				// info comes up before the whole layout is hidden.
				showGiftInfo();
				YachtAnimLayout.this.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		
		//海豚动画
		dolphinAnimator = ValueAnimator.ofObject(new ParabolaEvaluator(), new PointF(dpToPx(120),  dpToPx(200)), 
				new PointF(dpToPx(240),dpToPx(200)));
		// The dolphin's x runs from 120 dp to 240 dp, and ParabolaEvaluator derives y, so the y
		// values given for the two end points are ignored.
		dolphinAnimator.addUpdateListener(new RotationUpdateListener(dolphin));
		//增加动画开始延迟
		dolphinAnimator.setStartDelay(7000);
		dolphinAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				dolphin.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				dolphin.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		// Timeline measured from show(): the dolphin runs from 7.0 to 9.0 s, the first splash from
		// 7.1 to 7.6 s and the second from 8.3 to 8.8 s.
		dolphinAnimator.setDuration(2000);
		
	}
	
	
	
	
	//由三点求解海豚运动的抛物线
	private void initParabola()
	{
		
		// The three points are symmetric about x = 180 dp, with y negated into an upward frame, so
		// the middle point, 20 dp higher, is the vertex. At density 1 this gives a = -0.05, b = 18
		// and c = -1820, so screen y is 380 dp at x = 120 dp and at x = 240 dp, and 200 dp at x =
		// 180 dp.
		float x1 = dpToPx(200);
		float y1 = -dpToPx(220);
		
		float x2 = dpToPx(180);
		float y2 = -dpToPx(200);
		
		float x3 = dpToPx(160);	
		float y3 = -dpToPx(220);
		// The points are passed in ascending x; solveParabola needs only distinct x values.
		PointF p1 = new PointF();
		p1.x = x3;
		p1.y = y3;
		PointF p2 = new PointF();
		p2.x = x2;
		p2.y = y2;
		PointF p3 = new PointF();
		p3.x = x1;
		p3.y = y1;
		solveParabola(new PointF[]{p1,p2,p3});
	}
	
	
	
	
	public void show(Gpmsg gpmsg)
	{
		// Stores the message before any animation starts.
		this.giftMsg = gpmsg;
		this.setVisibility(View.VISIBLE);
		// Loads all four frame animations again if any is missing; the second splash gets its own
		// getDrawable call instead of sharing dolphinWaveDrawable.
		if (yachtWaveDrawable == null||birdDrawable==null||dolphinWaveDrawable==null||dolphinWave2Drawable==null) {
			yachtWaveDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_yacht_wave);
			dolphinWaveDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_dolphin_wave);
			dolphinWave2Drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_dolphin_wave);
			
			birdDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_yacht_bird);
		}
		
		// Installs and starts each frame animation only when the view does not already hold an
		// AnimationDrawable, so a repeated show() leaves running frames alone.
		if (yachtWave.getDrawable()==null||!(yachtWave.getDrawable() instanceof AnimationDrawable)) {
			yachtWave.setImageDrawable(yachtWaveDrawable);
			yachtWaveDrawable.start();
				
		}
		
		if (dolphinWave1.getDrawable()==null||!(dolphinWave1.getDrawable() instanceof AnimationDrawable)) {
				dolphinWave1.setImageDrawable(dolphinWaveDrawable);
				dolphinWaveDrawable.start();
			
		}
		if (dolphinWave2.getDrawable()==null||!(dolphinWave2.getDrawable() instanceof AnimationDrawable)) {
			dolphinWave2.setImageDrawable(dolphinWave2Drawable);
			dolphinWave2Drawable.start();
		
		}
		if (bird.getDrawable()==null||!(bird.getDrawable() instanceof AnimationDrawable)) {
			bird.setImageDrawable(birdDrawable);
			birdDrawable.start();
		}
		// If the yacht has no image, the static pictures were never set; both clouds share one
		// Drawable instance.
		if(yacht.getDrawable()==null){
			Drawable cloudDrawable = getResources().getDrawable(R.drawable.ic_yacht_cloud);
			cloud1.setImageDrawable(cloudDrawable);
			cloud2.setImageDrawable(cloudDrawable);
			Drawable yachtDrawable = getResources().getDrawable(R.drawable.ic_yacht);
			yacht.setImageDrawable(yachtDrawable);
			Drawable seaDrawable = getResources().getDrawable(R.drawable.ic_yacht_sea);
			sea.setImageDrawable(seaDrawable);
			Drawable dolphinDrawable = getResources().getDrawable(R.drawable.ic_yacht_dolphin);
			dolphin.setImageDrawable(dolphinDrawable);
		}
		
		
		//设置海豚两条浪花的动画的开始结束时间
		wave1Animator = ValueAnimator.ofInt(0,1);
		// A 0-to-1 int animator used only as a timer whose start and end toggle a splash view. New
		// ones are made on every show(), so their delays count from this call.
		wave1Animator.setDuration(500);
		wave1Animator.setStartDelay(7100);
		wave1Animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				dolphinWave1.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				dolphinWave1.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		wave1Animator.start();
		
		wave2Animator = ValueAnimator.ofInt(0,1);
		wave2Animator.setDuration(500);
		wave2Animator.setStartDelay(8300);
		wave2Animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				dolphinWave2.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				dolphinWave2.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		wave2Animator.start();
		
		//启动整个动画
		cloudSet.start();
		// These start at the same moment as cloudSet, and their start delays lay out the timeline.
		cloudMoveSet.start();
		yachtSet.start();
		dolphinAnimator.start();
		birdAnimator.start();
	}
	//隐藏并结束所有动画
	public void hide()
	{
		// end() jumps each running animator to its final value and fires its end listeners, so a
		// running yachtSet still calls showGiftInfo and each visual hides itself.
		this.setVisibility(View.GONE);
		this.dolphinWave1.setVisibility(View.GONE);
		this.dolphinWave2.setVisibility(View.GONE);
		if(wave1Animator!=null)
			wave1Animator.end();
		if(wave2Animator!=null)
			wave2Animator.end();
		if(cloudSet!=null)
			cloudSet.end();
		if(cloudMoveSet!=null)
			cloudMoveSet.end();
		if(yachtSet!=null)
			yachtSet.end();
		if(dolphinAnimator!=null)
			dolphinAnimator.end();
		if(birdAnimator!=null)
			birdAnimator.end();
	}
	

	
	/**
	 * Truncates instead of rounding: at density 2.625, 100 dp is 262.5 and becomes 262.
	 */
	public int dpToPx(int dp){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Fills parabolaA, B and C for y = a x² + b x + c, in pixels, in a frame where y points up.
	 */
	private void solveParabola(PointF[] point)
	{
		float x1 = point[0].x;
		float y1 = point[0].y;
		float x2 = point[1].x;
		float y2 = point[1].y;
		float x3 = point[2].x;
		float y3 = point[2].y;
		// a comes from the three-point formula. b comes from the chord slope between the first two
		// points, which equals a(x1 + x2) + b, and c from the first point. Equal x values make a
		// denominator zero.
		parabolaA = ((x1-x2)*y3+((x2-x3)*y1+(x3-x1)*y2))/(x3*x3*(x1-x2)+(x1*x1*(x2-x3)+x2*x2*(x3-x1)));
		parabolaB = ((y1-y2)/(x1-x2))-(x2+x1)*parabolaA;
		parabolaC = y1-x1*x1*parabolaA-x1*parabolaB;
	}
	
	private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener{
		
		private View target;
	
		public PositionUpdateListener(View target)
		{
			this.target = target;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			PointF pos = (PointF) animation.getAnimatedValue();
			// Sets the absolute position of the view's top-left corner each frame; scaling is
			// applied about the pivot on top of it.
			target.setX(pos.x);
			target.setY(pos.y);
		}
		
	}
	
	
	//海豚抛物线运动
	//依据的是抛物线上点的切线的斜率等于该点所对应的导数值
	private class RotationUpdateListener  implements ValueAnimator.AnimatorUpdateListener
	{
		private View target;
		
		public RotationUpdateListener(View target)
		{
			this.target = target;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			PointF pos = (PointF) animation.getAnimatedValue();
			target.setX(pos.x);
			target.setY(pos.y);
			// atan turns the upward-frame slope 2ax + b into an angle, which is converted to
			// degrees and negated because view rotation is clockwise on screen. At density 1 the
			// slope at x = 160 dp is 2, giving about -63 degrees, and at the vertex it is 0.
			target.setRotation((float)(-180*Math.atan(parabolaA*2*pos.x+parabolaB)/3.141592653589793));
		}		
	}
	
	
	//海豚运动插值器，通过抛物线解析解，可以返回一个符合某个抛物线的函数
	public class ParabolaEvaluator implements TypeEvaluator{

		@Override
		public Object evaluate(float fraction, Object startValue,
				Object endValue) {
			PointF startPoint = (PointF) startValue;
			PointF endPoint = (PointF) endValue;
			float x = startPoint.x+fraction*(endPoint.x-startPoint.x);
			// Negating the curve's y returns it to screen coordinates, where y grows downward.
			float y = -(1f*parabolaA*x*x+parabolaB*x+parabolaC);
			return new PointF(x,y);
		}
		
	}
	
	
	//飞鸟的线性插值器
	public class LinearPointEvaluator implements TypeEvaluator{

		@Override
		public Object evaluate(float fraction, Object start, Object end) {
			PointF endPoint = (PointF) end;
			PointF startPoint = (PointF) start;
			// Interpolates both coordinates along a straight line: at fraction 0.5 the point is
			// the midpoint of start and end.
			float x = startPoint.x + (endPoint.x - startPoint.x)*fraction;
			float y = startPoint.y + (endPoint.y - startPoint.y)*fraction;
			return new PointF(x,y);
		}
	}
	
	
	

}
