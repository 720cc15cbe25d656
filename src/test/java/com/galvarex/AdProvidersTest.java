/*
 * Drives the MoPub banner and interstitial, Tremor and PlayHaven providers inside a MainActivity
 * run by Robolectric. Outcomes are checked two ways: the native callbacks recorded by Engine,
 * awaited or counted by their exact text, and the lines the SDK classes log under their tags. The
 * activity controller pauses, resumes, stops and restarts the activity so the providers' lifecycle
 * handling shows, and the main looper is idled by hand wherever UI-thread work must finish before
 * an assertion.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.galvarex.fkfk.MainActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.playhaven.android.PlayHaven;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before public void start() {
        // setup creates, starts and resumes the activity, so the engine library is loaded and the
        // content layout built before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs the tasks waiting on the main looper, such as those posted by runOnUiThread from other
     * threads.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Messages logged under one tag, in the order ShadowLog captured them.
     */
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    /**
     * Counts exact matches only, so nativeBannerReady(5) does not count a call for handle 6.
     */
    private static long count(String call) {
        return Engine.calls().stream().filter(call::equals).count();
    }

    /** The engine builds the banner on its render thread; the constructor waits for the UI thread. */
    private SIFMoPubBannerProvider banner(long handle, String unit) throws Exception {
        SIFMoPubBannerProvider[] made = new SIFMoPubBannerProvider[1];
        activity.runOnRenderThread(() -> made[0] = new SIFMoPubBannerProvider(handle, unit, false));
        // Polls up to 200 rounds of 10 ms, about two seconds, idling the main looper each round so
        // the UI-thread step the constructor waits on can run; a constructor that never returns
        // leaves made[0] null and fails the assertion.
        for (int i = 0; i < 200 && made[0] == null; i++) { idle(); Thread.sleep(10); }
        assertNotNull(made[0]);
        return made[0];
    }

    @Test public void bannerLoadsIsPlacedClickedReloadedAndDestroyed() throws Exception {
        SIFMoPubBannerProvider provider = banner(5, "banner-unit");
        // The banner's view is taken as the last child of the content layout, added after the GL
        // view and the feed.
        MoPubView view = (MoPubView) activity.getContentLayout().getChildAt(activity.getContentLayout().getChildCount() - 1);
        provider.Preload();
        Engine.await("nativeBannerReady(5)");
        view.performClick();
        Engine.await("nativeBannerClicked(5)");

        // Bottom-right must set the parent-bottom and parent-right rules; top-center below must
        // set parent-top and horizontal centering.
        provider.SetPosition(SIFMoPubBannerProvider.BANNER_BOTTOM_RIGHT);
        provider.SetVisible(true);
        assertTrue(provider.IsVisible());
        int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(View.VISIBLE, view.getVisibility());
        provider.SetPosition(SIFMoPubBannerProvider.BANNER_TOP_CENTER);
        provider.SetVisible(true);
        rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        provider.SetVisible(false);
        assertFalse(provider.IsVisible());
        assertEquals(View.GONE, view.getVisibility());

        // Pausing and resuming makes a live banner load again, so a second ready for handle 5 is
        // expected within about two seconds.
        controller.pause().resume();
        for (int i = 0; i < 200 && count("nativeBannerReady(5)") < 2; i++) Thread.sleep(10);
        assertEquals(2, count("nativeBannerReady(5)"));
        provider.Destroy();
        // Destroy detaches the view, and hiding it afterwards must still return normally.
        assertEquals(null, view.getParent());
        provider.SetVisible(false);
        controller.pause().resume();
        // Awaiting the resumed call makes sure this resume was handled; the load count then
        // staying at two shows a destroyed banner loads no more.
        Engine.await("nativeApplicationResumed()");
        assertEquals(2, logged(MoPubView.TAG).stream().filter("loadAd(banner-unit)"::equals).count());

        // An empty ad unit is reported to the engine as not filled.
        banner(6, "").Preload();
        Engine.await("nativeBannerNotFilled(6)");
    }

    @Test public void interstitialPreloadsShowsReportsAndFollowsTheActivity() throws Exception {
        SIFMoPubInterstitialProvider provider = new SIFMoPubInterstitialProvider(9, "inter-unit", false);
        // Constructing the provider alone reports the app open.
        assertTrue(logged(MoPubView.TAG).contains("reportAppOpen(galvarex.com.core)"));
        assertFalse(provider.ShowAd());
        assertFalse(provider.IsAdReady());
        provider.PreloadAd();
        // A second preload before the first completes adds no load call.
        provider.PreloadAd();
        Engine.await("nativeInterstitialRequested(9)");
        Engine.await("nativeInterstitialReady(9)");
        assertEquals(1, logged(MoPubView.TAG).stream().filter("load(inter-unit)"::equals).count());
        assertTrue(provider.IsAdReady());

        assertTrue(provider.ShowAd());
        Engine.await("nativeInterstitialShown(9)");
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        Engine.await("nativeInterstitialClicked(9)");
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        Engine.await("nativeInterstitialClosed(9)");
        // After the close a fresh preload loads again, giving a second ready and a second load
        // call.
        provider.PreloadAd();
        for (int i = 0; i < 200 && count("nativeInterstitialReady(9)") < 2; i++) Thread.sleep(10);
        assertEquals(2, logged(MoPubView.TAG).stream().filter("load(inter-unit)"::equals).count());

        // The activity's stop and restart show up as Chartboost log lines.
        controller.pause().stop();
        assertTrue(logged(Chartboost.TAG).contains("onStop(MainActivity)"));
        controller.restart();
        assertTrue(logged(Chartboost.TAG).contains("onStart(MainActivity)"));
        // With the feed hidden, the back press goes on to the engine.
        activity.onBackPressed();
        Engine.await("nativeOnBackButtonPressed()");

        provider.Destroy();
        controller.pause().stop();
        // Only the earlier onStop line remains after a second stop, so once the provider is
        // destroyed the activity's stop no longer reaches Chartboost.
        assertEquals(1, logged(Chartboost.TAG).stream().filter(l -> l.startsWith("onStop")).count());

        // An empty ad unit ends in a no-fill report.
        new SIFMoPubInterstitialProvider(10, "", false).PreloadAd();
        Engine.await("nativeInterstitialNoFill(10)");
    }

    @Test public void aFailureClearsTheInterstitialOnTheUiThreadBeforeAPendingShowOrTheNextPreload() throws Exception {
        SIFMoPubInterstitialProvider provider = new SIFMoPubInterstitialProvider(13, "inter-unit", false);
        provider.PreloadAd();
        Engine.await("nativeInterstitialReady(13)");
        CountDownLatch held = new CountDownLatch(1);
        // Blocks the render thread on the latch, so anything queued there by the show cannot run
        // until the failure and the next preload have happened.
        activity.runOnRenderThread(() -> { try { held.await(); } catch (InterruptedException e) { } });
        Thread game = new Thread(provider::ShowAd); // the engine's call: the show waits for the UI thread
        game.start();
        game.join();
        provider.onInterstitialFailed(null, MoPubErrorCode.NETWORK_NO_FILL); // the SDK reports on the UI thread
        provider.PreloadAd();
        held.countDown();
        Engine.await("nativeInterstitialNoFill(13)");
        idle();
        // Two load calls show the failure cleared the ready interstitial, so the preload after it
        // requested a new one.
        assertEquals(2, logged(MoPubView.TAG).stream().filter("load(inter-unit)"::equals).count());
    }

    @Test public void tremorShowsItsAdScreenAndReportsNoFillErrorsAndClose() throws Exception {
        SIFTremorInterstitialProvider provider = new SIFTremorInterstitialProvider(11, "tremor-app", false);
        assertTrue(logged(TremorVideo.TAG).contains("initialize(tremor-app)"));
        // The provider reports ready before any preload, and showing then reports no fill followed
        // by a close.
        assertTrue(provider.IsAdReady());
        provider.ShowAd();
        Engine.await("nativeInterstitialNoFill(11)");
        Engine.await("nativeInterstitialClosed(11)");

        provider.PreloadAd();
        Engine.await("nativeInterstitialRequested(11)");
        provider.ShowAd();
        Engine.await("nativeInterstitialShown(11)");
        // The show starts the ad screen for a result, read here from the shadow's queue of started
        // activities.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TremorVideo.AdScreen.class.getName(), screen.getComponent().getClassName());
        // A second provider is made while the screen is open; the result is reported as a close
        // for handle 12 only, and handle 11 keeps its single earlier close.
        SIFTremorInterstitialProvider latest = new SIFTremorInterstitialProvider(12, "tremor-app", false);
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
        Engine.await("nativeInterstitialClosed(12)");
        assertEquals(1, count("nativeInterstitialClosed(11)"));

        latest.Destroy();
        // Showing from a destroyed provider reports an error with two zero arguments.
        latest.ShowAd();
        Engine.await("nativeInterstitialError(0, 0)");
    }

    @Test public void playHavenSessionConfiguresAndOpens() {
        // A session configures with the token and then opens; with the debug flag the second
        // session also sets the verbose log level, the fifth line overall.
        new SIFPlayHavenProvider(3, false).StartSession("token", "secret");
        assertEquals(List.of("configure(token)", "open(galvarex.com.core)"), logged(PlayHaven.TAG));
        new SIFPlayHavenProvider(4, true).StartSession("token", "secret");
        assertEquals("setLogLevel(" + Log.VERBOSE + ")", logged(PlayHaven.TAG).get(4));
        // An empty token logs nothing under the PlayHaven tag and reports the failure in the
        // game's log instead.
        new SIFPlayHavenProvider(5, true).StartSession("", "secret");
        assertEquals(5, logged(PlayHaven.TAG).size());
        assertTrue(logged(Logger.TAG).contains("SIFPlayHavenProvider - configuration failed!"));
    }
}
