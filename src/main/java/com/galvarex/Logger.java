package com.galvarex;

import android.util.Log;

/**
 * The game's log, written to Android's log under one tag.
 */
public class Logger {
    public static final String TAG = "GalvaRex";

    public static void msg(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
