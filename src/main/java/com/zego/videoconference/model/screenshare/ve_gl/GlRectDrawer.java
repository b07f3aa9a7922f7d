/*
 * Draws a whole texture into a viewport rectangle of the currently bound framebuffer with OpenGL
 * ES 2. drawOes and drawRgb each build their program on their first call and then reuse it, so
 * they expect the same GL context to be current on every call. Both go through draw, which binds
 * the shared rectangle and texture-corner buffers, loads the texture matrix, binds the texture on
 * unit 0 and draws one four-vertex triangle strip. Shader compile or link failures throw a
 * RuntimeException carrying the GL info log.
 */
package com.zego.videoconference.model.screenshare.ve_gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport rectangle, with a texture matrix applied to its
 * coordinates. OES (camera / screen frames) and RGB textures each get their own program, built on
 * first use in the current context.
 */
public class GlRectDrawer {

    /**
     * Positions pass through unchanged in clip space, while texMatrix transforms each texture
     * corner, so a SurfaceTexture transform or a flip picks which part of the texture fills the
     * rectangle.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 texMatrix;\n"
                    + "attribute vec4 in_pos;\n"
                    + "attribute vec4 in_tc;\n"
                    + "varying vec2 interp_tc;\n"
                    + "void main() {\n"
                    + "    gl_Position = in_pos;\n"
                    + "    interp_tc = (texMatrix * in_tc).xy;\n"
                    + "}\n";

    /**
     * samplerExternalOES needs the extension directive as the shader's first line; otherwise the
     * shader matches RGB_FRAGMENT_SHADER.
     */
    private static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 interp_tc;\n"
                    + "uniform samplerExternalOES tex;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(tex, interp_tc);\n"
                    + "}\n";

    private static final String RGB_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 interp_tc;\n"
                    + "uniform sampler2D tex;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(tex, interp_tc);\n"
                    + "}\n";

    // Full-viewport rectangle as a triangle strip, and the matching texture corners.
    private static final FloatBuffer FULL_RECTANGLE = floatBuffer(new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f});
    /**
     * The corners pair with FULL_RECTANGLE by position: (-1,-1) gets (0,0), (1,-1) gets (1,0),
     * (-1,1) gets (0,1) and (1,1) gets (1,1).
     */
    private static final FloatBuffer FULL_RECTANGLE_TEX = floatBuffer(new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f});

    /**
     * Zero until the first draw of that kind builds its program in the current context.
     */
    private int oesProgram;
    private int rgbProgram;

    public void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight,
                        int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (oesProgram == 0) {
            oesProgram = createProgram(OES_FRAGMENT_SHADER);
        }
        // External OES textures must be bound to GL_TEXTURE_EXTERNAL_OES, not GL_TEXTURE_2D.
        draw(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId, texMatrix,
                viewportX, viewportY, viewportWidth, viewportHeight);
    }

    public void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight,
                        int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (rgbProgram == 0) {
            rgbProgram = createProgram(RGB_FRAGMENT_SHADER);
        }
        draw(rgbProgram, GLES20.GL_TEXTURE_2D, textureId, texMatrix,
                viewportX, viewportY, viewportWidth, viewportHeight);
    }

    private void draw(int program, int target, int textureId, float[] texMatrix,
                      int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        GLES20.glUseProgram(program);
        // Attribute and uniform locations are looked up again on each draw rather than stored.
        int posLocation = GLES20.glGetAttribLocation(program, "in_pos");
        int tcLocation = GLES20.glGetAttribLocation(program, "in_tc");
        GLES20.glEnableVertexAttribArray(posLocation);
        GLES20.glVertexAttribPointer(posLocation, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE);
        GLES20.glEnableVertexAttribArray(tcLocation);
        GLES20.glVertexAttribPointer(tcLocation, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE_TEX);
        // The matrix is read as 16 column-major floats from index 0, with no transpose.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        // The sampler reads texture unit 0, the unit that is activated and bound below.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // The viewport sets where the rectangle lands: with (0, 0, 640, 360) the whole texture is
        // stretched to 640 x 360 pixels at the bottom-left corner.
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinding leaves the target empty for later code in the same context.
        GLES20.glBindTexture(target, 0);

        // Disabling the arrays keeps later draws in this context from reading these client-side
        // buffers.
        GLES20.glDisableVertexAttribArray(posLocation);
        GLES20.glDisableVertexAttribArray(tcLocation);
    }

    private static int createProgram(String fragmentShader) {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // A failed link throws with the program's info log.
        if (linked[0] != GLES20.GL_TRUE) {
            throw new RuntimeException("Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        // The program keeps what it needs; the shader objects can go.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            // A failed compile throws with the shader's info log.
            throw new RuntimeException("Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads client vertex data straight from memory, so the buffer must be direct and in
        // native byte order, 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        // Rewinds so GL reads from the first float.
        buffer.position(0);
        return buffer;
    }
}
