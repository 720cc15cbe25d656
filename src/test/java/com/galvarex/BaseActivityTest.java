/*
 * Checks that the activity's lifecycle callbacks reach the engine through its native calls and
 * reach the event lists that objects subscribe to by method name. The test subscribes a recording
 * Handler, walks the activity through pause, stop, restart, resume, a back press and an activity
 * result, and waits on the engine log because those calls arrive on the render thread. It then
 * shows that absorbing the back message keeps it from the engine and that removal stops further
 * deliveries.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galvarex.fkfk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Subscribed by object and method name, so these method names must match the strings passed to
     * add and remove.
     */
    public static class Handler {
        final List<String> calls = new ArrayList<>();
        boolean absorb;
        public void started() { calls.add("start"); }
        public void stopped() { calls.add("stop"); }
        public void resumed() { calls.add("resume"); }
        /**
         * Absorbing the message is what keeps that press from producing nativeOnBackButtonPressed.
         */
        public void back(MabEventMessage<Void> msg) { calls.add("back"); if (absorb) msg.absorbMessage(); }
        public void result(int request, int result, android.content.Intent data) { calls.add("result " + request + " " + result); }
    }

    @Test public void lifecycleReachesTheEngineAndTheEventHandlers() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertSame(activity, BaseActivity.getInstance());
        assertSame(activity, Natives.getBaseActivity());
        Engine.await("nativeApplicationResumed()");

        Handler handler = new Handler();
        activity.OnStart.add(handler, "started");
        activity.OnStop.add(handler, "stopped");
        activity.OnResume.add(handler, "resumed");
        activity.OnBackPressed.add(handler, "back");
        activity.OnActivityResult.add(handler, "result");

        controller.pause();
        Engine.await("nativeApplicationPaused()");
        controller.stop();
        Engine.await("nativeApplicationStopped()");
        controller.restart().resume();
        Engine.await("nativeApplicationRestarted()");
        activity.onBackPressed();
        Engine.await("nativeOnBackButtonPressed()");
        activity.onActivityResult(5, -1, null);
        // Only the five subscribed events appear, in the order the controller drove them. Pause is
        // absent because no handler listens to it.
        assertEquals(List.of("stop", "start", "resume", "back", "result 5 -1"), handler.calls);

        handler.absorb = true;
        activity.onBackPressed();
        activity.OnBackPressed.remove(handler, "back");
        activity.OnStop.remove(handler, "stopped");
        controller.pause().stop();
        Engine.await("nativeApplicationStopped()");
        assertEquals(List.of("stop", "start", "resume", "back", "result 5 -1", "back"), handler.calls);
        // One engine back call: the first press reached the engine, and the absorbed second press
        // did not.
        assertEquals(1, Engine.calls().stream().filter("nativeOnBackButtonPressed()"::equals).count());
        controller.destroy();
        // Destroy clears the activity reference kept for native callers.
        assertNull(Natives.getBaseActivity());
    }
}
