// Stand-in for the SenseTime mobile SDK (no native library): the framebuffer of its sample renderer, an
// offscreen GL framebuffer with one RGBA texture attached (plain GLES20 on the calling GL thread).
package com.sensetime.filters;

import android.opengl.GLES20;

public class FrameBuffer {
    private int width;
    private int height;
    private int frameBufferId = -1;
    private int textureId = -1;

    /** makes the framebuffer and its texture at this size; keeps them when the size is unchanged */
    public void create(int width, int height) {
        if (frameBufferId != -1 && this.width == width && this.height == height) {
            return;
        }
        release(true);
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** later draws go into this framebuffer's texture */
    public void beginDrawToFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    }

    /** later draws go to the default framebuffer again */
    public void endDrawToFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getFrameBufferTextureId() {
        return textureId;
    }

    /** deletes the framebuffer, and its texture too when deleteTexture is true */
    public void release(boolean deleteTexture) {
        if (frameBufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            frameBufferId = -1;
        }
        if (deleteTexture && textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = -1;
    }
}
