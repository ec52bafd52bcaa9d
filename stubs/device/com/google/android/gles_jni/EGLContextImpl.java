// Stand-in for Android's EGL context handle, on the test class path only: it keeps its number
// and has no GL (the real one builds a native GLImpl).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	@Override
	public int hashCode() {
		return (int) (mEGLContext ^ (mEGLContext >>> 32));
	}
}
