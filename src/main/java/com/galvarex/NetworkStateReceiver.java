/*
 * Chooses a connectivity tracker by API level and forwards its changes to Unity as
 * OnNetworkConnectivityChanged with "true" or "false". From Lollipop on, a
 * NetworkConnectivityListener is registered for networks with internet capability; earlier
 * versions use the broadcast-based receiver. The tracker and the Unity receiver name are static,
 * so the last constructed instance replaces any earlier tracker, and the static IsConnected reads
 * that one.
 */
package com.galvarex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkStateReceiver {

    /**
     * Target Unity object name; until SetReceiverName sets it, status changes are logged but not
     * sent.
     */
    private static String receiverName;
    private static NetworkReceiver s_networkReceiver;

    public void SetStatus(final boolean isConnected) {
        Log.d("NetworkConnectivity", "Sending: " + isConnected + " Receiver: " + receiverName);
        if(receiverName != null) {
            UnityPlayer.UnitySendMessage(receiverName, "OnNetworkConnectivityChanged", isConnected ? "true" : "false");
        }
    }

    public static void SetReceiverName(String in_receiverName)
    {
        receiverName = in_receiverName;
    }

    /**
     * False when no tracker exists, either before construction or after Shutdown.
     */
    public static boolean IsConnected(){
        if(s_networkReceiver == null)
        {
            return false;
        }
        return s_networkReceiver.IsConnected();
    }

    public void Shutdown()
    {
        if (s_networkReceiver !=null)
        {
            s_networkReceiver.Shutdown();
            s_networkReceiver = null;
        }
    }

    @SuppressLint("MissingPermission")
    public NetworkStateReceiver(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Log.d("NetworkConnectivity", "Using non deprecated NetworkConnectivityListener");
            s_networkReceiver = new NetworkConnectivityListener(){
                @Override
                public void Check(){
                    // Reads this listener's own state, which stays valid after Shutdown has
                    // cleared the static field.
                    final boolean isConnected = IsConnected();
                    SetStatus(isConnected);
                }

            };

            final Context androidContext = UnityPlayer.currentActivity.getBaseContext();
            if (androidContext != null) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) androidContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    // The request asks for NET_CAPABILITY_INTERNET, so onAvailable fires only for
                    // networks with that capability. If the context or service is missing, the
                    // listener exists but gets no callbacks, and IsConnected stays false.
                    connectivityManager.registerNetworkCallback(builder.build(), (ConnectivityManager.NetworkCallback) s_networkReceiver);
                }
            }
        }
        else
        {
            Log.d("NetworkConnectivity", "Using deprecated DeprecatedNetworkStateReceiver");
            s_networkReceiver = new DeprecatedNetworkStateReceiver() {
                @Override
                protected void SetNetworkStatus(boolean isConnected) {
                    SetStatus(isConnected);
                }
            };
        }
    }

}
