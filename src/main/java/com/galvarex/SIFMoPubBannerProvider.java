/*
 * Places a MoPub banner in the activity's content layout and reports its load, failure, click and
 * show events to native code through the `thiz` handle. The constructor blocks the calling thread
 * until the banner view has been created on the UI thread, so later calls can use `ad_view`.
 * `SetVisible` and `SetPosition` store their values under `lock`; the UI thread then applies
 * visibility and position, with the layout rules built when the banner is shown. Ads are requested
 * by `Preload` and again on each activity resume.
 */
package com.galvarex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class SIFMoPubBannerProvider implements MoPubView.BannerAdListener
{
	/**
	 * Created on the UI thread in the constructor, and destroyed and set to null on the UI thread
	 * by `Destroy`.
	 */
	private CustomMoPubView ad_view = null;
	private final Object lock = new Object();
	private long thiz;
	private boolean testing = false;
	private boolean visible = false;
	private BaseActivity activity;
	private int orientation = 0;
	/**
	 * Positions 0 to 2 are top and 3 to 5 are bottom; `SetVisible` relies on this order when it
	 * tests `>= BANNER_BOTTOM_LEFT`.
	 */
	private int position = BANNER_TOP_CENTER;

	// Banner screen positions
	static final int BANNER_TOP_LEFT = 0;
	static final int BANNER_TOP_CENTER = 1;
	static final int BANNER_TOP_RIGHT = 2;
	static final int BANNER_BOTTOM_LEFT = 3;
	static final int BANNER_BOTTOM_CENTER = 4;
	static final int BANNER_BOTTOM_RIGHT = 5;

	private class CustomMoPubView extends MoPubView
	{
		public CustomMoPubView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public CustomMoPubView(Context context)
		{
			super(context);
		}

		/**
		 * Exposes the protected `onWindowVisibilityChanged`, so `SetVisible` can pass the
		 * visibility change to the MoPub view alongside `setVisibility`.
		 */
		public void updateVisibility(int visibility)
		{
			onWindowVisibilityChanged(visibility);
		}
	}
	
	public SIFMoPubBannerProvider(long id, final String publisher_id, boolean test_mode)
	{
		thiz = id;
		testing = test_mode;
        
		this.activity = BaseActivity.getInstance();
		
    	final SIFMoPubBannerProvider provider = this;
		Runnable ui_init_runnable = new Runnable()
		{
			public void run()
			{
				ad_view = new CustomMoPubView(activity);  
				activity.getContentLayout().addView(ad_view);
				ad_view.setBannerAdListener(provider);
				ad_view.setAdUnitId(publisher_id);
				// Here `this` is the runnable itself, the same object the constructor waits on.
				// The constructor holds its monitor while posting, so this `notify` cannot run
				// before `wait` has released the monitor.
				synchronized (this)
				{
					this.notify();
				}
			}
		};
		
		// Handshake: the runnable is posted while its monitor is held, and `wait` releases the
		// monitor until the UI thread has created and configured `ad_view`. If the wait is
		// interrupted, the stack trace is printed and construction continues.
		synchronized (ui_init_runnable)
		{
			activity.runOnUiThread(ui_init_runnable);
			try {
				ui_init_runnable.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		activity.OnResume.add(this, "OnResume");
	}

	/**
	 * `thiz` is reset at once, while the view is destroyed later on the UI thread.
	 */
	public void Destroy()
	{
		if (ad_view != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					ad_view.destroy();
					ad_view = null;
				}
			});
		}

		activity.OnResume.remove(this, "OnResume");
		thiz = 0;
	}

	public void Preload()
	{
		activity.runOnUiThread( new Runnable() {
			public void run()
			{
				PreloadAd();
			}
		});
	}

	public void StopPreloading()
	{
	}

	public void SetVisible(final boolean _visible)
	{
		// Several methods lock on lock rather than on ad_view, which Destroy sets to null.
		synchronized(lock)
		{
			visible = _visible;
		}
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized(lock)
				{
					if(ad_view != null)
					{
						if(visible)
						{
							RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ad_view.getLayoutParams());
							// `getAdHeight` is converted from dp to pixels with the display
							// metrics; for example, 50 dp at density 2.0 gives a height of 100 px.
							layout.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad_view.getAdHeight(), BaseActivity.getInstance().getResources().getDisplayMetrics());
							float yPos = -ad_view.getMeasuredHeight();
							if(position >= BANNER_BOTTOM_LEFT)
							{
								yPos = ad_view.getMeasuredHeight();
								layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							}
							else
							{
								layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							}
							// Left and right positions align to the matching parent edge; the two
							// center positions fall through to horizontal centering.
							if(position == BANNER_TOP_LEFT || position == BANNER_BOTTOM_LEFT)
							{
								layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							}
							else if(position == BANNER_TOP_RIGHT || position == BANNER_BOTTOM_RIGHT)
							{
								layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							}
							else
							{
								layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
							}

							ad_view.setLayoutParams(layout);
							ad_view.setVisibility(View.VISIBLE);
							ad_view.updateVisibility(View.VISIBLE);
						}
						else
						{
							ad_view.updateVisibility(View.GONE);
							ad_view.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	public boolean IsVisible()
	{
		synchronized(lock)
		{
			return visible;
		}
	}

	public void SetPosition(final int pos)
	{
		synchronized(lock)
		{
			position = pos;
		}
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized(lock)
				{
				}
			}
		});
	}

	public void SetOrientation(final int orient)
	{
		synchronized(lock)
		{
		}
	}

	public void SetReloadDelay(float timeSeconds)
	{
	}

	protected void InitialiseView()
	{
	}

	/**
	 * Called on the UI thread from `Preload`, and directly from `OnResume` on whatever thread
	 * raises that event.
	 */
	protected void PreloadAd()
	{
		synchronized(lock)
		{
			ad_view.loadAd();
			Logger.msg("MoPub Banner loadRequest sent\n");
		}
	}
	
	protected final void ShowAd()
	{
		synchronized(lock)
		{
			activity.runOnRenderThread(new Runnable()
			{
				public void run()
				{
					nativeBannerShown(thiz);
				}
			});
		}
	}
	
	public void OnResume()
	{
		PreloadAd();
	}

	private static native void nativeBannerReady(long thiz);
	private static native void nativeBannerHidden(long thiz);
	private static native void nativeBannerNotFilled(long thiz);
	private static native void nativeBannerError(long thiz, int error);
	private static native void nativeBannerShown(long thiz);
	private static native void nativeBannerClicked(long thiz);
	
	/* MoPub */
	@Override
	public void onBannerLoaded(MoPubView banner)
	{
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeBannerReady(thiz);
			}
		});
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
	{
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeBannerNotFilled(thiz);
			}
		});
	}

	@Override
	public void onBannerClicked(MoPubView banner)
	{
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
		nativeBannerClicked(thiz);
			}
		});
	}
	
	@Override
	public void onBannerExpanded(MoPubView banner)
	{
	}

	@Override
	public void onBannerCollapsed(MoPubView banner)
	{
	}
}
