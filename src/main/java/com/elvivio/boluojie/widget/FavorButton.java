/*
 * Wraps an icon from favor_button in a ring that shows progress: onDraw strokes an arc from twelve
 * o'clock clockwise, covering progress/maxProgress of a full turn. The two- and three-argument
 * constructors read stroke width, arc color and icon from the FavorButton styleable after init,
 * which sets the context the dp conversion uses. setProgress and setProgressNotInUiThread store
 * the value and request a redraw.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.utils.DensityUtils;

public class FavorButton extends FrameLayout {

    private static final int DEFAULT_BORDER_WIDTH = 2;

    private static final int DEFAULT_IMAGE_RES = R.drawable.ic_live_praise;

    /**
     * Static, so one value divides progress for every FavorButton.
     */
    public static int maxProgress = 100;
    
    private int progress = 0;

    private Context context;
    private Paint paint;
    private ImageView icon;
    private int strokeWidth = DEFAULT_BORDER_WIDTH;
    /**
     * Kept only by the single-argument constructor, which reads no attributes; the others replace
     * it with the attribute or defaultTrackColor.
     */
    private int color = Color.argb(255, 255, 216, 0);
    private static final int defaultTrackColor = Color.argb(76, 255, 255, 255);
    private RectF arcBounds;

    public FavorButton(Context context) {
        super(context);
        inflateLayout();
        setupViews();
        init();
    }

    public FavorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        setupViews();
        init();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FavorButton, 0, 0);
        strokeWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
        // Without the attribute the default 2 is taken as dp and converted, e.g. 4 px at density
        // 2.0; a given dimension is used in pixels. The one-argument constructor keeps 2 px.
        if (!a.hasValue(0)) strokeWidth= DensityUtils.dip2px(this.context,strokeWidth);
        color = a.getColor(1, defaultTrackColor);
        int resId = a.getResourceId(2, DEFAULT_IMAGE_RES);
        a.recycle();
        icon.setImageResource(resId);
    }

    public FavorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
        setupViews();
        init();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FavorButton, defStyle, 0);
        strokeWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
        if (!a.hasValue(0)) strokeWidth= DensityUtils.dip2px(this.context,strokeWidth);
        color = a.getColor(1, defaultTrackColor);
        int resId = a.getResourceId(2, DEFAULT_IMAGE_RES);
        a.recycle();
        icon.setImageResource(resId);
    }

    public void init() {
        // ViewGroups skip onDraw by default; without this the arc is never drawn.
        setWillNotDraw(false);
        context = getContext();
        arcBounds = new RectF();
        paint = new Paint();
    }

    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.favor_button, this);
        icon = (ImageView) findViewById(R.id.iv_favor_ico);
    }

    public void setupViews() { }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The arc uses a square of the shorter side from the top-left corner, so in a 100x80 view
        // it sits at the left.
        if (width != height) {
            int min = Math.min(width, height);
            height = min;
            width = min;
        }
        paint.setAntiAlias(true);
        paint.setColor(color);

        canvas.drawColor(Color.TRANSPARENT);


        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Insets by half the stroke so the line stays inside: stroke 4 in an 80 square gives 2,2
        // to 78,78; integer division makes stroke 3 inset by 1.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = width - strokeWidth / 2;
        arcBounds.bottom = height - strokeWidth / 2;
        
        float percentInDecimal = (float) progress / maxProgress;
        // E.g. progress 25 of 100 sweeps 90 degrees, from the top to three o'clock.
        float sweepAngleInDegree = 360 * percentInDecimal;
        canvas.drawArc(arcBounds, -90, sweepAngleInDegree, false, paint);
    }

    public void setProgress(int progress) {

        this.progress = progress;
        invalidate();
    }

    /**
     * postInvalidate lets a background thread ask for a redraw; setProgress must be called on the
     * UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }
}
