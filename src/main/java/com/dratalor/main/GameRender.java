/*
 * Draws each frame through native code on the GL thread while the app is running, then asks the
 * activity for the next update. Both public locks are held during the draw, so a thread holding
 * either one keeps a frame from being drawn meanwhile.
 */
package com.dratalor.main;

import android.opengl.GLSurfaceView;

import com.dratalor.natives.NDK_Glue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRender implements GLSurfaceView.Renderer {
	public final Object sync = new Object();
    public final Object glSync = new Object();
	
	@Override public void onDrawFrame(GL10 gl)		   {
        if (GameView.AppRunning()) {
            synchronized (glSync) {
                synchronized (sync) {
                    NDK_Glue.OnDrawFrame();
                }
            }
            GameActivity.GetContext().REQUpdate();
        }
    }
	/**
	 * The GL thread is raised to maximum priority once the surface exists.
	 */
	@Override public void onSurfaceCreated(GL10 gl, EGLConfig config)  { NDK_Glue.OnSurfaceCreated(); Thread.currentThread().setPriority(Thread.MAX_PRIORITY); }
	@Override public void onSurfaceChanged(GL10 gl, int w, int h)	   { NDK_Glue.OnSurfaceChanged(w, h); }
}
