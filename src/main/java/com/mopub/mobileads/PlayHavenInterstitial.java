/*
 * Lets MoPub show PlayHaven interstitials as a custom event. loadInterstitial checks the context
 * and the "placement" server extra, stores the MoPub listener under that placement tag in one
 * process-wide delegate, and preloads the placement on the UI thread. showInterstitial then starts
 * PlayHaven's full-screen activity for a result. The delegate receives PlayHaven callbacks and
 * activity results, posts the SDK callbacks to the main thread, and forwards each to the listener
 * stored for its tag. onInvalidate removes that listener, so any later callbacks for the tag are
 * dropped.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvarex.BaseActivity;
import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

import java.util.HashMap;
import java.util.Map;

// A CustomEventInterstitial, which is used to show a PlayHaven interstitial ad.
class PlayHavenInterstitial extends CustomEventInterstitial {

    public static final String PLACEMENT_KEY = "placement";
    public static final String PLACEMENT_DEFAULT = "mopub";
    /**
     * Request code passed to startActivityForResult; OnActivityResult matches on it to recognise
     * the return from PlayHaven's full screen.
     */
    public static final int PLACEMENT_REQUEST_ID = 59014;

	private BaseActivity activity;
	/**
	 * Stays PLACEMENT_DEFAULT until a load passes validation. showInterstitial and onInvalidate
	 * use it even when no load succeeded.
	 */
	private String placement_id = PLACEMENT_DEFAULT;
    public Placement placement;

    // Single PlacementListener shared by every PlayHavenInterstitial instance.
    //
    // Listeners are kept per placement tag (passed as a custom MoPub extra), so each custom
    // event should use its own placement tag to receive its callbacks.
    static SingletonPlayHavenDelegate getDelegate() {
        return SingletonPlayHavenDelegate.instance;
    }

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener interstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {

        // The context is only checked here; the activity actually used is taken from the
        // BaseActivity singleton.
        if(!(context instanceof Activity)) {
            interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
	
        activity = BaseActivity.getInstance();

        // This runs after activity is assigned, so a failed validation still leaves activity set.
        if(!extrasAreValid(serverExtras)) {
            interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Set up our invocation of the PlayHaven SDK
        setPlacement((serverExtras.containsKey(PLACEMENT_KEY) ? serverExtras.get(PLACEMENT_KEY) : PLACEMENT_DEFAULT));

        // If a different listener is already registered for this placement id in the singleton,
        // this request fails with a configuration error instead of replacing it.
        if(getDelegate().hasPlacement(placement_id) && getDelegate().getListener(placement_id) != interstitialListener) {
            // The same listener loading the same tag again passes this check and simply
            // re-registers.
            interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Save our callbacks in a singleton.
        getDelegate().registerListener(placement_id, interstitialListener);

        // Each load creates a new Placement and replaces the previous one in this field.
        placement = new Placement(placement_id);
        placement.setListener(getDelegate()); // uses the singleton delegate

        // preload is started on the UI thread. Its outcome arrives later through the delegate's
        // contentLoaded or contentFailed, not here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                placement.preload(activity);
            }
        });
    }

    @Override
    protected void showInterstitial() {

        // placement is non-null only between a load and onInvalidate.
        if(placement != null) {
            // Shown is reported before the full screen actually starts, because the start is
            // posted to the UI thread. An unregistered tag resolves to the no-op listener, so the
            // report is dropped.
            getDelegate().getListener(placement.getPlacementTag()).onInterstitialShown();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result comes back through BaseActivity's OnActivityResult hook to the
                    // delegate.
                    BaseActivity.getInstance().startActivityForResult(FullScreen.createIntent(activity, placement), PLACEMENT_REQUEST_ID);
                }
            });
        } else {
            // No placement loaded; report no fill.
            getDelegate().getListener(placement_id).onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    protected void onInvalidate() {
        // After this, getListener returns the no-op listener for the tag, so a later
        // showInterstitial reports no fill to nobody.
        placement = null;
        getDelegate().unregisterListener(placement_id);
    }

    // ---- Helper methods

	private void setPlacement(String placement_id) {
		this.placement_id = placement_id;
	}

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // Only the key's presence is checked; a null or empty value passes.
        return serverExtras.containsKey(PLACEMENT_KEY);
    }

    // Shared PlacementListener that forwards PlayHaven callbacks to the listener
    // registered for the placement tag.
    private static class SingletonPlayHavenDelegate implements PlacementListener {

        /**
         * put replaces any listener already stored for the tag.
         */
        public void registerListener(String placement_id, CustomEventInterstitialListener listener) {
            listenerForPlacement.put(placement_id, listener);
        }

        public void unregisterListener(String placement_id) {
            listenerForPlacement.remove(placement_id);
        }

        /**
         * Built when the nested class is first used. Its constructor calls
         * BaseActivity.getInstance() and dereferences the result, so the activity must exist by
         * then.
         */
        static SingletonPlayHavenDelegate instance = new SingletonPlayHavenDelegate();
        /**
         * Returned by getListener for unknown tags, so callers can invoke callbacks without null
         * checks and unmatched events are silently discarded.
         */
        private static final CustomEventInterstitialListener NULL_LISTENER = new CustomEventInterstitialListener(){
            public void onInterstitialLoaded() {}
            public void onInterstitialFailed(MoPubErrorCode code) {}
            public void onInterstitialShown() {}
            public void onInterstitialClicked() {}
            public void onLeaveApplication() {}
            public void onInterstitialDismissed() {}
        };

        private Map<String, CustomEventInterstitialListener> listenerForPlacement = new HashMap<String, CustomEventInterstitialListener>();

        public boolean hasPlacement(String placement_id) {
            return listenerForPlacement.containsKey(placement_id);
        }

        CustomEventInterstitialListener getListener(String placement_id) {
            CustomEventInterstitialListener listener = listenerForPlacement.get(placement_id);
            return (listener == null ? NULL_LISTENER : listener);
        }

        private Handler handler;

        public SingletonPlayHavenDelegate() {
            super();
            // A handler on the main looper makes listener callbacks run on the main thread,
            // whatever thread PlayHaven calls from.
            handler = new Handler(Looper.getMainLooper());
            // The hook is registered by method name, so this string must stay equal to the method
            // name below or results will not arrive.
            BaseActivity.getInstance().OnActivityResult.add(this, "OnActivityResult");
        }

        // Called when an activity returns a result; if it was the PlayHaven full screen
        // started by showInterstitial, the placement's listener is told it was dismissed.
        public void OnActivityResult(int requestCode, int resultCode, Intent data) {
            // Results from other activities are ignored. For a match, the tag is read from the
            // returned Intent's "placementTag" extra.
            if(requestCode == PLACEMENT_REQUEST_ID) {
                String placement_tag = data.getStringExtra("placementTag");
                // A tag that was never registered, or was already unregistered by onInvalidate, is
                // ignored.
                if(hasPlacement(placement_tag)) {
                    getListener(placement_tag).onInterstitialDismissed();
                }
            }
        }

        @Override
        public void contentLoaded(final Placement placement) {
            // The placement is captured as final so the posted runnable can read its tag on the
            // main thread.
            handler.post(new Runnable(){
                public void run() {
                    Log.d("MoPub", "PlayHavenInterstitial.java - contentLoaded");
                    if(hasPlacement(placement.getPlacementTag())) {
                        getListener(placement.getPlacementTag()).onInterstitialLoaded();
                    }
                }
            });
        }

        @Override
        public void contentFailed(final Placement placement, final PlayHavenException e) {
            handler.post(new Runnable(){
                public void run() {
                    Log.d("MoPub", "PlayHavenInterstitial.java - contentFailed");
                    if(hasPlacement(placement.getPlacementTag())) {
                        // Every PlayHaven failure is reported to MoPub as NETWORK_NO_FILL; the
                        // exception itself is not passed on.
                        getListener(placement.getPlacementTag()).onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    }
                }
            });
        }

        @Override
        public void contentDismissed(final Placement placement, final PlayHavenView.DismissType type, final Bundle d) {
            handler.post(new Runnable(){
                public void run() {
                    Log.d("MoPub", "PlayHavenInterstitial.java - contentDismissed");
                    // The dismiss type and bundle are not used; only the tag's listener is told of
                    // the dismissal.
                    if(hasPlacement(placement.getPlacementTag())) {
                        getListener(placement.getPlacementTag()).onInterstitialDismissed();
                    }
                }
            });
        }
    }
}
