/*
 * Draws the dark overlay with a see-through circle that marks the crop area over the image. Each
 * onDraw paints translucent black over the whole view on an offscreen layer, strokes a ring, then
 * erases a filled circle with DST_OUT so the image beneath shows through when the layer is
 * composited back. The ring and the hole are both centred in the view with a fixed 100 dp radius.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elvivio.boluojie.utils.DensityUtils;

/**
 * 圆形裁剪区域
 */
public class ClipImageBorderView extends View {
    /**
     * 水平方向与View的边距
     */
    private int horizontalPadding;
    /**
     * 垂直方向与View的边距
     */
    private int topOffset;
    /**
     * 裁剪区的边长
     */
    private int circleDiameter;
    /**
     * 边框的颜色，默认为白色
     */
    private int borderColor = Color.parseColor("#FFFFFF");
    /**
     * 裁剪区的填充颜色
     */
    private int fillColor = Color.parseColor("#FFFFFF");
    /**
     * 边框的宽度 单位dp
     */
    private int borderWidth = 1;

    private Paint paint;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
        // After the super call, borderWidth is converted once from dp to pixels; at density 3.0
        // the 1 dp default becomes a 3 px stroke.
        super(context, attrs, defStyle);

        // 处理像素密度
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
                .getDisplayMetrics());
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer makes DST_OUT erase only this layer's dark fill; the image drawn
        // beneath is left intact when the layer is restored.
        final int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint,
                Canvas.ALL_SAVE_FLAG);


        // 计算裁剪区尺寸
        circleDiameter = getWidth() - 2 * horizontalPadding;
        topOffset = (getHeight() - circleDiameter) / 2;

        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // 绘制圆形边框
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the 100 dp radius, so the inner half of the ring is erased by
        // the hole drawn next and only the outer half shows.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DensityUtils.dip2px(getContext(), 100), paint);

        // 绘制裁剪区
        paint.setColor(fillColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setStyle(Paint.Style.FILL);

        // 绘制圆形
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DensityUtils.dip2px(getContext(), 100), paint);

        // The paint is reused on every draw, so the mode must be reset; left at DST_OUT, the next
        // frame's dark fill would erase instead of paint.
        paint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    /**
     * Only stores the value; nothing here invalidates, so it applies from the next draw.
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        this.horizontalPadding = mHorizontalPadding;
    }
}
