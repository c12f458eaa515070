package com.elvivio.boluojie.utils;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps in Java (no RenderScript): three box-blur passes each way, close to a Gaussian
 * blur of the given radius.
 */
public class BlurHelper {

    private static final int PASSES = 3;

    /**
     * Blurs bitmap with radius in pixels. With canReuseInBitmap the result is written into
     * bitmap itself when it is mutable; otherwise a copy is blurred. A radius below 1 returns
     * the bitmap unchanged.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        Bitmap out = canReuseInBitmap && bitmap.isMutable()
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (out == null) {
            return bitmap;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        if (w == 0 || h == 0) {
            return out;
        }
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] a = new int[w * h];
        int[] r = new int[w * h];
        int[] g = new int[w * h];
        int[] b = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            a[i] = (p >>> 24) & 0xff;
            r[i] = (p >> 16) & 0xff;
            g[i] = (p >> 8) & 0xff;
            b[i] = p & 0xff;
        }
        int[] tmp = new int[Math.max(w, h)];
        int[] channelTmp = new int[w * h];
        for (int[] channel : new int[][]{a, r, g, b}) {
            for (int pass = 0; pass < PASSES; pass++) {
                boxBlurRows(channel, channelTmp, w, h, radius, tmp);
                boxBlurColumns(channelTmp, channel, w, h, radius, tmp);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (a[i] << 24) | (r[i] << 16) | (g[i] << 8) | b[i];
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Horizontal running-mean of src into dst; edges repeat the border pixel. */
    private static void boxBlurRows(int[] src, int[] dst, int w, int h, int radius, int[] line) {
        int window = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            System.arraycopy(src, row, line, 0, w);
            int sum = 0;
            for (int k = -radius; k <= radius; k++) {
                sum += line[clamp(k, w)];
            }
            for (int x = 0; x < w; x++) {
                dst[row + x] = sum / window;
                sum += line[clamp(x + radius + 1, w)] - line[clamp(x - radius, w)];
            }
        }
    }

    /** Vertical running-mean of src into dst; edges repeat the border pixel. */
    private static void boxBlurColumns(int[] src, int[] dst, int w, int h, int radius, int[] line) {
        int window = radius * 2 + 1;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                line[y] = src[y * w + x];
            }
            int sum = 0;
            for (int k = -radius; k <= radius; k++) {
                sum += line[clamp(k, h)];
            }
            for (int y = 0; y < h; y++) {
                dst[y * w + x] = sum / window;
                sum += line[clamp(y + radius + 1, h)] - line[clamp(y - radius, h)];
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
