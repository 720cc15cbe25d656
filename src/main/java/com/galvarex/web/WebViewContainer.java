/*
 * Builds the web view overlay from R.layout.webview and attaches it over the current Unity
 * activity's content. It exposes load, visibility, JavaScript and teardown operations. WebView
 * creates it and calls it on the UI thread, and the overlay stays hidden until setVisible(true).
 * Close clicks and page events go to the WebView passed in, which serves as both click listener
 * and WebViewClient.
 */
package com.galvarex.web;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.unity3d.player.UnityPlayer;

import galvarex.com.core.R;

public class WebViewContainer
{
    private final static String TAG = "WebViewContainer";
    private ProgressBar m_progressBar;
    private android.webkit.WebView m_webView;
    private ConstraintLayout m_rootLayout;

    public WebViewContainer(final WebView webViewClient, final boolean useOverlayHitbox, final double widthFactor, final double heightFactor, final String closeBtnString)
    {
        Log.d(TAG, "Constructor");

        Activity activity = UnityPlayer.currentActivity;
        View rootView = activity.getWindow().getDecorView().getRootView();

        // inflate layout
        if(rootView instanceof ViewGroup)
        {
            // Passing the decor view as parent with attachToRoot false only resolves the layout
            // attributes. The view is attached by addContentView below with full-size params.
            m_rootLayout = (ConstraintLayout)LayoutInflater.from(activity).inflate(R.layout.webview, (ViewGroup)rootView, false);
        }else {
            m_rootLayout = (ConstraintLayout)LayoutInflater.from(activity).inflate(R.layout.webview, null);
        }
        m_rootLayout.setVisibility(View.GONE);

        // attach ui
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(m_rootLayout, layoutParams);

        // get web view and progress bar
        m_webView = activity.findViewById(R.id.webView);
        m_progressBar = activity.findViewById(R.id.progressBar);

        // get close buttons
        Button hitbox = null;
        // when this is true we don't want a button in the layout, just the hitbox overlay
        ImageButton closeButton = activity.findViewById(R.id.closeButton);

        // Only one of the two controls gets the click listener. The hitbox is sized from the root
        // view's current size: for example, a 1080-pixel-wide root with widthFactor 0.25 gives a
        // minimum width of 270. A root not yet laid out reports 0, which gives a zero minimum.
        if (useOverlayHitbox) {
            hitbox = activity.findViewById(R.id.hitboxButton);
            hitbox.setOnClickListener(webViewClient);

            // set dimensions of hitbox button
            int width = (int)(rootView.getWidth() * widthFactor);
            int height = (int)(rootView.getHeight() * heightFactor);

            hitbox.setMinimumWidth(width);
            hitbox.setMinimumHeight(height);
        } else {
            closeButton.setOnClickListener(webViewClient);
        }
        
        TextView tv = activity.findViewById(R.id.closeText);
        tv.setText(closeBtnString);

        m_webView.setWebViewClient(webViewClient);
        m_webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress)
            {
                // The bar is shown while a page loads and hidden once progress reaches 100.
                if (newProgress < 100)
                {
                    m_progressBar.setVisibility(View.VISIBLE);
                    m_progressBar.setProgress(newProgress);
                }
                else
                {
                    m_progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Focusable in touch mode, so touching the page can give it focus.
        m_webView.setFocusable(true);
        m_webView.setFocusableInTouchMode(true);
    }

    public void loadUrl(String url)
    {
        m_webView.loadUrl(url);
    }

    /**
     * Detaches the overlay, destroys its web view and drops the layout. The owner drops this object
     * afterwards, since setVisible would then fail.
     */
    public void remove()
    {
        ((ViewGroup)m_rootLayout.getParent()).removeView(m_rootLayout);
        m_webView.destroy();
        m_rootLayout = null;
    }

    public void setVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space and gets no
        // touches.
        if(visible)
        {
            m_rootLayout.setVisibility(View.VISIBLE);
        } else {
            m_rootLayout.setVisibility(View.GONE);
        }
    }

    public void setJavaScriptEnabled(boolean active)
    {
        m_webView.getSettings().setJavaScriptEnabled(active);
    }
}
