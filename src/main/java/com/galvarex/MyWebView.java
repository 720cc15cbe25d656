/*
 * Drives a WebView and a progress bar that already live in the base activity's layout, found
 * through the static ids. LoadUrl stores an online and an optional offline address and loads the
 * online one on the UI thread. The inner client keeps those two addresses inside the view and
 * sends other links out. It also swaps spinner and page while loading, falls back to the offline
 * page on error, and sets the ready flag and reports each finished page to the activity.
 */
package com.galvarex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class MyWebView
{
	private ProgressBar loading;
    private WebView webview;
    /**
     * Both ids must hold real view ids before construction; left at -1, findViewById returns null
     * and the constructor fails at setWebViewClient.
     */
    public static int webviewId = -1;
    public static int loadingId = -1;
    private boolean isReady = false;
    /**
     * Starts true, so the first page to finish becomes the start of the back history; ClearHistory
     * re-arms it for the next finished page.
     */
    private boolean clearHistory = true;
    private String onlineURL;
    private String offlineURL;

    public MyWebView()
	{
		Logger.msg("Create web view");

        BaseActivity mainActivity = Natives.getBaseActivity();

		loading = mainActivity.findViewById(loadingId);
		webview = mainActivity.findViewById(webviewId);
        webview.setWebViewClient(new MyWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		// Color 0 is fully transparent, letting whatever is behind the view show through.
		webview.setBackgroundColor(0);
	}

    public void LoadUrl(String onlineURL, String offlineURL) {
		Logger.msg("LoadUrl");

        this.onlineURL = onlineURL;
        this.offlineURL = offlineURL;

        isReady = false;

        final String url = onlineURL;
        Natives.getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
       			webview.loadUrl(url);
            }
        });

    }

    public boolean IsReady() {
        return isReady;
    }

    public String GetURL() {
        return onlineURL;
    }

    public void ClearHistory() {
        clearHistory = true;
    }

    /**
     * Returns false when there is no page to go back to, leaving the back press for the caller to
     * handle.
     */
    public boolean GoBack() {
        boolean used = false;
        if (webview.canGoBack()) {
            used = true;
            webview.goBack();
        }
        return used;
    }

    private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
            Logger.msg("Load " + url);

            // Only the stored addresses load inside the view; with onlineURL "a" and no offline
            // page, a link to "b" opens in another app via ACTION_VIEW. True is returned either
            // way since the load is handled here.
            if (url.equals(onlineURL) || (offlineURL != null && url.equals(offlineURL))) {
                view.loadUrl(url);
            } else {
                Logger.msg("Following Link");
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                Natives.getBaseActivity().startActivity(i);
            }
            return true;
		}


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Logger.msg("Error loading " + failingUrl);

            // The user sees a toast and the activity hears the error code only when there is no
            // fallback page or the fallback itself failed.
            if (offlineURL == null || failingUrl.equals(offlineURL)) {
                Toast toast = Toast.makeText(view.getContext(), description, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Natives.getBaseActivity().genericMessage("webview page error:" + failingUrl, errorCode);
            }

            // When the offline page itself fails, it is not loaded again, so the error is reported
            // once.
            if (offlineURL != null && !failingUrl.equals(offlineURL)) {
                view.loadUrl(offlineURL);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Logger.msg("Started loading: " + url);
            super.onPageStarted(view, url, favicon);
            webview.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            loading.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);

            isReady = true;

            if (clearHistory) {
                Logger.msg("Clear History");
                view.clearHistory();
                clearHistory = false;
            }

            Natives.getBaseActivity().genericMessage("webview page loaded:" + url, 0);
        }
    }
}
