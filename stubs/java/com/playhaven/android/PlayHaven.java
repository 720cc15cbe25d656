// Stand-in for PlayHaven's SDK (com.playhaven.android.PlayHaven); no server is reached. It keeps the
// configuration (a token and a secret are required) and logs under the tag "PlayHaven".
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

public class PlayHaven {
    public static final String TAG = "PlayHaven";
    static String token;

    public static void configure(Context context, String appToken, String appSecret) throws PlayHavenException {
        token = null;
        if (appToken == null || appToken.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            throw new PlayHavenException("a token and a secret are required");
        }
        token = appToken;
        Log.i(TAG, "configure(" + appToken + ")");
    }

    public static void setLogLevel(int level) {
        Log.i(TAG, "setLogLevel(" + level + ")");
    }
}
