// Stand-in for the SenseTime mobile SDK (no native library): the renderer of its sample code that turns the camera texture
// into the texture the effects work on and reads it back. No conversion or read-back is done here:
// preProcess and flip hand back the texture they get (the effects stand-ins apply nothing).
package com.sensetime;

import java.nio.ByteBuffer;

public class STGLRender {
    private int width;
    private int height;

    public void adjustTextureBuffer(int orientation, boolean flipHorizontal) {
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void calculateVertexBuffer(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
    }

    public int preProcess(int textureId, ByteBuffer buffer) {
        return textureId;
    }

    public int flip(int textureId, boolean flipX, boolean flipY) {
        return textureId;
    }

    public void destroy() {
        width = 0;
        height = 0;
    }
}
