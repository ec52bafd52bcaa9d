// Stand-in for Android's native EGL binding (its natives don't exist off a device), on the test
// class path only: it offers one config and answers every other call with success. Nothing is drawn.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	private final EGLDisplay display = new EGLDisplayImpl(1);
	private final EGLConfig config = new EGLConfig() {};

	public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] count) {
		// Attributes are ignored and one config is offered even when none would match, unlike a
		// device, where only matching configs are returned.
		if (configs != null && size > 0) configs[0] = config;
		if (count != null) count[0] = 1;
		return true;
	}
	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] count) { return eglChooseConfig(d, null, configs, size, count); }
	public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { value[0] = 0; return true; }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return new EGLContextImpl(1); }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return new EGLSurfaceImpl(1); }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return new EGLSurfaceImpl(1); }
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return new EGLSurfaceImpl(1); }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
	/**
	 * Stays EGL_NO_CONTEXT even after eglMakeCurrent succeeds, unlike a device, where the context
	 * made current is returned.
	 */
	public EGLContext eglGetCurrentContext() { return EGL10.EGL_NO_CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return display; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL10.EGL_NO_SURFACE; }
	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
	public int eglGetError() { return EGL10.EGL_SUCCESS; }
	public boolean eglInitialize(EGLDisplay d, int[] version) { if (version != null) { version[0] = 1; version[1] = 4; } return true; }
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { value[0] = 0; return true; }
	public String eglQueryString(EGLDisplay d, int name) { return ""; }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { value[0] = 0; return true; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
	public boolean eglTerminate(EGLDisplay d) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object nativePixmap) { return true; }
}
