package com.zego.videoconference.model.screenshare.ve_gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

/**
 * An EGL display, config and context with at most one surface, as the screen capture uses it: a
 * context on the capture thread, drawing into a dummy pbuffer or into the SDK's SurfaceTexture.
 */
public abstract class EglBase {

    /**
     * The EGL context of an EglBase, to share with another one.
     */
    public static class Context {
        final android.opengl.EGLContext egl14Context;

        Context(android.opengl.EGLContext egl14Context) {
            this.egl14Context = egl14Context;
        }
    }

    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * RGB config for off-screen work in a pbuffer.
     */
    public static final int[] CONFIG_PIXEL_BUFFER = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
    };

    /**
     * RGB config whose window surface can feed a video encoder.
     */
    public static final int[] CONFIG_RECORDABLE = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
    };

    /**
     * A new context, sharing textures with sharedContext unless it is null.
     */
    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase14(sharedContext, configAttributes);
    }

    public abstract void createSurface(SurfaceTexture surfaceTexture);

    public abstract void createDummyPbufferSurface();

    public abstract Context getEglBaseContext();

    public abstract boolean hasSurface();

    public abstract void releaseSurface();

    public abstract void release();

    public abstract void makeCurrent();

    public abstract void detachCurrent();

    public abstract void swapBuffers();
}
