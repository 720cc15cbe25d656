/*
 * Hosts the OpenGL ES surface and relays touch, lifecycle, back-button, alert, cleanup and generic
 * messages from the UI thread to a MyRenderer. Each one is wrapped in a Runnable and handed to
 * queueEvent, so the renderer only handles them on the GL thread. The renderer is built and
 * attached in the constructor, and every relaying method does nothing while mRenderer is null. The
 * validated flag gates touch input alone.
 */
package com.galvarex;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;

// A view container where OpenGL ES graphics can be drawn on screen.
// This view can also be used to capture touch events, such as a user
// interacting with drawn objects.
class MyGLSurfaceView extends GLSurfaceView{
    MyRenderer mRenderer;
    /**
     * When false, onTouchEvent returns false for every event, so the renderer gets no touch input
     * and the event is left unconsumed; no other relayed call looks at this flag.
     */
    public boolean validated = true;

    public MyGLSurfaceView(Context context) {
        super(context);
        // Asks to keep the EGL context, and with it the GL objects the native side made, across
        // pause; the method exists only from API 11 (Honeycomb), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setPreserveEGLContextOnPause(true);
        mRenderer = new MyRenderer();
        // setRenderer starts the GL thread, so the renderer must be built before this call.
        setRenderer(mRenderer);
    }

    public void CleanUp() {
        if (mRenderer != null) {
            // This only raises a flag in the renderer; the native teardown itself runs on the next
            // drawn frame.
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.cleanUp();
                }});
        }
    }

    protected void finalize () throws Throwable
    {
        super.finalize();
        setRenderer(null);
        mRenderer = null;

    }

    /**
     * A copy of the event is handed to the GL thread, since the platform reuses the event once this
     * returns; the copy is recycled after the renderer has read it.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        if (!validated)
            return false;
        if (mRenderer != null) {
            final MotionEvent copy = MotionEvent.obtain(event);
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.onTouchEvent(copy);
                    copy.recycle();
                }});
            return true;
        }
        return false;
    }

    public void onBackPressed() {
        if (mRenderer != null) {
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.onBackPressed();
                }});
        }
    }

    public void onPause() {
        if (mRenderer != null) {
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.onPause();
                }});

            // The renderer's pause call is queued before super.onPause() pauses the GL thread, and
            // onResume likewise queues its call before super.onResume(); neither super call is
            // made when there is no renderer.
            super.onPause();

        }
    }

    public void onResume() {
        if (mRenderer != null) {
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.onResume();
                }});
            super.onResume();

        }
    }

    public void onStopped()
    {
        if (mRenderer != null) {
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.onStopped();
                }});
        }
    }

    public void onRestarted()
    {
        if (mRenderer != null) {
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.onRestarted();
                }});
        }
    }

    public void onOFDashboardAppear()
    {
        if (mRenderer != null) {
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.onOFDashboardAppear();
                }});
        }
    }

    public void onOFDashboardDisappear()
    {
        if (mRenderer != null) {
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.onOFDashboardDisappear();
                }});
        }
    }

    public void alertViewResponse(Message msg) {
        if (mRenderer != null) {
            Logger.msg("Alert messy " + msg.what + ", " + msg.obj);
            // Read into finals here, on the caller's thread, so the Runnable never touches the
            // Message later; msg.obj must be a String or null or this cast throws.
            final String affirmativeMessage = (String) msg.obj;
            final int click = msg.what;
            queueEvent(new Runnable(){
                public void run() {
                    mRenderer.alertViewResponse(click, affirmativeMessage);
                }});
        }
    }

    /**
     * Runs any caller's work on the GL thread; when there is no renderer the Runnable is dropped
     * without running.
     */
    public void runOnRenderThread(Runnable r) {
        if (mRenderer != null) {
            queueEvent(r);
        }
    }

	public void genericMessage(final String message, final int value) {
        if (mRenderer != null) {
            queueEvent(new Runnable(){
                public void run() {
					mRenderer.genericMessage(message, value);
                }});
        }
	}

}
