// Stand-in for Apsalar's analytics SDK (com.apsalar.sdk.Apsalar), which is not to be had here. It
// sends nothing anywhere: it logs the session and each event with its arguments under the tag
// "Apsalar".
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Apsalar {
    public static final String TAG = "Apsalar";

    public static void startSession(Context context, String apiKey, String secret) {
        Log.i(TAG, "startSession(" + apiKey + ", " + secret + ")");
    }

    public static void endSession() {
        Log.i(TAG, "endSession()");
    }

    public static void event(String name) {
        Log.i(TAG, "event(" + name + ")");
    }

    public static void event(String name, JSONObject args) {
        Log.i(TAG, "event(" + name + ", " + args + ")");
    }
}
