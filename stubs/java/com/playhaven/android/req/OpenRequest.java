// Stand-in for PlayHaven's OpenRequest: it sends nothing and logs the session open under "PlayHaven".
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

import com.playhaven.android.PlayHaven;

public class OpenRequest {
    public void send(Context context) {
        Log.i(PlayHaven.TAG, "open(" + context.getPackageName() + ")");
    }
}
