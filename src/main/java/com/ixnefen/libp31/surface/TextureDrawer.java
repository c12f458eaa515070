/*
 * Draws one texture over the whole viewport. Two static vertex buffers hold the rectangle and its
 * texture coordinates, and every instance shares them. drawFrame passes them to
 * TextureProgram.draw with an identity MVP matrix and the caller's texture matrix, so only the
 * texture matrix changes how the texture is sampled.
 */
package com.ixnefen.libp31.surface;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with a {@link TextureProgram}.
 */
public class TextureDrawer {
    /**
     * Corners are in triangle-strip order (bottom-left, bottom-right, top-left, top-right), so
     * four vertices make the two triangles that cover clip space from -1 to 1.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;

    private static final FloatBuffer VERTEX_BUFFER = createFloatBuffer(FULL_RECTANGLE_COORDS);
    private static final FloatBuffer TEX_BUFFER = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);

    /**
     * This is passed as the MVP matrix, so vertex positions reach clip space unchanged.
     */
    private final float[] identityMatrix = new float[16];
    private TextureProgram program;

    public TextureDrawer(TextureProgram program) {
        this.program = program;
        Matrix.setIdentityM(identityMatrix, 0);
    }

    /**
     * Releases the program. With doEglCleanup false the GL objects are only forgotten, for a
     * context that is already gone.
     */
    public void release(boolean doEglCleanup) {
        // After release, program is null, so a later createTextureObject or drawFrame throws
        // NullPointerException.
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        // The counts work out as 8 floats / 2 = 4 vertices, and both buffers use a stride of 2 * 4
        // = 8 bytes.
        program.draw(identityMatrix, VERTEX_BUFFER, FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX,
                COORDS_PER_VERTEX, COORDS_PER_VERTEX * SIZEOF_FLOAT, texMatrix, TEX_BUFFER, textureId,
                2 * SIZEOF_FLOAT);
    }

    /**
     * The buffer is direct and in native byte order because GL reads it outside the Java heap.
     * Position is reset to 0 after put; otherwise GL would start reading past the data.
     */
    private static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }
}
