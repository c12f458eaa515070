/*
 * Spawns a short-lived heart view for each addFavor call and animates it from the layout's bottom
 * centre to a random point on its top edge, then removes it. Each heart is an ImageView holding a
 * HeartDrawable painted in a colour picked at random from the palette chosen by setTheme, so a
 * theme change affects only hearts added afterwards. The animation is a 300 ms pop-in, where alpha
 * and scale go from 0.2 to 1, followed by a 3000 ms rise whose path comes from BezierEvaluator
 * with two random control points. Many hearts can be in flight at once, and each owns its own
 * animators.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * The live room's "like" hearts: each addFavor sends one heart from the bottom centre up along
 * a random Bezier curve, fading out as it rises. setTheme picks the heart colours.
 */
public class FavorLayout extends RelativeLayout {

	/** Heart colours for each praise theme; theme values outside the table use theme 0. */
	private static final int[][] THEME_COLORS = {
			{0xFFFF5A7A, 0xFFFFB52E, 0xFF4FC3F7, 0xFF9CCC65, 0xFFBA68C8},
			{0xFFFF4081, 0xFFFF80AB, 0xFFF06292, 0xFFEC407A, 0xFFFFCDD2},
			{0xFFFFD54F, 0xFFFFB300, 0xFFFF8F00, 0xFFFFE082, 0xFFFFCA28},
	};

	/**
	 * One generator shared by every heart for its colour, end point and control points.
	 */
	private final Random random = new Random();
	/**
	 * Palette that addFavor reads when a heart is spawned; setTheme replaces it, so hearts already
	 * flying keep their colour.
	 */
	private int[] colors = THEME_COLORS[0];
	/**
	 * Side of each heart's square in pixels, converted from 28dp once at construction (84px at a
	 * display density of 3); it also sets the start point and the end-x range in addFavor.
	 */
	private int heartSize;

	public FavorLayout(Context context) {
		super(context);
		init();
	}

	public FavorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FavorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		heartSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
	}

	public void setTheme(int theme) {
		// Out-of-range values, including negatives, fall back to the first palette instead of
		// failing on the array index.
		colors = (theme >= 0 && theme < THEME_COLORS.length) ? THEME_COLORS[theme] : THEME_COLORS[0];
	}

	public void addFavor() {
		final ImageView heart = new ImageView(getContext());
		// nextInt(colors.length) gives an index from 0 to length - 1, so every colour in the
		// current palette is equally likely.
		heart.setImageDrawable(new HeartDrawable(colors[random.nextInt(colors.length)]));
		LayoutParams lp = new LayoutParams(heartSize, heartSize);
		lp.addRule(CENTER_HORIZONTAL, TRUE);
		lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		// The layout rules hold the heart at bottom centre only until the rise begins; after that
		// setX and setY from the rise listener place it.
		addView(heart, lp);

		// Size is read when the heart is added; if the layout has not been measured yet both are
		// 0, and the Math.max guards below keep nextInt from receiving a bound of zero or less.
		int width = getWidth();
		int height = getHeight();
		ObjectAnimator alphaIn = ObjectAnimator.ofFloat(heart, "alpha", 0.2f, 1f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(heart, "scaleX", 0.2f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(heart, "scaleY", 0.2f, 1f);
		AnimatorSet enter = new AnimatorSet();
		enter.setDuration(300);
		enter.setInterpolator(new LinearInterpolator());
		enter.playTogether(alphaIn, scaleX, scaleY);

		// Start equals the heart's own bottom-centre layout position in parent coordinates, so the
		// rise begins without a jump; e.g. width 600 and heartSize 84 give x 258 and y height -
		// 84.
		PointF start = new PointF((width - heartSize) / 2f, height - heartSize);
		// End x ranges from 0 to width - heartSize - 1, so the heart's right edge stays inside the
		// layout; y 0 is the top edge.
		PointF end = new PointF(random.nextInt(Math.max(width - heartSize, 1)), 0);
		// The first control point lies in the lower half and the second in the upper half, each at
		// a random x; with height 800, control1.y falls in [400, 800) and control2.y in [0, 400).
		PointF control1 = new PointF(random.nextInt(Math.max(width, 1)), random.nextInt(Math.max(height / 2, 1)) + height / 2f);
		PointF control2 = new PointF(random.nextInt(Math.max(width, 1)), random.nextInt(Math.max(height / 2, 1)));
		ValueAnimator rise = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
		rise.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF p = (PointF) animation.getAnimatedValue();
				heart.setX(p.x);
				heart.setY(p.y);
				// Fade follows the rise's progress: opaque where the pop-in left off, fully
				// transparent at the top.
				heart.setAlpha(1f - animation.getAnimatedFraction());
			}
		});
		rise.setDuration(3000);
		rise.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet all = new AnimatorSet();
		// Pop-in runs first, then the rise, so the whole set ends once after about 3.3 s and fires
		// a single end callback.
		all.playSequentially(enter, rise);
		all.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the finished heart keeps children from piling up while likes keep
				// arriving.
				removeView(heart);
			}
		});
		all.start();
	}

	/** A filled heart in one colour. */
	private static class HeartDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		HeartDrawable(int color) {
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
		}

		@Override
		public void draw(Canvas canvas) {
			// Drawn relative to the bounds the ImageView assigns, so the same shape fits any heart
			// size.
			float w = getBounds().width();
			float h = getBounds().height();
			float l = getBounds().left;
			float t = getBounds().top;
			// The path is rebuilt on each draw because the bounds may have changed since the last
			// one.
			path.reset();
			// The outline starts at the bottom tip, 95% down the bounds, and two cubic curves with
			// control points beyond the sides and above the top run up to the notch 28% down,
			// forming the two lobes.
			path.moveTo(l + w / 2, t + h * 0.95f);
			path.cubicTo(l - w * 0.25f, t + h * 0.45f, l + w * 0.2f, t - h * 0.15f, l + w / 2, t + h * 0.28f);
			path.cubicTo(l + w * 0.8f, t - h * 0.15f, l + w * 1.25f, t + h * 0.45f, l + w / 2, t + h * 0.95f);
			path.close();
			canvas.drawPath(path, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			// Equal intrinsic width and height keep the heart square when the ImageView scales it
			// into the heartSize box.
			return 56;
		}

		@Override
		public int getIntrinsicHeight() {
			return 56;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		/**
		 * Translucent because the area around the heart is left undrawn.
		 */
		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
