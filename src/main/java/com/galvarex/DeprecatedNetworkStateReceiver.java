/*
 * Tracks connectivity on older Android versions through the CONNECTIVITY_ACTION broadcast.
 * Construction registers the receiver with the current Unity activity, each broadcast is reduced
 * to one connected flag passed to the subclass's SetNetworkStatus, and Shutdown unregisters it.
 * IsConnected does not use the broadcasts; it polls the active network directly.
 */
package com.galvarex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

public abstract class DeprecatedNetworkStateReceiver extends BroadcastReceiver implements NetworkReceiver {

    /**
     * If no activity exists yet, the receiver is not registered and SetNetworkStatus is never
     * called.
     */
    public DeprecatedNetworkStateReceiver(){
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        final Activity currentActivity = UnityPlayer.currentActivity;
        if(currentActivity != null) {
            currentActivity.registerReceiver(this, filter);
        }
    }

    @Override
    public void Shutdown(){
        final Activity currentActivity = UnityPlayer.currentActivity;
        if(currentActivity != null) {
            currentActivity.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = false;
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // The network type named by the broadcast is checked first. A missing extra defaults
            // to TYPE_MOBILE, and a type of -1 goes straight to the active-network fallback.
            final int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE);
            if (networkType != -1) {
                final NetworkInfo currentNetworkInfo = connectivityManager.getNetworkInfo(networkType);
                isConnected = currentNetworkInfo != null && currentNetworkInfo.isConnected();
            }
            if (!isConnected) {
                // Fall back to whichever network is currently active
                final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    isConnected = info.isConnected();
                }
            }
        }

        // Every broadcast reports a status, even one matching the previous status; false is
        // reported when the connectivity service is unavailable.
        SetNetworkStatus(isConnected);
    }

    // Return true if any connection is available
    @Override
    public boolean IsConnected() {
        final Context androidContext = UnityPlayer.currentActivity.getBaseContext();
        if (androidContext != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) androidContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }
        }
        return false;
    }

    protected abstract void SetNetworkStatus(boolean isConnected);
}
