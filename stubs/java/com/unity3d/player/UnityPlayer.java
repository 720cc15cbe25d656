// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not to be had here).
// It keeps the current activity and logs each message sent to a Unity object under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
