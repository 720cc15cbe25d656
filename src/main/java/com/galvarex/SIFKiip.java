/*
 * Bridges the Kiip SDK to the base activity through one lazily created instance. SetActivity must
 * come first; onCreate then finds or adds a KiipFragmentCompat in the support fragment manager,
 * and Initialise sets up the Kiip singleton and starts a session on the main thread. onStart and
 * onStop begin and end sessions. Poptart rewards handed back by SDK callbacks are queued in a
 * concurrent deque that HasReward and ShowReward poll, showing the oldest through the fragment on
 * the main thread. Awarded content and popup dismissals reach the activity through genericMessage.
 */
package com.galvarex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedDeque;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

public class SIFKiip implements Kiip.OnContentListener, Poptart.OnDismissListener {


    private static SIFKiip instance;
    /**
     * Creates the instance on first use; after Deinit the next call yields a fresh one with no
     * activity, fragment or queued rewards.
     */
    public static SIFKiip GetInstance(){
        if( instance == null ) {
            instance = new SIFKiip();
        }

        return instance;
    }

    private SIFKiip() {
    }

    public static void Deinit() {
        // Relies on onCreate having set kiipFragment on the current instance.
        GetInstance().kiipFragment.setOnDismissListener(null);
        instance = null;
    }

    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread whichever
     * thread the static methods are called from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BaseActivity activity;
    private KiipFragmentCompat kiipFragment;
    private static final String KIIP_TAG = "kiip_fragment_tag";
    /**
     * Used first-in first-out: callbacks call addFirst and ShowReward calls removeLast.
     */
    private ConcurrentLinkedDeque<Poptart> poptartList = new ConcurrentLinkedDeque<Poptart>();

    public void SetActivity( BaseActivity activity )
    {
        this.activity = activity;
        Logger.msg("SIFKiip.SetActivity");
    }

    public void onCreate(Bundle savedInstance)
    {

        Logger.msg("SIFKiip.OnCreate");
        // With saved state the fragment manager already holds the fragment under KIIP_TAG, so it
        // is looked up rather than a second one added.
        if (savedInstance != null)
            kiipFragment = (KiipFragmentCompat)activity.getSupportFragmentManager().findFragmentByTag(KIIP_TAG);

        if (kiipFragment == null) {
            try {
                kiipFragment = new KiipFragmentCompat();
                // kiipFragment is assigned before the add, so if adding throws, the exception is
                // only printed and the listener below is set on the unattached fragment.
                activity.getSupportFragmentManager().beginTransaction().add(kiipFragment, KIIP_TAG).commit();
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
        kiipFragment.setOnDismissListener(this);

    }


    public static void Initialise( final String appKey, final String appSecret ) {
        Logger.msg("SIFKiip.Initialise");

        // The runnable reads activity when it runs, so SetActivity must have been called by then.
        GetInstance().handler.post(new Runnable() {
            public void run() {

                Kiip kiip = Kiip.init(GetInstance().activity.getApplication(), appKey, appSecret);

                Kiip.setInstance( kiip );
                kiip.setOnContentListener(instance);
                kiip.startSession(null);

            }});

    }

    public static void AddMoment( final String moment, final int multiplier ) {
        Logger.msg("SIFKiip.AddMoment( " + moment + ", " + multiplier + " )");

        // Checked on the caller's thread; moments are dropped, not queued, while
        // Kiip.getInstance() returns null.
        if (Kiip.getInstance() != null)
        {
            GetInstance().handler.post(new Runnable() {
                public void run() {


                    Kiip.getInstance().saveMoment(moment, multiplier, new Kiip.Callback() {
                        public void onFinished(Kiip k, Poptart poptart) {
                            Logger.msg("SIFKiip.MomentCallback.onFinished");
                            if (poptart != null)
                            {
                                // Rewards are queued here, never shown; display happens only
                                // through ShowReward.
                                GetInstance().poptartList.addFirst(poptart);
                            }
                        }

                        public void onFailed(Kiip k, Exception e) {
                            Logger.msg("SIFKiip.MomentCallback.onFailed");
                            e.printStackTrace();
                        }});

                }});
        }

    }

    public void onStart() {
        if (Kiip.getInstance() != null) {

            Logger.msg("SIFKiip.OnResume");
            Kiip.getInstance().startSession(new Kiip.Callback() {
                public void onFinished(Kiip k, Poptart poptart) {
                    Logger.msg("SIFKiip.startSessionCallback.onFinished");
                    if( poptart != null )
                    {
                        GetInstance().poptartList.addFirst(poptart);
                    }
                }
                public void onFailed(Kiip k, Exception e) {
                    Logger.msg("SIFKiip.startSessionCallback.onFailed");
                    e.printStackTrace();
                }
            });
        }
    }

    public void onStop() {
        if (Kiip.getInstance() != null) {

            Logger.msg("SIFKiip.OnPause");
            Kiip.getInstance().endSession(new Kiip.Callback() {
                public void onFinished(Kiip k, Poptart poptart) {
                    Logger.msg("SIFKiip.endSessionCallback.onFinished");
                    if( poptart != null )
                    {
                        GetInstance().poptartList.addFirst(poptart);
                    }
                }
                public void onFailed(Kiip k, Exception e) {
                    Logger.msg("SIFKiip.endSessionCallback.onFailed");
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Runs the list check on the caller's thread while callbacks add to it on the main thread; the
     * list is a concurrent one.
     */
    public static boolean ShowReward()
    {
        boolean retval = false;
        if( HasReward() )
        {
            // Takes the oldest reward: with A then B queued the deque is [B, A], so A is shown and
            // B stays.
            final Poptart pop = GetInstance().poptartList.removeLast();
            Logger.msg("SIFKiip.ShowReward poptart="+pop);
            GetInstance().handler.post(new Runnable() {
                public void run() {
                    instance.kiipFragment.showPoptart(pop);

                }});
            // True means the show was posted, not that the popup is already on screen.
            retval = true;
        }
        return retval;
    }
    public static boolean HasReward()
    {
        boolean retval = false;
        if( GetInstance().poptartList.size() > 0 )
            retval = true;

        Logger.msg("SIFKiip.HasReward = "+retval);
        return retval;
    }
    @Override
    public void onContent(Kiip k, String contentName, int transactionSize, String transactionId, String signature) {
        Logger.msg("SIFKiip.onContent content=" + contentName
                + " quantity=" + transactionSize
                + " transactionId=" + transactionId
                + " signature=" + signature);

        // Content "coins" with quantity 5 reaches the activity as ("KiipContent:coins", 5);
        // transactionId and signature are only logged.
        String msg = "KiipContent:";
        msg += contentName;
        GetInstance().activity.genericMessage( msg, transactionSize );
    }

    @Override
    public void onDismiss(Poptart poptart) {
        Logger.msg("SIFKiip.onDismiss");
        // Every dismissal sends the same fixed message with value 0.
        GetInstance().activity.genericMessage("SIFInterstitial_finished",0);
    }

    private native static void nativeKiipContentAwarded(String contentName, int quantity);
    private native static void nativeKiipDismissed();
}
