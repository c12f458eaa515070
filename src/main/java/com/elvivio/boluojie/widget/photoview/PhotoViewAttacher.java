/*
 * Turns touch gestures into a zoom-and-pan matrix for an ImageView. The image is drawn with
 * drawMatrix: baseMatrix, which fits the drawable into the view by scale type, followed by
 * suppMatrix, which holds the user's zoom and pan; scale values are read from suppMatrix, so 1
 * means the fitted size. onTouch feeds each event to a ScaleGestureDetector and a GestureDetector
 * whose callbacks edit suppMatrix. checkMatrixBounds then pulls the image back inside the view and
 * records whether a horizontal edge is reached, so a parent can take over the drag. update and
 * onGlobalLayout rebuild the base fit when the drawable or the view bounds change; cleanup
 * detaches it from the view.
 */
package com.elvivio.boluojie.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to scale, drag to pan, double tap to step through the
 * mid, max and min scales, taps reported to the listeners. Works on the view's image Matrix.
 */
public class PhotoViewAttacher implements ZoomableView, View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Scale limits relative to the base fit; a double tap steps through mid, max, then min.
	 */
	public static final float DEFAULT_MAX_SCALE = 3.0f;
	public static final float DEFAULT_MID_SCALE = 1.75f;
	public static final float DEFAULT_MIN_SCALE = 1.0f;

	private ImageView imageView;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	private float minScale = DEFAULT_MIN_SCALE;
	private float midScale = DEFAULT_MID_SCALE;
	private float maxScale = DEFAULT_MAX_SCALE;
	private boolean allowParentInterceptOnEdge = true;
	private boolean zoomEnabled = true;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Holds only uniform scales and translations, so its MSCALE_X is the zoom level.
	 */
	private final Matrix suppMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	/**
	 * Reused buffer for reading suppMatrix values.
	 */
	private final float[] matrixValues = new float[9];

	/**
	 * View bounds at the last refit; onGlobalLayout refits only when they change, and they start
	 * at 0 so the first real layout refits.
	 */
	private int lastTop, lastRight, lastBottom, lastLeft;
	/**
	 * Set by checkMatrixBounds and read by onScroll to decide when the parent may take the drag.
	 */
	private boolean atLeftEdge, atRightEdge;

	private OnMatrixChangeListener matrixChangeListener;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;
	private View.OnLongClickListener longClickListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// Takes over the view's touch listener; setting another one on the view ends gesture
		// handling.
		imageView.setOnTouchListener(this);
		ViewTreeObserver observer = imageView.getViewTreeObserver();
		if (observer != null) {
			observer.addOnGlobalLayoutListener(this);
		}
		setImageViewScaleTypeMatrix(imageView);

		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Skips degenerate factors so the matrix never picks up NaN or infinity.
				if (Float.isNaN(factor) || Float.isInfinite(factor)) {
					return false;
				}
				float scale = getScale();
				// Zooming in stops once scale reaches maxScale, and zooming out once it falls to
				// 0.75 of minScale; with min 1 a pinch may go down to 0.75, and onTouch eases it
				// back to 1 on release. The test uses the scale before this step, so one step can
				// end a little past either limit.
				if ((scale < maxScale || factor < 1f) && (scale > minScale * 0.75f || factor > 1f)) {
					suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					checkAndDisplayMatrix();
				}
				return true;
			}
		});

		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pan is left alone while a pinch is running.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// GestureDetector gives the distance as previous minus current position, so the
				// image moves by its negation.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// Hand the drag on to a parent pager once the image edge is reached.
				ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
				if (allowParentInterceptOnEdge && parent != null) {
					boolean towardsLeftEdge = distanceX < 0;
					// distanceX below 0 is a drag to the right; at the left edge that drag, or at
					// the right edge a drag to the left, lets the parent intercept, for example to
					// turn a pager page.
					if ((atLeftEdge && towardsLeftEdge) || (atRightEdge && !towardsLeftEdge)) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null) {
					longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
				}
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				float x = e.getX(), y = e.getY();
				if (photoTapListener != null && rect != null && rect.contains(x, y)) {
					// Example: rect left 100 and width 400, tap at x 300 → xResult 0.5.
					float xResult = (x - rect.left) / rect.width();
					float yResult = (y - rect.top) / rect.height();
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, xResult, yResult);
					return true;
				}
				// Taps outside the image, or with no photo listener set, go to the view tap
				// listener.
				if (viewTapListener != null) {
					viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, x, y);
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float x = e.getX(), y = e.getY();
				// With the default scales this cycles 1 → 1.75 → 3 → 1, zooming around the tap
				// point.
				if (scale < midScale) {
					zoomTo(midScale, x, y);
				} else if (scale < maxScale) {
					zoomTo(maxScale, x, y);
				} else {
					zoomTo(minScale, x, y);
				}
				return true;
			}
		});
		// Fits the current drawable right away.
		update();
	}

	/** Re-reads the drawable and fits it to the view again; call after the image changes. */
	public void update() {
		// imageView is null after cleanup.
		if (imageView == null) {
			return;
		}
		if (zoomEnabled) {
			setImageViewScaleTypeMatrix(imageView);
			updateBaseMatrix(imageView.getDrawable());
		} else {
			// With zoom off only the user's zoom and pan are cleared; the base fit is not rebuilt.
			resetMatrix();
		}
	}

	public void cleanup() {
		if (imageView != null) {
			ViewTreeObserver observer = imageView.getViewTreeObserver();
			// ViewTreeObserver throws when a dead observer is used, so removal happens only while
			// it is alive.
			if (observer != null && observer.isAlive()) {
				observer.removeGlobalOnLayoutListener(this);
			}
			imageView.setOnTouchListener(null);
		}
		// Every method that touches the view checks for null, so after this they do nothing.
		imageView = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returning false lets the ImageView handle the event in the usual way.
		if (!zoomEnabled || ((ImageView) v).getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
			// Keep the parent from taking the gesture until the image reaches an edge.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		// The scale detector runs first so isInProgress is current when the gesture detector's
		// onScroll checks it.
		boolean handled = scaleDetector.onTouchEvent(ev);
		// Written so the gesture detector is called even when the scale detector already handled
		// the event.
		handled = gestureDetector.onTouchEvent(ev) || handled;
		int action = ev.getActionMasked();
		// A gesture that ends below minScale animates back to minScale around the image centre.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < minScale) {
			RectF rect = getDisplayRect();
			if (rect != null) {
				zoomTo(minScale, rect.centerX(), rect.centerY());
			}
		}
		return handled;
	}

	@Override
	public void onGlobalLayout() {
		if (imageView == null || !zoomEnabled) {
			return;
		}
		int top = imageView.getTop(), right = imageView.getRight(), bottom = imageView.getBottom(), left = imageView.getLeft();
		// Refits only on a real change of position or size; the refit also clears the user's zoom.
		if (top != lastTop || bottom != lastBottom || left != lastLeft || right != lastRight) {
			updateBaseMatrix(imageView.getDrawable());
			lastTop = top;
			lastRight = right;
			lastBottom = bottom;
			lastLeft = left;
		}
	}

	@Override
	public RectF getDisplayRect() {
		// Corrects the bounds first; the returned RectF is one shared object that the next call
		// overwrites, so callers must copy it to keep it.
		checkMatrixBounds();
		return getDisplayRect(getDisplayMatrix());
	}

	private RectF getDisplayRect(Matrix matrix) {
		if (imageView == null) {
			return null;
		}
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		// Starts from the drawable's own size and maps it through the matrix into view
		// coordinates.
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(displayRect);
		return displayRect;
	}

	@Override
	public float getMaxScale() {
		return maxScale;
	}

	@Override
	public float getMidScale() {
		return midScale;
	}

	@Override
	public float getMinScale() {
		return minScale;
	}

	@Override
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public ImageView.ScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public boolean isZoomable() {
		return zoomEnabled;
	}

	@Override
	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
		allowParentInterceptOnEdge = allowParentIntercept;
	}

	@Override
	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	@Override
	public void setMidScale(float midScale) {
		this.midScale = midScale;
	}

	@Override
	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	@Override
	public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
		matrixChangeListener = listener;
	}

	@Override
	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		// null, MATRIX and the current type are ignored; any other type is stored and applied
		// through update.
		if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
			this.scaleType = scaleType;
			update();
		}
	}

	@Override
	public void setZoomable(boolean zoomable) {
		zoomEnabled = zoomable;
		// Through update, turning zoom off clears the user's zoom and turning it on refits the
		// drawable.
		update();
	}

	@Override
	public void zoomTo(float scale, float focalX, float focalY) {
		if (imageView == null) {
			return;
		}
		final float startScale = getScale();
		// The target is clamped into minScale..maxScale.
		final float targetScale = Math.max(minScale, Math.min(maxScale, scale));
		final float fx = focalX, fy = focalY;
		final long start = System.currentTimeMillis();
		final long duration = 200;
		imageView.post(new Runnable() {
			@Override
			public void run() {
				if (imageView == null) {
					return;
				}
				// Linear progress over 200 ms. Example: start 1, target 3, halfway the wanted
				// scale is 2, and if the current scale is 1.6 this frame scales by 1.25.
				float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) duration);
				float wanted = startScale + (targetScale - startScale) * t;
				float delta = wanted / getScale();
				suppMatrix.postScale(delta, delta, fx, fy);
				checkAndDisplayMatrix();
				if (t < 1f) {
					// Keeps stepping each frame until t reaches 1; the last step aims exactly at
					// the target.
					imageView.postOnAnimation(this);
				}
			}
		});
	}

	public Matrix getDisplayMatrix() {
		// Base fit first, then the user's zoom and pan on top; the same drawMatrix object is
		// returned each time.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		setImageViewMatrix(getDisplayMatrix());
	}

	private void setImageViewMatrix(Matrix matrix) {
		if (imageView == null) {
			return;
		}
		imageView.setImageMatrix(matrix);
		if (matrixChangeListener != null) {
			RectF rect = getDisplayRect(matrix);
			if (rect != null) {
				matrixChangeListener.onMatrixChanged(rect);
			}
		}
	}

	/** Keeps the image inside the view: centred when smaller, edge to edge when larger. */
	private void checkMatrixBounds() {
		if (imageView == null) {
			return;
		}
		RectF rect = getDisplayRect(getDisplayMatrix());
		if (rect == null) {
			return;
		}
		float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;
		int viewHeight = imageView.getHeight();
		int viewWidth = imageView.getWidth();
		// An image that fits its height is centred vertically; a taller one only has a gap at the
		// top or bottom closed.
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (width <= viewWidth) {
			// Example: view 1080 wide, image 540 wide at left 100 → deltaX 270 - 100 = 170, so it
			// sits centred at left 270. A fitting image counts as being at both edges, so any
			// horizontal drag can pass to the parent.
			deltaX = (viewWidth - width) / 2 - rect.left;
			atLeftEdge = true;
			atRightEdge = true;
		} else if (rect.left >= 0) {
			deltaX = -rect.left;
			atLeftEdge = true;
			atRightEdge = false;
		} else if (rect.right <= viewWidth) {
			deltaX = viewWidth - rect.right;
			atLeftEdge = false;
			atRightEdge = true;
		} else {
			atLeftEdge = false;
			atRightEdge = false;
		}
		// Only suppMatrix is corrected; the base fit is left as it is.
		suppMatrix.postTranslate(deltaX, deltaY);
	}

	private static void setImageViewScaleTypeMatrix(ImageView imageView) {
		// A ZoomableView such as PhotoView sends setScaleType to this class, which ignores MATRIX,
		// so that view sets its own scale type.
		if (!(imageView instanceof ZoomableView)) {
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
		}
	}

	private void resetMatrix() {
		suppMatrix.reset();
		setImageViewMatrix(getDisplayMatrix());
		checkMatrixBounds();
	}

	/** Fits the drawable into the view as the scale type says; this is scale 1. */
	private void updateBaseMatrix(Drawable d) {
		if (imageView == null || d == null) {
			return;
		}
		float viewWidth = imageView.getWidth();
		float viewHeight = imageView.getHeight();
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		baseMatrix.reset();
		// With either size unknown or 0 the base stays the identity.
		if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
			float widthScale = viewWidth / drawableWidth;
			float heightScale = viewHeight / drawableHeight;
			if (scaleType == ImageView.ScaleType.CENTER) {
				// CENTER keeps the drawable at its own size.
				baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
			} else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
				// Example: view 1000×500, drawable 500×500 → scale 2, offset (0, -250), so the
				// drawable covers the view and is cropped at top and bottom.
				float scale = Math.max(widthScale, heightScale);
				baseMatrix.postScale(scale, scale);
				baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
			} else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
				// Shrinks to fit but never enlarges past scale 1.
				float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
				baseMatrix.postScale(scale, scale);
				baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
			} else {
				RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
				RectF dst = new RectF(0, 0, viewWidth, viewHeight);
				// FIT_CENTER and any other type use Matrix.ScaleToFit.CENTER.
				Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
				if (scaleType == ImageView.ScaleType.FIT_START) {
					fit = Matrix.ScaleToFit.START;
				} else if (scaleType == ImageView.ScaleType.FIT_END) {
					fit = Matrix.ScaleToFit.END;
				} else if (scaleType == ImageView.ScaleType.FIT_XY) {
					fit = Matrix.ScaleToFit.FILL;
				}
				baseMatrix.setRectToRect(src, dst, fit);
			}
		}
		// Clears the user's zoom and shows the new fit.
		resetMatrix();
	}

	public interface OnMatrixChangeListener {
		/**
		 * rect is the image's bounds in view coordinates after each matrix change.
		 */
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		/** x and y are the tap's place on the photo, each from 0 to 1. */
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		/**
		 * x and y are in the view's pixel coordinates.
		 */
		void onViewTap(View view, float x, float y);
	}
}
