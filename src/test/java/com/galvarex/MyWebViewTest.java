/*
 * Checks the in-app web view wrapper through its WebViewClient callbacks and through the
 * activity's back handling. Loading a page shows a loading view until the page finishes, then
 * reports the URL to the engine. An error on the main URL switches to the fallback, and an error
 * on the fallback returns to the main URL with a toast. A load with no fallback shows a toast and
 * reports the error code. Back presses walk the feed's history while it is shown and go to the
 * engine otherwise.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvarex.fkfk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

    @Test public void loadsFallsBackReportsAndOpensOtherLinks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyWebView web = new MyWebView();
        // The web view and the loading view are looked up by IDs kept as static fields on
        // MyWebView.
        WebView view = activity.findViewById(MyWebView.webviewId);
        WebViewClient client = shadowOf(view).getWebViewClient();

        web.LoadUrl("https://galvarex.test/online", "file:///android_asset/offline.html");
        assertEquals("https://galvarex.test/online", shadowOf(view).getLastLoadedUrl());
        client.onPageStarted(view, "https://galvarex.test/online", null);
        assertFalse(web.IsReady());
        assertEquals(View.VISIBLE, activity.findViewById(MyWebView.loadingId).getVisibility());
        client.onPageFinished(view, "https://galvarex.test/online");
        assertTrue(web.IsReady());
        assertEquals(View.GONE, activity.findViewById(MyWebView.loadingId).getVisibility());
        Engine.await("nativeGenericMessage(webview page loaded:https://galvarex.test/online, 0)");

        // A link to the page being shown is handled in place and starts no activity; any other URL
        // starts an activity carrying that URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://galvarex.test/online"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        client.shouldOverrideUrlLoading(view, "https://elsewhere.test/");
        assertEquals("https://elsewhere.test/", shadowOf(activity).getNextStartedActivity().getDataString());

        // An error on the primary URL loads the fallback and shows no toast.
        client.onReceivedError(view, -2, "offline", "https://galvarex.test/online");
        assertEquals("file:///android_asset/offline.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(0, ShadowToast.shownToastCount());
        web.LoadUrl("https://galvarex.test/online", "file:///android_asset/offline.html");
        // A failing fallback reloads the primary URL and shows the error description, missing
        // here, as a toast.
        client.onReceivedError(view, -1, "missing", "file:///android_asset/offline.html");
        assertEquals("https://galvarex.test/online", shadowOf(view).getLastLoadedUrl());
        assertEquals("missing", ShadowToast.getTextOfLatestToast());

        // With a null fallback, the error is shown as a toast and sent to the engine with its
        // code, -6 here.
        web.LoadUrl("https://galvarex.test/other", null);
        client.onReceivedError(view, -6, "refused", "https://galvarex.test/other");
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
        Engine.await("nativeGenericMessage(webview page error:https://galvarex.test/other, -6)");
        web.ClearHistory();
        // After ClearHistory there is nothing to go back to, so GoBack returns false.
        assertFalse(web.GoBack());
    }

    @Test public void backGoesThroughTheShownFeedHistoryBeforeTheEngine() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView feed = activity.findViewById(MyWebView.webviewId);
        shadowOf(feed).pushEntryToHistory("https://galvarex.test/one"); // two pages loaded in the feed
        shadowOf(feed).pushEntryToHistory("https://galvarex.test/two");
        activity.onBackPressed(); // feed hidden: the engine takes it
        Engine.await("nativeOnBackButtonPressed()");
        assertEquals("https://galvarex.test/two", feed.getUrl());

        // Once the feed is shown, back moves to the previous page instead of reaching the engine.
        // With only the first page left, the next press goes to the engine again, which makes two
        // engine back calls in all.
        Engine.call(Natives.class, "ShowGameFeed");
        activity.onBackPressed();
        assertEquals("https://galvarex.test/one", feed.getUrl());
        activity.onBackPressed();
        // Waiting for this message gives the second back press time to reach the engine before the
        // calls are counted.
        activity.genericMessage("after back", 0);
        Engine.await("nativeGenericMessage(after back, 0)");
        assertEquals(2, Engine.calls().stream().filter("nativeOnBackButtonPressed()"::equals).count());
    }
}
