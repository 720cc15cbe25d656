/*
 * Follows network availability through ConnectivityManager callbacks, keeping the set of currently
 * available networks and calling the subclass's Check after each change. Connected means the set
 * is non-empty. The caller registers the callback, and Shutdown unregisters it.
 */
package com.galvarex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

@SuppressLint("NewApi")
public abstract class NetworkConnectivityListener  extends ConnectivityManager.NetworkCallback implements NetworkReceiver
{

    /**
     * Holds each Network reported by onAvailable until onLost removes it; the locked set lets
     * IsConnected read it from other threads while callbacks update it.
     */
    private ComparableConcurrentNetworkSet m_availableNetworks;

    public NetworkConnectivityListener()
    {
        m_availableNetworks = new ComparableConcurrentNetworkSet();
    }

    @Override
    public void Shutdown() {
        final Context androidContext = UnityPlayer.currentActivity.getBaseContext();
        if (androidContext != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) androidContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(this);
            }
        }
    }

    @Override
    public void onAvailable(@NonNull Network network){
        // The set is updated before Check, so Check already sees the new network.
        super.onAvailable(network);
        m_availableNetworks.Add(network);
        Check();
    }

    @Override
    public void onLost(@NonNull Network network){
        super.onLost(network);
        m_availableNetworks.Remove(network);
        Check();
    }

    @Override
    public boolean IsConnected()
    {
        return m_availableNetworks.Size() > 0;
    }

    // Called whenever a network becomes available or is lost
    public abstract void Check();
}
