/*
 * Draws a bitmap watermark over a camera frame into an offscreen framebuffer and returns that
 * framebuffer's texture. There are two entry points, one for an external OES texture with its
 * texture matrix and one for an ordinary 2D texture, and each has its own framebuffer.
 * setWaterMark only swaps the bitmap and marks the old GL texture stale. Both uploading and
 * deleting textures happen later inside the draw methods or release, so GL work stays on the
 * thread that draws.
 */
package com.sensetime.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.sensetime.utils.GLHelper;

public class WTWaterMark {
    private Bitmap mWaterMark = null;
    /**
     * Zero or more is the uploaded texture of mWaterMark; -1 means it still has to be uploaded on
     * the next draw.
     */
    private int mWaterMarkTextureId = -1;
    /**
     * Texture of a replaced bitmap, waiting for a draw or release to delete it; -1 when there is
     * none.
     */
    private int mStaleWaterMarkTextureId = -1;

    private final FrameBuffer mOESFrameBuffer = new FrameBuffer();
    private final FrameBuffer mNormFrameBuffer = new FrameBuffer();

    private final WTTextureFilter mTextureFilter = new WTTextureFilter();
    private final WTOESTextureFilter mOESTextureFilter = new WTOESTextureFilter();

    public WTWaterMark() {
    }

    /**
     * Recycles the previous bitmap at once, so callers must not keep using it after passing a new
     * one.
     */
    public void setWaterMark(Bitmap bitmap) {
        if (mWaterMark != null) {
            mWaterMark.recycle();
        }
        mWaterMark = bitmap;
        if (mWaterMarkTextureId != -1) {
            mStaleWaterMarkTextureId = mWaterMarkTextureId;
        }
        mWaterMarkTextureId = -1;
    }

    public int addToOESTexture(int oesTextureId, int width, int height, float[] texMatrix, float waterMarkLeft, float waterMarkTop, float waterMarkWidth, float waterMarkHeight) {
        // Draw to framebuffer
        mOESFrameBuffer.create(width, height);
        mOESFrameBuffer.beginDrawToFrameBuffer();
        GLES20.glViewport(0, 0, width, height);

        // Draw incoming texture to FBO
        mOESTextureFilter.draw(oesTextureId, texMatrix);

        if (mStaleWaterMarkTextureId != -1) {
            GLHelper.deleteTexture(mStaleWaterMarkTextureId);
            mStaleWaterMarkTextureId = -1;
        }

        // Draw watermark if available
        if (mWaterMarkTextureId == -1 && mWaterMark != null && !mWaterMark.isRecycled()) {
            mWaterMarkTextureId = GLHelper.loadTexture(mWaterMark, -1);
        }

        if (mWaterMarkTextureId != -1) {
            // Pixel rectangle to 0..1 fractions, then to clip space with y flipped. For example,
            // width 1000, left 900 and waterMarkWidth 200 give 0.9 and 1.1, which clamps to 1.0,
            // so clip x spans 0.8 to 1.0. A top of 0 maps to y = 1, the top edge.
            float left = waterMarkLeft / (float) width;
            float top = waterMarkTop / (float) height;
            float right = (waterMarkLeft + waterMarkWidth) / (float) width;
            float bottom = (waterMarkTop + waterMarkHeight) / (float) height;
            if (right > 1.0f) {
                right = 1.0f;
            }
            if (bottom > 1.0f) {
                bottom = 1.0f;
            }
            // Corners in order: bottom-left, bottom-right, top-left, top-right.
            float vertex[] = {
                    2.0f * left - 1.0f, 1.0f - 2.0f * bottom,
                    2.0f * right - 1.0f, 1.0f - 2.0f * bottom,
                    2.0f * left - 1.0f, 1.0f - 2.0f * top,
                    2.0f * right - 1.0f, 1.0f - 2.0f * top
            };
            mTextureFilter.setVertexCoordinate(vertex);
            GLES20.glEnable(GLES20.GL_BLEND);
            // Source colour is added unscaled and the destination is scaled by one minus source
            // alpha, which suits premultiplied-alpha colours.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            mTextureFilter.draw(mWaterMarkTextureId);
            // Blending is turned off again so later draws in this context are not blended.
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        mOESFrameBuffer.endDrawToFrameBuffer();
        // This texture belongs to the framebuffer and is drawn over on the next call.
        return mOESFrameBuffer.getFrameBufferTextureId();
    }

    public int addToNormTexture(int texture, int width, int height, float waterMarkLeft, float waterMarkTop, float waterMarkWidth, float waterMarkHeight) {
        // Draw to framebuffer
        mNormFrameBuffer.create(width, height);
        mNormFrameBuffer.beginDrawToFrameBuffer();
        GLES20.glViewport(0, 0, width, height);

        // Draw incoming texture to FBO
        float vertex[] = {
                -1f, 1f,
                1f, 1f,
                -1f, -1f,
                1f, -1f
        };
        mTextureFilter.setVertexCoordinate(vertex);
        mTextureFilter.draw(texture);

        if (mStaleWaterMarkTextureId != -1) {
            GLHelper.deleteTexture(mStaleWaterMarkTextureId);
            mStaleWaterMarkTextureId = -1;
        }

        // Draw watermark if available
        if (mWaterMarkTextureId == -1 && mWaterMark != null && !mWaterMark.isRecycled()) {
            mWaterMarkTextureId = GLHelper.loadTexture(mWaterMark, -1);
        }

        if (mWaterMarkTextureId != -1) {
            float left = waterMarkLeft / (float) width;
            float top = waterMarkTop / (float) height;
            float right = (waterMarkLeft + waterMarkWidth) / (float) width;
            float bottom = (waterMarkTop + waterMarkHeight) / (float) height;
            if (right > 1.0f) {
                right = 1.0f;
            }
            if (bottom > 1.0f) {
                bottom = 1.0f;
            }
            vertex = new float[]{
                    2.0f * left - 1.0f, 1.0f - 2.0f * bottom,
                    2.0f * right - 1.0f, 1.0f - 2.0f * bottom,
                    2.0f * left - 1.0f, 1.0f - 2.0f * top,
                    2.0f * right - 1.0f, 1.0f - 2.0f * top
            };
            mTextureFilter.setVertexCoordinate(vertex);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            mTextureFilter.draw(mWaterMarkTextureId);
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        mNormFrameBuffer.endDrawToFrameBuffer();
        return mNormFrameBuffer.getFrameBufferTextureId();
    }

    public void release() {
        mOESFrameBuffer.release(true);
        mNormFrameBuffer.release(true);
        if (mWaterMark != null) {
            mWaterMark.recycle();
        }
        if (mWaterMarkTextureId != -1) {
            GLHelper.deleteTexture(mWaterMarkTextureId);
        }
        if (mStaleWaterMarkTextureId != -1) {
            GLHelper.deleteTexture(mStaleWaterMarkTextureId);
        }
    }
}
