// Stand-in for Chartboost's SDK (com.chartboost.sdk.Chartboost): it follows the activity's start
// and stop (logged under "Chartboost") and never shows a screen of its own, so it handles no back
// press.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    public static final String TAG = "Chartboost";
    private static final Chartboost shared = new Chartboost();

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart(" + activity.getClass().getSimpleName() + ")");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop(" + activity.getClass().getSimpleName() + ")");
    }

    /** True only when a Chartboost screen was showing, which this stand-in never shows. */
    public boolean onBackPressed() {
        return false;
    }
}
