/*
 * Checks how MyRenderer and MyGLSurfaceView pass surface events, frames, touches and messages on
 * to the native calls, which Engine records as strings. The first test calls the renderer
 * directly. The others build a MainActivity, take its GL view as the first child of the content
 * layout, and post work with runOnRenderThread and genericMessage, awaiting a known call with
 * Engine.await before reading Engine.calls.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.galvarex.fkfk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    @Test public void surfaceAndFramesReachTheEngineUntilCleanUp() {
        MyRenderer renderer = new MyRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 480);
        renderer.onDrawFrame(null);
        // After cleanUp the renderer reports nativeDone, and the frames drawn later add no
        // nativeRender, so exactly one render is expected; a null message appears as an empty
        // second argument.
        renderer.cleanUp();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        renderer.alertViewResponse(1, null);
        assertEquals(java.util.List.of("nativeInitGraphics()", "nativeResize(640, 480)", "nativeRender()", "nativeDone()",
                "nativeAlertViewResponse(1, )"), Engine.calls());
    }

    @Test public void touchesAndMessagesGoThroughTheGlView() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyGLSurfaceView view = (MyGLSurfaceView) activity.getContentLayout().getChildAt(0);
        // Coordinates are recorded without a trailing .0, so 20f shows as 20 and 10.5f as 10.5.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10.5f, 20f, 0)));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11f, 21f, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 12f, 22f, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 13f, 23f, 0));
        activity.genericMessage("level done", 3);
        Engine.await("nativeGenericMessage(level done, 3)");
        assertTrue(Engine.calls().containsAll(java.util.List.of("nativeTouchDown(10.5, 20)", "nativeTouchMove(11, 21)", "nativeTouchUp(13, 23)")));
        // The cancelled touch at 12, 22 must send nothing, so no recorded call contains 12.
        assertFalse(Engine.calls().toString().contains("12"));

        CountDownLatch held = new CountDownLatch(1); // the render thread is busy while the platform reuses the event
        activity.runOnRenderThread(() -> { try { held.await(); } catch (InterruptedException e) { } });
        // The event is changed after onTouchEvent returns, while the render thread is still held.
        // The recorded 30, 40 rather than 31, 41 shows the coordinates are copied when the touch
        // arrives, not read when the render thread gets to them.
        MotionEvent reused = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30f, 40f, 0);
        view.onTouchEvent(reused);
        reused.setLocation(31f, 41f);
        held.countDown();
        Engine.await("nativeTouchDown(30, 40)");

        // With validated false the view refuses the touch and returns false. The dashboard call is
        // posted after it and awaited, so the check that no touch at 99, 99 was recorded runs only
        // once that later work has gone through.
        view.validated = false;
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 99f, 99f, 0)));
        view.onOFDashboardAppear();
        Engine.await("nativeOnOFDashboardAppear()");
        assertFalse(Engine.calls().contains("nativeTouchDown(99, 99)"));
    }

    @Test public void quittingTellsTheEngineItIsDoneOnTheNextFrameOnly() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyGLSurfaceView view = (MyGLSurfaceView) activity.getContentLayout().getChildAt(0);
        // QuitApp comes before any frame is drawn, so the first frame reports nativeDone instead
        // of rendering and the second reports nothing: nativeDone appears once and nativeRender
        // never.
        Engine.call(Natives.class, "QuitApp");
        Runnable frame = () -> view.mRenderer.onDrawFrame(null);
        activity.runOnRenderThread(frame);
        activity.runOnRenderThread(frame);
        activity.genericMessage("after frames", 0);
        Engine.await("nativeGenericMessage(after frames, 0)");
        assertEquals(1, Engine.calls().stream().filter("nativeDone()"::equals).count());
        assertFalse(Engine.calls().contains("nativeRender()"));
    }
}
