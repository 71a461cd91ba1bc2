/*
 * Wraps a GLSurfaceView around the activity's renderer callbacks. The engine can also present
 * frames itself through the EGL display and draw surface current on its thread.
 */
package com.allatia;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * The game's GL view; the activity is its renderer.
 */
public class JNexusSurfaceView extends GLSurfaceView
{
	public static boolean LOG_ATTACH_DETACH = false;
	public static boolean LOG_THREADS = false;
	public static boolean LOG_PAUSE_RESUME = false;
	public static boolean LOG_SURFACE = false;
	public static boolean LOG_RENDERER = false;
	public static boolean LOG_RENDERER_DRAW_FRAME = false;
	public static boolean LOG_EGL = false;

	public interface Renderer extends GLSurfaceView.Renderer
	{
	}

	public JNexusSurfaceView(JNexusInterface activity)
	{
		super(activity);
		// The activity must implement GLSurfaceView.Renderer. setRenderer starts the GL thread and
		// may be called only once per view.
		setRenderer(activity);
	}

	/**
	 * Presents the frame that the engine drew; called on the GL thread from inside onDrawFrame.
	 */
	public void SwapBuffers()
	{
		EGL10 egl = (EGL10) EGLContext.getEGL();
		// Uses only what is current on the calling thread.
		egl.eglSwapBuffers(egl.eglGetCurrentDisplay(), egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
	}
}
