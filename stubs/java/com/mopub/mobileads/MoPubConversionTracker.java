// Stand-in for MoPub's MoPubConversionTracker: it sends nothing and logs the app open under "MoPub".
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

public class MoPubConversionTracker {
    public void reportAppOpen(Context context) {
        Log.i(MoPubView.TAG, "reportAppOpen(" + context.getPackageName() + ")");
    }
}
