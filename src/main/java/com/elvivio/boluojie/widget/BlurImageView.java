/*
 * An ImageView that can draw a blurred copy of its bitmap. setImageBitmap keeps the source bitmap
 * beside the normal ImageView state. onDraw either stretches BitmapUtils.blur output over the view
 * bounds when the radius is positive, or falls back to ImageView drawing.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvivio.boluojie.common.BitmapUtils;

public class BlurImageView extends ImageView{
    private Paint paint = new Paint();
    private Bitmap sourceBitmap;
    private int blurRadius;

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A radius of 0 or less turns the blur off; invalidate redraws with the new value.
     */
    public void setBlur(int blurRadius){
        this.blurRadius = blurRadius;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if(bitmap!=null){
            super.setImageBitmap(bitmap);
        } else {
            super.setImageBitmap(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no source bitmap, including images set through other setters, nothing is drawn, not
        // even by ImageView.
        if(sourceBitmap!=null){
            // Covers the whole view, ignoring padding and scaleType.
            Rect destRect = new Rect(0, 0, getWidth(), getHeight());
            if(blurRadius > 0){
                // The blur is recomputed on every draw; the whole bitmap is scaled into the view.
                canvas.drawBitmap(BitmapUtils.blur(sourceBitmap, blurRadius), null, destRect, paint);
            }else{
                super.onDraw(canvas);
            }
        }
    }
}
