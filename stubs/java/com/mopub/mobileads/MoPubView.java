// Stand-in for MoPub's banner view (com.mopub.mobileads.MoPubView); no ad server is reached. A load
// reports loaded to the listener when an ad unit is set and no fill when none is; a click on the
// banner reports clicked.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public static final String TAG = "MoPub";

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;
    private String adUnitId;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) listener.onBannerClicked(MoPubView.this);
            }
        });
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd(" + adUnitId + ")");
        if (listener == null) return;
        if (adUnitId == null || adUnitId.isEmpty()) listener.onBannerFailed(this, MoPubErrorCode.NETWORK_NO_FILL);
        else listener.onBannerLoaded(this);
    }

    /** The height of a standard banner, in dp. */
    public int getAdHeight() {
        return 50;
    }

    public void destroy() {
        listener = null;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}
