/*
 * Stacks the zoomable image and the circular overlay, both filling the layout, with the overlay
 * added second so it draws on top. It holds the horizontal padding shared by both children and
 * forwards crop requests to the image view, whose output covers the same centred square that
 * bounds the overlay's circle.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * 自定义ClipImageLayout，管理两个子View，ClipZoomImageView和ClipImageBorderView<br/>
 * 负责设置ClipImageBorderView的实际宽度（该View的实际宽度会有一定的水平内边距）<br/>
 * 用于初始化一些属性
 */
public class ClipImageLayout extends RelativeLayout {

    // 水平padding
    private int horizontalPadding = 0;
    private ClipZoomImageView zoomImageView;
    private ClipImageBorderView borderView;

    /**
     * The image view fits a picture only once, on the first global layout that finds a drawable;
     * later bitmaps keep the existing matrix.
     */
    public void setImage(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        zoomImageView = new ClipZoomImageView(context);
        borderView = new ClipImageBorderView(context);
        // Both children use MATCH_PARENT, so they share one coordinate space and the overlay's
        // circle centre matches the image view's crop centre.
        RelativeLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(zoomImageView, lp);
        this.addView(borderView, lp);

        //dp转px
        this.horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                this.horizontalPadding, getResources().getDisplayMetrics());

        // The field starts at 0, so the dp conversion above yields 0 px and both children begin
        // without padding.
        zoomImageView.setHorizontalPadding(horizontalPadding);
        borderView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * 设置裁剪框水平内边距
     *
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        // The value is stored here and forwarded to the child views.
        this.horizontalPadding = mHorizontalPadding;
        // Unlike the constructor, this passes the value on without dp conversion, so callers
        // supply pixels.
        zoomImageView.setHorizontalPadding(horizontalPadding);
        borderView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * 获取剪切后的Bitmap
     *
     * @return 裁剪区内的图像
     */
    public Bitmap getClippedBitmap() {
        // Needs the image view laid out with a non-zero size, since Bitmap.createBitmap rejects
        // zero dimensions.
        return zoomImageView.getClippedBitmap();
    }
}
