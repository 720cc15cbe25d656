/*
 * Tests the com.galvarex.web.WebView overlay, which places its views inside GalvaRexUnityActivity
 * and reports back to Unity through the object and method names given to Initialise. Those
 * messages are read back as Object.Method(args) strings through
 * GalvaRexUnityActivityTest.unityMessages. The tests call the Android WebView's client and chrome
 * client directly to simulate page loads, redirects, link clicks, errors and progress, then close
 * the overlay with its close button or its hitbox.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvarex.web.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import galvarex.com.core.R;

@RunWith(RobolectricTestRunner.class)
public class WebOverlayTest {
    private GalvaRexUnityActivity activity;
    private WebView web;

    @Before public void start() {
        activity = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup().get();
        web = new WebView();
    }

    /**
     * Looked up on every call because closing the overlay removes the view, after which
     * findViewById returns null.
     */
    private android.webkit.WebView webView() { return activity.findViewById(R.id.webView); }

    @Test public void overlayLoadsShowsReportsAndClosesThroughTheCloseButton() {
        // false leaves the hitbox off, the two 0.5f values are the hitbox size factors, and Done
        // becomes the close label.
        assertTrue(web.Initialise("Web", "OnClose", "OnLoaded", "OnError", false, 0.5f, 0.5f, "Done"));
        View overlay = (View) webView().getParent();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("Done", ((TextView) activity.findViewById(R.id.closeText)).getText().toString());

        web.LoadWebsite("https://example.test/news");
        assertEquals("https://example.test/news", shadowOf(webView()).getLastLoadedUrl());
        web.SetVisible(true);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        web.SetVisible(false);
        assertEquals(View.GONE, overlay.getVisibility());
        web.SetJavaScriptEnabled(true);
        assertTrue(webView().getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Before the page finishes, a redirect stays in the web view (false). Once onPageFinished
        // has run, HasSiteLoaded is true and a new URL opens in an external ACTION_VIEW activity
        // instead (true).
        client.onPageStarted(webView(), "https://example.test/news", null);
        assertFalse(client.shouldOverrideUrlLoading(webView(), "https://example.test/redirect"));
        client.onPageFinished(webView(), "https://example.test/news");
        assertTrue(web.HasSiteLoaded());
        assertTrue(client.shouldOverrideUrlLoading(webView(), "https://example.test/other"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.test/other", browser.getDataString());
        // With checkActivities on, a link whose scheme no app handles still returns true, and it
        // adds no Unity message.
        shadowOf(activity.getApplication()).checkActivities(true); // no installed app handles the next link
        assertTrue(client.shouldOverrideUrlLoading(webView(), "galvarex-unknown://page"));
        // The error description becomes the argument of OnError.
        client.onReceivedError(webView(), -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.test/news");

        activity.findViewById(R.id.closeButton).performClick();
        assertNull(activity.findViewById(R.id.webView));
        // OnLoaded is sent once, for the finished page, and OnClose follows the close button's
        // click.
        assertEquals(List.of("Web.OnLoaded()", "Web.OnError(net::ERR_NAME_NOT_RESOLVED)", "Web.OnClose()"),
                GalvaRexUnityActivityTest.unityMessages());
    }

    @Test public void hitboxClosesWhenUsedAndIsSizedByTheFactors() {
        web.Initialise("Web", "OnClose", "OnLoaded", "OnError", true, 0.5f, 0.25f, "X");
        View root = activity.getWindow().getDecorView().getRootView();
        Button hitbox = activity.findViewById(R.id.hitboxButton);
        // The hitbox's minimum size is the root view's size times each factor, truncated to int; a
        // root 320 wide would give a minimum width of 160.
        assertEquals((int) (root.getWidth() * 0.5), hitbox.getMinimumWidth());
        assertEquals((int) (root.getHeight() * 0.25), hitbox.getMinimumHeight());
        // With the hitbox enabled, the close button sends nothing, and only the hitbox click
        // reports OnClose.
        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(GalvaRexUnityActivityTest.unityMessages().isEmpty());
        hitbox.performClick();
        assertEquals(List.of("Web.OnClose()"), GalvaRexUnityActivityTest.unityMessages());
    }

    @Test public void progressBarShowsWhileLoadingAndHidesAtOneHundred() {
        web.Initialise("Web", "OnClose", "OnLoaded", "OnError", false, 1f, 1f, "X");
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // Progress below 100 shows the bar at that value, and 100 hides it.
        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 100);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
