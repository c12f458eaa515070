// Stand-in for jp.wasabeef glide-transformations (Glide 3) CropSquareTransformation, written from the
// app's callers: keeps the centre square of the image (square covers).
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CropSquareTransformation extends BitmapTransformation {

    public CropSquareTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        if (size == source.getWidth() && size == source.getHeight()) {
            return source;
        }
        Bitmap bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        new Canvas(bitmap).drawBitmap(source, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    @Override
    public String getId() {
        return "CropSquareTransformation()";
    }
}
