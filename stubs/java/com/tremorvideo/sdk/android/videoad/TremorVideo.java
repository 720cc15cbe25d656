// Stand-in for Tremor Video's SDK (com.tremorvideo.sdk.android.videoad.TremorVideo); no ad server is
// reached. Once initialised and started, showAd opens its ad screen for the caller's request code;
// with no ad started it shows nothing, and before initialize it throws.
package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TremorVideo {
    public static final String TAG = "Tremor";
    private static String appId;
    private static boolean started = false;

    /** The ad screen; closing it returns a result to the activity that showed it. */
    public static class AdScreen extends Activity {
    }

    public static void initialize(Context context, String id) {
        appId = id;
        Log.i(TAG, "initialize(" + id + ")");
    }

    public static void updateSettings(Settings settings) {
        Log.i(TAG, "updateSettings");
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static void start() {
        started = appId != null;
    }

    public static void stop() {
        started = false;
    }

    public static void destroy() {
        appId = null;
    }

    public static boolean showAd(Activity activity, int requestCode) {
        if (appId == null) throw new IllegalStateException("TremorVideo is not initialised");
        if (!started) return false;
        activity.startActivityForResult(new Intent(activity, AdScreen.class), requestCode);
        return true;
    }
}
