/*
 * Builds a GLES 2 program for one kind of texture and draws textured vertices with it. The
 * constructor compiles the vertex shader and the fragment shader that matches the kind, links
 * them, fixes the texture target, and looks up the attribute and uniform locations once.
 * createTextureObject and draw then rely on that target and those locations. Every GL call here
 * needs a current GL context on the calling thread.
 */
package com.ixnefen.libp31.surface;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ixnefen.libp31.PSLog;

import java.nio.FloatBuffer;

/**
 * An OpenGL ES 2 program that draws a texture, either a plain 2D texture or an external (camera)
 * texture, through a texture transform matrix.
 */
public class TextureProgram {
    private static final String TAG = "libP31-TextureProgram";

    public enum TextureKind {
        TEXTURE_2D, TEXTURE_EXT
    }

    /**
     * Positions are multiplied by uMVPMatrix. Texture coordinates go through uTexMatrix, and only
     * their x and y reach the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /**
     * External textures can only be sampled through samplerExternalOES, which needs the extension
     * directive before any other shader code.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /**
     * This is GL_TEXTURE_EXTERNAL_OES or GL_TEXTURE_2D, chosen once from the kind. Every bind in
     * this class uses it, so textures from createTextureObject match the shader's sampler type.
     */
    private final int textureTarget;
    private int programHandle;
    private final int uMVPMatrixLoc;
    private final int uTexMatrixLoc;
    private final int aPositionLoc;
    private final int aTextureCoordLoc;

    public TextureProgram(TextureKind kind) {
        if (kind == TextureKind.TEXTURE_EXT) {
            textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            programHandle = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
        } else {
            textureTarget = GLES20.GL_TEXTURE_2D;
            programHandle = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        }
        // Locations are read after linking. The sTexture sampler uniform is never set, so it keeps
        // its default of texture unit 0, which draw activates.
        aPositionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        aTextureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        uMVPMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        uTexMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
    }

    public void release() {
        GLES20.glDeleteProgram(programHandle);
        // The GL program is deleted and the handle becomes -1, so draw must not be called
        // afterwards.
        programHandle = -1;
    }

    /**
     * Creates a texture object of this program's kind, with linear filtering and edge clamping.
     */
    public int createTextureObject() {
        // The new texture is left bound to textureTarget on return.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int texId = textures[0];
        GLES20.glBindTexture(textureTarget, texId);
        // Linear min filtering replaces the default mipmapping min filter, which would leave a 2D
        // texture without mipmaps incomplete. External textures accept only nearest or linear
        // filtering and clamp-to-edge wrapping.
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texId;
    }

    /**
     * Draws the texture textureId over the vertices given, as a triangle strip.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId,
                     int texStride) {
        // Each call binds the program, texture unit 0 and the texture itself, so a draw does not
        // depend on state left by earlier GL calls.
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // Matrices are column-major 4x4 float arrays, and GLES 2 requires transpose to be false.
        GLES20.glUniformMatrix4fv(uMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(aPositionLoc);
        // aPosition is a vec4. Components that are not supplied (z and w when coordsPerVertex is
        // 2) default to 0 and 1.
        GLES20.glVertexAttribPointer(aPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordLoc);
        // Texture coordinates are always two floats per vertex. texStride is in bytes, like
        // vertexStride.
        GLES20.glVertexAttribPointer(aTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        // The attribute arrays, texture binding and program are reset afterwards so later GL code
        // on the same context does not inherit them.
        GLES20.glDisableVertexAttribArray(aPositionLoc);
        GLES20.glDisableVertexAttribArray(aTextureCoordLoc);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Returns 0 after logging when the program can't be created or linked. A program that fails to
     * link is deleted after its info log is read.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            PSLog.e(TAG, "could not create program");
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            PSLog.e(TAG, "could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Returns 0 after logging when compilation fails. The info log is read before the shader is
     * deleted.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            PSLog.e(TAG, "could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
