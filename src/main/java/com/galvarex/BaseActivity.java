/*
 * Hosts the native engine. onCreate loads its library, sets up Natives, stored values and audio,
 * and builds a content layout with the GL view underneath and a hidden game-feed web view over it.
 * Each lifecycle callback is passed to the GL view, audio and the SIFKiip and interstitial
 * classes, and most are also fired as MabEvents so handlers added by name can react. A back press
 * goes first to those handlers, then to the feed's page history, then to the engine. Callers on
 * other threads can post feed changes to the UI thread or run work on the render thread.
 */
package com.galvarex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvarex.audio.AudioMan;

/**
 * The native-engine activity: it loads the engine, holds the GL view that talks to it and the web
 * view of the game feed, and fires its lifecycle events to the handlers added by name.
 */
public class BaseActivity extends FragmentActivity {
    public static final String ENGINE_LIBRARY = "engine";

    /**
     * Set at the start of onCreate and never cleared, so getInstance gives the most recently
     * created activity, or null before any.
     */
    private static BaseActivity instance;
    /**
     * Both URLs start empty; a subclass fills them before calling super.onCreate, as MainActivity
     * does, and launchMoreGames does nothing while moreGamesURL stays empty.
     */
    public static String upgradeURL = "";
    public static String moreGamesURL = "";

    /**
     * onStart, onResume and onStop fire with no arguments, onBackPressed with one MabEventMessage,
     * and onActivityResult with the three result values, so only handler methods with that many
     * parameters are called.
     */
    public final MabEvent OnStart = new MabEvent();
    public final MabEvent OnStop = new MabEvent();
    public final MabEvent OnResume = new MabEvent();
    public final MabEvent OnBackPressed = new MabEvent();
    public final MabEvent OnActivityResult = new MabEvent();

    private RelativeLayout contentLayout;
    private MyGLSurfaceView glView;
    private FrameLayout feedLayout;
    private MyWebView webView;

    public static BaseActivity getInstance() {
        return instance;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so code reached from the steps below can already find the
        // activity through getInstance.
        instance = this;
        // The engine library is loaded before Natives is initialised and before the GL view that
        // works with it is created.
        System.loadLibrary(ENGINE_LIBRARY);
        Natives.initialise(this);
        StoredValues.getInstance(getPreferences(MODE_PRIVATE));
        AudioMan.getInstance(this);

        contentLayout = new RelativeLayout(this);
        glView = new MyGLSurfaceView(this);
        // The GL view is added first, so views added later, the feed among them, draw over it.
        contentLayout.addView(glView);

        feedLayout = new FrameLayout(this);
        WebView feed = new WebView(this);
        feed.setId(View.generateViewId());
        ProgressBar loading = new ProgressBar(this);
        loading.setId(View.generateViewId());
        feedLayout.addView(feed);
        // The progress bar keeps its own size and sits in the middle of the feed, over the web
        // view.
        feedLayout.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // The feed starts hidden; showGameFeed and hideGameFeed switch it, and onBackPressed
        // checks it.
        feedLayout.setVisibility(View.GONE);
        contentLayout.addView(feedLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(contentLayout);

        // The generated ids reach MyWebView's static fields after the views are in the content
        // view and before MyWebView is constructed.
        MyWebView.webviewId = feed.getId();
        MyWebView.loadingId = loading.getId();
        webView = new MyWebView();

        SIFKiip.GetInstance().SetActivity(this);
        SIFKiip.GetInstance().onCreate(savedInstanceState);
        SIFKiipInterstitialProvider.onCreate(this, savedInstanceState);
    }

    @Override protected void onStart() {
        super.onStart();
        SIFKiip.GetInstance().onStart();
        OnStart.fire();
    }

    @Override protected void onResume() {
        super.onResume();
        glView.onResume();
        AudioMan.setSoundPaused(false);
        OnResume.fire();
    }

    /**
     * Mirrors onResume: the GL view and sound are paused here and resumed there.
     */
    @Override protected void onPause() {
        super.onPause();
        glView.onPause();
        AudioMan.setSoundPaused(true);
    }

    @Override protected void onStop() {
        super.onStop();
        glView.onStopped();
        SIFKiip.GetInstance().onStop();
        OnStop.fire();
    }

    @Override protected void onRestart() {
        super.onRestart();
        glView.onRestarted();
    }

    @Override protected void onDestroy() {
        // Engine, stored values and audio are cleaned up before the superclass finishes destroying
        // the activity.
        Natives.CleanUp();
        StoredValues.CleanUp();
        AudioMan.CleanUp();
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        // A new message for each press; if any handler absorbs it, neither the feed nor the engine
        // sees the press. Example: nothing absorbs, the feed is visible and GoBack returns false,
        // so glView.onBackPressed runs.
        MabEventMessage<Void> msg = new MabEventMessage<Void>();
        OnBackPressed.fire(msg);
        if (!msg.isAbsorbed()) {
            // While the game feed shows, back goes through its page history first.
            if (feedLayout.getVisibility() != View.VISIBLE || !webView.GoBack()) {
                glView.onBackPressed();
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handlers get the three values first, then SIFTremorInterstitialProvider gets them as
        // well, whatever the handlers did.
        OnActivityResult.fire(requestCode, resultCode, data);
        SIFTremorInterstitialProvider.onActivityResult(requestCode, resultCode, data);
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Both calls pass straight to the GL view unchanged.
     */
    public void genericMessage(String message, int value) {
        glView.genericMessage(message, value);
    }

    public void runOnRenderThread(Runnable r) {
        glView.runOnRenderThread(r);
    }

    public void showGameFeed() {
        // Callers may be on another thread such as the render thread, and Android lets only the UI
        // thread change views, so the change is posted there.
        runOnUiThread(new Runnable() {
            public void run() {
                feedLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideGameFeed() {
        runOnUiThread(new Runnable() {
            public void run() {
                feedLayout.setVisibility(View.GONE);
            }
        });
    }

    public void launchWebView() {
        showGameFeed();
    }

    public void loadWebViewURL(String url) {
        // Only the page changes; the feed stays hidden until showGameFeed or launchWebView.
        webView.LoadUrl(url, null);
    }

    public void launchMoreGames() {
        // An empty URL starts nothing; otherwise the system opens whichever activity views that
        // URI.
        if (!"".equals(moreGamesURL)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(moreGamesURL)));
        }
    }

    public void quitApp() {
        // Raised while frames still run, so the next frame tells the engine it is done.
        glView.CleanUp();
        finish();
    }
}
