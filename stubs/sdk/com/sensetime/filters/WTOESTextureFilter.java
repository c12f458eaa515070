// Stand-in for the SenseTime mobile SDK (no native library): the camera (external OES) texture filter of its
// sample renderer. It copies the camera texture onto the full-screen quad, its coordinates moved by the
// SurfaceTexture's matrix, GLES20 on the calling GL thread.
package com.sensetime.filters;

import android.opengl.GLES11Ext;

public class WTOESTextureFilter extends WTTextureFilter {
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    public WTOESTextureFilter() {
        super(FRAGMENT_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public void draw(int oesTextureId, float[] texMatrix) {
        drawTexture(oesTextureId, texMatrix);
    }
}
