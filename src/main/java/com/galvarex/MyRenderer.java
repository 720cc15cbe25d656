/*
 * Implements the GLSurfaceView renderer by calling static native methods: surface creation
 * initialises graphics, size changes resize, and each frame renders until cleanup is requested.
 * MyGLSurfaceView reaches the other methods through queueEvent, so together with the frame
 * callbacks they run on the GL thread, where the two flags are read and written. Touch, lifecycle,
 * alert and message calls are passed to their native counterparts.
 */
package com.galvarex;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MyRenderer implements GLSurfaceView.Renderer {
    private boolean cleanup_requested = false;
    private boolean exited = false;

    public static native void nativeApplicationPaused();
    public static native void nativeApplicationResumed();
    public static native void nativeApplicationStopped();
    public static native void nativeApplicationRestarted();
    public static native void nativeOnOFDashboardAppear();
    public static native void nativeOnOFDashboardDisappear();
    public static native void nativeOnBackButtonPressed();
    public static native void nativeGenericMessage(String message, int value);


    /**
     * GLSurfaceView calls this again whenever it has to create a new EGL context, so native
     * graphics setup can run more than once.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeInitGraphics();
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        nativeResize(w, h);
    }

    public void onDrawFrame(GL10 gl) {
    	// Three states: render each frame until cleanUp; on the first frame after it, call
    	// nativeDone once; from then on make no native call at all.
    	if (!exited)
    	{
        	if (cleanup_requested)
        	{
        		Logger.msg("Calling native done");
        		nativeDone();
        		exited = true;
        	}
        	else
        	{
	        	nativeRender();

        	}
    	}
    }

    public void cleanUp() {
    	cleanup_requested = true;
    }

    /**
     * getAction() is compared whole, so extra fingers' ACTION_POINTER_DOWN and ACTION_POINTER_UP
     * and ACTION_CANCEL reach no native call; x and y are always the first pointer's position in
     * view coordinates.
     */
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            nativeTouchDown(event.getX(), event.getY());
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            nativeTouchMove(event.getX(), event.getY());
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            nativeTouchUp(event.getX(), event.getY());
        }
    }

    public void onBackPressed()
    {
        nativeOnBackButtonPressed();
    }

    public void onPause()
    {
        nativeApplicationPaused();
    }

    public void onResume()
    {
        nativeApplicationResumed();
    }

    public void onStopped()
    {
        nativeApplicationStopped();
    }

    public void onRestarted()
    {
        nativeApplicationRestarted();
    }

    public void onOFDashboardAppear()
    {
        nativeOnOFDashboardAppear();
    }

    public void onOFDashboardDisappear()
    {
        nativeOnOFDashboardDisappear();
    }

    public void alertViewResponse(int click, String affirmativeMessage) {
        Logger.msg("Alert messy " + click + ", " + affirmativeMessage);
        // A null message is sent to native code as an empty string, never as null.
        AlertView.nativeAlertViewResponse(click, affirmativeMessage == null ? "" : affirmativeMessage);
    }

    public void genericMessage(String message, int value) {
        Logger.msg("Generic message: " + message + " (" + value + ")");
        nativeGenericMessage(message, value);
    }

//--------------------------------------------------------------------------------------------------
// Natives
//--------------------------------------------------------------------------------------------------

    private static native void nativeInitGraphics();
    private static native void nativeResize(int w, int h);
    private static native void nativeRender();
    private static native void nativeDone();
    private static native void nativeTouchDown(float x, float y);
    private static native void nativeTouchMove(float x, float y);
    private static native void nativeTouchUp(float x, float y);
}
