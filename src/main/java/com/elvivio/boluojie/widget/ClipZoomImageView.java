/*
 * An ImageView driven by its own Matrix that lets the user pinch-zoom, drag and double-tap-zoom a
 * picture behind the crop circle, then copy out the circle's square. On the first global layout
 * with a drawable, onGlobalLayout fits and centres the image and derives initScale, midScale
 * (twice) and maxScale (four times). Touches pass through onTouch: the double-tap detector first,
 * then the scale detector, then a drag based on the average pointer position. Each matrix change
 * is followed by limitTranslation, which keeps the image's bounds within boundaryMargin of the
 * view's edges; gestures and the zoom animation share the matrix and the isAnimating flag.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.elvivio.boluojie.utils.DensityUtils;

/**
 * 支持缩放、移动、自动边界控制的View
 */
public class ClipZoomImageView extends ImageView implements
        ScaleGestureDetector.OnScaleGestureListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnTouchListener {

    private static final String TAG = ClipZoomImageView.class.getSimpleName();

    /**
     * 支持缩放时用于界定view的边界
     * <p/>
     * <p/>
     * 该view的实际宽度会做相应的缩减，缩减值：horizontalPadding
     */
    private int horizontalPadding;
    /**
     * 支持缩放时用于界定view的边界
     * <p/>
     * <p/>
     * 该view的实际高度会做相应的缩减，缩减值：verticalPadding
     */
    private int verticalPadding;

    /**
     * 每次移动的最小距离
     */
    private int minSlideDistance;
    /**
     * 初始缩放比例
     */
    private float initScale = 1.0f;
    /**
     * 双击放大比例
     */
    private static float midScale = 2.0f;
    /**
     * 最大缩放比例
     */
    public static float maxScale = 4.0f;
    /**
     * 是否正在执行缩放动画
     */
    private boolean isAnimating;

    /**
     * True until the initial fit has run; onGlobalLayout clears it so later layouts do not refit.
     */
    private boolean initialized = true;
    /**
     * A margin in raw pixels, not dp, used by limitTranslation and isCoveringClipArea to bound the
     * image's edges.
     */
    private int boundaryMargin = 200;

    /**
     * 矩阵的9个数值
     */
    private final float[] matrixValues = new float[9];

    private final Matrix matrix = new Matrix();
    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleDetector = null;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required for setImageMatrix to control how the drawable is placed.
        this.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Taps during an animation are ignored so two runnables never step the same matrix
                // at once.
                if (!isAnimating) {
                    final float x = e.getX();
                    final float y = e.getY();

                    float scale = getScale();

                    // Below midScale it zooms in to midScale, otherwise back to initScale; e.g.
                    // with initScale 0.5 and midScale 1.0, a tap at 0.8 zooms to 1.0 and a tap at
                    // 1.0 returns to 0.5.
                    if (scale < midScale) {
                        //执行缩放
                        postDelayed(new AutoZoomRunnable(midScale, x, y), 16);
                        isAnimating = true;
                    } else {
                        postDelayed(new AutoZoomRunnable(initScale, x, y), 16);
                        isAnimating = true;
                    }
                }

                // Returning true makes onTouch stop early, so the scale detector and drag code
                // never see that event.
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, this);
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        // With no drawable, or once an edge has passed its bound, the pinch is ignored; true is
        // still returned so the detector keeps tracking.
        if (getDrawable() == null || !isCoveringClipArea())
            return true;

        // Scaling proceeds below maxScale, or above initScale when the fingers close.
        if (scale < maxScale
                || scale > initScale && scaleFactor < 1.0f) {

            // The factor is clamped so the result stays within initScale and maxScale; e.g. scale
            // 3.8, maxScale 4, factor 1.1 gives 4 / 3.8 ≈ 1.053.
            if (scaleFactor * scale > maxScale) {
                scaleFactor = maxScale / scale;
            }
            if (scaleFactor * scale < initScale) {
                scaleFactor = initScale / scale;
            }
            // Scaling about the pinch focus keeps the point between the fingers in place on
            // screen.
            matrix.postScale(scaleFactor, scaleFactor,
                    detector.getFocusX(), detector.getFocusY());

            // translation
            limitTranslation();
            setImageMatrix(matrix);
        }
        return true;
    }

    /**
     * Maps the drawable's intrinsic bounds through the current matrix into view coordinates; with
     * no drawable the rect stays empty at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = this.matrix;
        RectF rectF = new RectF();

        Drawable drawable = getDrawable();
        if (drawable != null) {
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * 多点触控拖动状态
     */
    private int lastPointerCount;
    private boolean isDragging;
    private float lastFocusX;
    private float lastFocusY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (gestureDetector.onTouchEvent(event)) {
            // 双击时不继续执行响应缩放事件
            return true;
        }

        // The scale detector sees every event, so pinching and dragging can happen in the same
        // gesture.
        scaleDetector.onTouchEvent(event);

        // Averaging all pointers gives one focus point; with two fingers the drag follows their
        // midpoint.
        float x = 0, y = 0;
        //多点触控
        final int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        x = x / pointerCount;
        y = y / pointerCount;

        //每当触摸点个数发生变化时，重置lastFocusX , lastFocusY
        if (pointerCount != lastPointerCount) {
            isDragging = false;
            lastFocusX = x;
            lastFocusY = y;
        }

        lastPointerCount = pointerCount;
        // Pointer-down and pointer-up actions match no case; the pointer-count check above covers
        // those transitions.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastFocusX;
                float dy = y - lastFocusY;

                if (!isDragging) {
                    //是否正在拖动
                    isDragging = isMovedEnough(dx, dy);
                }
                if (isDragging) {
                    if (getDrawable() != null) {
                        // dx and dy are measured from the previous move, so each step adds only
                        // the new motion before the bounds are applied.
                        matrix.postTranslate(dx, dy);
                        // translation
                        limitTranslation();
                        setImageMatrix(matrix);
                    }
                }
                lastFocusX = x;
                lastFocusY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resetting the count makes the next touch start with a fresh reference point.
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * Only equal x and y scales are ever applied, so MSCALE_X gives the overall zoom; before the
     * fit the identity matrix gives 1.
     */
    public final float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 开启globalLayout事件，在首次绘制布局时初始化相关尺寸
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fit has to wait for a layout pass, since the view's size is unknown until then.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {


        // Runs on every layout until one finds a drawable; the fit then happens exactly once.
        if (initialized) {


            final Drawable drawable = getDrawable();

            if (drawable != null) {

                int width = getWidth();
                int height = getHeight();

                int mIntrinsicWidth = drawable.getIntrinsicWidth();
                int mIntrinsicHeight = drawable.getIntrinsicHeight();

                // With crop area cw × ch, an image narrower than cw and taller than ch scales to
                // cw / width, one shorter than ch and wider than cw scales to ch / height, and one
                // smaller in both takes the larger ratio; e.g. a 540×960 image in 1080×1920 gets
                // max(2.0, 2.0) = 2.0. An image at least as large in both dimensions keeps scale
                // 1.
                float scale = 1.0f;

                // 缩放到宽度，高度会充满
                if (mIntrinsicWidth < getWidth() - 2 * horizontalPadding && mIntrinsicHeight > getHeight() - 2 * verticalPadding) {
                    scale = ((float) (1 * getWidth() - 2 * horizontalPadding)) / mIntrinsicWidth;
                }

                //缩放到高度，宽度会充满
                if (mIntrinsicHeight < getHeight() - 2 * verticalPadding && mIntrinsicWidth > getWidth() - 2 * horizontalPadding) {
                    scale = ((float) (1 * getHeight() - 2 * verticalPadding)) / mIntrinsicHeight;
                }

                //小于宽度和高度的图片，需要缩放到宽度和高度的最小值，否则剪切区会全白
                if (mIntrinsicWidth < getWidth() - 2 * horizontalPadding && mIntrinsicHeight < getHeight() - 2 * verticalPadding) {
                    scale = Math.max(((float) (1 * getWidth() - 2 * horizontalPadding)) / mIntrinsicWidth, ((float) (1 * getHeight() - 2 * verticalPadding)) / mIntrinsicHeight);
                }

                // midScale and maxScale are static, so the latest fit sets them for every
                // instance.
                initScale = scale;
                midScale = initScale * 2;
                maxScale = initScale * 4;

                // The translate centres the image, and scaling around the view centre then keeps
                // it centred; e.g. 1080 − 540 gives an x offset of 270 before scaling.
                matrix.postTranslate((width - mIntrinsicWidth) / 2,
                        (height - mIntrinsicHeight) / 2);
                matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

                setImageMatrix(matrix);

                initialized = false;
            }

        }
    }

    /**
     * Renders the view over a white background, then cuts a 200 dp square centred on the view, the
     * square that bounds the overlay's 100 dp circle. Bitmap.createBitmap throws if the view is
     * smaller than that square.
     */
    public Bitmap getClippedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(-1);
        draw(canvas);
        return Bitmap.createBitmap(bitmap, getWidth() / 2 - DensityUtils.dip2px(getContext(), 100), getHeight() / 2 - DensityUtils.dip2px(getContext(), 100), DensityUtils.dip2px(getContext(), 200), DensityUtils.dip2px(getContext(), 200));
    }

    /**
     * 拖动时根据当前matrix进行偏移量调整
     */
    private void limitTranslation() {
        // matrix 处理后
        RectF rectF = getMatrixRectF();

        // 剪切区域大小
        int clipWidth = getWidth() - 2 * horizontalPadding;
        int clipHeight = getHeight() - 2 * verticalPadding;

        float deltaX = 0;
        float deltaY = 0;


        // e.g. margin 200 and right edge at 150 gives deltaX 50, bringing the right edge back to
        // 200.
        if (rectF.right < boundaryMargin) {// 右边缘移出左侧界限
            deltaX = boundaryMargin - rectF.right;
        }
        // When both horizontal checks hold, this later assignment wins.
        if (rectF.left > clipWidth - boundaryMargin) {// 左边缘移出右侧界限
            deltaX = clipWidth - boundaryMargin - rectF.left;
        }

        if (rectF.bottom < boundaryMargin)// 下边缘移出上侧界限
            deltaY = boundaryMargin - rectF.bottom;
        if (rectF.top > clipHeight - boundaryMargin)
            deltaY = clipHeight - boundaryMargin - rectF.top;

        // A single combined translation; the scale is not changed here.
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 移动距离是否达到最小滑动距离
     */
    private boolean isMovedEnough(float dx, float dy) {
        // Compares the Euclidean distance; minSlideDistance is never assigned, so it stays 0 and
        // any movement starts a drag.
        if (Math.sqrt(dx * dx + dy * dy) >= minSlideDistance) {
            return true;
        }
        return false;
    }

    /**
     * Animates zoom by multiplying the scale by 7% each 16 ms frame; from 1.0 to 2.0 that takes 11
     * steps (1.07¹¹ ≈ 2.105) before the final correction.
     */
    private class AutoZoomRunnable implements Runnable {

        static final float ZOOM_IN = 1.07f;
        static final float ZOOM_OUT = 0.93f;

        private float targetScale;
        private float focusX;
        private float focusY;
        private float scaleStep;

        public AutoZoomRunnable(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            // The direction is fixed when the runnable is created; an equal current scale picks
            // ZOOM_OUT, which the final correction then undoes.
            if (getScale() < this.targetScale) {
                scaleStep = ZOOM_IN;
            } else {
                scaleStep = ZOOM_OUT;
            }
        }

        @Override
        public void run() {
            matrix.postScale(scaleStep, scaleStep, focusX, focusY);

            limitTranslation();
            setImageMatrix(matrix);

            float curScale = getScale();

            // 未到目标比例则继续缩放
            if (scaleStep > 1.0f && curScale < targetScale || scaleStep < 1.0f && targetScale < curScale) {
                postDelayed(this, 16);
            } else {
                // 修正为目标比例
                final float deltaScale = targetScale / curScale;
                matrix.postScale(deltaScale, deltaScale, focusX, focusY);

                // 修正放大后画面位置
                limitTranslation();
                setImageMatrix(matrix);
                // Clearing the flag lets the next double tap start a new animation.
                isAnimating = false;
            }
        }
    }


    /**
     * 检测画面是否仍在剪切区的边界范围内
     */
    private boolean isCoveringClipArea() {
        // 剪切区域大小
        int clipWidth = getWidth() - 2 * horizontalPadding;
        int clipHeight = getHeight() - 2 * verticalPadding;

        // matrix 处理后
        RectF rectF = getMatrixRectF();

        // Touching the margin exactly still counts as covering. limitTranslation only corrects
        // strictly past the margin.
        if (rectF.right < boundaryMargin || rectF.left > clipWidth - boundaryMargin || rectF.bottom < boundaryMargin || rectF.top > clipHeight - boundaryMargin) {
            // One edge past its bound is enough to report that the image no longer covers the
            // area.
            return false;
        }
        return true;
    }

    /**
     * 设置裁剪框水平内边距
     *
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        // The initial fit is not redone; the value only affects later limitTranslation and
        // isCoveringClipArea calls.
        this.horizontalPadding = mHorizontalPadding;
    }
}
