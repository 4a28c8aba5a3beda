/*
 * Keeps EGL10 display, config, surface and context handles plus version values in static fields.
 * Every instance therefore shares one set of them, and setSurfaceHolder replaces the holder for
 * all instances at once.
 */
package com.velvilix.videomaster.player;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglHelper {
    private static EGL10 egl = null;
    private static String tag = EglHelper.class.getSimpleName();
    /**
     * The handles start at the EGL10 "no display/surface/context" sentinels rather than null.
     */
    private static EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    private static EGLConfig eglConfig = null;
    private static EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    private static EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    private static SurfaceHolder surfaceHolder = null;
    private static boolean initialized = false;
    private static int majorVersion = 0;
    private static int minorVersion = 0;
    /**
     * Two slots, matching the major and minor version out-parameter that EGL10 initialization
     * fills.
     */
    private static int[] version = new int[2];
    private static int rendererType = 4;
    private static int contextClientVersion = 12440;

    public EglHelper() {
    }

    /**
     * The holder is static, so one set through any caller is seen everywhere; passing null clears
     * it.
     */
    public static void setSurfaceHolder(SurfaceHolder inSurfaceHolder) {
        surfaceHolder = inSurfaceHolder;
    }

}
