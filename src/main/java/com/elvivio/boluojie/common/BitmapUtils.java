package com.elvivio.boluojie.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elvivio.boluojie.utils.BlurHelper;

/**
 * Decoding images at a bounded size, rounding and blurring bitmaps.
 */
public class BitmapUtils {

    /**
     * The image at path; null when it cannot be decoded.
     */
    public static Bitmap loadFromPath(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The image at path with its longer side at most maxSide pixels (smaller images stay as
     * they are); null when it cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return BitmapFactory.decodeFile(path);
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        float scale = maxSide / (float) side;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap decodeScaled(String path, int maxSide) {
        return decodeSampledBitmap(path, maxSide);
    }

    public static Bitmap compressBitmap(String path, int maxSide) {
        return decodeSampledBitmap(path, maxSide);
    }

    /**
     * A copy of bitmap with corners rounded by radius pixels.
     */
    public static Bitmap roundCornerBitmap(Bitmap bitmap, int radius) {
        return round(bitmap, radius, 0xFF000000);
    }

    /**
     * A copy of bitmap with corners rounded by radiusPercent of half its shorter side (50 or
     * more gives a circle, for a square bitmap). maskColor fills the mask before the bitmap is
     * drawn into it; only its shape counts, so it is used opaque.
     */
    public static Bitmap roundBitmap(int maskColor, Bitmap bitmap, int radiusPercent) {
        if (bitmap == null) {
            return null;
        }
        float shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float radius = shorter * Math.min(Math.max(radiusPercent, 0), 50) / 100f;
        return round(bitmap, radius, maskColor | 0xFF000000);
    }

    private static Bitmap round(Bitmap bitmap, float radius, int maskColor) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setColor(maskColor);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A blurred copy of bitmap (radius in pixels).
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        return BlurHelper.blur(bitmap, radius, false);
    }
}
