/*
 * Bridges a Unity script to an in-app web view overlay and reports its events back to Unity. Calls
 * from Unity are posted to the activity's UI thread, where WebViewContainer is created and driven.
 * This class also acts as the page's WebViewClient and as the close control's click listener. Page
 * finish, error and close are sent with UnitySendMessage to the object and method names stored by
 * Initialise, so Initialise must run first.
 */
package com.galvarex.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class WebView extends WebViewClient implements View.OnClickListener
{
    final static String TAG = "WebView";

    /**
     * Null until the posted construction runs, and again after remove or a failed construction.
     * Each UI-thread call checks for null and then does nothing.
     */
    private WebViewContainer m_webViewContainer;
    private String m_messageObject = null;
    private String m_onCloseMessage = null;
    private String m_onLoadedMessage = null;
    private String m_onErrorMessage = null;
    /**
     * True between onPageFinished and the next onPageStarted; shouldOverrideUrlLoading uses it to
     * decide how to handle navigation.
     */
    private boolean hasLoaded = false;


    /**
     * Returns true as soon as the construction is queued, before the container exists, and a
     * construction failure is only logged. Calls queued later, such as LoadWebsite, run after it
     * because the UI thread handles posts in order.
     */
    public boolean Initialise(String messageObject, String onCloseMessage, String onLoadedMessage, String onErrorMessage, final boolean useOverlayHitbox, final float widthFactor, final float heightFactor, final String closeBtnString) {
        Log.d(TAG, "Initialise");

        m_messageObject = messageObject;
        m_onCloseMessage = onCloseMessage;
        m_onLoadedMessage = onLoadedMessage;
        m_onErrorMessage = onErrorMessage;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    m_webViewContainer = new WebViewContainer(WebView.this, useOverlayHitbox, widthFactor, heightFactor, closeBtnString);
                } catch (Exception e) {
                    Log.d(TAG, Log.getStackTraceString(e));
                }
            }
        });

        return true;
    }

    /**
     * The load triggers onPageStarted and onPageFinished on this object, which update hasLoaded
     * and notify Unity.
     */
    public void LoadWebsite(final String siteUrl)
    {
        Log.d(TAG, "LoadWebsite");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (m_webViewContainer != null) {
                        m_webViewContainer.loadUrl(siteUrl);
                    }
                } catch (Exception e) {
                    Log.d(TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    public void remove()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_webViewContainer != null) {
                    m_webViewContainer.remove();
                    m_webViewContainer = null;
                }
            }
        });
    }

    public boolean HasSiteLoaded()
    {
        return hasLoaded;
    }

    public void SetVisible(final boolean visible)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_webViewContainer != null) {
                    m_webViewContainer.setVisible(visible);
                }
            }
        });
    }

    public void SetJavaScriptEnabled(final boolean active)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_webViewContainer != null) {
                    m_webViewContainer.setJavaScriptEnabled(active);
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // remove is posted even though onClick already runs on the UI thread, so the close message
        // reaches Unity before the overlay is gone.
        remove();

        UnityPlayer.UnitySendMessage(m_messageObject, m_onCloseMessage, "");
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
    {
        if(!HasSiteLoaded()) return false; //false allows redirects that occur during loading to redirect within the webviewcontainer

        // Once the site has loaded, further navigation opens in an external browser; a link that no
        // installed app handles is dropped.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            UnityPlayer.currentActivity.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "No app handles " + url);
        }
        return true; //Will prevent the webview from loading the url.
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon)
    {
        Log.d(TAG, "onPageStarted");
        super.onPageStarted(view, url, favicon);

        // Reset on each navigation, so redirects during a later load are again kept inside the web
        // view.
        hasLoaded = false;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url)
    {
        Log.d(TAG, "onPageFinished");
        super.onPageFinished(view, url);

        hasLoaded = true;

        // Sent each time a page finishes, not only after the first load.
        UnityPlayer.UnitySendMessage(m_messageObject, m_onLoadedMessage, "");
    }

    @Override
    public void onLoadResource(android.webkit.WebView view, String url)
    {
        Log.d(TAG, "onLoadResource");
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl)
    {
        Log.d(TAG, "onReceivedError: " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The error description is passed to Unity as the message argument.
        UnityPlayer.UnitySendMessage(m_messageObject, m_onErrorMessage, description);
    }

}
