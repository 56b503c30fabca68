/*
 * Sets up flat 2D GL state and hands the actual drawing of each frame to native code. The
 * inDisegno flag stays raised while a frame is drawn. The view reads it from the UI thread to skip
 * render requests and to hold back touch handling until the frame ends.
 */
package it.gm.hotmap;

import android.opengl.GLSurfaceView;

import it.gm.common.Trace;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class HMPSurfaceViewRenderer implements GLSurfaceView.Renderer {
    
	/**
	 * Volatile because the GL thread writes it and the UI thread reads it.
	 */
	private volatile boolean inDisegno = false;
	
	public boolean isInDisegno() {
		return inDisegno;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
	    gl.glClearColor(1,1,1,0);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glDisable(GL10.GL_DEPTH_TEST);
	    gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
	    gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
	    
	    // ### GLNATIVETOOLS_FUNCTION: OnSurfaceCreated
		HMPJniInterface.OnSurfaceCreated();
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		gl.glEnable(GL10.GL_NORMALIZE);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// top sx 0,0
		gl.glOrthof(0f, w, -h, 0f, -1f, 1f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
	}
	
	
	/**
	 * The flag is raised before the clear and native draw and lowered only after glFlush, so
	 * waiting touches resume once native drawing is done.
	 */
	public void onDrawFrame(GL10 gl) {

		// rileva di essere in disegno
		inDisegno = true;
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
        // ### GLNATIVETOOLS_FUNCTION: OnDrawFrame
		Trace.w("CST", "DRAW start --------------------------->");
		HMPJniInterface.OnDrawFrame();
		Trace.w("CST", "DRAW end ----------------------------->");
		
	    gl.glFlush();
	    
	    // fine disegno abilita tocchi
	    inDisegno = false;
	}
}
