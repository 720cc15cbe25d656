/*
 * Connects one MoPub interstitial to native code, which is identified by the long handle `thiz`
 * that is passed back on every native call. The constructor subscribes to BaseActivity's start,
 * stop and back-press events and reports an app open. PreloadAd creates and loads the ad on the UI
 * thread. The SDK listener methods then forward each event to native code on the render thread. A
 * dismissal or a failure destroys the ad and clears the field, so the next PreloadAd builds a
 * fresh one. Destroy zeroes the handle and removes the event subscriptions. The lifecycle hooks
 * forward to Chartboost.
 */
package com.galvarex;

import com.chartboost.sdk.Chartboost;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class SIFMoPubInterstitialProvider implements MoPubInterstitial.InterstitialAdListener {

	// ============================================================================
	// Members
	// ============================================================================
	private long 				thiz;
	/**
	 * This is null until PreloadAd creates it, and null again after cleanUpInterstitial runs on a
	 * dismissal, a failure or Destroy. ShowAd and IsAdReady treat null as meaning there is no ad.
	 */
	private MoPubInterstitial 	interstitialAd  = null; 
	private BaseActivity activity;
	private String	publisher_id;

	// ============================================================================
	// Constructor
	// ============================================================================
	public SIFMoPubInterstitialProvider( long thiz, String _publisher_id, boolean test_mode ) 
	{
		// This value is handed unchanged to every native callback below.
		this.thiz = thiz;
		this.publisher_id = _publisher_id;
		
		activity = BaseActivity.getInstance();
		// Each subscription names a method of this object as a string. Destroy removes the same
		// pairs, so these strings must match onStart, onStop and onBackPressed exactly.
		activity.OnStart.add( this, "onStart" );
		activity.OnStop.add( this, "onStop" );
		activity.OnBackPressed.add( this, "onBackPressed" );

		activity.runOnUiThread(new Runnable( ) 
		{
			public void run() 
			{
				// The tracker is built on the UI thread, and it is given the activity as its
				// context for reportAppOpen.
				MoPubConversionTracker tracker = new MoPubConversionTracker();
				tracker.reportAppOpen( activity );
			}
		});
	}

	// ============================================================================
	// Fini
	// ============================================================================
	public synchronized void Destroy() 
	{
		// The ad is destroyed later on the UI thread, but thiz becomes 0 at once. Runnables
		// already posted to the render thread read thiz only when they run, so they pass 0.
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				cleanUpInterstitial();
			}
		});
		thiz = 0;
		activity.OnStart.remove( this, "onStart" );
		activity.OnStop.remove( this, "onStop" );
		activity.OnBackPressed.remove( this, "onBackPressed" );
	}

	/**
	 * This method locks the same monitor as Destroy, ShowAd and IsAdReady. A second call does
	 * nothing because the null check fails.
	 */
	private synchronized void cleanUpInterstitial()
	{
		if ( interstitialAd != null )
		{
			interstitialAd.destroy();
			interstitialAd = null;
		}
	}

	// ============================================================================
	// Native interface
	// ============================================================================
	public synchronized void PreloadAd() 
	{
		Logger.msg("MoPubInterstitialProvider.PreloadAd");

		// Inside the Runnable, `this` is the Runnable itself, so the provider is captured here for
		// setInterstitialAdListener.
		final SIFMoPubInterstitialProvider provider = this;
		activity.runOnUiThread( new Runnable() 
		{
			public void run() 
			{
				// At most one ad object exists at a time. A call made while an ad is loading or
				// already loaded keeps the existing object and does not start a new load.
				if ( interstitialAd == null ) {
					interstitialAd = new MoPubInterstitial(activity, publisher_id);
			        interstitialAd.setInterstitialAdListener(provider);
					interstitialAd.load();
				}
			}
		});

		// This is posted on every call, even when no new load was started above.
		activity.runOnRenderThread( new Runnable() 
		{
			public void run()
			{
				nativeInterstitialRequested( thiz );
			}
		});
	}

	public synchronized boolean ShowAd() 
	{
		Logger.msg("MoPubInterstitialProvider.ShowAd");
		
		// Only the existence of an ad object is checked, not whether it has finished loading.
		if ( interstitialAd == null ) {
			return false;
		}

		activity.runOnUiThread( new Runnable() {
			public void run() {
				Logger.msg("MoPub Showing Ad");
				// A failure or dismissal may have cleared the ad since ShowAd checked it.
				if ( interstitialAd != null )
					interstitialAd.show();
			}
		});

		// The return value is true as soon as a show has been queued. Whether the ad actually
		// appeared is reported later through onInterstitialShown.
		return true;
	}
	
	public synchronized boolean IsAdReady()
	{
		if (interstitialAd == null) return false;
		// Readiness comes from the SDK, and it turns true after the load that PreloadAd started
		// completes.
		return interstitialAd.isReady();
	}

	// ============================================================================
	// Callbacks
	// ============================================================================

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// Cleanup runs here on the UI thread, like PreloadAd and Destroy, which touch the ad there
		// too.
		cleanUpInterstitial();
		// Native code learns of the close only after the ad object has been released, so it may
		// call PreloadAd again straight away.
		activity.runOnRenderThread( new Runnable() {
			public void run() {
				nativeInterstitialClosed(thiz);
			} 
		});
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		Logger.msg("MoPubInterstitialProvider.onInterstitialFailed " + errorCode);
		// Clearing the field lets a later PreloadAd create and load a new ad, rather than reusing
		// the failed one.
		cleanUpInterstitial();
		// Every failure reaches native code as a no-fill. The error code is only logged.
		activity.runOnRenderThread( new Runnable() {
			public void run() {
				nativeInterstitialNoFill( thiz );
			} 
		});
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial ad) 
	{
		activity.runOnRenderThread( new Runnable() {
			public void run() {
				Logger.msg("MoPubInterstitialProvider.ShowAd");
				nativeInterstitialShown(thiz);
			} 
		});
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial ad) 
	{
		Logger.msg("MoPubInterstitialProvider.onInterstitialLoaded");
		// A completed load is reported to native code as ready. IsAdReady returns true from this
		// point on.
		activity.runOnRenderThread( new Runnable() {
			public void run() {
				nativeInterstitialReady(thiz);
			} 
		});
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial ad) 
	{
		Logger.msg("MoPubInterstitialProvider.onInterstitialClicked");
		activity.runOnRenderThread( new Runnable() {
			public void run() {
				nativeInterstitialClicked(thiz);
			} 
		});
	}

	public void onStart( )
	{
		// Nothing happens when there is no shared Chartboost instance.
		Chartboost cb = Chartboost.sharedChartboost();
		if (cb != null)
			cb.onStart(activity);
	}

	public void onStop( )
	{
		Chartboost cb = Chartboost.sharedChartboost();
		if (cb != null)
			cb.onStop(activity);
	}

	/**
	 * The message is absorbed only when Chartboost exists and its onBackPressed returns true.
	 * Otherwise the message is left as it came in.
	 */
	public void onBackPressed( MabEventMessage<Void> msg )
	{
		boolean is_absorbed = false;
		Chartboost cb = Chartboost.sharedChartboost();

		if (cb != null && cb.onBackPressed())
			is_absorbed = true;

		if (is_absorbed)
			msg.absorbMessage();
	}

	// ============================================================================
	// Native Callbacks
	// ============================================================================
	private static native void nativeInterstitialRequested( long thiz );
	/**
	 * These methods are static, so the native side tells instances apart only by the thiz
	 * argument.
	 */
	private static native void nativeInterstitialReady( long thiz );
	private static native void nativeInterstitialClicked( long thiz );
	private static native void nativeInterstitialClosed( long thiz );
	private static native void nativeInterstitialError( long thiz , int error_code );
	private static native void nativeInterstitialShown( long thiz );
	private static native void nativeInterstitialNoFill( long thiz );

} // SIFMoPubInterstitialProvider
