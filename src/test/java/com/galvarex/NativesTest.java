/*
 * Drives the static Natives entry points by name against a MainActivity built fresh for each test.
 * Each call goes through the call helper, which hands Natives.class, the method name and the
 * arguments to Engine.call. Effects are checked through the activity's private preferences,
 * Robolectric's record of started activities, the activity's finishing state and the visibility of
 * the game-feed web view's parent layout.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.galvarex.fkfk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NativesTest {
    private MainActivity activity;

    /**
     * setup runs the activity's lifecycle up to resumed before each test, so the Natives calls in
     * that test act on a fully created MainActivity.
     */
    @Before public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Object call(String name, Object... args) throws Exception {
        return Engine.call(Natives.class, name, args);
    }

    @Test public void storedValuesRoundTripAndRemove() throws Exception {
        // Before anything is stored, a missing int reads back as 0 and a missing string as the
        // empty string.
        assertEquals(0, call("GetStoredInt", "coins"));
        assertEquals("", call("GetStoredString", "name"));
        call("SetStoredInt", "coins", 250);
        call("SetStoredFloat", "volume", 0.5f);
        call("SetStoredBool", "tutorial", true);
        call("SetStoredString", "name", "Rex");
        // 1L << 40 is 1099511627776, which is beyond int range, so the round trip shows the long
        // is not narrowed to 32 bits.
        call("SetStoredLongLong", "score", 1L << 40);
        assertEquals(250, call("GetStoredInt", "coins"));
        assertEquals(0.5f, call("GetStoredFloat", "volume"));
        assertEquals(true, call("GetStoredBool", "tutorial"));
        assertEquals("Rex", call("GetStoredString", "name"));
        assertEquals(1L << 40, call("GetStoredLongLong", "score"));
        call("RemoveStoredValue", "coins");
        assertEquals(0, call("GetStoredInt", "coins"));
        // A default of 250 comes back only if the coins key is gone from the activity's
        // preferences, which shows RemoveStoredValue deletes the entry rather than writing 0.
        assertEquals(250, activity.getPreferences(0).getInt("coins", 250));
    }

    @Test public void urlsQuitAndLocale() throws Exception {
        // With the default locale set to Germany, GetDefaultLocale is expected to give the bare
        // language code de, not de_DE.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("de", call("GetDefaultLocale"));
        call("OpenURL", "https://galvarex.test/news");
        // getNextStartedActivity hands out started intents one at a time in order, so each
        // assertion reads the intent from the call just before it.
        assertEquals("https://galvarex.test/news", shadowOf(activity).getNextStartedActivity().getDataString());

        call("OpenUpgradeURL");
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("market://details?id=galvarex.com.core", upgrade.getDataString());
        call("LaunchMoreGames");
        Intent moreGames = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreGames.getAction());
        assertEquals("market://search?q=pub:GalvaRex", moreGames.getDataString());
        // With the static upgradeURL cleared, OpenUpgradeURL starts nothing, so the next started
        // activity is null.
        BaseActivity.upgradeURL = "";
        call("OpenUpgradeURL");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The score, achievement and dashboard calls leave no visible trace here: the achievement
        // still reads as locked, and the activity keeps running until QuitApp finishes it.
        call("SubmitScore", 10L, "board");
        call("UnlockAchievement", "first");
        call("LaunchDashboard");
        assertEquals(false, call("IsAchievementUnlocked", "first"));
        assertFalse(activity.isFinishing());
        call("QuitApp");
        assertTrue(activity.isFinishing());
    }

    @Test public void webViewAndGameFeed() throws Exception {
        // The feed web view is found by MyWebView.webviewId, and its parent layout is the view
        // that the feed calls show and hide; it starts out GONE.
        WebView feed = activity.findViewById(MyWebView.webviewId);
        View layout = (View) feed.getParent();
        assertEquals(View.GONE, layout.getVisibility());
        call("LoadWebViewURL", "https://galvarex.test/feed");
        assertEquals("https://galvarex.test/feed", shadowOf(feed).getLastLoadedUrl());
        // LaunchWebView and ShowGameFeed both make the same parent layout VISIBLE, and
        // HideGameFeed sets it back to GONE.
        call("LaunchWebView");
        assertEquals(View.VISIBLE, layout.getVisibility());
        call("HideGameFeed");
        assertEquals(View.GONE, layout.getVisibility());
        call("ShowGameFeed");
        assertEquals(View.VISIBLE, layout.getVisibility());
    }
}
