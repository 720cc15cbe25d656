/*
 * Drives Tremor Video ads for native code, which is identified by the handle thiz. The constructor
 * publishes this object in a static field and initializes the SDK on the UI thread. PreloadAd
 * starts the SDK and tells native code that an ad was requested. ShowAd asks the SDK to show an ad
 * under REQUEST_CODE, and reports shown, no-fill, or an error on the render thread. The close of
 * the ad activity comes back through the static onActivityResult, which must be called by the
 * Activity, and becomes nativeInterstitialClosed.
 */
package com.galvarex;

import android.content.Intent;

import com.tremorvideo.sdk.android.videoad.Settings;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

public class SIFTremorInterstitialProvider
{
	// ============================================================================
	// Constants
	// ============================================================================
	public static final int REQUEST_CODE = 0xBEEF;

	// ============================================================================
	// Members
	// ============================================================================
	private long 					thiz;
	private BaseActivity 	activity;
	private String					publisher_id;

	/**
	 * This holds the most recently constructed provider, which the static onActivityResult uses. A
	 * newer provider replaces it, and Destroy leaves it set.
	 */
	protected static SIFTremorInterstitialProvider tremor_interstitial = null;

	// ============================================================================
	// Constructor
	// ============================================================================
	public SIFTremorInterstitialProvider(long thiz, String _publisher_id, boolean test_mode )
	{
		this.thiz = thiz;
		this.publisher_id = _publisher_id;

		activity = BaseActivity.getInstance();
		// The provider is published before the SDK is initialized, because initialization is only
		// queued to the UI thread.
		tremor_interstitial = this;

		activity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				Logger.msg("Tremor init: publisher_id: " + publisher_id);
				TremorVideo.initialize(activity, publisher_id);
				// The Settings object is passed with its defaults, since no field is set before
				// updateSettings.
				Settings settings = new Settings();
				TremorVideo.updateSettings(settings);

				Logger.msg("Tremor SDK version: " + TremorVideo.getSDKVersion());
			}
		});
	}

	// ============================================================================
	// Fini
	// ============================================================================
	public synchronized void Destroy()
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				cleanUpInterstitial();
			}
		});

		// The handle is zeroed at once, while stop and destroy run later on the UI thread.
		thiz = 0;
	}

	private void cleanUpInterstitial()
	{
		// The SDK is stopped first and then destroyed. This method runs only from the Runnable
		// that Destroy posts.
		TremorVideo.stop();
		TremorVideo.destroy();
	}

	// ============================================================================
	// Native interface
	// ============================================================================
	public synchronized void PreloadAd()
	{
		Logger.msg("SIFTremorInterstitialProvider.PreloadAd");

		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The native request notice below is sent without waiting for the start to finish.
				TremorVideo.start();
			}
		});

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
		Logger.msg("SIFTremorInterstitialProvider.ShowAd");

		activity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				try
				{
					Logger.msg("Tremor Showing Ad");
					// The result is held in a final local so the render-thread Runnable can read
					// it.
					final boolean ok = TremorVideo.showAd(activity, REQUEST_CODE);
					activity.runOnRenderThread( new Runnable()
					{
						public void run()
						{
							if( ok )
							{
								Logger.msg("SIFTremorInterstitialProvider.ShowAd");
								nativeInterstitialShown(thiz);
							}
							else
							{
								// When showAd returns false, native code gets a no-fill and then a
								// close, so the attempt ends just as a closed ad would.
								nativeInterstitialNoFill( thiz );
								nativeInterstitialClosed(thiz);
							}
						}
					});
				}
				catch (Exception e)
				{
					// Any exception from showAd or from posting to the render thread is reported
					// as an error with code 0.
					e.printStackTrace();

					activity.runOnRenderThread( new Runnable()
					{
						public void run()
						{
							nativeInterstitialError( thiz , 0 );
						}
					});
				}
			}
		});

		// This always returns true, because the outcome is reported later through the native
		// callbacks.
		return true;
	}

	public synchronized boolean IsAdReady()
	{
		// This always returns true, whatever state the SDK is in.
		return true;
	}

	// called by onActivityResult() when the ad activity closes
	public synchronized void adClosed( )
	{
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				// The close is reported on the render thread with the current handle, which is 0
				// after Destroy.
				nativeInterstitialClosed( thiz );
			}
		});
	}

	// to be called from the Activity's onActivityResult()
	public static void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only REQUEST_CODE is handled, and any other request code is ignored. The resultCode and
		// the intent are not examined, so every result counts as a close.
		switch(requestCode)
		{
			case REQUEST_CODE:
			{
				if( tremor_interstitial != null )
					tremor_interstitial.adClosed();
			}
			break;
		}
	}

	// ============================================================================
	// Native Callbacks
	// ============================================================================
	private static native void nativeInterstitialRequested( long thiz );
	private static native void nativeInterstitialReady( long thiz );
	private static native void nativeInterstitialClicked( long thiz );
	private static native void nativeInterstitialClosed( long thiz );
	private static native void nativeInterstitialError( long thiz , int error_code );
	private static native void nativeInterstitialShown( long thiz );
	private static native void nativeInterstitialNoFill( long thiz );

} // SIFTremorInterstitialProvider
