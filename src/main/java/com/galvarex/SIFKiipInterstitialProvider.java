/*
 * Bridges the Kiip rewards SDK to native code, passing the `thiz` handle to every native callback.
 * `Initialise` posts SDK setup to the main looper, registers this object as content and swarm
 * listener, starts a session, and hooks the activity's start and stop events to session start and
 * end. Poptarts returned by saved moments and by session end are pushed onto the front of a
 * concurrent deque, and `ShowReward` takes them from the back, so the oldest is shown first. The
 * poptart returned by session start is kept in a single swarm slot for `ShowSwarm`. The static
 * `onCreate` must have set up the shared `KiipFragmentCompat` before either show method can
 * display anything.
 */
package com.galvarex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.EOFException;
import java.util.concurrent.ConcurrentLinkedDeque;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

public class SIFKiipInterstitialProvider implements Kiip.OnContentListener, Poptart.OnDismissListener, Poptart.OnShowListener, Kiip.OnSwarmListener
{
	/**
	 * Native-side handle sent back with each native callback; `Destroy` resets it to 0.
	 */
	private long thiz;
	
	/**
	 * Pending reward poptarts: producers call `addFirst` and `ShowReward` calls `removeLast`, so
	 * the deque acts as a first-in, first-out queue that callbacks can fill while rewards are
	 * taken without extra locking.
	 */
	private ConcurrentLinkedDeque<Poptart> poptartList;
	/**
	 * Single slot filled by the `startSession` callback; a newer poptart overwrites an unshown
	 * one, and `ShowSwarm` empties it.
	 */
	private Poptart swarmPoptart;
	/**
	 * Set by `onSwarm`; `AddSwarmMoment` does nothing while this is null.
	 */
	private String swarmMomentId;
	/**
	 * True from `onSwarm` until a swarm moment save returns a poptart.
	 */
	private boolean is_in_swarm = false;
	private Handler handler;

	/**
	 * Static so that the static `onCreate` can restore or create it; it is shared by every
	 * provider instance.
	 */
	private static KiipFragmentCompat kiipFragment;
	private BaseActivity activity;
	private final static String KIIP_TAG = "kiip_fragment_tag"; 

	private SIFKiipInterstitialProvider(long id)
	{
		thiz = id;
		
		// The handler is bound to the main looper, so the SDK setup in `Initialise` runs on the UI
		// thread whichever thread calls it.
		this.handler = new Handler(Looper.getMainLooper());
		this.poptartList = new ConcurrentLinkedDeque<Poptart>();
		this.activity = BaseActivity.getInstance();
	}

	public void Destroy()
	{
		thiz = 0;
		
		kiipFragment.setOnDismissListener(null);
		kiipFragment = null;

		activity.OnStart.remove(this, "onStart");
		activity.OnStop.remove(this, "onStop");

		poptartList.clear();
	}

	/**
	 * On a restore, the fragment manager already holds a fragment under `KIIP_TAG`, so it is
	 * looked up and reused instead of adding a second one. Otherwise, or if the lookup finds
	 * nothing, a new fragment is added and committed. Exceptions are only logged.
	 */
	public static void onCreate(BaseActivity activity, Bundle savedInstance)
	{
		Logger.msg("SIFKiipInterstitialProvider.OnCreate(" + savedInstance + ") activity="+activity);
		if(savedInstance != null)
		{
			kiipFragment = (KiipFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(KIIP_TAG);
			Logger.msg("SIFKiipInterstitialProvider Loaded KiipFragment from bundle: "+kiipFragment);
		}
		
		if(kiipFragment == null)
		{
			try
			{
				kiipFragment = new KiipFragmentCompat();
				FragmentManager fm = activity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				ft.add(kiipFragment, KIIP_TAG).commit();
				Logger.msg("SIFKiipInterstitialProvider New KiipFragment created: "+kiipFragment);
			}
			catch(Exception e)
			{
				Logger.msg(e+"");
				e.printStackTrace();
			}
			
		}
	}

	public void Initialise(final String appKey, final String appSecret)
	{
		Logger.msg("SIFKiipInterstitialProvider.Initialise("+appKey+", "+appSecret+")");

		handler.post(new Runnable() 
		{
			public void run() 
			{
				Kiip kiip = Kiip.init(activity.getApplication(), appKey, appSecret);
				Kiip.setInstance(kiip);
				// Listeners are registered before `startSession(0)`, so callbacks from the first
				// session reach this object.
				kiip.setOnContentListener(SIFKiipInterstitialProvider.this);
				kiip.setOnSwarmListener(SIFKiipInterstitialProvider.this);
				System.setProperty("http.keepAlive", "false");
				
				startSession(0);
			}
		});

		// These hooks are registered at once, while SDK init is only posted. If `onStart` fires
		// before init runs, `startSession` finds no Kiip instance and does nothing.
		activity.OnStart.add(this, "onStart");
		activity.OnStop.add(this, "onStop");
	}

	public void AddMoment(final String moment, final int value)
	{
		Logger.msg("SIFKiipInterstitialProvider.AddMoment( " + moment + ", " + value + " )");
		addMomentInternal(moment, value, 0);
	}
	
	/**
	 * `attempts` starts at 0, and only `EOFException` failures retry, so a moment gets at most
	 * three tries (0, 1, 2). Other failures print a stack trace. If Kiip is not initialised, the
	 * moment is dropped without a log.
	 */
	private void addMomentInternal(final String moment, final int value, final int attempts)
	{
		if( attempts >= 3)
		{
			Logger.msg("SIFKiipInterstitialProvider.AddMoment failed - max attempts reached");
			return;
		}
		
		if(Kiip.getInstance() != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Kiip.getInstance().saveMoment(moment, value, new Kiip.Callback()
					{
						public void onFinished(Kiip k, Poptart p)
						{
							Logger.msg("SIFKiipInterstitialProvider.MomentCallback.onFinished");
							if(p != null)
							{
								// Added at the front so that `removeLast` in `ShowReward` yields
								// the oldest poptart.
								poptartList.addFirst(p);
							}
						}

						public void onFailed(Kiip k, Exception e)
						{
							Logger.msg("SIFKiipInterstitialProvider.MomentCallback.onFailed");
							if(e instanceof EOFException) //retry if due to an EOF exception
							{
								addMomentInternal(moment, value, attempts+1); //retry
							}
							else
							{
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Only forwards once `onSwarm` has recorded a moment id; the swarm moment id, not a
	 * caller-supplied name, is used.
	 */
	public void AddSwarmMoment(final int value)
	{
		Logger.msg("SIFKiipInterstitialProvider.AddSwarmMoment( " + value + " )");
		if(swarmMomentId != null)
		{
			addSwarmMomentInternal(value, 0);
		}
	}
	
	private void addSwarmMomentInternal(final int value, final int attempts)
	{
		if( attempts >= 3)
		{
			Logger.msg("SIFKiipInterstitialProvider.AddSwarmMoment failed - max attempts reached");
			return;
		}
		
		if (Kiip.getInstance() != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// `swarmMomentId` is read when this runnable runs, not when `AddSwarmMoment`
					// was called.
					Kiip.getInstance().saveMoment(swarmMomentId, value, new Kiip.Callback()
					{

						public void onFinished(Kiip k, Poptart p)
						{
							Logger.msg("SIFKiipInterstitialProvider.SwarmMomentCallback.onFinished");
							if (p != null)
							{
								// A swarm result ends the swarm, and its poptart is shown straight
								// away instead of being queued for `ShowReward`.
								is_in_swarm = false;

								activity.runOnUiThread(new Runnable()
											{
												private Poptart poptart;
												public void run()
												{
													kiipFragment.showPoptart(poptart);
												}
												
												// `init` stores the poptart in a field and returns
												// the runnable, so it can be built and passed in one
												// expression.
												public Runnable init (Poptart p)
												{
													poptart = p;
													return this;
												}
											}.init(p));
							}
						}

						public void onFailed(Kiip k, Exception e)
						{
							Logger.msg("SIFKiipInterstitialProvider.SwarmMomentCallback.onFailed");
							if(e instanceof EOFException) //retry if due to an EOF exception
							{
								addSwarmMomentInternal(value, attempts+1);
							}
							else
							{
								e.printStackTrace();
							}
						}
					});
				}
			});
		}
	}

	public void onStart()
	{
		Logger.msg("SIFKiipInterstitialProvider.OnStart");
		startSession(0);
	}
	
	/**
	 * Same retry rule as `addMomentInternal`: at most three tries, and only on `EOFException`. A
	 * poptart returned here becomes the swarm poptart.
	 */
	private void startSession(final int attempts)
	{
		if( attempts >= 3)
		{
			Logger.msg("SIFKiipInterstitialProvider.startSession failed - max attempts reached");
			return;
		}
		
		if (Kiip.getInstance() != null)
		{
			Kiip.getInstance().startSession(new Kiip.Callback()
			{
				public void onFinished(Kiip k, Poptart p)
				{
					Logger.msg("SIFKiipInterstitialProvider.startSessionCallback.onFinished");
					if (p != null)
					{
						swarmPoptart = p;
					}
				}
				
				public void onFailed(Kiip k, Exception e)
				{
					Logger.msg("SIFKiipInterstitialProvider.startSessionCallback.onFailed "+attempts);
					if(e instanceof EOFException) //retry if due to an EOF exception
					{
						startSession(attempts+1);
					}
					else
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void onStop()
	{
		Logger.msg("SIFKiipInterstitialProvider.OnStop");
		endSession(0);
	}
	
	private void endSession(final int attempts)
	{
		if( attempts >= 3)
		{
			Logger.msg("SIFKiipInterstitialProvider.endSession failed - max attempts reached");
			return;
		}
		
		if (Kiip.getInstance() != null)
		{
			Kiip.getInstance().endSession(new Kiip.Callback()
			{
				
				public void onFinished(Kiip k, Poptart p)
				{
					Logger.msg("SIFKiipInterstitialProvider.endSessionCallback.onFinished");
					if (p != null)
					{
						// A poptart from ending the session joins the reward queue and is shown by
						// a later `ShowReward`.
						poptartList.addFirst(p);
					}
				}
				
				public void onFailed(Kiip k, Exception e)
				{
					Logger.msg("SIFKiipInterstitialProvider.endSessionCallback.onFailed "+attempts);
					if(e instanceof EOFException) //retry if due to an EOF exception
					{
						endSession(attempts+1);
					}
					else
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The dismiss and show listeners are attached on each call before checking for a reward. It
	 * returns true only when a queued poptart was taken; the poptart is shown on the UI thread and
	 * native code is told on the render thread.
	 */
	public boolean ShowReward()
	{
		boolean ret = false;
		if (kiipFragment != null)
		{
			kiipFragment.setOnDismissListener(this);
			kiipFragment.setOnShowListener(this);
			if (HasReward())
			{
				final Poptart pop = poptartList.removeLast();
				Logger.msg("SIFKiipInterstitialProvider.ShowReward poptart="+pop);
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						kiipFragment.showPoptart(pop);
					}
				});

				activity.runOnRenderThread(new Runnable()
				{
					public void run()
					{
						nativeKiipPresented(thiz);
					}
				});

				ret=true;
			}
		}
		return ret;
	}

	/**
	 * The slot is cleared before posting, so a second call before the UI thread runs returns false
	 * instead of showing the same poptart twice.
	 */
	public boolean ShowSwarm()
	{
		boolean ret = false;
		if (kiipFragment != null)
		{
			kiipFragment.setOnDismissListener(this);
			kiipFragment.setOnShowListener(this);
			if (HasSwarm())
			{
				final Poptart poptart = swarmPoptart;
				swarmPoptart = null;
				Logger.msg("SIFKiipInterstitialProvider.ShowSwarm poptart="+poptart);
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						kiipFragment.showPoptart(poptart);
					}
				});

				activity.runOnRenderThread(new Runnable()
				{
					public void run()
					{
						nativeKiipPresented(thiz);
					}
				});

				ret=true;
			}
		}
		return ret;
	}

	public boolean HasReward()
	{
		boolean result = (poptartList.size() > 0);
		Logger.msg("SIFKiipInterstitialProvider.HasReward = "+result);
		return result;
	}

	public boolean HasSwarm()
	{
		boolean result = (swarmPoptart != null);
		Logger.msg("SIFKiipInterstitialProvider.HasSwarm = "+result);
		return result;
	}

	public boolean IsInSwarm()
	{
		Logger.msg("SIFKiipInterstitialProvider.IsInSwarm = "+is_in_swarm);
		return is_in_swarm;
	}

	/**
	 * Only the content name and quantity reach native code; the transaction id and signature are
	 * only logged.
	 */
	public void onContent(Kiip kiip, final String content, final int quantity, final String transactionId, final String signature)
	{
		Logger.msg("SIFKiipInterstitialProvider.onContent content="+content+" quantity="+quantity+" transactionId="+transactionId+" signature="+signature);

		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeKiipContentAwarded(thiz, content, quantity);
			}
		});
	}

	public void onDismiss(Poptart poptart)
	{
		Logger.msg("SIFKiipInterstitialProvider.onDismiss");
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeKiipDismissed(thiz);
			}
		});
	}

	public void onShow(Poptart poptart)
	{
		Logger.msg("SIFKiipInterstitialProvider.onShow");
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeKiipPresented(thiz);
			}
		});
	}

	/**
	 * Records the moment id and swarm flag before telling native code, so `IsInSwarm` and
	 * `AddSwarmMoment` already see the swarm when the native callback runs.
	 */
	public void onSwarm(Kiip kiip, final String momentID)
	{
		Logger.msg("SIFKiipInterstitialProvider.onSwarm");
		swarmMomentId = momentID;
		is_in_swarm = true;
		activity.runOnRenderThread(new Runnable()
		{
			public void run()
			{
				nativeKiipSwarmStarted(thiz, momentID);
			}
		});
	}
	
	private native void nativeKiipPresented(long thiz);
	private native void nativeKiipDismissed(long thiz);
	private native void nativeKiipContentAwarded(long thiz, String content, int quantity);
	private native void nativeKiipSwarmStarted(long thiz, String momentId);

}
