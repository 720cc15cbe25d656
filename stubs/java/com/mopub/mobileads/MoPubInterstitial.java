// Stand-in for MoPub's MoPubInterstitial; no ad server is reached. A load reports loaded when an ad
// unit is set and no fill when none is; a show opens the ad's screen (a plain full-screen dialog),
// reports shown, a click on it clicked, and its closing dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready = false;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike MoPub's SDK, which fetches an ad from its server and reports later, this stub decides
     * from the ad unit id alone and calls the listener before load returns. A null or empty id
     * gives NETWORK_NO_FILL.
     */
    public void load() {
        Log.i(MoPubView.TAG, "load(" + adUnitId + ")");
        ready = adUnitId != null && !adUnitId.isEmpty();
        if (listener == null) return;
        if (ready) listener.onInterstitialLoaded(this);
        else listener.onInterstitialFailed(this, MoPubErrorCode.NETWORK_NO_FILL);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        TextView ad = new TextView(activity);
        ad.setText("Ad: " + adUnitId);
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) listener.onInterstitialClicked(MoPubInterstitial.this);
            }
        });
        Dialog screen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        screen.setContentView(ad);
        screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        screen.show();
        if (listener != null) listener.onInterstitialShown(this);
        return true;
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
