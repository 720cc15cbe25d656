/*
 * Drives PlayHavenInterstitial through the stub PlayHaven SDK under Robolectric in one ordered
 * test: a load before configuration, then bad and good loads, then a show answered through the
 * FullScreen activity result, then a show after invalidation. Each Heard records its callbacks as
 * strings, so whole sequences can be compared.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galvarex.fkfk.MainActivity;
import com.playhaven.android.Placement;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.view.FullScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayHavenInterstitialTest {
    /** MoPub's side: what it hears from the custom event. */
    static class Heard implements CustomEventInterstitial.CustomEventInterstitialListener {
        final List<String> events = new ArrayList<>();
        public void onInterstitialLoaded() { events.add("loaded"); }
        public void onInterstitialFailed(MoPubErrorCode code) { events.add("failed " + code); }
        public void onInterstitialShown() { events.add("shown"); }
        public void onInterstitialClicked() { events.add("clicked"); }
        public void onLeaveApplication() { events.add("left"); }
        public void onInterstitialDismissed() { events.add("dismissed"); }
    }

    /**
     * Runs the tasks queued on the main looper, so posted callbacks are heard before asserting.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test public void loadsShowsDismissesAndRejectsBadConfigurations() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, String> level = Map.of("placement", "level_end");
        // The stub clears its token before rejecting the empty values, so PlayHaven counts as
        // unconfigured here; the exception is expected.
        try { PlayHaven.configure(activity, "", ""); } catch (PlayHavenException expected) { }

        Heard unconfigured = new Heard();
        PlayHavenInterstitial first = new PlayHavenInterstitial();
        first.loadInterstitial(activity, unconfigured, Map.of(), level);
        idle();
        assertEquals(List.of("failed NETWORK_NO_FILL"), unconfigured.events);
        first.onInvalidate();

        PlayHaven.configure(activity, "token", "secret");
        Heard mopub = new Heard();
        // First no placement extra, then an application context: both must fail as configuration
        // errors before the proper load reports loaded.
        new PlayHavenInterstitial().loadInterstitial(activity, mopub, Map.of(), Map.of());
        new PlayHavenInterstitial().loadInterstitial(activity.getApplicationContext(), mopub, Map.of(), level);
        PlayHavenInterstitial ad = new PlayHavenInterstitial();
        ad.loadInterstitial(activity, mopub, Map.of(), level);
        Heard other = new Heard();
        // Loading the tag that ad already holds must fail too, and the failure reaches only this
        // listener.
        new PlayHavenInterstitial().loadInterstitial(activity, other, Map.of(), level);
        idle();
        assertEquals(List.of("failed ADAPTER_CONFIGURATION_ERROR", "failed ADAPTER_CONFIGURATION_ERROR", "loaded"), mopub.events);
        assertEquals(List.of("failed ADAPTER_CONFIGURATION_ERROR"), other.events);

        ad.showInterstitial();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayHavenInterstitial.PLACEMENT_REQUEST_ID, started.requestCode);
        // The stub screen's result carries RESULT_OK and the placement tag back to the activity
        // under PLACEMENT_REQUEST_ID.
        Activity screen = Robolectric.buildActivity(FullScreen.class, started.intent).setup().get();
        screen.finish();
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Entries 0 to 2 are the three load reports.
        assertEquals(List.of("shown", "dismissed"), mopub.events.subList(3, 5));

        // Taken before onInvalidate; after that, a preload of the old placement and a show must
        // add no event.
        Placement placement = ad.placement;
        ad.onInvalidate();
        placement.preload(activity);
        idle();
        ad.showInterstitial();
        assertEquals(5, mopub.events.size());
    }
}
