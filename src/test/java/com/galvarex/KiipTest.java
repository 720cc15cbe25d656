/*
 * Exercises the reward wrappers, a static one and a provider created with a handle, against a
 * scripted Kiip service and the alert dialogs they show. Before each test, the singleton fields
 * and the Kiip instance are reset by reflection, so one test's state does not reach the next. The
 * tests queue moments, show the resulting reward dialog, press its button and wait for the engine
 * messages. Along the way they cover retries on failure, swarm moments and the session reward
 * delivered when the activity resumes.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.galvarex.fkfk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.EOFException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

@RunWith(RobolectricTestRunner.class)
public class KiipTest {
    private ActivityController<MainActivity> controller;

    /** Kiip's service as a test scripts it: failures to answer with, a reward at session start. */
    static class ScriptedKiip extends Kiip {
        /**
         * When set, every saveMoment answers with this failure instead of calling the parent
         * implementation.
         */
        Exception failure;
        /**
         * Counters read by the test to see how many saves were tried and how many sessions
         * started.
         */
        int saves, sessions;
        /**
         * Passed to the callback of each startSession; null means no reward.
         */
        Poptart sessionReward;
        ScriptedKiip() { super(null, "key", "secret"); }
        @Override public void saveMoment(String id, double value, Callback callback) {
            saves++;
            if (failure != null) callback.onFailed(this, failure); else super.saveMoment(id, value, callback);
        }
        @Override public void startSession(Callback callback) { sessions++; if (callback != null) callback.onFinished(this, sessionReward); }
    }

    @Before public void start() throws Exception {
        for (Class<?> type : new Class<?>[]{SIFKiip.class, SIFKiipInterstitialProvider.class}) {
            // Each class keeps its instance in a static field with a different name, so the field
            // name is chosen by type.
            Field field = type.getDeclaredField(type == SIFKiip.class ? "instance" : "kiipFragment");
            field.setAccessible(true);
            field.set(null, null);
        }
        Kiip.setInstance(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test public void sifKiipShowsTheOldestRewardAndSendsContentAndDismissal() throws Exception {
        // A moment added before Initialise yields no reward: HasReward is still false once
        // initialising has finished.
        SIFKiip.AddMoment("early", 1);
        SIFKiip.Initialise("key", "secret");
        idle();
        assertFalse(SIFKiip.HasReward());
        SIFKiip.AddMoment("first", 2);
        SIFKiip.AddMoment("second", 3);
        idle();
        // Rewards are shown oldest first. The first dialog is for first, the next call shows
        // second, and a third call finds none left.
        assertTrue(SIFKiip.ShowReward());
        idle();
        // The dialog message is the value, then x, then the moment name.
        assertEquals("2 x first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Engine.await("nativeGenericMessage(KiipContent:first, 2)");
        Engine.await("nativeGenericMessage(SIFInterstitial_finished, 0)");
        assertTrue(SIFKiip.ShowReward());
        assertFalse(SIFKiip.ShowReward());
        SIFKiip.Deinit();
    }

    @Test public void providerQueuesRetriesShowsAndReportsWithItsHandle() throws Exception {
        Constructor<SIFKiipInterstitialProvider> make = SIFKiipInterstitialProvider.class.getDeclaredConstructor(long.class);
        make.setAccessible(true);
        SIFKiipInterstitialProvider provider = make.newInstance(77L);
        provider.Initialise("key", "secret");
        idle();
        ScriptedKiip kiip = new ScriptedKiip();
        kiip.setOnContentListener(provider);
        Kiip.setInstance(kiip);

        kiip.failure = new EOFException();
        provider.AddMoment("lost", 1);
        // An EOFException is retried, so one AddMoment makes three saves, while an
        // IllegalStateException makes only one.
        assertEquals(3, kiip.saves);
        kiip.failure = new IllegalStateException();
        provider.AddMoment("lost", 1);
        assertEquals(4, kiip.saves);
        kiip.failure = null;
        // The failed moments left nothing to show.
        assertFalse(provider.ShowReward());
        provider.AddMoment("gem", 5);
        assertTrue(provider.HasReward());
        assertTrue(provider.ShowReward());
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        Engine.await("nativeKiipContentAwarded(77, gem, 5)");
        Engine.await("nativeKiipDismissed(77)");
        assertEquals(2, Engine.calls().stream().filter("nativeKiipPresented(77)"::equals).count());

        // onSwarm puts the provider into swarm mode under the given ID. The next swarm moment is
        // shown as a dialog named after that ID, and swarm mode then ends.
        provider.onSwarm(kiip, "swarm-9");
        assertTrue(provider.IsInSwarm());
        Engine.await("nativeKiipSwarmStarted(77, swarm-9)");
        provider.AddSwarmMoment(4);
        idle();
        assertFalse(provider.IsInSwarm());
        assertEquals("4 x swarm-9", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        assertFalse(provider.ShowSwarm());
        // The reward from this save becomes the session reward. After the activity resumes,
        // ShowSwarm shows it once (1 x welcome) and then returns false.
        kiip.saveMoment("welcome", 1, new Kiip.Callback() {
            public void onFinished(Kiip k, Poptart poptart) { kiip.sessionReward = poptart; }
            public void onFailed(Kiip k, Exception e) { }
        });
        controller.pause().stop().restart().resume();
        assertTrue(provider.ShowSwarm());
        idle();
        assertEquals("1 x welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(provider.ShowSwarm());
        // After Destroy the provider has nothing to show for new moments, and the next resume adds
        // exactly one session.
        provider.Destroy();
        provider.AddMoment("late", 1);
        assertFalse(provider.ShowReward());
        int sessions = kiip.sessions;
        controller.pause().stop().restart().resume();
        assertEquals(sessions + 1, kiip.sessions); // SIFKiip's session only
    }
}
