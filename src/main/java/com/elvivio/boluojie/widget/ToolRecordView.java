/*
 * Draws a square view with a background image and a white arc that grows clockwise from the top as
 * setSecond is called. The side length comes from the width measure spec, and each setSecond call
 * invalidates the view so onDraw repaints with the new sweep.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.widget.ViewUtils;

public class ToolRecordView extends View {

    private Context context;
    private int size;
    /**
     * Elapsed seconds, where each second adds 6 degrees, so 60 s completes the circle.
     */
    private float second;

    public ToolRecordView(Context context) {
        this(context, null);
    }

    public ToolRecordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public void setSecond(float second) {
        this.second = second;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the width from the spec so the view is square.
        size = ViewUtils.getSpecSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The background is decoded and scaled to size by size on every draw.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bg_tool_record, options);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        canvas.drawBitmap(scaleBitmap, 0, 0, bgPaint);
        drawProgress(canvas);
        super.onDraw(canvas);
    }

    private void drawProgress(Canvas canvas) {
        RectF oval = new RectF();
        // Insets the oval by a fifth of the side on each edge, so a size of 500 gives an oval from
        // 100 to 400.
        oval.set(size / 5, size / 5, size * 4 / 5, size * 4 / 5);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(context.getResources().getColor(R.color.white));
        // Starts at -90 degrees, the top, and sweeps 6 * second degrees, so 30 s draws a half
        // circle and 60 s a full one.
        canvas.drawArc(oval, -90, 6 * second, false, paint);
    }
}
